// Stand-in for Play services' Status: the outcome of a call.
package com.google.android.gms.common.api;

public class Status implements Result {
    /** The call needed a connected client. */
    public static final Status NOT_CONNECTED = new Status(17, "API not connected");

    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
