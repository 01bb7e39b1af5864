// Stand-in for the Google Mobile Ads SDK, which can't be had here: a plain native ad whose texts
// name the ad unit it was loaded for, with solid-colour images and no video.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    private final String adUnitId;
    private final Image icon = new Image(new ColorDrawable(Color.rgb(255, 152, 0)));
    private final MediaContent mediaContent = new MediaContent(new ColorDrawable(Color.rgb(0, 137, 123)));
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Ad for " + adUnitId;
    }

    public String getBody() {
        return "A stand-in native ad loaded for " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** The first impression pays its listener once; the stand-in earns nothing. */
    void recordImpression() {
        if (impressionRecorded) return;
        impressionRecorded = true;
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD"));
    }

    /** A destroyed ad pays no more events. */
    public void destroy() {
        onPaidEventListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
