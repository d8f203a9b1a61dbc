package com.evernote.ui.avatar;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evernote.Evernote;
import com.evernote.util.SystemServices;

/**
 * Enumration of possible image sizes for the Avatar caching system.
 * The height and width should always be the same.
 */
public enum AvatarSize {

    SMALL(48),
    MEDIUM(64),
    LARGE(128),
    XLARGE(256);

    int mWidthHeightPx;

    /*
     * Constructor
     * @param widthHeightDp
     *            Requested image height and width in dp, which will be multiplied
     *            by the display density and rounded up.
     */
    AvatarSize(int widthHeightDp) {
        WindowManager wm = SystemServices.getWindowManager(Evernote.getAppContext());
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Rounds up, e.g. 48 dp at density 1.5 gives 72 px and at 2.625 gives 126 px.
        mWidthHeightPx = (int) Math.ceil(widthHeightDp * metrics.density);
    }

    /**
     * Picks the smallest square AvatarSize that covers the given width
     *
     * @param width requested width in pixels
     * @return the square AvatarSize, XLARGE if none is big enough
     */
    public static AvatarSize getAvatarSizeFor(int width) {
        AvatarSize avatarSize = XLARGE;
        for (AvatarSize size : values()) {
            // Values are checked smallest first; the 4 px slack lets a width slightly over a
            // bucket reuse it, e.g. at density 1.0 a width of 52 still picks SMALL (48).
            if (width <= size.getWidthPx() + 4) {
                avatarSize = size;
                break;
            }
        }
        return avatarSize;
    }

    public int getHeightPx() {
        return mWidthHeightPx;
    }

    public int getWidthPx() {
        return mWidthHeightPx;
    }
}
