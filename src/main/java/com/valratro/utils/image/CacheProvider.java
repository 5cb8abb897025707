package com.valratro.utils.image;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.EnumMap;
import java.util.Map;

import roboguice.util.Ln;

/**
 * Hands out the image caches, one per item size class, created on first use and shared by all
 * screens.
 */
public class CacheProvider {

    /**
     * Size classes of cached pictures, with the memory and disk budgets of their cache in MB.
     */
    public enum Type {
        SMALL_ITEMS(1, 5), MEDIUM_ITEMS(2, 5), LARGE_ITEMS(4, 10);

        private final int memoryMb;
        private final int diskMb;

        Type(int memoryMb, int diskMb) {
            this.memoryMb = memoryMb;
            this.diskMb = diskMb;
        }
    }

    private final Map<Type, ImageCache> caches = new EnumMap<Type, ImageCache>(Type.class);

    /**
     * Returns the cache of the given type for a screen.
     */
    public ImageCache findOrCreateCache(FragmentActivity activity, Type type) {
        // The activity serves only as the Context. Every screen gets the same cache for a type.
        return getCache(activity, type);
    }

    /**
     * Returns the cache of the given type, creating it in a disk directory named after the type.
     */
    public synchronized ImageCache getCache(Context context, Type type) {
        ImageCache cache = caches.get(type);
        if (cache == null) {
            Ln.d("getCache([%s]) - creating", type);
            // The directory is the lowercase type name, e.g. "small_items", so each type's trim
            // touches only its own files.
            DiskLruCache diskCache = new DiskLruCache(
                    DiskLruCache.getDiskCacheDir(context, type.name().toLowerCase()), type.diskMb * 1024L * 1024L);
            // An int byte budget matching ImageCache's byte-sized memory cache: 4 MB is 4194304.
            cache = new ImageCache(diskCache, type.memoryMb * 1024 * 1024);
            caches.put(type, cache);
        }
        return cache;
    }
}
