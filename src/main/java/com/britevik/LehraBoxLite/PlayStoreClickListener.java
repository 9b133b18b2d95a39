package com.britevik.LehraBoxLite;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.text.StringUtils;

class PlayStoreClickListener
  implements View.OnClickListener
{
  final LehraBoxLite owner;
  final String packageId;

  PlayStoreClickListener(LehraBoxLite lehraBox, String packageId)
  {
    this.owner = lehraBox;
    this.packageId = packageId;
  }

  @Override
  public void onClick(View v) {
    // Opens the store listing for packageId, or packageId itself when it is a whole address, then
    // closes the info dialog.
    Intent i = new Intent(Intent.ACTION_VIEW, 
    		Uri.parse(this.packageId.startsWith("https://") ? this.packageId
    		: StringUtils.startBuilder("https://play.google.com/store/apps/details?id=")
    		.append(this.packageId).toString()));
    this.owner.startActivity(i);
    LehraBoxLite.infoDialog.dismiss();
  }
}
