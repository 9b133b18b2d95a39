package com.britevik.LehraBoxLite;

import android.view.View;

class OkClickListener
  implements View.OnClickListener
{
  final RiyazSettingsDialog dialog;

  /**
   * The picker listener argument is ignored.
   */
  OkClickListener(RiyazSettingsDialog dialog, TempoPickerListener pickerListener)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    RiyazSettingsDialog.applySettings(this.dialog);
  }
}
