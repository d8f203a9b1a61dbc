package display;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the context's display.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** The dp length in pixels, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(float dp, Context context) {
        return dpToPx(context, dp);
    }
    /** Whether the landing screen's header images should hide: on short screens (under 480dp high) they leave no room for the form. */
    public static boolean shouldHideHeaderImages(Context context) {
        return context.getResources().getConfiguration().screenHeightDp < 480;
    }
}
