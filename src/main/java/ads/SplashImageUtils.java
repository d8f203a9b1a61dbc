/*
 * Crops a wide splash bitmap to the screen width and sets the ImageView's ConstraintLayout aspect
 * ratio so the image fills the view without distortion. The returned bitmap is either the cropped
 * copy or the original, and the view's layout params are always reassigned.
 */
package ads;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TabletDetector;

import logging.Logger2;

public final class SplashImageUtils {

    /**
     * Shared debug logger; every call passes null as its second argument.
     */
    protected static final Logger2 LOG = Logger2.forClass(SplashImageUtils.class);

    private SplashImageUtils() {
    }


    public static Bitmap fitBitmapToView(ImageView imageView, Bitmap bitmap) {
        LOG.debug("originalBitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight(), null);
        Bitmap resultBmp = null;
        // Integer division compares whole multiples: 900x1000 gives 0 (portrait), 1500x1000 gives
        // 1 and matches neither branch, 3000x1000 gives 3 and is cropped.
        if ((bitmap.getWidth() / bitmap.getHeight()) < 1) {
            // 竖版
            resultBmp = bitmap;
        }

        if ((bitmap.getWidth() / bitmap.getHeight()) >= 2) {
            int excess = 0;
            int screenW = NetworkUtils.getScreenWidth();
            if (bitmap.getWidth() > screenW) {
                // Trims equal margins from both sides, e.g. a 3000-wide image on a 1080-wide
                // screen gives excess 960 and keeps the centre 1080 columns; an image no wider
                // than the screen keeps excess 0 and is copied whole.
                excess = (bitmap.getWidth() - screenW) / 2;
            }
            resultBmp = Bitmap.createBitmap(bitmap, excess, 0, bitmap.getWidth() - excess * 2, bitmap.getHeight());
        }

        if (resultBmp != null) {
            bitmap = resultBmp;
        }

        LOG.debug("resultBmp width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight(), null);
        // The cast requires the ImageView to sit in a ConstraintLayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // Fresh params are 0x0 and constrained to the parent's left, right and top, since
        // ConstraintLayout uses 0 as the parent id.
        if (lp == null) {
            lp = new ConstraintLayout.LayoutParams(0, 0);
            lp.leftToLeft = 0;
            lp.rightToRight = 0;
            lp.topToTop = 0;
        }
        // Large screens use 1.2 times the screen ratio; other devices in landscape keep whatever
        // ratio the params already had.
        if (TabletDetector.isLargeScreen()) {
            lp.dimensionRatio = String.valueOf(1.2f * NetworkUtils.getScreenWidth() / NetworkUtils.getScreenHeight());
        } else {
            if (Evernote.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.dimensionRatio = String.valueOf((1.0f * bitmap.getWidth()) / bitmap.getHeight());
            }
        }

        LOG.debug("dimensionRatio = " + lp.dimensionRatio, null);
        imageView.setLayoutParams(lp);
        return bitmap;
    }

}
