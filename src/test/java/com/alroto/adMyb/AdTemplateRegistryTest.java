/*
 * Checks the ad layouts three ways. Each template id rented from an AdPool must land in
 * GlobalOverlayManager's overlay with headline, call-to-action and icon views, plus body and media
 * up to Medium_Portrait. One landscape template, laid out at a fixed size, must place its children
 * at set pixel rectangles. RelativeRectLayout's anchor strings must resolve to set numbers. Each
 * test starts on a fresh activity after initAd and a drained main looper, and ends with clearAll
 * so bridge state does not carry over.
 */
package com.alroto.adMyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The six templates, inflated as AdPool does, and RelativeRectLayout's anchors. */
@RunWith(RobolectricTestRunner.class)
public class AdTemplateRegistryTest {
    private Activity activity;

    @Before
    public void initAd() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityAdBridge.initAd(activity, success -> { }, new String[]{"unit-a"});
        // Runs the init and ad-load callbacks that were posted to the main thread, before any test
        // body.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearAll() {
        UnityAdBridge.clearAll();
    }

    @Test
    public void everyTemplateInflatesIntoTheOverlayWithItsAssetViews() {
        AdPool pool = new AdPool(activity, 0, 0);
        RectData rect = new RectData(0, 0, 200, 200);
        // 42 is no defined template id: it counts as not full below and, as the last assert shows,
        // maps to template_square_xs.
        for (int templateId : new int[]{0, 1, 2, 3, 4, 5, 42}) {
            View ad = pool.rent(100 + templateId, rect, templateId).adView;
            assertSame(GlobalOverlayManager.overlayView, ad.getParent());
            assertTrue(ad.findViewById(R.id.adLayout_headline) instanceof TextView);
            assertTrue(ad.findViewById(R.id.adLayout_cta) instanceof TextView);
            assertTrue(ad.findViewById(R.id.adLayout_icon) instanceof ImageView);
            // Ids up to Medium_Portrait must carry body text and a MediaView; higher ids, 42 among
            // them, carry neither.
            boolean full = templateId <= AdTemplateRegistry.Medium_Portrait;
            assertEquals(full, ad.findViewById(R.id.adLayout_body) instanceof TextView);
            assertEquals(full, ad.findViewById(R.id.adLayout_media) instanceof MediaView);
        }
        assertEquals(R.layout.template_square_xs, AdTemplateRegistry.getLayoutRes(42));
    }

    @Test
    public void templateChildrenSitWhereTheirAnchorsAndOffsetsSay() {
        View ad = LayoutInflater.from(activity).inflate(R.layout.template_landscape_s, null);
        ad.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        ad.layout(0, 0, 300, 100);
        int dp4 = (int) (4 * activity.getResources().getDisplayMetrics().density);

        // At 300 by 100 px, media fills x 200 to 300 over the full height; headline and call to
        // action stop 4 dp short of it, so at density 1 the headline spans 44,4 to 196,40.
        assertEquals(new Rect(200, 0, 300, 100), bounds(ad.findViewById(R.id.adLayout_media)));
        assertEquals(new Rect(40 + dp4, dp4, 200 - dp4, 40), bounds(ad.findViewById(R.id.adLayout_headline)));
        assertEquals(new Rect(dp4, 70, 200 - dp4, 100 - dp4), bounds(ad.findViewById(R.id.adLayout_cta)));
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void parseAnchorFormsAndFallback() {
        // The third and fourth numbers act as w and h: 0.5w is 0.5 × 1080 = 540, and 0.25h below
        // is 0.25 × 1920 = 480.
        assertEquals(540f, RelativeRectLayout.LayoutParams.parseAnchor("0.5w", 1920, 1080, 1920, 0f), 0f);
        assertEquals(480f, RelativeRectLayout.LayoutParams.parseAnchor("0.25h", 1080, 1080, 1920, 0f), 0f);
        // wh gives w minus h, 1 × (1080 − 1920) = −840; HW, trimmed and in either case, gives h
        // minus w, 0.5 × 840 = 420.
        assertEquals(-840f, RelativeRectLayout.LayoutParams.parseAnchor("1wh", 1080, 1080, 1920, 0f), 0f);
        assertEquals(420f, RelativeRectLayout.LayoutParams.parseAnchor(" 0.5HW ", 1080, 1080, 1920, 0f), 0f);
        assertEquals(960f, RelativeRectLayout.LayoutParams.parseAnchor("0.5", 1920, 1080, 1920, 0f), 0f);
        // With no number the last argument becomes the factor on the second: 1 × 1920 for the
        // empty string, and 0.25 × 1920 = 480 for a lone w, not 1080.
        assertEquals(1920f, RelativeRectLayout.LayoutParams.parseAnchor("", 1920, 1080, 1920, 1f), 0f);
        assertEquals(480f, RelativeRectLayout.LayoutParams.parseAnchor("w", 1920, 1080, 1920, 0.25f), 0f);
    }
}
