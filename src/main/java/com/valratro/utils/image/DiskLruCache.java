package com.valratro.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import roboguice.util.Ln;

/**
 * Small disk store of bitmaps: one file per key in a directory, named by the MD5 hash of the key.
 * A read marks a file as used; when the files exceed maxSize the least recently used are deleted.
 */
public class DiskLruCache {

    private final File directory;

    private final long maxSize;

    public DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        // Creates the directory if it is missing. An existing directory keeps its files from
        // earlier runs.
        directory.mkdirs();
    }

    /**
     * Returns the directory uniqueName inside the application's cache directory.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    /**
     * Returns the bitmap stored for the key, or null.
     */
    public synchronized Bitmap get(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        // The modification time is the use time that trim sorts by.
        file.setLastModified(System.currentTimeMillis());
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Stores the bitmap for the key (PNG when it has transparency, JPEG otherwise), then trims the
     * directory to maxSize. A failed write is logged.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        try {
            // An existing file for the key is overwritten.
            OutputStream out = new FileOutputStream(getFile(key));
            // Quality 90 applies to JPEG; PNG ignores it.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Ln.e(e, "put() - writing %s failed", key);
        }
        // Trimming runs even after a failed write.
        trim();
    }

    private void trim() {
        File[] files = directory.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first, so the running total passes maxSize at the older files. With
                // maxSize 5 MB and files of 2, 2 and 2 MB, the third is deleted. A newest file
                // larger than maxSize is deleted at once.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > maxSize) {
                file.delete();
            }
        }
    }

    private File getFile(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // BigInteger(1, ...) reads the hash as positive. toString(16) drops leading zeros, so
            // names can be shorter than 32 characters, but one key always maps to one name.
            return new File(directory, new BigInteger(1, hash).toString(16));
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the platform, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }
}
