/*
 * Scales a bitmap to a fixed width and height, deriving a negative dimension from the other one so
 * the aspect ratio is kept.
 */
package com.drabeza.playkids.utils;

import android.graphics.Bitmap;

public class ScalingImagePosProcessor implements IImagePosProcessor {

    private int w;
    private int h;

    public ScalingImagePosProcessor(int w, int h) {
        this.w = w;
        this.h = h;
    }

    @Override
    public Bitmap posProcessingImage(Bitmap bitmap) {

        int w = this.w;
        int h = this.h;

        if (w < 0 || h < 0) {
            if (w < 0) {
                // With h 100 on a 200x400 source and w negative, proportion is 0.25 and w becomes
                // 50.
                float proportion = (float) h / bitmap.getHeight();
                w = (int) (proportion * bitmap.getWidth());
            }
            if (h < 0) {
                float proportion = (float) w / bitmap.getWidth();
                h = (int) (proportion * bitmap.getHeight());
            }
        }

        Bitmap thumbImage = Bitmap.createScaledBitmap(bitmap, w, h, false);
        // createScaledBitmap can hand back the source itself when no resize is needed; this check
        // keeps that result from being recycled.
        if (!bitmap.equals(thumbImage)) {
            if (!Utils.hasHoneycomb()) {
                bitmap.recycle();
            }
        }

        return thumbImage;
    }

}
