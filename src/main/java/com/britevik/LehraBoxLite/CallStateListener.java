package com.britevik.LehraBoxLite;

import android.telephony.PhoneStateListener;

class CallStateListener extends PhoneStateListener
{
  final LehraBoxLite owner;

  CallStateListener(LehraBoxLite lehraBox)
  {
    this.owner = lehraBox;
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber)
  {
    boolean bool = true;

    // States 1 and 2 stop playback and remember whether it was running; state 0 resumes only if it
    // was. The remembered flag is cleared only on resume.
    if (state == 1)
    {
      if (this.owner.isPlaying)
        this.owner.wasPlayingBeforeCall = Boolean.valueOf(bool);
      this.owner.stop();
    }
    else if (state == 0)
    {
      if (this.owner.wasPlayingBeforeCall) {
        this.owner.play(true);
        this.owner.wasPlayingBeforeCall = Boolean.valueOf(false);
      }
    }
    else if (state == 2)
    {
      if (this.owner.isPlaying)
        this.owner.wasPlayingBeforeCall = Boolean.valueOf(bool);
      this.owner.stop();
    }
    // The superclass call runs after playback has been handled.
    super.onCallStateChanged(state, incomingNumber);
  }
}
