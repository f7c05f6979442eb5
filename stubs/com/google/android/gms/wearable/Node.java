// Stand-in for Play services' Wearable Node: a connected watch.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
