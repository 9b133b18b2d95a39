package com.britevik.LehraBoxLite;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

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
    // Ringing and off-hook stop playback and remember whether it was running; idle resumes only if
    // it was. The remembered flag is cleared only on resume.
    if (state == TelephonyManager.CALL_STATE_RINGING)
    {
      if (this.owner.isPlaying)
        this.owner.wasPlayingBeforeCall = true;
      this.owner.stop();
    }
    else if (state == TelephonyManager.CALL_STATE_IDLE)
    {
      if (this.owner.wasPlayingBeforeCall) {
        this.owner.play(true);
        this.owner.wasPlayingBeforeCall = false;
      }
    }
    else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
    {
      if (this.owner.isPlaying)
        this.owner.wasPlayingBeforeCall = true;
      this.owner.stop();
    }
    // The superclass call runs after playback has been handled.
    super.onCallStateChanged(state, incomingNumber);
  }
}
