package com.drabeza.playkids.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded images, holding at most a share of the memory the app may use; the least
 * recently used images go first.
 */
public class ImageCache {

    private final LruCache<String, BitmapDrawable> images;

    public ImageCache(ImageCacheParams cacheParams) {
        // The limit is read once here, so setMemCacheSizePercent must come before the cache is
        // made; without it the size is practically unbounded.
        images = new LruCache<String, BitmapDrawable>(cacheParams.maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Sizes are in bytes to match maxBytes and must not change while the image is
                // cached.
                return value.getBitmap().getByteCount();
            }
        };
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        if (key != null && value != null) {
            images.put(key, value);
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return images.get(key);
    }

    public static class ImageCacheParams {

        private int maxBytes = Integer.MAX_VALUE;

        public ImageCacheParams(Context context, String uniqueName) {
        }

        /**
         * The cache may hold this share (0 to 1) of the app's memory.
         */
        public void setMemCacheSizePercent(float share) {
            // E.g. 0.25 of a 64 MiB heap gives 16777216 bytes.
            maxBytes = (int) Math.min(Integer.MAX_VALUE, share * Runtime.getRuntime().maxMemory());
        }
    }
}
