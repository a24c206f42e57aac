package com.drabeza.playkids.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Loads images from the resources, sampled down to the size asked for, through an optional memory
 * cache.
 */
public class ImageFetcher {

    private Context mContext;
    private int mImageSize;
    private boolean mFadeInBitmap = true;
    private ImageCache mImageCache;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * Each call makes a new, empty cache in place of the last one.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Decodes the resource at no less than reqWidth x reqHeight (Integer.MAX_VALUE: full size),
     * hands the bitmap through the processors in order and caches the result when a cache is
     * given. The key is the resource and the size asked for, so a resource is meant to be
     * processed one way per cache.
     */
    public static Drawable getDrawableFromResource(Resources res, int resId, int reqWidth, int reqHeight,
            List<IImagePosProcessor> processors, ImageCache imageCache) {
        // E.g. resource 7 asked at 300x200 is keyed "7:300x200".
        String key = resId + ":" + reqWidth + "x" + reqHeight;
        if (imageCache != null) {
            BitmapDrawable cached = imageCache.getBitmapFromMemCache(key);
            if (cached != null) {
                return cached;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only reads the size into outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again read only the bounds.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        if (processors != null) {
            for (IImagePosProcessor processor : processors) {
                // Each processor gets the previous one's output, so their order matters.
                bitmap = processor.posProcessingImage(bitmap);
            }
        }

        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        if (imageCache != null) {
            imageCache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    /**
     * The largest power of two that keeps both sides at least as large as asked, e.g. 2 for a
     * 400x200 image asked at 150x90.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A request of 0 or less counts as 1, so the loop still ends: 400x200 asked at 0x0 gives
        // 128.
        while (options.outWidth / (inSampleSize * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (inSampleSize * 2) >= Math.max(reqHeight, 1)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
