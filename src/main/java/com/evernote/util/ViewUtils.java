package com.evernote.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.obnevio.oldEverTask.R;

import java.util.List;

public class ViewUtils {
    public static final int ZERO = 0;

    protected static final logging.Logger2 LOG = logging.Logger2.forClass(ViewUtils.class);
    private static final int[] tmpLocation = new int[2];

    /**
     * Applies or removes the elevation of a view. A view without a background, on which shadows may not
     * show, is reported with a dialog or a log entry.
     *
     * @param activity An activity in which the processed view is contained, this is used to show a dialog
     *                 if necessary.
     * @param view     The view to apply the elevation to; it should have a background.
     * @param apply    True if shadows should be applied.
     */
    public static void setShadow(final Activity activity, final View view, final boolean apply) {
        if (view == null) {
            return;
        }


        // A false apply sets the elevation to 0, which removes the shadow.
        float elevation = apply ? (ToolbarUtils.defaultElevation) : 0;

        ViewCompat.setElevation(view, elevation);

        final boolean showError;
        final String errorMessage;

        // A view with no background is reported even when apply is false.
        if (view.getBackground() == null) {
            errorMessage = "setShadowOnView(): For Lollipop versions, " +
                    "Without a proper background, shadows may not show. Offending view:" + view;
            showError = true;
        } else {
            errorMessage = "";
            showError = false;
        }

        if (showError) {
            // The dialog appears only in internal builds with the test pref on; elsewhere the
            // problem is only logged, and only when the flag is set.
            if (Global2.features().isInternal() && PreferenceRegistry.TestPrefs.testPrefShadowShowPopupWhenInvalid.isEnabled()) {
                // Show Dialog
                (new AlertDialog.Builder(activity))
                        .setTitle("Shadow Wrong Usage Detected")
                        .setMessage(errorMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else if (ToolbarUtils.featureEnabled) {
                LOG.error(errorMessage, null);
            }
        }
    }

    public static void addBanner(ViewGroup parent, EvernoteBanner banner) {
        if (banner != null) {
            parent.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The parent is made visible and brought to front even when banner is null.
        parent.setVisibility(View.VISIBLE);
        parent.bringToFront();
    }

    /**
     * Checks to see if point x, y is in view
     *
     * @param view View to check point against
     * @param x    Point x
     * @param y    Point y
     * @return True if point x, y is in view
     */
    public static boolean isPointInView(View view, int x, int y) {
        boolean isError = null == view;

        int[] l = null == view ? null : new int[2];
        isError |= null == l;

        if (!isError) {
            view.getLocationOnScreen(l);
        }

        int w = isError ? 0 : view.getWidth();
        int h = isError ? 0 : view.getHeight();

        // Bounds are exclusive on every edge, so a point exactly on the border is outside. A null
        // or invisible view always gives false.
        if (view != null && view.getVisibility() == View.VISIBLE &&
                x > l[0] && x < l[0] + w &&
                y > l[1] && y < l[1] + h) {
            return true;
        }
        return false;
    }

    public static void addGlobalLayoutListener(View view,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener is kept in the tag so removeGlobalLayoutListener can find it later;
        // registering a second listener unregisters and replaces the stored one.
        removeGlobalLayoutListener(view);
        view.setTag(R.id.tag_view_tree_observer_on_global_layout_listener, listener);
        vto.addOnGlobalLayoutListener(listener);
    }

    public static void addDebouncedTextWatcher(EditText editText, final Runnable action, final Handler handler) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change reposts the action, so it runs once, 600 ms after the last
                // edit. Both callbacks reset the same timer.
                handler.removeCallbacks(action);
                handler.postDelayed(action, 600);
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(action);
                handler.postDelayed(action, 600);
            }
        });
    }

    public static void addViewIfAbsent(@NonNull ViewGroup parent, @NonNull View view) {
        // Nothing happens if view is already a child of parent; otherwise it is detached first,
        // since a view with a parent cannot be added.
        if (view.getParent() != parent) {
            removeFromParentAndGetIndex(view);
            parent.addView(view);
        }
    }

    public static Bitmap getDrawingCacheBitmap(View view) {
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            // Some views get null cache bitmaps. So generate one manually.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    public static <T extends View> void collectViewsOfType(ViewGroup root, Class<T> type, List<T> accumulator,
                                                           boolean onlyOfExactClass) {
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i += 1) {

            final View child = root.getChildAt(i);

            final boolean exacTypeMatch = onlyOfExactClass && child.getClass().equals(type);
            final boolean typeMatch = !onlyOfExactClass && type.isInstance(child);
            if (exacTypeMatch || typeMatch) {
                accumulator.add(type.cast(child));
            }

            if (child instanceof ViewGroup) {
                // Recurses depth-first, so the accumulator is filled in pre-order, and a matching
                // ViewGroup's children are searched as well.
                collectViewsOfType((ViewGroup) child, type, accumulator, onlyOfExactClass);
            }
        }
    }

    /**
     * Order matters: an account-aware activity supplies its own account, another activity resolves
     * one from its intent, and any other context gets the default account.
     */
    public static Account accountFromContext(@NonNull Context context) {
        if (context instanceof AppAccountProviderPlugin.AccountAwareActivity) {
            return ((AppAccountProviderPlugin.AccountAwareActivity) context).getAccount();
        } else if (context instanceof Activity) {
            return Global2.accountManager().getAccount(((Activity) context).getIntent());
        } else {
            return Global2.accountManager().getAccount();
        }
    }

    @NonNull
    public static Account accountFromView(@NonNull View view) {
        return accountFromViewAndContext(view, view.getContext());
    }

    @NonNull
    public static Account accountFromViewAndContext(@NonNull View view, @Nullable Context parentContext) {
        if (parentContext == null) {
            parentContext = view.getContext();
        }
        if (parentContext == null) {
            LOG.error("The view doesn't have a context, that shouldn't happen", null);
            return Global2.accountManager().getAccount();
        }
        return accountFromContext(parentContext);
    }

    @Nullable
    public static FragmentManager getChildFragmentManagerSafe(@Nullable Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return null;
        } else try {
            return fragment.getChildFragmentManager();
        } catch (Exception e) {
            LOG.error("Error while getting child fragment manager", e);
            return null;
        }
    }

    @MainThread
    public static int[] getLocationOnScreen(@NonNull View view) {
        // Returns the same shared static array on every call, so callers must copy the values
        // before calling again; main thread only.
        int[] location = tmpLocation;
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Draws a rounded mask and then keeps only the source pixels inside it using SRC_IN. With both
     * flags false the input bitmap itself is returned.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int cornerRadius, boolean roundTop, boolean roundBottom) {
        if (!roundTop && !roundBottom) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(color);
        final RectF rectF = new RectF(0,0, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // Filling in the lower part squares the bottom corners again, so only the top corners stay
        // rounded.
        if (!roundBottom) {
            canvas.drawRect(0, cornerRadius, width, height, paint);
        }
        if (!roundTop) {
            canvas.drawRect(0, 0, width, height - cornerRadius, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rectF, paint);
        return output;
    }

    public static int getVisibleHeight(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return 0;
        }

        Rect rect = new Rect();
        // Returns 0 when the view is entirely off screen or clipped away.
        return view.getGlobalVisibleRect(rect) ? rect.height() : 0;
    }

    public static boolean isLandscape(Activity activity) {
        final Configuration config = activity.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Logs the view hierarchy of a provided `group`.
     *
     * @param group The provided view group.
     */
    public static void logViewHierarchy(ViewGroup group, String parentInfo) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String viewInfoString = parentInfo + " | [" + i + "/" + (group.getChildCount() - 1) + "] " + child.getClass().getSimpleName();
            String idString = null;

            try {
                idString = child.getResources().getResourceName(child.getId());
            } catch (Exception e) {
                // no resource name for this id; the raw id is logged instead
            }

            // Views with no resource name, such as those with NO_ID, fall back to the numeric id.
            viewInfoString = viewInfoString + " " + (idString == null ? child.getId() : idString);
            LOG.debug(viewInfoString, null);

            if (child instanceof ViewGroup) {
                logViewHierarchy((ViewGroup) child, viewInfoString);
            }
        }
    }

    /**
     * Removes from the parent, if any.
     *
     * @param view The view to remove.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Removes the listener assigned to the given view on ViewTreeObserver.OnGlobalLayoutListener stored in its tag property as ViewTreeObserver.
     *
     * @param view The view from which the listener should be removed.
     */
    public static void removeGlobalLayoutListener(View view) {
        if (view == null) {
            LOG.warn("removeOnGlobalLayoutListener - view is null; aborting", null);

            return;
        }

        view.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) view.getTag(R.id.tag_view_tree_observer_on_global_layout_listener));
    }

    /**
     * Removes the view from its parent, if it has one.
     * @return index of the view in its parent before it was removed, or -1
     */
    public static int removeFromParentAndGetIndex(View view) {
        if (view == null) {
            return -1;
        }
        // Assumes any parent is a ViewGroup; a different ViewParent would throw
        // ClassCastException.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        int index = -1;
        if (viewGroup != null) {
            index = viewGroup.indexOfChild(view);
            viewGroup.removeView(view);
        }
        return index;
    }

    /**
     * Sets a given drawable to the background of a specified view.
     *
     * @param view The view of which the background needs to be set.
     * @param background The drawable to be set.
     */
    public static void setBackgroundDrawable(View view, Drawable background) {
        if (view == null) {
            LOG.error("setBackground - view is null; aborting!", null);

            return;
        }

        view.setBackground(background);
    }

    /**
     * Sets rounded corners to a passed view using a GradientDrawable as a background.
     *
     * @param view The view where the background will be changed.
     * @param color The color that will fill the background.
     * @param radius In case the corners should be rounded, this position will define their radius.
     */
    public static void setRoundedBackground(View view, int color, int radius) {
        if (view == null) {
            LOG.warn("setBackgroundWithRoundedCorners - view param is null; aborting", null);

            return;
        }

        final GradientDrawable background = new GradientDrawable();

        background.setColor(color);
        background.setCornerRadius(radius);
        setBackgroundDrawable(view, background);
    }

    public static void setDefaultRoundedBackground(View view, int color) {
        setRoundedBackground(view, color, NetworkUtils.dpToPx(4.0F));
    }

    /**
     * Sets rounded corners to a passed view using a GradientDrawable as a background.
     *
     * @param view The view where the background will be changed.
     * @param color The color that will fill the background.
     * @param radius In case the corners should be rounded, this position will define their radius.
     * @param isRoundedTopLeft Boolean indicating whether top left corner should be rounded.
     * @param isRoundedTopRight Boolean indicating whether top right corner should be rounded.
     * @param isRoundedBottomRight Boolean indicating whether bottom right corner should be rounded.
     * @param isRoundedBottomLeft Boolean indicating whether bottom left corner should be rounded.
     */
    public static void setBackgroundWithSomeRoundedCorners(View view, int color, int radius,
                                                           boolean isRoundedTopLeft, boolean isRoundedTopRight, boolean isRoundedBottomRight, boolean isRoundedBottomLeft) {
        if (view == null) {
            LOG.warn("setBackgroundWithSomeRoundedCorners - view param is null; aborting", null);

            return;
        }

        final int baseTypeSize = 2;
        final GradientDrawable background = new GradientDrawable();
        // Order follows GradientDrawable.setCornerRadii: top-left, top-right, bottom-right,
        // bottom-left.
        final boolean[] roundedCornerPositions = new boolean[]{isRoundedTopLeft, isRoundedTopRight, isRoundedBottomRight, isRoundedBottomLeft};
        final int cornersArrayLength = 2 * roundedCornerPositions.length;
        float[] cornerRadiuses = new float[cornersArrayLength];

        background.setColor(color);

        // Each corner takes an x,y pair, so corner k fills slots 2k and 2k+1; for example the
        // bottom-right corner uses slots 4 and 5.
        for (int i = 0; i < cornerRadiuses.length; i = i + baseTypeSize) {
            final int roundedCornerIndex = i / baseTypeSize;
            final float horizontalComponentPosition = i;
            final float verticalComponentPosition = horizontalComponentPosition + 1;

            final float currentCornerRadius;

            if (roundedCornerPositions[roundedCornerIndex]) {
                currentCornerRadius = radius;
            } else {
                currentCornerRadius = 0f;
            }

            cornerRadiuses[(int) horizontalComponentPosition] = currentCornerRadius;
            cornerRadiuses[(int) verticalComponentPosition] = currentCornerRadius;
        }

        background.setCornerRadii(cornerRadiuses);
        setBackgroundDrawable(view, background);
    }

    /**
     * Sets a drawable with rounded top corners using specified color and radius.
     *
     * @param view The view where the background will be changed.
     * @param color The color that will fill the background.
     * @param radius In case the corners should be rounded, this position will define their radius.
     */
    public static void setBackgroundWithTopRoundedCorners(View view, int color, int radius) {
        setBackgroundWithSomeRoundedCorners(view, color, radius, true, true, false, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ClickableViewAccessibility")
    public static void setRippleHotspotListener(View target) {
        if (target != null) {
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Drawable background = target.getBackground();
                    try {
                        if (background instanceof RippleDrawable) {
                            // Moves the ripple's origin to the touch point; other background types
                            // are left as they are.
                            background.setHotspot(event.getX(), event.getY());
                        }
                    } catch (Throwable ignored) {

                    }
                    // we don't want this listener to consume touch events
                    return false;
                }
            });
        }
    }

    public static void setPaddingBottom(View view, int paddingBottom) {
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                paddingBottom);
    }

    public static void setPaddingHorizontal(View view, int paddingHorizontal) {
        view.setPadding(
                paddingHorizontal,
                view.getPaddingTop(),
                paddingHorizontal,
                view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(
                view.getPaddingLeft(),
                paddingTop,
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    /** Sets the view's top margin; a view whose layout params carry no margins is left as it is. */
    public static void setTopMargin(View view, int topMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = topMargin;
            view.requestLayout();
        }
    }

    /** Sets the view's bottom margin; a view whose layout params carry no margins is left as it is. */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = bottomMargin;
            view.requestLayout();
        }
    }
}
