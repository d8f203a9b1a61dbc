/*
 * Loads a header image through Glide into a custom target and, for bitmap results, scales the
 * bitmap so its width matches the screen width while keeping its aspect ratio.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class NoteAggregatioHeaderHolder extends RecyclerView.ViewHolder {
    private ImageView headerImage;

    public NoteAggregatioHeaderHolder(@NonNull View itemView) {
        super(itemView);
        headerImage = (ImageView) itemView.findViewById(R.id.imageview);
        itemView.getContext();
    }

    public void loadHeaderImage(String decohero) {
        RequestBuilder<Drawable> request = Glide.with(headerImage).asDrawable();
        request.load(decohero);
        request.into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                // Only a BitmapDrawable is scaled; any other drawable is shown as loaded.
                if (!(resource instanceof BitmapDrawable)) {
                    headerImage.setImageDrawable((Drawable) resource);
                    return;
                }
                BitmapDrawable drawable = (BitmapDrawable) resource;
                Bitmap bitmap = drawable.getBitmap();
                // scale the image to the screen width
                double ratio = bitmap.getWidth() * 1.0f / NetworkUtils.getScreenWidth();
                // Dividing both sides by the same ratio keeps the proportions: a 720x360 bitmap on
                // a 1080px screen gives a ratio of about 0.667 and is scaled to 1080x540.
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
                headerImage.setImageBitmap(newBitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
