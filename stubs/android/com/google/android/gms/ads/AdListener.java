// Stand-in for the Google Mobile Ads SDK's AdListener: the ad callbacks the app overrides, doing nothing here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
