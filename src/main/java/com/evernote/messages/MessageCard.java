/*
 * Message card that picks a small layout or a large centered one and builds its view at most once:
 * createView returns the cached view on every later call, whatever context or container is passed.
 * Only the constructor taking a centered flag can choose the large layout; the other two always
 * use the small one.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.obnevio.oldEverTask.R;

public class MessageCard extends MessageCard4 {

    private View cardView;
    private final boolean centered;

    public MessageCard(Activity activity, Account account, int titleId, int bodyId, int iconId) {
        super(activity, account, titleId, bodyId, iconId);
        centered = false;
    }

    public MessageCard(Activity activity, Account account, MessageCard2.CardType card) throws Exception {
        super(activity, account, card);
        centered = false;
    }

    public MessageCard(Activity activity, Account account, int titleId, int bodyId, int iconId, boolean centered) {
        super(activity, account, titleId, bodyId, iconId);
        this.centered = centered;
    }

    @Override
    public View createView(Context context, AccountInfo2 accountInfo, ViewGroup container) {
        // The view is built against the first container given; later calls neither rebuild it nor
        // use their arguments.
        if (cardView == null) {
            cardView = createCardView(context, accountInfo, null, container);
        }
        return cardView;
    }

    @Override
    protected int getLayoutRes() {
        return centered
                ? R.layout.large_message_card_centered
                : R.layout.small_message_card;
    }

}
