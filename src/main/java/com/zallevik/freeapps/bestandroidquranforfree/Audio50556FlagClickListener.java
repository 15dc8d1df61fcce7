/*
 * Any button click on the dialog resets showingTrackInfo to false, whatever the button index.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class Audio50556FlagClickListener implements DialogInterface.OnClickListener
{
  final Audio50558 audio;

  Audio50556FlagClickListener(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    audio.showingTrackInfo = false;
  }
}
