/*
 * Handles Delete and Enter in the bubble field. Delete with empty text and at least one recipient
 * first hides the end bubble and marks it suppressed; later presses remove recipients one at a
 * time. Enter with text tries to commit that text as a recipient. Both cases consume the key, even
 * when the commit adds nothing; every other key, including Delete with no recipients, returns
 * false.
 */
package com.evernote.messaging.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evernote.messaging.recipient.RecipientItem;

class KeyListener implements View.OnKeyListener {
    final RecipientField owner;

    KeyListener(RecipientField outer) {
        this.owner = outer;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView view = (TextView) v;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL
                && TextUtils.isEmpty(view.getText())) {
            if (!owner.recipients.isEmpty()) {
                if (owner.bubbleField.isEndBubbleShown()) {
                    owner.bubbleField.setShowEndBubble(false);
                    owner.endBubbleSuppressed = true;
                } else {
                    // The last list entry is the most recently appended recipient, because
                    // addRecipients and setRecipients both append.
                    owner.removeRecipient((RecipientItem) owner.recipients.get(owner.recipients.size() - 1));
                }
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER &&
                !TextUtils.isEmpty(view.getText())) {
            owner.commitTypedText();
            return true;
        }
        return false;
    }
}
