/*
 * Pairs a channel with a JSON array of programs and serialises both into one JSONObject. Each
 * value is stored as its toString text rather than as nested JSON.
 */
package com.efs.universal.EFSConnectsdk.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramList implements JSONSerializable {
    ChannelInfo channel;
    JSONArray programList;

    public ProgramList(ChannelInfo channel, JSONArray programList) {
        this.channel = channel;
        this.programList = programList;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        // JSONObject.put with a null value removes the name, so a null channel or list leaves that
        // key out entirely.
        obj.put("channel", this.channel != null ? this.channel.toString() : null);
        obj.put("programList", this.programList != null ? this.programList.toString() : null);
        return obj;
    }

    public ChannelInfo getChannel() {
        return this.channel;
    }

    public JSONArray getProgramList() {
        return this.programList;
    }
}
