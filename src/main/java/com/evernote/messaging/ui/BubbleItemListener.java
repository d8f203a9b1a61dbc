/*
 * Handles taps on the bubble field's items for a RecipientField. A null item hides the end bubble
 * and reloads suggestions. A tap on a bubble's close button removes that recipient. A tap anywhere
 * else on a bubble toggles it between its normal look and its selected look, and the selected look
 * shows the close button in place of the avatar.
 */
package com.evernote.messaging.ui;

import android.view.View;
import android.widget.TextView;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.oldEverTask.R;

class BubbleItemListener implements BubbleField.ActionListener {
    final RecipientField owner;

    BubbleItemListener(RecipientField outer) {
        this.owner = outer;
    }

    @Override
    public void onAction(Object item, View view) {
        // A null item passes this cast, so the null check that follows still works.
        RecipientItem asRecip = (RecipientItem) item;
        if (asRecip == null) {
            owner.bubbleField.setShowEndBubble(false);
            owner.refreshSuggestions();
        } else if (view.getId() == R.id.close_btn) {
            owner.removeRecipient(asRecip);
        } else {
            View avatar = view.findViewById(R.id.avatar);
            TextView text = view.findViewById(R.id.text);
            View closeBtn = view.findViewById(R.id.close_btn);
            // Bubble layouts with no close button are left as they are.
            if (closeBtn != null) {
                if (closeBtn.getVisibility() == View.VISIBLE) {
                    closeBtn.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.bubble_item_contact_bg);
                    text.setTextColor(owner.getResources().getColor(R.color.gray_5a));
                } else {
                    closeBtn.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);
                    text.setTextColor(owner.getResources().getColor(R.color.white));
                    view.setBackgroundResource(R.drawable.bubble_item_contact_selected_bg);
                }
            }
        }
    }
}
