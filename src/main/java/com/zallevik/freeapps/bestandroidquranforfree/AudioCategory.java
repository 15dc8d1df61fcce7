package com.zallevik.freeapps.bestandroidquranforfree;

/** A category of audio content, which owns its content items. */
final class AudioCategory {
}
