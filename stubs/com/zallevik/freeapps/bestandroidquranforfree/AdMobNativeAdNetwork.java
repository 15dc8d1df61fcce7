// Stand-in for the AdMobNative ad service's adapter (an ad service is not rebuilt here): it shows no ad.
package com.zallevik.freeapps.bestandroidquranforfree;

public class AdMobNativeAdNetwork extends AdNetwork {
}
