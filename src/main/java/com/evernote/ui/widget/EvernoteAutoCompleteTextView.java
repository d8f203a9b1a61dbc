/*
 * Mirrors in its own list every watcher passed through addTextChangedListener and
 * removeTextChangedListener, so that setTextWithoutTriggeringTextChangedListeners can detach them,
 * set the text and reattach them. The back key on release and both autofill forms are also
 * forwarded to optional listeners, with a single autofill value wrapped in a one-entry
 * SparseArray.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto complete text view that keeps track of all the text watchers set to it,
 * so that text can be set without notifying them. It also forwards back key
 * and autofill events to listeners.
 */
public class EvernoteAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Null until the first add or remove, then holds the same watchers, in the same order, as
     * registered with the base view.
     */
    private List <TextWatcher> textWatchers;
    private EvernoteEditText.BackListener backListener;
    @Nullable
    protected AutofillCallback autofillListener = null;

    public EvernoteAutoCompleteTextView(Context context) {
        super(context);
    }

    public EvernoteAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Registers with the base view first and then records the watcher; adding one watcher
        // twice records two entries.
        super.addTextChangedListener(watcher);
        // Lazily create the watcher list
        synchronized (this) {
            if (textWatchers == null) {
                textWatchers = new ArrayList <TextWatcher>();
            }
        }
        textWatchers.add(watcher);
    }

    @Override
    public void autofill(@NonNull SparseArray<AutofillValue> values) {
        super.autofill(values);
        if (autofillListener != null) {
            autofillListener.onAutofill(values);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires on the back key release before the input method consumes it; the event still goes
        // on to the base handler.
        if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)){
            if(backListener != null){
                backListener.onBack();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        // Lazily create the watcher list
        synchronized (this) {
            if (textWatchers == null) {
                textWatchers = new ArrayList <TextWatcher>();
            }
        }
        // List.remove drops only the first matching entry.
        textWatchers.remove(watcher);
    }

    public void setBackListeningInterface(EvernoteEditText.BackListener listener){
        this.backListener = listener;
    }

    public void setOnAutofillListener(AutofillCallback listener) {
        this.autofillListener = listener;
    }

    public void setTextWithoutTriggeringTextChangedListeners(String text) {

        // Disable old text change listener so that adapter isn't notified
        for (TextWatcher watcher : textWatchers) {
            // The super calls bypass this class's overrides, so the list itself stays intact while
            // the watchers are detached.
            super.removeTextChangedListener(watcher);
        }

        setText(text);

        // Turn text change listener back on
        for (TextWatcher watcher : textWatchers) {
            super.addTextChangedListener(watcher);
        }
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null) {
            // A single value is delivered in the same shape as the multi-value form, under key 0,
            // so the listener handles only one shape.
            final SparseArray<AutofillValue> values = new SparseArray<AutofillValue>(1);
            values.append(0, value);

            autofillListener.onAutofill(values);
        }
    }
}
