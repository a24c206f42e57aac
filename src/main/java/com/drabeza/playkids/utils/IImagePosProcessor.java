/*
 * Declares one step that takes a bitmap and returns a processed bitmap.
 */
package com.drabeza.playkids.utils;

import android.graphics.Bitmap;

public interface IImagePosProcessor {
    
    public Bitmap posProcessingImage(Bitmap bitmap);
}
