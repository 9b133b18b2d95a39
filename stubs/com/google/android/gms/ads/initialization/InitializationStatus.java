// Stand-in for Google Play services' ads SDK: the status MobileAds reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
