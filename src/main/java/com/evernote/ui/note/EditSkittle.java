/*
 * Slide-out bar holding an edit button, its hint label and a lock button, used for editable or
 * locked notes. setLocked and hideSkittles can be called from any thread: they post their work to
 * the main thread and only log if inflation has not yet found all three views. Taps on edit or
 * lock run Runnables supplied by the caller. A lock tap with no Runnable shows the read-only toast
 * at most once every ten seconds.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ToastUtils;
import com.evernote.util.ThreadHelper;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.TimeUnit;

public class EditSkittle extends SlideOutLayout {

    /**
     * Minimum gap between two read-only toasts triggered by lock taps.
     */
    protected static final long TOAST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

    protected View editSkittle;

    protected View lockSkittle;

    /**
     * Hint shown beside the edit button until the note-edit tutorial feature is marked as used.
     */
    protected View editSkittleLabel;

    protected Runnable editClickListener;

    protected Runnable lockClickListener;
    /**
     * Toast text shown on a lock tap when no lock Runnable is set; setReadOnlyMessage changes it.
     */
    @StringRes protected int readOnlyMessage = R.string.viewonly_note_msg;
    /**
     * Starts at the smallest long, so the first lock tap always passes the interval check.
     */
    protected long lastToastTime = Long.MIN_VALUE;

    public EditSkittle(Context context) {
        super(context);
    }

    public EditSkittle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSkittle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void hideSkittles() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // All three views are assigned in onFinishInflate. Before that they are null, and
                // the call only logs.
                if ((editSkittle != null) && (lockSkittle != null) && (editSkittleLabel != null)) {
                    editSkittle.setVisibility(View.GONE);
                    lockSkittle.setVisibility(View.GONE);
                    editSkittleLabel.setVisibility(View.GONE);
                } else {
                    logger.warn("hide - some (or all) UI elements are null; aborting", null);
                }
            }
        });
    }

    public void setLocked(final boolean locked) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if ((editSkittle == null) || (lockSkittle == null) || (editSkittleLabel == null)) {
                    logger.warn("hide - some (or all) UI elements are null; aborting", null);

                } else {

                    // Exactly one of the two buttons is visible after this. The label appears only
                    // in the unlocked state, and only until NOTE_EDIT is recorded as used.
                    if (locked) {
                        editSkittle.setVisibility(View.GONE);
                        lockSkittle.setVisibility(View.VISIBLE);
                    } else {
                        editSkittle.setVisibility(View.VISIBLE);
                        lockSkittle.setVisibility(View.GONE);
                        boolean isFeatureUsed = TutorialCards.isFeatureUsed(getContext(), TutorialCards.TutorialFeature.NOTE_EDIT);
                        editSkittleLabel.setVisibility(!isFeatureUsed ? View.VISIBLE : View.GONE);
                    }
                    slideIn(false);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The slide direction is set before the child views are looked up.
        setSlideOutDirection(SlideOutLayout.SlideDirection.DOWN);

        editSkittle = findViewById(R.id.edit_skittle);
        editSkittleLabel = findViewById(R.id.edit_skittle_label);

        lockSkittle = findViewById(R.id.lock_skittle);

        editSkittle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap hides the hint and records NOTE_EDIT as used, so later
                // setLocked(false) calls keep the hint hidden.
                if (editSkittleLabel != null && editSkittleLabel.getVisibility() == View.VISIBLE) {
                    editSkittleLabel.setVisibility(View.GONE);
                    TutorialCards.updateFeatureUsed(getContext(), TutorialCards.TutorialFeature.NOTE_EDIT, true);
                }
                if (editClickListener != null) {
                    editClickListener.run();
                }
            }
        });
        lockSkittle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lockClickListener == null) {
                    long now = SystemClock.uptimeMillis();
                    // Example: a tap at uptime 50000 shows the toast and records 50000. A tap at
                    // 55000 shows nothing because 50000 is not below 45000. A tap at 60001 shows
                    // the toast again.
                    if (lastToastTime < now - TOAST_INTERVAL_MS) {
                        lastToastTime = now;
                        ToastUtils.showResourceAtGravity(readOnlyMessage, Toast.LENGTH_LONG, 0);
                    }
                } else {
                    lockClickListener.run();
                }
                // Runs after either branch, whether or not a lock Runnable was set.
                slideIn(true);
            }
        });
    }

    public void setEditClickListener(Runnable task) {
        editClickListener = task;
    }

    public void setLockClickListener(Runnable task) {
        lockClickListener = task;
    }

    public void setReadOnlyMessage(@StringRes int message) {
        readOnlyMessage = message;
    }
}
