// Stand-in for Google Play services' ads SDK: hears an interstitial close.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
