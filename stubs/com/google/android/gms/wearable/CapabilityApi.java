// Stand-in for Play services' Wearable CapabilityApi: with no connection, nothing is announced.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class CapabilityApi {

    /**
     * Registers nothing, unlike the real call: fixed API_NOT_CONNECTED status.
     */
    public PendingResult<Status> addLocalCapability(GoogleApiClient client, String capability) {
        return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }

    public PendingResult<Status> removeLocalCapability(GoogleApiClient client, String capability) {
        return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }
}
