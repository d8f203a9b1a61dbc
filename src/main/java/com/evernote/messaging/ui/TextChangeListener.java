/*
 * Watches the bubble field's text. After each change it updates the list's visibility and tries to
 * commit a token that already has a separator after it; if one is taken, it stops there. Otherwise
 * it hides the end bubble once the user types while recipients exist, forwards the change to the
 * outside watcher, and queues the text for a debounced suggestion load. The other two callbacks
 * are only forwarded.
 */
package com.evernote.messaging.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.evernote.help.ThrottledScheduler;

class TextChangeListener implements TextWatcher {
    final RecipientField owner;

    TextChangeListener(RecipientField outer) {
        this.owner = outer;
    }

    public void afterTextChanged(Editable editable) {
        owner.updateSuggestionVisibility(editable);
        String rawText = editable.toString();
        // Returning early skips forwarding and queuing; parseTypedText rewrites the field, which
        // calls this method again with the remaining text.
        if (owner.parseTypedText(editable.toString(), false)) {
            return;
        }
        if (!TextUtils.isEmpty(rawText) && !owner.recipients.isEmpty() && owner.bubbleField.isEndBubbleShown()) {
            owner.bubbleField.setShowEndBubble(false);
            owner.endBubbleSuppressed = true;
        }

        if (owner.textWatcher != null) {
            owner.textWatcher.afterTextChanged(editable);
        }

        // Null while the field is detached, and then no load is queued.
        final ThrottledScheduler<String> s = owner.queryDebouncer;
        if (s != null) {
            s.enqueue(rawText);
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count,
                                  int after) {
        if (owner.textWatcher != null) {
            owner.textWatcher.beforeTextChanged(text, start, count, after);
        }
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (owner.textWatcher != null) {
            owner.textWatcher.onTextChanged(text, start, before, count);
        }
    }
}
