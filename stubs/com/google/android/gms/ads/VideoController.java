// Stand-in for Google Mobile Ads' VideoController. Ads are not rebuilt here: no video ad plays.
package com.google.android.gms.ads;

public class VideoController {
}
