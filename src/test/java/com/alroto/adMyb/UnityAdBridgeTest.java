/*
 * Drives UnityAdBridge through the static calls the game makes, with ads arriving through the main
 * looper, and reads results off GlobalOverlayManager.overlayView, whose children keep the order
 * views were first added. Setup registers unit-a and unit-b, reached by array position as keys 0
 * and 1. A test usually changes ad state, then runs loadCheck and drains the looper before
 * asserting. The later tests cover the pool, record parsing and analytics rules underneath.
 */
package com.alroto.adMyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The jobs as the game calls them through UnityAdBridge, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alroto.adMyb")
public class UnityAdBridgeTest {
    private static final int SQUARE = AdTemplateRegistry.Small_Square;
    private static final int MEDIUM = AdTemplateRegistry.Medium_Square;

    private Activity activity;
    /**
     * A Boolean left null until initAd's callback runs, so the first test fails on unboxing if the
     * callback never came.
     */
    private Boolean started;

    @Before
    public void initAd() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityAdBridge.initAd(activity, success -> started = success, new String[]{"unit-a", "unit-b"});
        idle();
    }

    @After
    public void clearAll() {
        UnityAdBridge.clearAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests treat a new holder as shown only after loadCheck; a second setAd on a holder
     * already shown is applied with idle alone.
     */
    private static void check() {
        UnityAdBridge.loadCheck();
        idle();
    }

    private static View adView(int index) {
        return GlobalOverlayManager.overlayView.getChildAt(index);
    }

    private static String headline(View ad) {
        return ((TextView) ad.findViewById(R.id.adLayout_headline)).getText().toString();
    }

    /**
     * Positions are checked as the game gives them, from the bottom-left: y is the gap between the
     * view's bottom and the overlay's, so y 20 and height 90 put the view from 110 to 20 px above
     * the overlay's bottom.
     */
    private static void assertShownAt(View ad, int x, int y, int w, int h) {
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(x, ad.getLeft());
        assertEquals(y, GlobalOverlayManager.overlayView.getHeight() - ad.getBottom());
        assertEquals(w, ad.getWidth());
        assertEquals(h, ad.getHeight());
    }

    /**
     * Writes little-endian records at fixed strides, each a long holder id then ints, leaving the
     * rest of the stride zero. The 36-byte form is 8 + 7 × 4: holder, state, key, x, y, width,
     * height, template; a short record such as {7, 0, 1} clears holder 7 on key 1.
     */
    private static byte[] records(int recordSize, int[]... records) {
        ByteBuffer buffer = ByteBuffer.allocate(recordSize * records.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < records.length; i++) {
            buffer.position(i * recordSize);
            buffer.putLong(records[i][0]);
            for (int j = 1; j < records[i].length; j++) buffer.putInt(records[i][j]);
        }
        return buffer.array();
    }

    @Test
    public void initAdAddsOverlayAndALoadedPoolPerUnit() {
        assertTrue(started);
        assertSame(activity.getWindow().getDecorView(), GlobalOverlayManager.overlayView.getParent());
        assertTrue(UnityAdBridge.isReady(0, SQUARE));
        assertTrue(UnityAdBridge.isReady(1, AdTemplateRegistry.Bait));
        assertFalse(UnityAdBridge.isReady(2, SQUARE));
    }

    @Test
    public void setAdShowsBoundTemplateFromBottomLeftAndMovesTheSameHolder() {
        UnityAdBridge.setAd(1, 7L, 10, 20, 120, 90, SQUARE, 1);
        check();
        View ad = adView(0);
        assertShownAt(ad, 10, 20, 120, 90);
        assertEquals("Ad for unit-b", headline(ad));

        // Same holder 7: its view moves and resizes in place, so the overlay keeps one child.
        UnityAdBridge.setAd(1, 7L, 30, 5, 100, 80, SQUARE, 1);
        idle();
        assertEquals(1, GlobalOverlayManager.overlayView.getChildCount());
        assertShownAt(ad, 30, 5, 100, 80);
    }

    @Test
    public void setAdBatchShowsSetRecordsAndReleasesTheOthers() {
        UnityAdBridge.setAd(1, 7L, 0, 0, 100, 100, SQUARE, 1);
        check();
        // Holder 11 is set on key 0 with the medium template and holder 7 is cleared; the medium
        // view is a new child at index 1, while holder 7's square view goes GONE.
        UnityAdBridge.setAdBatch(records(36, new int[]{11, 1, 0, 5, 6, 110, 80, MEDIUM}, new int[]{7, 0, 1}), 36);
        idle();
        assertEquals(View.GONE, adView(0).getVisibility());
        assertShownAt(adView(1), 5, 6, 110, 80);
        assertEquals("Ad for unit-a", headline(adView(1)));
    }

    @Test
    public void releaseAdHidesTheViewAndKeepsItForTheSameTemplate() {
        UnityAdBridge.setAd(0, 7L, 0, 0, 100, 100, SQUARE, 1);
        check();
        View ad = adView(0);
        // The setAd took key 0's only loaded square ad, so none is ready until it is released.
        assertFalse(UnityAdBridge.isReady(0, SQUARE));

        // A release needs both the unit id and the holder id to match; each of these three misses
        // one.
        UnityAdBridge.releaseAd("unit-b", 7L);
        UnityAdBridge.releaseAd("unit-a", 8L);
        UnityAdBridge.releaseAd("unit-x", 7L);
        check();
        assertEquals(View.VISIBLE, ad.getVisibility());

        UnityAdBridge.releaseAd("unit-a", 7L);
        check();
        assertEquals(View.GONE, ad.getVisibility());
        // The released view returns to key 0's pool with its square template, so it serves SQUARE
        // again but not MEDIUM.
        assertTrue(UnityAdBridge.isReady(0, SQUARE));
        assertFalse(UnityAdBridge.isReady(0, MEDIUM));

        UnityAdBridge.setAd(0, 8L, 0, 0, 100, 100, SQUARE, 1);
        check();
        assertEquals(1, GlobalOverlayManager.overlayView.getChildCount());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void loadCheckDestroysUnheldWrappersAfterTenMinutesAndRefills() {
        UnityAdBridge.setAd(0, 7L, 0, 0, 100, 100, SQUARE, 1);
        UnityAdBridge.setAd(1, 9L, 0, 0, 100, 100, SQUARE, 1);
        check();
        UnityAdBridge.releaseAd("unit-a", 7L);
        check();
        assertFalse(UnityAdBridge.isReady(0, MEDIUM));

        // Moves the looper clock past ten minutes; the next loadCheck then drops holder 7's unheld
        // view, keeps held holder 9's, and refills key 0 so a medium ad is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        check();
        assertTrue(UnityAdBridge.isReady(0, MEDIUM));
        assertEquals(1, GlobalOverlayManager.overlayView.getChildCount());
        assertEquals(View.VISIBLE, adView(0).getVisibility());

        UnityAdBridge.setAd(0, 8L, 0, 0, 100, 100, SQUARE, 1);
        check();
        assertEquals(2, GlobalOverlayManager.overlayView.getChildCount());
        assertEquals(View.VISIBLE, adView(1).getVisibility());
    }

    @Test
    public void initPoolKeepsAnExistingPoolAndClearAllDropsThem() {
        UnityAdBridge.setAd(0, 7L, 0, 0, 100, 100, SQUARE, 1);
        // Key 0 already has a pool, so initPool keeps it, and holder 7's setAd still ends in a
        // single view.
        UnityAdBridge.initPool(0, 3);
        UnityAdBridge.setAd(0, 7L, 10, 10, 100, 100, SQUARE, 1);
        check();
        assertEquals(1, GlobalOverlayManager.overlayView.getChildCount());

        UnityAdBridge.clearAll();
        assertFalse(UnityAdBridge.isReady(1, SQUARE));
        UnityAdBridge.initPool(1, 2);
        idle();
        UnityAdBridge.setAd(1, 21L, 0, 0, 100, 100, SQUARE, 1);
        UnityAdBridge.setAd(1, 22L, 0, 0, 100, 100, MEDIUM, 1);
        UnityAdBridge.loadCheck();
        // The new views follow the one added before clearAll; no idle is needed here, as key 1's
        // pool loaded during the idle after initPool.
        assertEquals(View.VISIBLE, adView(1).getVisibility());
        assertEquals(View.VISIBLE, adView(2).getVisibility());

        // Key 0 lost its pool to clearAll; with an idle before loadCheck, a unit-a ad is still
        // shown as the fourth child.
        UnityAdBridge.setAd(0, 9L, 0, 0, 100, 100, SQUARE, 1);
        idle();
        check();
        assertEquals("Ad for unit-a", headline(adView(3)));
        assertEquals(View.VISIBLE, adView(3).getVisibility());
    }

    @Test
    public void boundAdLogsItsImpressionRevenueToAnalytics() {
        UnityAdBridge.setAd(1, 7L, 0, 0, 100, 100, SQUARE, 1);
        check();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Binding the ad records one impression, paid at 0 USD by the NativeAd used here, and
        // logged as a single ad_impression event.
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.startsWith("ad_impression "));
        for (String param : new String[]{"ad_platform=admob", "ad_unit_name=unit-b", "ad_format=native", "value=0.0", "currency=USD"}) {
            assertTrue(event, event.contains(param));
        }

        // 1,500,000 micros must log as value 1.5, and a wrapper made for key 0 names unit-a.
        new AdWrapper(activity, 0).OnPaid(new AdValue(1_500_000, "EUR"));
        event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg;
        assertTrue(event, event.contains("value=1.5") && event.contains("currency=EUR") && event.contains("ad_unit_name=unit-a"));
    }

    @Test
    public void parseArrayReadsPaddedRecordsAndDropsATrailingPart() {
        // Each 40-byte stride holds 36 bytes of data and 4 of padding; the 20 trailing bytes are
        // under one stride, so 100 bytes give two records, and the second, with state 0, gets no
        // rect.
        byte[] bytes = records(40, new int[]{5, 1, 1, 2, 3, 4, 5, 6}, new int[]{9, 0, 1});
        byte[] withTail = Arrays.copyOf(bytes, bytes.length + 20);
        List<NativeAdState> states = NativeAdState.parseArray(withTail, 40);

        assertEquals(2, states.size());
        assertTrue(states.get(0).state);
        assertEquals(new RectData(2, 3, 4, 5), states.get(0).rect);
        assertEquals(6, states.get(0).templateId);
        assertEquals(9L, states.get(1).holderId);
        assertFalse(states.get(1).state);
        assertEquals(1, states.get(1).adUnitIndex);
        assertNull(states.get(1).rect);
    }

    @Test
    public void poolRentsSameTemplateFirstAndNeverAnother() {
        AdPool pool = new AdPool(activity, 0, 2);
        idle();
        RectData rect = new RectData(0, 0, 50, 50);
        AdWrapper medium = pool.set(1, rect, MEDIUM);
        pool.release(1);
        // A released wrapper keeps its template, so MEDIUM is ready and the next MEDIUM holder
        // gets that same wrapper.
        assertTrue(pool.isReady(MEDIUM));
        assertSame(medium, pool.set(2, rect, MEDIUM));

        AdWrapper square = pool.set(3, rect, SQUARE);
        assertNotSame(medium, square);
        pool.release(2);
        // The only free wrapper is the medium one, which is not handed to another template, so the
        // landscape holder gets a fresh wrapper.
        assertFalse(pool.isReady(AdTemplateRegistry.Small_Landscape));
        AdWrapper landscape = pool.set(4, rect, AdTemplateRegistry.Small_Landscape);
        assertNotSame(medium, landscape);
        assertNotSame(square, landscape);
    }

    @Test
    public void setAdBeforeInitAdDoesNothing() {
        UnityAdBridge.clearAll();
        UnityAdBridge.setCurrentActivity(null);
        UnityAdBridge.setAd(0, 7L, 0, 0, 100, 100, SQUARE, 1);
        idle();
        assertEquals(0, GlobalOverlayManager.overlayView.getChildCount());
        assertFalse(UnityAdBridge.isReady(0, SQUARE));
    }
}
