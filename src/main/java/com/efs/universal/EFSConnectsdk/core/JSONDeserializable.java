/*
 * Declares the single method for filling an object's state from a JSONObject.
 */
package com.efs.universal.EFSConnectsdk.core;

import org.json.JSONObject;

public interface JSONDeserializable {
    void fromJSONObject(JSONObject jsonObject);
}
