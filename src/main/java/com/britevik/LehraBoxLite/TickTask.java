package com.britevik.LehraBoxLite;

/**
 * Periodic tick that drives the elapsed-time display and advances riyaz steps, re-posting itself
 * each run.
 */
class TickTask
  implements Runnable
{
  final LehraBoxLite owner;

  TickTask(LehraBoxLite lehraBox)
  {
    this.owner = lehraBox;
  }

  @Override
  public void run() {
    // Whole seconds since playback started, truncated.
    int currentTime = (int)((System.currentTimeMillis() - LehraBoxLite.lastStartMillis) / 1000L);
    if (LehraBoxLite.riyazToggle.isChecked()) {
      // seconds from the start of the riyaz to the end of the current step
      int stepEndSeconds = 0;
      int riyazStep = LehraBoxLite.riyazIndex;
      while (riyazStep <= LehraBoxLite.currentRiyazStep) {
        // Each step lasts beats*beatDivisor*60/tempo seconds; e.g. 3 beats, divisor 16 at 60 bpm
        // gives 48 s.
        stepEndSeconds += LehraBoxLite.riyazBeatLengths[riyazStep] * LehraBoxLite.beatDivisor * 60 / LehraBoxLite.riyazTempos[riyazStep];
        riyazStep++;
      }
      // seconds of the steps still to come
      int laterStepsSeconds = 0;
      riyazStep = LehraBoxLite.currentRiyazStep + 1;
      
      while (riyazStep <= LehraBoxLite.riyazSettings[2]) {
        // Same per-step formula in double, truncated on each add, for steps after the current one
        // up to riyazSettings[2].
        laterStepsSeconds += LehraBoxLite.riyazBeatLengths[riyazStep] * LehraBoxLite.beatDivisor * 60.0 / LehraBoxLite.riyazTempos[riyazStep];
        riyazStep++;
      }
      this.owner.updateRiyazTempo(false, currentTime, laterStepsSeconds);
      
      // Advances at most one step per tick, and never once total time is reached.
      if ((currentTime >= stepEndSeconds) && (currentTime < LehraBoxLite.riyazTotalSeconds))
      {
        LehraBoxLite.currentRiyazStep += 1;
        this.owner.updateRiyazButtons();
        this.owner.showAdEveryThirteen();
      }
    } else {
      LehraBoxLite.timeLapseText.setText(this.owner.formatTime(currentTime));
      // Shows an ad about every two minutes, at 10 s past each 120 s mark.
      if (currentTime % 120 == 10) this.owner.showAdEveryThirteen();
    }
    this.owner.handler.postDelayed(this, LehraBoxLite.tickDelayMillis);
  }
}
