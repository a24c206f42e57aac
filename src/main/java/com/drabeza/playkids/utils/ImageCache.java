package com.drabeza.playkids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded images, sized as a share of the memory the app may use.
 */
public class ImageCache {

    private LruCache<String, BitmapDrawable> mMemoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                int kbytes = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                return kbytes == 0 ? 1 : kbytes;
            }
        };
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        if (key != null && value != null) {
            mMemoryCache.put(key, value);
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public static class ImageCacheParams {
        // In kilobytes.
        public int memCacheSize = 5 * 1024;
        public String uniqueName;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * @param percent share of the VM's maximum memory, between 0.01 and 0.8
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
