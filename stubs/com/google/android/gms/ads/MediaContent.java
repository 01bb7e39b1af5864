// Stand-in for the Google Mobile Ads SDK, which can't be had here: MediaContent, an image with no video.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public class MediaContent {
    private final Drawable mainImage;
    private final VideoController videoController = new VideoController();

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public float getDuration() {
        return 0f;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
