/*
 * Handles taps in the suggestion list. A row whose view is tagged with a RecipientItem adds that
 * recipient. Otherwise, if the merged adapter's item at that position is a thread suggestion, the
 * owner's callback is told which thread was chosen; all other rows are ignored.
 */
package com.evernote.messaging.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.messaging.RecipientSuggestionAdapter;
import com.evernote.messaging.recipient.RecipientItem;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final RecipientField owner;

    ItemClickListener(RecipientField outer) {
        this.owner = outer;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object tag = view.getTag();
        Object item = owner.resultsAdapter.getItem(position);
        // The view tag is checked before the adapter item, so a tagged row always counts as a
        // recipient.
        if (tag instanceof RecipientItem) {
            RecipientItem asRecipient = (RecipientItem) tag;
            owner.addRecipient(asRecipient);
        } else if (item instanceof RecipientSuggestionAdapter.ThreadItem) {
            RecipientSuggestionAdapter.ThreadItem asSuggestion = (RecipientSuggestionAdapter.ThreadItem) item;
            if (owner.activityCallback != null) {
                owner.activityCallback.onThreadSelected(asSuggestion.thread);
            }
        }
    }
}
