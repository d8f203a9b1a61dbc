/*
 * Async worker that turns a picked photo into the new profile avatar. call() fixes the image's
 * rotation and reads its bounds to pick a sample size. It then decodes the image downsampled,
 * crops a centered square and scales it to the XLARGE avatar size. onCompleted() shows an error
 * toast on failure. On success it stores and displays the bitmap, marks the profile as changed and
 * uploads it if pendingSave is set.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ImageLoader;
import com.evernote.util.JpegUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class ProfilePhotoLoader implements AsyncTaskWorker {
    final NewProfileActivity activity;
    /**
     * The source photo; when it is null, call() returns null and onCompleted shows the error
     * toast.
     */
    final Uri uri;

    ProfilePhotoLoader(NewProfileActivity newProfileActivity, Uri uri) {
        this.activity = newProfileActivity;
        this.uri = uri;
    }

    @Override
    public Object call() throws Exception {
        Bitmap result = null;
        if (this.uri != null) {
            Context context = Evernote.getAppContext();
            Uri photoUri = this.uri;
            JpegUtil.fixImageRotation(context, photoUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the header, filling outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            AssetFileDescriptor boundsDescriptor = null;
            try {
                // Each pass opens its own descriptor and closes it in finally, even when decoding
                // throws.
                boundsDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                BitmapFactory.decodeFileDescriptor(boundsDescriptor.getFileDescriptor(), null, options);
            } finally {
                if (boundsDescriptor != null) {
                    boundsDescriptor.close();
                }
            }
            AvatarSize avatarSize = AvatarSize.XLARGE;
            // The sample size comes from the real bounds and the XLARGE avatar size; bounds-only
            // mode is then turned off for the full decode.
            options.inSampleSize = ImageLoader.calculateInSampleSize(options, avatarSize.getWidthPx(), avatarSize.getHeightPx());
            options.inJustDecodeBounds = false;
            AssetFileDescriptor bitmapDescriptor = null;
            Bitmap bitmap;
            try {
                bitmapDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                bitmap = BitmapFactory.decodeFileDescriptor(bitmapDescriptor.getFileDescriptor(), null, options);
            } finally {
                if (bitmapDescriptor != null) {
                    bitmapDescriptor.close();
                }
            }
            // A null decode leaves result null, which onCompleted treats as an error.
            if (bitmap != null) {
                // Crop a centered square, then scale it to the avatar size.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int left = 0;
                int top;
                // For a 400x300 bitmap, size is 300 and the width is larger, so left = 200 - 150 =
                // 50 and top = 0; a 300x400 bitmap gives left 0 and top 50.
                if (size == bitmap.getWidth()) {
                    top = bitmap.getHeight() / 2 - size / 2;
                } else {
                    left = bitmap.getWidth() / 2 - size / 2;
                    top = 0;
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, size, size);
                // createBitmap may return the source itself, so the source is recycled only when a
                // new bitmap was made.
                if (cropped != bitmap) {
                    bitmap.recycle();
                }
                result = Bitmap.createScaledBitmap(cropped, avatarSize.getWidthPx(), avatarSize.getHeightPx(), true);
                // The same rule applies to scaling: if the scaler returns cropped itself, it must
                // not be recycled.
                if (result != cropped) {
                    cropped.recycle();
                }
            }
        }
        return result;
    }

    @Override
    public void onCompleted(Exception e, Object obj) {
        Bitmap resultBitmap = (Bitmap) obj;
        // An exception and a null bitmap both show the error toast; in the null case the exception
        // may be null.
        if (e != null || resultBitmap == null) {
            NewProfileActivity.LOG.warn("Error processing photo bitmap", e);
            ToastUtils.showResourceAtGravity(R.string.pic_upload_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
        if (resultBitmap != null) {
            this.activity.avatarBitmap = resultBitmap;
            // The action bar is refreshed only on the first change, when dirty becomes true.
            if (!this.activity.dirty) {
                this.activity.dirty = true;
                this.activity.refreshActionBar();
            }
            this.activity.avatarView.cancelLoad();
            this.activity.avatarView.setImageBitmap(this.activity.avatarBitmap);
            this.activity.showLoadedAvatar();
            if (this.activity.pendingSave) {
                this.activity.uploadAvatar();
            }
        }
    }

    @Override
    public void onStarted() {
    }
}
