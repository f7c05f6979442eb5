/*
 * Declares the single method for turning an object into a JSONObject, which may throw
 * JSONException.
 */
package com.efs.universal.EFSConnectsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONSerializable {
    JSONObject toJSONObject() throws JSONException;
}
