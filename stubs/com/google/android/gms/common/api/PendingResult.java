// Stand-in for Play services' PendingResult. Play services are not rebuilt here: the result is
// known at once (nothing connected) and is handed to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
