/*
 * Fills the ads initialization callback slot while ignoring the owner passed in and the reported
 * status; completion triggers no work.
 */
package com.britevik.LehraBoxLite;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitListener
  implements OnInitializationCompleteListener
{
  AdInitListener(LehraBoxLite lehraBox)
  {
  }

  @Override
  public void onInitializationComplete(InitializationStatus initializationStatus)
  {
  }
}
