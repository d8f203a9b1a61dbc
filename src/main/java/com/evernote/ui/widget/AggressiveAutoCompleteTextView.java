/*
 * Lowers the autocomplete filter threshold to a settable character count. On gaining focus while
 * empty, it resets the text silently so suggestions can be requested for an empty field.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import logging.Logger2;

/**
 * Auto complete text view that can show suggestions before a minimum number of characters is typed.
 */
public class AggressiveAutoCompleteTextView extends EvernoteAutoCompleteTextView {

    protected static final Logger2 logger = new Logger2("AggressiveAutoCompleteTextView", null);

    /**
     * The default of 0 lets even empty text pass enoughToFilter; a value of 3 would need at least
     * three characters.
     */
    private int minimumCharCount = 0;

    public AggressiveAutoCompleteTextView(Context context) {
        super(context);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        return getText().length() >= minimumCharCount;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {

        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused && getText().length() == 0) {
            // Toggle the empty text so filtering runs again on focus
            logger.debug("$$$$$$$$$$ setText(): onFocusChanged() set to empty", null);
            // The watcher-free setter keeps this toggle, a space and then empty again, from
            // reaching registered text watchers.
            setTextWithoutTriggeringTextChangedListeners(" ");
            setTextWithoutTriggeringTextChangedListeners("");
        }
    }

    /**
     * Zero or a negative count makes every text length qualify.
     */
    public void setMinimumCharCountForSuggestions(int minimumCharCount) {
        this.minimumCharCount = minimumCharCount;
    }
}
