// Stand-in for Google Play services' ads SDK: an interstitial that loads at once and, when
// shown, is closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK's ad, closes at once.
     */
    public void show() {
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
