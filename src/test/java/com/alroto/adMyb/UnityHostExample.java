/*
 * Runs the game's bridge calls once and prints the overlay after each step instead of asserting.
 * The calls are: two units registered, one setAd, a two-record setAdBatch, and a release. Then it
 * prints the analytics lines logged meanwhile. It shares the bridge's static state with the tests,
 * so it ends with clearAll.
 */
package com.alroto.adMyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays the Unity game's part: the calls its C# code makes on UnityAdBridge, with Robolectric as
 * the Android host, printing what the overlay shows after each step.
 * Start it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void play() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityAdBridge.initAd(activity, success -> System.out.println("initAd callback: " + success),
                new String[]{"unit-menu", "unit-shop"});
        step("initAd with unit-menu (key 0) and unit-shop (key 1)");

        UnityAdBridge.setAd(0, 1L, 10, 300, 140, 140, AdTemplateRegistry.Small_Square, 1);
        step("setAd: holder 1, key 0, small square at x=10 y=300");

        // Two records of 36 bytes: a long holder id, then state, key, x, y, width, height and
        // template as ints.
        ByteBuffer batch = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN);
        batch.putLong(2L).putInt(1).putInt(1).putInt(10).putInt(10).putInt(300).putInt(100).putInt(AdTemplateRegistry.Small_Landscape);
        batch.putLong(3L).putInt(1).putInt(0).putInt(160).putInt(300).putInt(150).putInt(50).putInt(AdTemplateRegistry.Bait);
        UnityAdBridge.setAdBatch(batch.array(), 36);
        step("setAdBatch: holder 2 on key 1 (small landscape), holder 3 on key 0 (bait)");
        // Printed while holder 1 holds key 0's small square, and again after its release, when the
        // tests expect a square ready.
        System.out.println("isReady(0, Small_Square): " + UnityAdBridge.isReady(0, AdTemplateRegistry.Small_Square));

        UnityAdBridge.releaseAd("unit-menu", 1L);
        step("releaseAd: unit-menu, holder 1");
        System.out.println("isReady(0, Small_Square): " + UnityAdBridge.isReady(0, AdTemplateRegistry.Small_Square));

        System.out.println("Analytics events:");
        // Each line is one event as the analytics class here writes it: the name, then key=value
        // params.
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            System.out.println("  " + event.msg);
        }
        UnityAdBridge.clearAll();
    }

    /** Lets a few frames pass, so the 300 ms poll runs, then prints each ad view of the overlay. */
    private static void step(String name) throws InterruptedException {
        Thread.sleep(400);
        // Runs what the bridge calls posted to the main thread before the overlay is read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout overlay = GlobalOverlayManager.overlayView;
        System.out.println("== " + name);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View ad = overlay.getChildAt(i);
            TextView headline = ad.findViewById(R.id.adLayout_headline);
            // y is printed from the overlay's bottom, the way setAd's coordinates are given, so it
            // compares directly with the calls.
            System.out.printf("  ad view %d: %s x=%d y=%d (from the bottom) %dx%d headline \"%s\"%n", i,
                    ad.getVisibility() == View.VISIBLE ? "shown " : "hidden",
                    ad.getLeft(), overlay.getHeight() - ad.getBottom(), ad.getWidth(), ad.getHeight(), headline.getText());
        }
    }
}
