/*
 * Reacts to spinner selections by calling restartIfPlaying; a raag spinner change while riyaz mode
 * is on first resets riyaz progress.
 */
package com.britevik.LehraBoxLite;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class RaagSelectListener
  implements AdapterView.OnItemSelectedListener
{
  final LehraBoxLite owner;

  public RaagSelectListener(LehraBoxLite lehraBox, Activity activity, ArrayAdapter adapter)
  {
    this.owner = lehraBox;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (parent.getId() == R.id.raagspinner) {
      // Both counters are zeroed before the tempo and button updates run, so a new raag starts the
      // riyaz again from its first step.
      if (LehraBoxLite.riyazToggle.isChecked()) {
        LehraBoxLite.riyazIndex = 0;
        LehraBoxLite.currentRiyazStep = 0;
        this.owner.updateRiyazTempo(true, 0, 0);
        this.owner.updateRiyazButtons();
      }
    }
    this.owner.restartIfPlaying();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
