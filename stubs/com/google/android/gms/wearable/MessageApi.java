// Stand-in for Play services' Wearable MessageApi: with no connection, no message is sent and the
// listener hears none.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult extends Result {
    }

    /**
     * Sends nothing, unlike the real call; status fixed at API_NOT_CONNECTED.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        return new PendingResult<>(() -> new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }

    /**
     * The listener is never registered.
     */
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }
}
