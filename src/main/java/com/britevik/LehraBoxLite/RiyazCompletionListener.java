/*
 * Decides what happens when the media player finishes: in riyaz mode the session ends with a
 * summary, otherwise the track plays again from the start.
 */
package com.britevik.LehraBoxLite;

import android.media.MediaPlayer;

class RiyazCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final LehraBoxLite owner;

  RiyazCompletionListener(LehraBoxLite lehraBox)
  {
    this.owner = lehraBox;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer)
  {
    if (LehraBoxLite.riyazToggle.isChecked()) {
      this.owner.stop();
      if (LehraBoxLite.playToggle.isChecked()) LehraBoxLite.playToggle.setChecked(false);
      LehraBoxLite.riyazTimeText.setText("That was " + this.owner.formatTime(LehraBoxLite.riyazTotalSeconds) + "s of riyaz!");
      LehraBoxLite.timeLapseText.setText("");
      LehraBoxLite.currentRiyazStep = 0;
    } else {
      // Outside riyaz mode the finished track is rewound and restarted, so playback loops until
      // stopped elsewhere.
      mediaPlayer.seekTo(0);
      mediaPlayer.start();
    }
  }
}
