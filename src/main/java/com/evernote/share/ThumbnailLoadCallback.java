/*
 * Receives the promotion icon from Glide, turns it into a PNG thumbnail and stores the bytes on
 * the shared ShareInfo, then hands the share to ShareLauncher. Images over 64 KB are first scaled
 * down to about that size. Success, failure and clearing all end in send, whose flag lets only the
 * first of them launch the share.
 */
package com.evernote.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.request.target.CustomTarget;

import share2.ShareLauncher;

import share2.ShareTarget;

import com.bumptech.glide.request.transition.Transition;

class ThumbnailLoadCallback extends CustomTarget<Drawable> {
    final ShareInfoCallback callback;
    private boolean sent;

    ThumbnailLoadCallback(ShareInfoCallback callback) {
        this.callback = callback;
    }

    /** A loaded image as a bitmap: a bitmap drawable's own, any other drawn at its size (at least 1x1). */
    static Bitmap toBitmap(Drawable resource) {
        if (resource instanceof BitmapDrawable) {
            return ((BitmapDrawable) resource).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a fixed size,
        // so each side is clamped to at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, resource.getIntrinsicWidth()),
                Math.max(1, resource.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        resource.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        resource.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Bitmap bitmap = toBitmap(resource);
        if (bitmap.getByteCount() > 64 * 1024) {
            // Byte count grows with area, so each side is divided by the square root of the
            // excess: a 256x256 ARGB_8888 image has 262,144 bytes, ratio sqrt(4) = 2, giving
            // 128x128 and 65,536 bytes.
            double ratio = Math.sqrt(bitmap.getByteCount() * 1.0 / (64 * 1024));
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the encoded size can still
        // exceed 64 KB.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (this.callback.shareTarget == ShareTarget.MOMENTS) {
            // when sharing to moments, only attach the thumbnail if it is at most 64KB
            if (out.toByteArray().length <= 64 * 1024) {
                this.callback.fragment.shareInfo.thumbData = out.toByteArray();
            }
        } else {
            // Other targets take the PNG whatever its size.
            this.callback.fragment.shareInfo.thumbData = out.toByteArray();
        }

        send();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        send();
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // When the load is cleared before sharing, the share still goes ahead with no new thumbnail set.
        send();
    }

    private void send() {
        if (sent) {
            return;
        }
        sent = true;
        ShareLauncher.getInstance().sendToApp(this.callback.activity, this.callback.shareTarget, this.callback.fragment.shareInfo);
    }
}
