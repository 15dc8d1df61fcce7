// Stand-in for the Millennial ad service's adapter (an ad service is not rebuilt here): it shows no ad.
package com.zallevik.freeapps.bestandroidquranforfree;

public class MillennialAdNetwork extends AdNetwork {
}
