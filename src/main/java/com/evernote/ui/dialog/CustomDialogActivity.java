/*
 * Base activity for dialog-style screens built from one layout. Subclasses fill the title, button
 * text and listener fields, then call bindViews, which inflates layoutId and shows or hides each
 * part depending on whether its text is empty. The root layout routes touches to this activity as
 * its TouchEventListener, and onTouchEvent finishes the activity when a touch lands outside the
 * dialog container. Each resume records a user session for the current account.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchEventListener;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.SessionUsageTracker;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public abstract class CustomDialogActivity extends LockableActivity implements TouchEventListener {
    /**
     * Assigned by bindViews and read by onTouchEvent, so bindViews must run before any touch
     * arrives.
     */
    protected ViewGroup contentContainer = null;
    protected String negativeText = null;
    protected Button negativeButton = null;
    protected View.OnClickListener negativeListener = null;
    /**
     * Subclasses may replace this before bindViews to use another layout that has the same view
     * ids.
     */
    protected int layoutId = R.layout.custom_dialog_layout;
    protected String positiveText = null;
    protected Button positiveButton = null;
    protected View.OnClickListener positiveListener = null;
    protected String titleText = null;
    protected TextView titleView = null;

    static {
        Logger2.forClass(CustomDialogActivity.class);
    }

    // A touch outside the dialog closes it.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Rect rect = new Rect();
        this.contentContainer.getGlobalVisibleRect(rect);
        // The touch's x and y are tested against the container's on-screen rectangle; the method
        // returns false whether or not the dialog is closed.
        boolean contains = rect.contains((int) motionEvent.getX(), (int) motionEvent.getY());
        Logger2.debug("touch is on dialog? =" + contains);
        if (!contains) {
            finish();
        }
        return false;
    }

    protected void bindViews() {
        // The layout must contain base_layout as an InterceptableRelativeLayout and the
        // date_picker_dialog container, or the casts and onTouchEvent fail.
        setContentView(this.layoutId);
        InterceptableRelativeLayout interceptableRelativeLayout = (InterceptableRelativeLayout) findViewById(R.id.base_layout);
        // Registers this activity to receive the layout's touches, which is what drives
        // onTouchEvent.
        interceptableRelativeLayout.setTouchInterceptor(this);
        this.contentContainer = (ViewGroup) findViewById(R.id.date_picker_dialog);
        // With an empty or null title, the title layout, text and divider are each hidden where
        // present, so the dialog starts at its body.
        if (!TextUtils.isEmpty(this.titleText)) {
            TextView textView = (TextView) findViewById(R.id.title);
            this.titleView = textView;
            textView.setText(this.titleText);
        } else {
            View titleLayout = findViewById(R.id.title_layout);
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
            View titleTextView = findViewById(R.id.title);
            if (titleTextView != null) {
                titleTextView.setVisibility(View.GONE);
            }
            View titleDivider = findViewById(R.id.title_divider);
            if (titleDivider != null) {
                titleDivider.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(null)) {
            ((TextView) findViewById(R.id.message)).setText((CharSequence) null);
        }
        Button button = (Button) findViewById(R.id.positiveButton);
        this.positiveButton = button;
        // Each button is optional in the layout. It is shown with its text and listener only when
        // its text is non-empty; otherwise it is hidden.
        if (button != null) {
            if (!TextUtils.isEmpty(this.positiveText)) {
                this.positiveButton.setVisibility(View.VISIBLE);
                this.positiveButton.setText(this.positiveText);
                this.positiveButton.setOnClickListener(this.positiveListener);
            } else {
                this.positiveButton.setVisibility(View.GONE);
            }
        }
        Button button2 = (Button) findViewById(R.id.negativeButton);
        this.negativeButton = button2;
        if (button2 != null) {
            if (!TextUtils.isEmpty(this.negativeText)) {
                this.negativeButton.setVisibility(View.VISIBLE);
                this.negativeButton.setText(this.negativeText);
                this.negativeButton.setOnClickListener(this.negativeListener);
                return;
            }
            this.negativeButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the dialog also counts as a session.
        SessionUsageTracker.getInstance().recordUserSession(getAccount());
    }
}
