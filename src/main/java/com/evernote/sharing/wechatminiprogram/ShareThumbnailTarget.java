/*
 * Glide target that turns a loaded share picture into PNG bytes and hands them, with the pre-share
 * response, to sendToWeChat. A failed load or an image over 128 KB falls back to the bundled
 * default thumbnail. Both callbacks dismiss the progress dialog first, and any exception ends in
 * reportFailure.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ShareThumbnailTarget extends SimpleTarget {
    final WeChatMiniProgramSharer sharer;
    final WeChatMiniProgramPreShareBean bean;

    ShareThumbnailTarget(WeChatMiniProgramSharer sharer, WeChatMiniProgramPreShareBean bean) {
        this.sharer = sharer;
        this.bean = bean;
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        Drawable picDrawable = (Drawable)resource;
        try {
            sharer.dismissProgress();

            // Nothing is sent once the sharer's context, cast to Activity, is null or destroyed.
            if (sharer.context == null || ((Activity)sharer.context).isDestroyed()) {
                return;
            }

            // A Drawable that is not a BitmapDrawable makes this cast throw ClassCastException,
            // which the catch reports as a failure.
            Bitmap bitmap = ((BitmapDrawable)picDrawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the compressor ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] data = stream.toByteArray();

            // thumbData超过128k时使用默认的图
            if (data.length > 128 * 1024) {
                sharer.sendToWeChat(bean, sharer.loadDefaultThumbnail());
            } else
                sharer.sendToWeChat(bean, stream.toByteArray());
        } catch (Exception e) {
            WeChatMiniProgramSharer.reportFailure(sharer, e.toString());
        }
    }

    /**
     * A failed load still shares the card, using the default thumbnail instead of the picture.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        try {
            sharer.dismissProgress();

            if (sharer.context == null || ((Activity)sharer.context).isDestroyed()) {
                return;
            }

            sharer.sendToWeChat(bean, sharer.loadDefaultThumbnail());
        } catch (Exception e) {
            WeChatMiniProgramSharer.reportFailure(sharer, e.toString());
        }
    }
}
