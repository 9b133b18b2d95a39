/*
 * Reloads the owner's interstitial ad with a fresh request each time one is closed, so another is
 * ready to show.
 */
package com.britevik.LehraBoxLite;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class AdCloseListener extends AdListener
{
  final LehraBoxLite owner;

  AdCloseListener(LehraBoxLite lehraBox)
  {
    this.owner = lehraBox;
  }

  @Override
  public void onAdClosed()
  {
    this.owner.interstitialAd.loadAd(new AdRequest.Builder().build());
  }
}
