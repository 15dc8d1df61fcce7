/*
 * When its dialog is cancelled, resets showingTrackInfo on the shared audio object to false.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class Audio50556FlagCancelListener implements DialogInterface.OnCancelListener
{
  final Audio50558 audio;

  Audio50556FlagCancelListener(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    audio.showingTrackInfo = false;
  }
}
