// Stand-in for Google Play services' ads SDK: its internal error log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzaym {
    public static void zzc(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
