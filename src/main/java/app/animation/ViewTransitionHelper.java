/*
 * Helpers for moving views. snapshotView copies a view's current drawing into a new ImageView of
 * the same size. animateToView moves and scales a view so its top-left corner and size match
 * another view. resetView undoes those transforms and puts the pivot back at the centre.
 */
package app.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import logging.Logger2;

public class ViewTransitionHelper {

    static {
        Logger2.getLogger(ViewTransitionHelper.class);
    }

    public static ImageView snapshotView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            // The copy is needed because disabling the drawing cache on the next line destroys the
            // cached bitmap.
            bitmap = Bitmap.createBitmap(bitmap);
        }
        view.setDrawingCacheEnabled(false);
        ImageView snapshotView = new ImageView(view.getContext());
        snapshotView.setImageBitmap(bitmap);
        snapshotView.setLayoutParams(new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        return snapshotView;
    }

    public static ViewPropertyAnimator animateToView(View source, View target) {
        // With the pivot at the top-left corner, scaling keeps the left and top edges fixed, so
        // translating by the getLeft/getTop difference aligns the corners. For example, a
        // 100px-wide source and a 200px-wide target give scaleX 2. These positions are
        // parent-relative.
        source.setPivotX(0);
        source.setPivotY(0);
        return source.animate()
                .translationX(target.getLeft() - source.getLeft())
                .translationY(target.getTop() - source.getTop())
                .scaleX((float) target.getWidth() / (float) source.getWidth())
                .scaleY((float) target.getHeight() / (float) source.getHeight());
    }

    public static void resetView(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }
}
