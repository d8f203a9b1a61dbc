package com.evernote.ui.skittles;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tutorial prompt above the skittles: it tells which skittle to tap for the given note type and,
 * in a stepped tutorial, which step this is. A tap on it counts as clicked; {@link #dismiss} hides
 * it and reports how it ended.
 */
public class SkittleTutorialPrompt extends TextView {

    /**
     * Milliseconds before a prompt shows.
     */
    public static final int DEFAULT_DELAY = 300;

    /**
     * Told once when the prompt is hidden.
     */
    public interface HidePromptListener {
        void onPromptHidden(boolean promptClicked, boolean promptSkipped);
    }

    private HidePromptListener hidePromptListener;
    private boolean dismissed;

    public SkittleTutorialPrompt(Context context) {
        super(context);
        init();
    }

    public SkittleTutorialPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(true, false);
            }
        });
    }

    /**
     * Shows the prompt at once.
     */
    public static SkittleTutorialPrompt show(Activity activity, NoteType noteType, int step, int stepCount, boolean animate, int descriptionRes) {
        return showDelayed(activity, noteType, step, stepCount, animate, descriptionRes, 0L, false);
    }

    /**
     * Adds a prompt for the note type to the activity's content and shows it after the delay. A
     * step count of 0 leaves out the step line.
     */
    public static SkittleTutorialPrompt showDelayed(Activity activity, NoteType noteType, int step, int stepCount, boolean animate,
                                                    int descriptionRes, long delay, boolean standalone) {
        final SkittleTutorialPrompt prompt = new SkittleTutorialPrompt(activity);
        CharSequence description = activity.getText(descriptionRes);
        prompt.setText(stepCount > 0 ? step + "/" + stepCount + "\n" + description : description);
        prompt.setVisibility(View.INVISIBLE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(prompt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        final boolean fadeIn = animate;
        prompt.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prompt.dismissed) {
                    return;
                }
                prompt.setVisibility(View.VISIBLE);
                if (fadeIn) {
                    prompt.setAlpha(0f);
                    prompt.animate().alpha(1f);
                }
            }
        }, delay);
        return prompt;
    }

    public void setOnHidePromptListener(HidePromptListener listener) {
        hidePromptListener = listener;
    }

    /**
     * Lays the prompt out again, after the skittles moved.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * Hides the prompt once; the listener learns whether it was clicked or skipped.
     */
    public void dismiss(boolean clicked, boolean skipped) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        animate().cancel();
        setVisibility(View.GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (hidePromptListener != null) {
            hidePromptListener.onPromptHidden(clicked, skipped);
        }
    }
}
