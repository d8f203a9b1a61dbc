package android.support.design.widget;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import app.util.ViewAndStringUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.obnevio.oldEverTask.R;

public final class HackedSnackbar extends BaseTransientBottomBar<HackedSnackbar> {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Constructor for the transient bottom bar.
     *
     * @param parent   The parent for this transient bottom bar.
     * @param content  The content view for this transient bottom bar.
     * @param callback The content view callback for this transient bottom bar.
     */
    private HackedSnackbar(ViewGroup parent, View content,
            com.google.android.material.snackbar.ContentViewCallback callback) {
        super(parent, content, callback);
    }

    /**
     * Make a Snackbar to display a message
     * <p>
     * <p>Snackbar will try and find a parent view to hold Snackbar's view from the value given
     * to {@code view}. Snackbar will walk up the view tree trying to find a suitable parent,
     * which is defined as a {@link CoordinatorLayout} or the window decor's content view,
     * whichever comes first. If neither is found, the last {@link FrameLayout} passed on the
     * way up is used.
     *
     * @param view     The view to find a parent from.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.
     */
    @NonNull
    public static HackedSnackbar make(@NonNull View view, @NonNull CharSequence text,
                                int duration) {
        // The walk stops at the first CoordinatorLayout or at the decor content view, whichever is
        // reached first. Any other FrameLayout only replaces the fallback, so the outermost plain
        // FrameLayout seen wins. If none of these is found, parent stays null and is handed to the
        // inflater as is.
        ViewGroup parent = null;
        View targetParent = view;
        do {
            if (targetParent instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                parent = (ViewGroup) targetParent;
                break;
            }

            if (targetParent instanceof FrameLayout) {
                if (targetParent.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    parent = (ViewGroup) targetParent;
                    break;
                }

                // It's not the content view but we'll use it as our fallback
                parent = (ViewGroup) targetParent;
            }

            if (targetParent != null) {
                final ViewParent parentParent = targetParent.getParent();
                targetParent = parentParent instanceof View ? (View) parentParent : null;
            }
        } while (targetParent != null);

        final SnackbarContentLayout content =
                (SnackbarContentLayout) ViewAndStringUtils.inflateView(parent, R.layout.design_layout_snackbar_include, parent, false);
        // content is passed as both the view and its callback because SnackbarContentLayout plays
        // both roles.
        final HackedSnackbar hs = new HackedSnackbar(parent, content, content);
        ((SnackbarContentLayout) hs.view.getChildAt(0)).getMessageView().setText(text);
        hs.setDuration(duration);
        return hs;
    }

    /**
     * Set the action to be displayed in this {@link BaseTransientBottomBar}.
     *
     * @param resId    Text to display for the action
     * @param listener callback to be invoked when the action is clicked
     */
    @NonNull
    public HackedSnackbar setAction(CharSequence resId, final View.OnClickListener listener) {
        final TextView tv = ((SnackbarContentLayout) view.getChildAt(0)).getActionView();

        // An empty label or a null listener hides the action and clears any earlier click handler,
        // so calling this again with null undoes a previous action.
        if (TextUtils.isEmpty(resId) || listener == null) {
            tv.setVisibility(View.GONE);
            tv.setOnClickListener(null);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(resId);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's listener runs first and the bar is dismissed afterwards, with
                    // the event reported as an action dismissal.
                    listener.onClick(view);
                    // Now dismiss the Snackbar
                    dispatchDismiss(BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION);
                }
            });
        }

        return this;
    }

    /**
     * Sets the text color of the action specified in
     * {@link #setAction(CharSequence, View.OnClickListener)}.
     */
    @NonNull
    public HackedSnackbar setActionTextColor(@ColorInt int color) {
        // The action view is the one from the inflated content layout, so the color applies
        // whether or not an action has been set yet.
        final TextView tv = ((SnackbarContentLayout) view.getChildAt(0)).getActionView();
        tv.setTextColor(color);
        return this;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final class SnackbarLayout extends BaseTransientBottomBar.SnackbarBaseLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
