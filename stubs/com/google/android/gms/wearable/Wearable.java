// Stand-in for Play services' Wearable entry points. Play services are not rebuilt here: no watch
// is ever connected, so no node is found and no message is sent or received.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");
    public static final CapabilityApi CapabilityApi = new CapabilityApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}
