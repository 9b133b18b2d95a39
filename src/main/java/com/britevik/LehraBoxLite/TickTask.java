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
    int prevRiyazStep;
    if (LehraBoxLite.riyazToggle.isChecked()) {
      // seconds from the start of the riyaz to the end of the current step
      prevRiyazStep = 0;
      int riyazIndex0 = LehraBoxLite.riyazIndex;
      while (riyazIndex0 <= LehraBoxLite.currentRiyazStep) {
        // Each step lasts beats*beatDivisor*60/tempo seconds; e.g. 16 beats, divisor 4 at 120 bpm
        // gives 32 s.
        prevRiyazStep += LehraBoxLite.riyazBeatLengths[riyazIndex0] * LehraBoxLite.beatDivisor * 60 / LehraBoxLite.riyazTempos[riyazIndex0];
        riyazIndex0++;
      }
      // seconds of the steps still to come
      riyazIndex0 = 0;
      int riyazStep = LehraBoxLite.currentRiyazStep + 1;
      
      while (riyazStep <= LehraBoxLite.riyazSettings[2]) {
        // Same per-step formula in double, truncated on each add, for steps after the current one
        // up to riyazSettings[2].
        riyazIndex0 = (int)(riyazIndex0 + LehraBoxLite.riyazBeatLengths[riyazStep] * LehraBoxLite.beatDivisor * 60.0D / LehraBoxLite.riyazTempos[riyazStep]);
        riyazStep++;
      }
      this.owner.updateRiyazTempo(false, currentTime, riyazIndex0);
      
      // Advances at most one step per tick, and never once total time is reached.
      if ((currentTime >= prevRiyazStep) && (currentTime < LehraBoxLite.riyazTotalBeats))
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
    // Reuses defaultBpm as the re-post delay in milliseconds.
    this.owner.handler.postDelayed(this, LehraBoxLite.defaultBpm);
  }
}
