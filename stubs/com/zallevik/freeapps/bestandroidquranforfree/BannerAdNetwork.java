// Stand-in for the Banner ad service's adapter (an ad service is not rebuilt here): it shows no ad.
package com.zallevik.freeapps.bestandroidquranforfree;

public class BannerAdNetwork extends AdNetwork {
}
