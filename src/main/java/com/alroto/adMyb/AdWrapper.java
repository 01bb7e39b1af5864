/*
 * Owns one native ad slot: the constructor starts an ad request at once, a template view is later
 * attached to the shared overlay, the loaded ad is bound into it, and the view is moved and shown
 * or hidden by pixel rectangles. AdPool drives it: rent calls setHolder, initTemplate and update,
 * while loadCheck calls initAd once the ad has loaded, then setActive, and destroy after expiry.
 * State is kept in flags plus a holder key where zero means free. Paid events are logged as
 * ad_impression to Firebase Analytics.
 */
package com.alroto.adMyb;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdWrapper {

    private static final String TAG = "AdWrapper";

    private FrameLayout overlayContainer;
    private WindowManager windowManager;

    private NativeAd nativeAd; // AdMob native ad
    public NativeAdView adView; // ad template

    /**
     * Last rectangle applied by update; repeated calls with an equal rectangle skip relayout.
     */
    private RectData lastRect;

    private final Activity activity;
    private final int adUnitIndex;
    /**
     * Set once at construction; isExpired measures age from here, not from last use.
     */
    private final long createTime;

    // holder
    private long holderKey = 0;

    // state
    private boolean loaded = false;
    private boolean templateInitialized = false;
    private boolean adInitialized = false;
    private boolean active = false;

    /**
     * -1 means no template is assigned yet; AdPool.findFree uses such wrappers as a fallback for
     * any requested template.
     */
    private int templateId = -1;

    public AdWrapper(Activity act, int adUnitIndex) {
        this.activity = act;
        this.adUnitIndex = adUnitIndex;

        this.createTime = System.currentTimeMillis();

        // The request starts in the constructor, so every new wrapper, including pool preloads,
        // issues an ad request right away.
        loadAd();
    }

    // =========================
    // Load AdMob Native
    // =========================
    private void loadAd() {
        Log.d(TAG, "Loading ad: " + UnityAdBridge.adUnitIds[adUnitIndex]);

        // adUnitIndex must be a valid index into UnityAdBridge.adUnitIds, or the constructor
        // throws.
        AdLoader adLoader = new AdLoader.Builder(activity, UnityAdBridge.adUnitIds[adUnitIndex])
                .forNativeAd(ad -> {
                    // Runs in the loader callback when the ad arrives; until then nativeAd is null
                    // and loaded is false, so initAd does nothing and loadCheck keeps the view
                    // hidden.
                    nativeAd = ad;
                    nativeAd.setOnPaidEventListener(AdWrapper.this::OnPaid);

                    // Only this flag is set here; binding waits for AdPool.loadCheck to call
                    // initAd, which also needs a template.
                    loaded = true;

                    Log.d(TAG, "Ad loaded: " + UnityAdBridge.adUnitIds[adUnitIndex]);
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    void OnPaid(AdValue adValue) {
        long value = adValue.getValueMicros();
        String currencyCode = adValue.getCurrencyCode();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "admob");
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, UnityAdBridge.adUnitIds[adUnitIndex]);
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, "native"); // hoặc "banner", "interstitial", "rewarded"
        // The value arrives in micros, so 1,250,000 micros is logged as 1.25 in the given
        // currency.
        params.putDouble(FirebaseAnalytics.Param.VALUE, value / 1_000_000.0);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        firebaseAnalytics.logEvent("ad_impression", params);
    }

    // =========================
    // Template init
    // =========================
    public void initTemplate(int templateId, NativeAdView template) {

        // Once a template is attached, later calls do nothing, so the first templateId and view
        // stay until destroy clears the flag.
        if (templateInitialized) {
            return;
        }

        this.templateId = templateId;
        adView = template;

        // GlobalOverlayManager.init must have run first, since overlayView starts null; the view
        // is added full size at bottom-start, and update later replaces its layout params.
        GlobalOverlayManager.overlayView.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                (Gravity.START | Gravity.BOTTOM)
        ));

        // Stays hidden until setActive(true), which loadCheck passes only when the ad is loaded
        // and a holder is set.
        adView.setVisibility(View.GONE);

        templateInitialized = true;

        Log.d(TAG, "Template initialized for wrapper (templateId=" + templateId + ")");
    }

    // =========================
    // Bind ad data
    // =========================
    public void initAd() {
        // All four conditions must hold; a call before the load or before initTemplate simply
        // returns, and loadCheck retries on its next pass.
        if (loaded && !adInitialized && adView != null && nativeAd != null) {
            bindViews(adView);
            adView.setNativeAd(nativeAd);
            adInitialized = true;
            Log.d(TAG, "Ad initialized (data bound)");
        }
    }

    // =========================
    // Update layout position
    // =========================
    public void update(RectData rect) {

        // A null rect or a wrapper without a template is ignored and the rect is not stored, so a
        // later call with the same rect is still applied.
        if (adView == null || rect == null) {
            return;
        }

        // Relies on RectData.equals comparing the four fields, so a new but equal instance skips
        // relayout.
        if (lastRect != null && lastRect.equals(rect)) {
            return;
        }

        lastRect = rect;

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(rect.width, rect.height);

        // Coordinates count from the bottom-left: x=10, y=20 places the ad 10 px from the start
        // edge and 20 px above the overlay's bottom.
        lp.leftMargin = rect.x;
        lp.bottomMargin = rect.y;
        lp.gravity = Gravity.START | Gravity.BOTTOM;

        adView.setLayoutParams(lp);
        adView.requestLayout();
    }

    // =========================
    // Active control
    // =========================
    public void setActive(boolean active) {

        // Before initTemplate there is no view, so the call is dropped and active keeps its old
        // value.
        if (adView == null) {
            return;
        }

        // Skips setVisibility when nothing changes, since loadCheck calls this for every wrapper
        // on each pass.
        if (this.active == active) {
            return;
        }
        adView.setVisibility(active ? View.VISIBLE : View.GONE);

        this.active = active;
    }

    // =========================
    // Release holder
    // =========================
    public void release() {
        // Frees the wrapper for reuse by another key (zero means no holder) and hides it; the
        // loaded ad and template are kept, and expiry still counts from creation.
        setHolder(0L);
        setActive(false);
    }

    // =========================
    // Destroy resources
    // =========================
    public void destroy() {

        // Each cleanup step runs even if an earlier one throws; errors from nativeAd.destroy are
        // swallowed.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception ignored) {
        }

        if (overlayContainer != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(overlayContainer);
            } catch (Exception ignored) {
            }
        }

        // Detaches the template from the overlay it was added to in initTemplate.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        nativeAd = null;
        adView = null;
        overlayContainer = null;

        // The flags are reset, and AdPool.loadCheck removes the wrapper from its list right after
        // this call.
        loaded = false;
        adInitialized = false;
        templateInitialized = false;
    }

    /**
     * Looks up each asset view by id; any view the chosen template layout lacks is skipped, so
     * smaller templates may show only some fields.
     */
    private void bindViews(NativeAdView adView) {
        try {
            TextView headlineView = adView.findViewById(R.id.adLayout_headline);
            TextView bodyView = adView.findViewById(R.id.adLayout_body);
            TextView callToActionView = adView.findViewById(R.id.adLayout_cta);
            ImageView iconView = adView.findViewById(R.id.adLayout_icon);
            MediaView mediaView = adView.findViewById(R.id.adLayout_media);

            if (headlineView != null) {
                headlineView.setText(nativeAd.getHeadline());
                adView.setHeadlineView(headlineView);
            }

            if (bodyView != null) {
                bodyView.setText(nativeAd.getBody());
                adView.setBodyView(bodyView);
            }


            if (callToActionView != null) {
                callToActionView.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(callToActionView);
            }

            // The icon may be absent from the ad, so it is set only when both the view and the
            // image exist.
            if (iconView != null && nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.setIconView(iconView);
            }

            // ================= MEDIA VIEW & VIDEO =================
            if (mediaView != null && nativeAd.getMediaContent() != null) {
                adView.setMediaView(mediaView);
                mediaView.setMediaContent(nativeAd.getMediaContent());

                MediaContent mediaContent = nativeAd.getMediaContent();
                if (mediaContent.hasVideoContent()) {
                    Log.d(TAG, "AdMob: NativeAd có video, duration = " + mediaContent.getDuration());

                    // The video callbacks only log start and end of playback.
                    VideoController vc = mediaContent.getVideoController();
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoStart() {
                            Log.d(TAG, "AdMob: Video bắt đầu phát");
                        }

                        @Override
                        public void onVideoEnd() {
                            Log.d(TAG, "AdMob: Video kết thúc");
                        }
                    });
                } else {
                    Log.d(TAG, "AdMob: NativeAd chỉ có hình ảnh tĩnh");
                }
            }

            // Registers the ad with the view after all asset views are set.
            adView.setNativeAd(nativeAd);

        } catch (Exception e) {
            // Any failure while binding is only logged, and initAd still marks the ad as
            // initialized afterwards.
            Log.w(TAG, "bindViews error: " + e.getMessage(), e);
        }
    }

    // =========================
    // Overlay container
    // =========================
    private void ensureOverlayContainer() {
        if (overlayContainer != null) {
            return;
        }

        overlayContainer = new FrameLayout(activity);
        overlayContainer.setClickable(false);
        overlayContainer.setFocusable(false);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams lp =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT
                );

        lp.gravity = Gravity.START | Gravity.TOP;

        windowManager.addView(overlayContainer, lp);
    }

    // =========================
    // Getters
    // =========================
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isTemplateInitialized() {
        return templateInitialized;
    }

    public boolean isAdInitialized() {
        return adInitialized;
    }

    /**
     * Zero is the free marker, so release sets zero and any nonzero key counts as held.
     */
    public boolean hasHolder() {
        return holderKey != 0L;
    }

    public long getHolder() {
        return holderKey;
    }

    public void setHolder(long holderKey) {
        this.holderKey = holderKey;
    }

    public int getTemplateId() {
        return templateId;
    }

    public boolean isExpired(long now) {
        // 10 * 60 * 1000 = 600,000 ms, so a wrapper expires ten minutes after construction,
        // whether or not it was ever shown.
        return (now - createTime) > 10 * 60 * 1000;
    }
}
