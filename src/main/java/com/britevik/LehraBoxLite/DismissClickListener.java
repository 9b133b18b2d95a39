/*
 * Closes the shared static info dialog on click; the owner argument is not kept.
 */
package com.britevik.LehraBoxLite;

import android.view.View;

class DismissClickListener
  implements View.OnClickListener
{
  DismissClickListener(LehraBoxLite lehraBox)
  {
  }

  @Override
  public void onClick(View v)
  {
    LehraBoxLite.infoDialog.dismiss();
  }
}
