/*
 * Creates the shared full-screen FrameLayout that ad templates are added to and attaches it over
 * the activity's decor view; init must run before any AdWrapper.initTemplate.
 */
package com.alroto.adMyb;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class GlobalOverlayManager {
    public static FrameLayout overlayView = null;

    public static void init(Context context, Activity activity) {
        // Each call builds a new layer, so the parent check below always passes.
        overlayView = new FrameLayout(context);

        if (overlayView.getParent() == null) {
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.START | Gravity.TOP;
            decorView.addView(overlayView, params);
        }
    }
}
