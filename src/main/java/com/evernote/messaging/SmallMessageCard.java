/*
 * Message card that uses the small layout. It inflates its view once and keeps the color bar and
 * icon views, and it can produce a plain variant without a background or icon.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.messages.MessageCard4;
import com.obnevio.oldEverTask.R;

public class SmallMessageCard extends MessageCard4 {
    private View cardView;
    private View colorBar;
    private ImageView icon;

    public SmallMessageCard(Activity context, Account account, int id, int messageRes, int descriptionRes) {
        super(context, account, id, messageRes, descriptionRes);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.small_message_card;
    }

    @Override
    public View createView(Context context, AccountInfo2 info, ViewGroup container) {
        // The view is built only on the first call. Later calls return the same view and ignore
        // their arguments.
        if (cardView == null) {
            cardView = createCardView(context, info, null, container);
            colorBar = cardView.findViewById(R.id.top_color_bar);
            icon = (ImageView) cardView.findViewById(R.id.icon);
        }

        return cardView;
    }

    public View createPlainCard(Context context, ViewGroup container) {
        // A null container is passed here. If a view already exists, that cached view is returned.
        cardView = createView(context, account.info(), null);
        cardView.setBackgroundResource(0);
        // 0xFFFFFF has an alpha of zero, so the background is fully transparent.
        cardView.setBackgroundColor(0xFFFFFF);
        // icon is set by createView, which has just run.
        icon.setVisibility(View.GONE);
        return cardView;
    }
}
