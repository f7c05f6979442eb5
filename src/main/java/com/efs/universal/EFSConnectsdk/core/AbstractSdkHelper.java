/*
 * Declares an empty abstract helper base class with no fields or methods.
 */
package com.efs.universal.EFSConnectsdk.core;

public abstract class AbstractSdkHelper {
}
