package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.Evernote;

/**
 * Loads images from URLs (through Glide) and hands the bitmap to a callback on the main thread,
 * with the image view and flags given at load time.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onImageLoaded(String url, ImageView imageView, Bitmap bitmap, int flags);

        void onImageFailed(String url, ImageView imageView, int flags);
    }

    public static void loadImage(final String url, @Nullable final ImageView imageView, final int flags,
                                 @NonNull final ImageLoadCallback callback) {
        Glide.with(Evernote.getAppContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                callback.onImageLoaded(url, imageView, bitmap, flags);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onImageFailed(url, imageView, flags);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * The largest power of two that keeps the decoded image at least as large as the requested
     * size in both directions (options hold the bounds of a decode with inJustDecodeBounds).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
