package com.efs.universal.EFSConnectsdk.core;

/**
 * A TV channel, as ProgramInfo and ProgramList hold it. No member of it is read yet.
 */
public class ChannelInfo {
}
