// Stand-in for Play services' Wearable MessageEvent: a message from a watch.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
