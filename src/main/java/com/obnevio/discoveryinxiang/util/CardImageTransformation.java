/*
 * A Glide bitmap transformation that center-crops the decoded bitmap to the requested size and
 * then rounds its corners. Equality, hash and disk-cache key all come from one fixed id string, so
 * Glide treats every instance as the same transformation and can reuse results it has cached.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * The image of a feed card: cropped to fill the card and drawn with rounded corners (4dp).
 */
public class CardImageTransformation extends BitmapTransformation {

    private static final String ID = "com.obnevio.discoveryinxiang.util.CardImageTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The radius is in pixels, taken from the system display density rather than from an app
        // context; at density 2.75 it is round(4 × 2.75) = 11.
        int radius = Math.round(4 * Resources.getSystem().getDisplayMetrics().density);
        // Rounding comes after the crop, so the corners fall on the final edges instead of being
        // cut away.
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which matches the constant hashCode; Glide's memory cache
        // keys depend on that pair.
        return o instanceof CardImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Changing ID changes this key, so results cached under the old key are no longer used.
        messageDigest.update(ID_BYTES);
    }
}
