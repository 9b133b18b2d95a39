/*
 * Handles selections from the instrument and taal spinners: a taal choice is stored on the owner,
 * with non-zero choices refused while no lehra data is saved, and every selection ends by calling
 * restartIfPlaying.
 */
package com.britevik.LehraBoxLite;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class InstrumentSelectListener
  implements AdapterView.OnItemSelectedListener
{
  final LehraBoxLite owner;

  public InstrumentSelectListener(LehraBoxLite lehraBox, Activity activity, ArrayAdapter adapter)
  {
    this.owner = lehraBox;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // only the taal spinner stores its position; the instrument spinner just restarts playback
    if (parent.getId() != R.id.instspinner) {
      // Without savedLehraData only position 0 is allowed: picking 2 shows locked feature 1, moves
      // the taal spinner back to 0 and stores 0.
      if ((position != 0) && (LehraBoxLite.savedLehraData == null)) {
        this.owner.showLockedFeature(1);
        position = 0;
        ((Spinner)this.owner.findViewById(R.id.taalspinner)).setSelection(0);
      }
      this.owner.taalPosition = position;
    }
    this.owner.restartIfPlaying();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
