// Stand-in for Google Mobile Ads' InitializationStatus. Ads are not rebuilt here: no adapters.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
