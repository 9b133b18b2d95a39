/*
 * Keeps the tempo seek bar fixed: a user drag shows locked feature 0 and snaps the bar back to
 * currentBpm minus minBpm, while changes made in code pass through untouched.
 */
package com.britevik.LehraBoxLite;

import android.widget.SeekBar;

class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final LehraBoxLite owner;

  SeekBarListener(LehraBoxLite lehraBox)
  {
    this.owner = lehraBox;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      this.owner.showLockedFeature(0);
      seekBar.setProgress(this.owner.currentBpm - LehraBoxLite.minBpm);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
