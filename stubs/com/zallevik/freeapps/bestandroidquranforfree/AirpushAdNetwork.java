// Stand-in for the Airpush ad service's adapter (an ad service is not rebuilt here): it shows no ad.
package com.zallevik.freeapps.bestandroidquranforfree;

public class AirpushAdNetwork extends AdNetwork {
}
