package com.valratro.aqa.ui.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valratro.aqa.R;

/**
 * Decodes pictures scaled down by a power of two for a target: 0 = a full attachment
 * (attachmentMaxSize pixels), 1 = a thumbnail (thumbnailSize). Returns null when the data is not a
 * picture.
 */
public class BitmapResizer {

    private final Resources resources;

    public BitmapResizer(Resources resources) {
        this.resources = resources;
    }

    public Bitmap resizeImage(String filePath, int target) {
        int size = getSize(target);
        return decodeFile(filePath, size, size);
    }

    /**
     * Decodes the file scaled down by the largest power of two that keeps it at least width x
     * height; null when it is not a picture.
     */
    public static Bitmap decodeFile(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(filePath, options);
        // If the file is not a picture, outWidth stays -1. The loop does not run and the second
        // decode returns null.
        setSampleSize(options, width, height);
        return BitmapFactory.decodeFile(filePath, options);
    }

    public Bitmap resizeBitmap(byte[] data, int target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // data must not be null, since data.length is read.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int size = getSize(target);
        setSampleSize(options, size, size);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Takes options filled by a bounds-only decode and prepares them for the real decode, with the
     * largest power-of-two sample size that keeps the picture at least width x height.
     */
    private static void setSampleSize(BitmapFactory.Options options, int width, int height) {
        options.inSampleSize = 1;
        // Example: a 4000x3000 picture for 1000x1000 gets 2 and decodes at 2000x1500, because 4
        // would give a height of 750. A picture smaller than the target stays at 1.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        // Without this reset, the second decode would again return bounds only and no bitmap.
        options.inJustDecodeBounds = false;
    }

    private int getSize(int target) {
        // Any target other than 0 gives the thumbnail size.
        return target == 0 ? resources.getInteger(R.dimen.attachmentMaxSize)
                : resources.getDimensionPixelSize(R.dimen.thumbnailSize);
    }
}
