package com.britevik.LehraBoxLite;

import android.content.Intent;
import android.view.View;

class IntentClickListener
  implements View.OnClickListener
{
  final LehraBoxLite owner;
  final Intent intent;

  IntentClickListener(LehraBoxLite lehraBox, Intent intent)
  {
    this.owner = lehraBox;
    this.intent = intent;
  }

  @Override
  public void onClick(View v) {
    // The flag is added to the stored intent on every click; adding it again has no further effect.
    this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    this.owner.startActivity(this.intent);
    LehraBoxLite.infoDialog.dismiss();
  }
}
