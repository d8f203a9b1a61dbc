/*
 * Helpers for app bars and windows: menu item listing and hiding, the action bar size with a
 * fallback, custom toolbar titles, toolbar shadows, and status and navigation bar colors. The
 * static initializer reads dimensions from the app context's resources, so that context must exist
 * when the class first loads. None of the methods keep state beyond the static fields.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import android.utils.ContextExtensionsKt;

import com.evernote.Evernote;
import com.evernote.ui.ActionBarInterface;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

/**
 * Utility methods for toolbars, menus and window colors in activities.
 */
public class ToolbarUtils {

    private ToolbarUtils() {

    }

    protected static final Logger2 log = Logger2.forClass(ToolbarUtils.class);

    /**
     * Read once from the feature flags when the class loads, so later changes to the flag are not
     * seen here.
     */
    public static final boolean featureEnabled = Global.features().isDebugLoggingEnabled();
    public static final int defaultElevation;
    public static final float actionBarTitleTextSize;
    public static final int actionBarHeight;
    public static final float actionBarTitleSmallTextSize;
    
    static {
        // getDimension returns pixels as a float. The two int fields drop the fractional part, so
        // 56.75 becomes 56.
        final Resources resources = Evernote.getAppContext().getResources();
        defaultElevation = (int) resources.getDimension(R.dimen.default_elevation);
        actionBarTitleTextSize = resources.getDimension(R.dimen.action_bar_title_text_size);
        actionBarTitleSmallTextSize = resources.getDimension(R.dimen.action_bar_title_small_text_size);
        actionBarHeight = (int) resources.getDimension(androidx.appcompat.R.dimen.abc_action_bar_default_height_material);
    }

    public static void layerIcon(MenuItem item, Drawable icon) {

        Drawable oldIcon = item.getIcon();
        // The new icon is drawn on top of the current one. Each call wraps the previous
        // LayerDrawable, so repeated calls keep stacking layers.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{oldIcon, icon});
        item.setIcon(layers);

    }

    /**
     * Returns a new list in menu order, or an immutable empty list when the menu is null.
     */
    public static List<MenuItem> getMenuItems(@Nullable Menu menu) {
        if (menu == null) {
            return Collections.emptyList();
        }
        
        List<MenuItem> items = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    public static int getActionBarSize(Context activity) {
        TypedValue typedValue = new TypedValue();
        // The theme attribute is resolved with references followed. If the theme defines no
        // actionBarSize, the height read at class load is used.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Returns the first ImageButton among the toolbar's direct children. It returns null if the
     * toolbar is null or has no such child.
     */
    public static View findImageButton(Toolbar toolbar) {

        if (toolbar != null) {

            for (int i = 0; i < toolbar.getChildCount(); i++) {

                View child = toolbar.getChildAt(i);

                if (child instanceof ImageButton) {

                    return child;

                }

            }

        }

        return null;

    }

    public static void hideMenuItems(@Nullable Menu menu) {
        if (menu == null) {
            return;
        }
        // Only top-level items are hidden.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }
    
    /**
     * Adds the custom title, taken from a string resource, to the toolbar.
     *
     * @param activity The activity that owns the toolbar.
     * @param toolbar  The toolbar that receives the title.
     */
    public static void setToolbarTitleRes(@NonNull Activity activity, @NonNull Toolbar toolbar, @StringRes int titleRes, @Nullable View.OnClickListener listener) {
        setToolbarTitle(activity, toolbar, activity.getString(titleRes), listener);
    }

    /**
     * Inflates our custom title into the toolbar and, when a listener is given, sets the back navigation.
     */
    public static void setToolbarTitle(@NonNull Activity activity, @NonNull Toolbar toolbar, @NonNull CharSequence title, @Nullable View.OnClickListener listener) {
        // A new title view is added on every call and earlier ones are not removed, so calling
        // this twice shows two titles.
        TextView tv = (TextView) View.inflate(activity, R.layout.ab_title, null);
        tv.setTextColor(activity.getResources().getColor(R.color.white));
        tv.setText(title);
        toolbar.addView(tv);
        // With no listener, no navigation icon is set and any existing one stays.
        if (listener != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Sets the toolbar shadow on the toolbar's FrameLayout parent, or on the toolbar itself.
     */
    public static void refreshToolbarShadow(Activity mActivity, ActionBarInterface actionBarInterface) {

        final Toolbar toolbar = actionBarInterface.getToolbar();
        View viewBelowToolbar = toolbar;
        if (viewBelowToolbar == null) {

            log.warn("refreshToolbarShadow(): Received null mHeader", null);

            return;
        }

        // When the toolbar sits in a FrameLayout, the shadow setting goes to that parent instead
        // of the toolbar. Whether a shadow is cast comes from shouldToolbarCastShadow.
        ViewUtils.setShadow(mActivity, toolbar.getParent() instanceof FrameLayout ? (View) toolbar.getParent() : viewBelowToolbar, actionBarInterface.shouldToolbarCastShadow());
    }

    public static void applyWindowColors(final Activity activity, final int color) {
        if (activity == null) {
            return;
        }
        // On MainActivity, tablets and large screens in landscape keep their current window
        // colors, because the method returns before changing anything.
        if (activity instanceof MainActivity){
            final boolean isTablet = TabletDetector.isTablet() || TabletDetector.isLargeScreen();
            if (isTablet && ContextExtensionsKt.isLandscape(activity)) {
                return;
            }

        }
        Window window = activity.getWindow();

        // System bar backgrounds must be drawn by the window, and translucent status cleared, for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setNavigationBarColor(Color.BLACK);
        window.setStatusBarColor(color);

        // Light status bar colors get dark status bar icons
        if (color ==  -1
        || color == Color.parseColor("#fcfcfc")
        || color == Color.parseColor("#fafafc")
        || color == Color.parseColor("#f7fafa")
        ) {
            // This replaces the whole visibility flag set with the light-status-bar flag. Any
            // other color leaves the current flags as they are.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
