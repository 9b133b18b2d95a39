/*
 * On OK, hands the dialog to applySettings, which reads its pickers into the shared riyaz
 * settings.
 */
package com.britevik.LehraBoxLite;

import android.view.View;

class OkClickListener
  implements View.OnClickListener
{
  final RiyazSettingsDialog dialog;

  OkClickListener(RiyazSettingsDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    RiyazSettingsDialog.applySettings(this.dialog);
  }
}
