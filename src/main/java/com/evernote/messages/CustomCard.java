package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AccountInfo2;

/**
 * A card that builds its own view for a card holder.
 */
public interface CustomCard {

    View createView(Context context, AccountInfo2 accountInfo, ViewGroup container);

    /**
     * The buttons of a card: how many, their labels, and what tapping one does.
     */
    interface CardActions {
        int size();

        String getLabel(int index);

        /**
         * Runs the action of a button.
         *
         * @return whether card data may have changed, so card holders should refresh
         */
        boolean onAction(int index);
    }
}
