/*
 * Turns a picked image into a square profile avatar and applies it to the profile screen. call
 * fixes the image's rotation, decodes it at a reduced sample size, crops the centered square and
 * scales it to the extra-large avatar size, returning the bitmap. onCompleted shows that bitmap in
 * the avatar view and marks the profile changed. If the activity asked to save once the photo was
 * ready, it then starts ProfileUsernameTask, which uploads photoBitmap.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ImageLoader;
import com.evernote.util.JpegUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class ProfilePhotoTask implements AsyncTaskWorker {

    final ProfileActivity activity;
    final Uri uri;

    ProfilePhotoTask(ProfileActivity a, Uri u) {
        activity = a;
        uri = u;
    }

    @Override
    public void onStarted() {

    }

    @Override
    public Object call() throws Exception {
        Bitmap photo = null;
        // A null uri returns a null bitmap, which onCompleted reports as an error.
        if (uri != null) {
            JpegUtil.fixImageRotation(Evernote.getAppContext(), uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass: with inJustDecodeBounds set, the decode fills only the outWidth and
            // outHeight fields and allocates no pixels, so the sample size can be picked before
            // the real decode.
            opts.inJustDecodeBounds = true;
            AssetFileDescriptor afd = null;
            try {
                afd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
                BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts); // this loads just the bounds--no actual bitmap
            } finally {
                // Closed in finally so the descriptor is released even when decoding throws.
                if (afd != null) {
                    afd.close();
                }
            }

            // Determine the optimal image dimensions
            AvatarSize targetSize = AvatarSize.XLARGE;
            int optimalWidth = targetSize.getWidthPx();
            int optimalHeight = targetSize.getHeightPx();

            // Sample size is derived from the first pass's bounds and the avatar's pixel size.
            // Clearing inJustDecodeBounds afterwards makes the second decode produce real pixels.
            opts.inSampleSize = ImageLoader.calculateInSampleSize(opts, optimalWidth, optimalHeight);
            opts.inJustDecodeBounds = false;

            Bitmap optimalImage = null;
            AssetFileDescriptor imageFd = null;
            try {
                // A fresh descriptor is opened for the full decode and closed the same way.
                imageFd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
                optimalImage = BitmapFactory.decodeFileDescriptor(imageFd.getFileDescriptor(), null, opts);
            } finally {
                if (imageFd != null) {
                    imageFd.close();
                }
            }
            if (optimalImage != null) {

                // Crop the image around its square center

                int originalWidth = optimalImage.getWidth();
                int originalHeight = optimalImage.getHeight();

                // The square's side is the shorter edge. For example, a 750x1000 portrait gives
                // 750 and yOffset 500 - 375 = 125, cutting 125 rows from both the top and the
                // bottom.
                int croppedSize = Math.min(originalWidth, originalHeight);

                int xOffset = 0;
                int yOffset = 0;

                if (croppedSize == originalWidth) {
                    // Portrait image - Crop the vertical top and bottom sides
                    yOffset = (originalHeight / 2) - (croppedSize / 2);
                } else {
                    // Landscape image - Crop the horizontal sides
                    xOffset = (originalWidth / 2) - (croppedSize / 2);
                }

                Bitmap croppedImage = Bitmap.createBitmap(optimalImage, xOffset, yOffset, croppedSize, croppedSize);
                // createBitmap can return its source when the region covers the whole image, so
                // the source is recycled only when a new bitmap was made.
                if (croppedImage != optimalImage) {
                    optimalImage.recycle();
                }

                // Scale the final image to the target image dimensions

                Bitmap scaledImage =
                        Bitmap.createScaledBitmap(croppedImage, targetSize.getWidthPx(),
                                targetSize.getHeightPx(), true);

                // Same rule here: a crop already at the target size comes back as the same object
                // and must not be recycled.
                if (scaledImage != croppedImage) {
                    croppedImage.recycle();
                }

                photo = scaledImage;
            }
        }
        return photo;
    }

    @Override
    public void onCompleted(Exception ex, Object result) {
        Bitmap bitmap = (Bitmap) result;

        // Both a thrown exception and a null bitmap log and show the upload error toast.
        if (ex != null || bitmap == null) {
            ProfileActivity.LOGGER.error(
                    "Error processing photo bitmap", ex);
            ToastUtils.showResourceAtGravity(R.string.pic_upload_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
        if (bitmap != null) {
            activity.photoBitmap = bitmap;
            // The action bar is refreshed only on the first change.
            if (!activity.changed) {
                activity.changed = true;
                activity.refreshActionBar();
            }

            activity.avatarView.cancelLoad();
            activity.avatarView.setImageBitmap(activity.photoBitmap);

            activity.showAvatarPlaceholder();

            // A save requested while the photo was still loading runs here, now that photoBitmap
            // is set.
            if (activity.saveWhenReady) {
                new GenericAsyncTask<>(new ProfileUsernameTask(activity)).execute(null);
            }
        }
    }
}
