/*
 * Holds one program's id, name, channel and an untyped raw payload behind plain getters and
 * setters. Equality and hashing use only id and name. As a result, the same id and name on two
 * different channels compare equal, and changing either field changes the hash of a stored
 * instance.
 */
package com.efs.universal.EFSConnectsdk.core;

public class ProgramInfo {
    private ChannelInfo channelInfo;
    private String id;
    private String name;
    private Object rawData;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ChannelInfo getChannelInfo() {
        return this.channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public Object getRawData() {
        return this.rawData;
    }

    public void setRawData(Object rawData) {
        this.rawData = rawData;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProgramInfo) {
            ProgramInfo programInfo = (ProgramInfo) obj;
            // The argument's id and name must be non-null, since equals is called on them. The
            // receiver's fields may be null.
            return programInfo.id.equals(this.id) && programInfo.name.equals(this.name);
        }
        // Object.equals compares identity, so any object that is not a ProgramInfo gives false
        // here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0. For example, a null id and name "a" give 31 * 0 + 97 = 97.
        int result = this.id == null ? 0 : this.id.hashCode();
        return 31 * result + (this.name == null ? 0 : this.name.hashCode());
    }
}
