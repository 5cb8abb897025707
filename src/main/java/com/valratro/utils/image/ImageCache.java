package com.valratro.utils.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Two-level bitmap cache: a memory LruCache sized in bytes in front of a disk cache.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> memoryCache;

    private final DiskLruCache diskCache;

    public ImageCache(DiskLruCache diskCache, int memorySize) {
        this.diskCache = diskCache;
        memoryCache = new LruCache<String, Bitmap>(memorySize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts bytes per bitmap, so the budget is in bytes: a 100x100 ARGB_8888 bitmap
                // counts 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Returns the bitmap kept in memory for the key, or null.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns the bitmap stored on disk for the key, or null; a hit is also kept in memory. Reads a
     * file, so it must not run on the UI thread.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        Bitmap bitmap = diskCache.get(key);
        if (bitmap != null) {
            // The hit is promoted to memory so that the next loadImage finds it without reading
            // the disk.
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Keeps the bitmap in memory and, when toDisk is set, also writes it to the disk cache.
     */
    public void addBitmapToCache(String key, Bitmap bitmap, boolean toDisk) {
        memoryCache.put(key, bitmap);
        if (toDisk) {
            // The disk write blocks, so toDisk belongs off the UI thread.
            diskCache.put(key, bitmap);
        }
    }
}
