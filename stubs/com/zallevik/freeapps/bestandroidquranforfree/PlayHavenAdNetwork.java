// Stand-in for the PlayHaven ad service's adapter (an ad service is not rebuilt here): it shows no ad.
package com.zallevik.freeapps.bestandroidquranforfree;

public class PlayHavenAdNetwork extends AdNetwork {
}
