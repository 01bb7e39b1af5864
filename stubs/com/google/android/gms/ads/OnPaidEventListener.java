// Stand-in for the Google Mobile Ads SDK, which can't be had here: OnPaidEventListener.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
