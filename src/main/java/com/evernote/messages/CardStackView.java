/*
 * Shows a CardStack as one message card that the user pages through with Next/Done and, where the
 * producer allows, a previous button. The constructor gets the stack from the card type's
 * MessageCard3 producer and binds its current card; each move binds the new current card and
 * renders again into the same container. bindCard copies the card's icon, title and body
 * resources, falling back to producer values when a resource is 0 or less, and renderCard reads
 * those fields to fill the layout. Errors while moving mark the card type USER_DISMISSED and
 * refresh MessageManager.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

public class CardStackView implements CustomCard {

    protected static final Logger2 logger = Logger2.getLogger(CardStackView.class);
    /**
     * Static, so the one-minute limit on message_shown events applies per card id across all
     * views.
     */
    private static Map<String, Long> lastShownTimes = new HashMap<>();

    protected Activity activity;
    protected Account account;

    protected CardStack cardStack;
    private MessageCard3 cardProducer;

    private ViewGroup container;

    protected MessageCard2.CardType card;
    protected CardStack.StackCard currentCard;
    protected CardStack.CardAction action;

    private int iconRes;
    private int titleRes;
    private int bodyRes;
    private String body;
    private String title;
    private String highlightableBody;
    private View dismissButton;

    public CardStackView(Activity activity, @NonNull Account account, MessageCard2.CardType data) throws Exception {
        this.activity = activity;
        this.account = account;
        this.card = data;
        // The cast throws if the card type's producer is not a MessageCard3, so construction
        // fails.
        this.cardProducer = (MessageCard3) data.getCardProducer();
        cardStack = cardProducer.getCardStack(activity, account, data);
        // Needs the stack to hold at least one card.
        bindCard(cardStack.currentCard());
    }

    private void bindCard(CardStack.StackCard card) throws Exception {
        boolean shouldRecord = true;
        // A message_shown event is skipped when this card id was recorded before and
        // TimeUtils.hasExpired(lastTime, 60000) is still false, so rebinding the same card within
        // that window logs once.
        if (lastShownTimes.containsKey(card.getCardId())) {
            long lastTime = lastShownTimes.get(card.getCardId());
            if (!TimeUtils.hasExpired(lastTime, 60000)) {
                shouldRecord = false;
            }
        }

        if (shouldRecord) {
            Tracker2.trackEvent("app_communication", card.getCardId(), "message_shown", 0L);
            lastShownTimes.put(card.getCardId(), System.currentTimeMillis());
        }

        currentCard = card;
        iconRes = card.getIconRes();
        titleRes = card.getTitleRes();
        bodyRes = card.getBodyRes();
        MessageCard3 producer = card.getProducer();
        if (producer != null) {
            // Resource ids of 0 or less mean the producer supplies the value; renderCard then
            // shows the title and body strings stored here instead.
            if (iconRes <= 0) {
                iconRes = producer.getIcon(activity, account, card);
            }
            if (titleRes <= 0) {
                title = producer.getTitle(activity, account, card);
            }
            if (bodyRes <= 0) {
                body = producer.getBody(activity, account, card);
            }
            highlightableBody = producer.getHighlightableBodyText(activity, account, card);
        }
        action = card.getAction();
    }

    @Override
    public View createView(Context context, AccountInfo2 accountInfo, ViewGroup container) {
        // Created once and reused, so later renders replace its child rather than build a new
        // container.
        if (this.container == null) {
            this.container = new FrameLayout(activity);
        }
        renderCard();
        return this.container;
    }

    protected void moveToNextCard() {
        // Only DefaultAction advances; any other action leaves the stack where it is.
        CardStack.CardAction action = cardStack.currentCard().getAction();
        if (action instanceof CardStack.DefaultAction) {
            // Default handler - just moves onto next screen
            if (card != null && cardStack.isLast()) {
                cardStack.complete();
            } else {
                try {
                    cardStack.moveNext();
                    bindCard(cardStack.currentCard());
                    renderCard();
                } catch (Exception e) {
                    logger.error("Error moving to next card", e);
                    // A producer that cannot be created ends the stack: the card type is marked
                    // dismissed by the user and the message list refreshed.
                    MessageManager.getInstance().setCardState(card, MessageCard2.CardState.USER_DISMISSED, false);
                    MessageManager.getInstance().refresh();
                }
            }
        }
    }

    protected void moveToPreviousCard() {
        try {
            // Binds and renders only when the stack actually moved, so on the first card nothing
            // is redrawn.
            if (cardStack.movePrevious()) {
                bindCard(cardStack.currentCard());
                renderCard();
            }
        } catch (Exception e) {
            logger.error("Error moving to next card", e);
            MessageManager.getInstance().setCardState(card, MessageCard2.CardState.USER_DISMISSED, false);
            MessageManager.getInstance().refresh();
        }
    }

    public void renderCard() {
        // The existing card view is taken before removeAllViews so it is reused instead of
        // inflated again.
        View cardView = container.getChildCount() == 0 ? null : container.getChildAt(0);
        container.removeAllViews();

        if (cardView == null) {
            cardView = LayoutInflater.from(activity).inflate(R.layout.stack_message_card, container, false);
        }

        View view = cardView;

        view.setBackgroundResource(R.drawable.message_card_bg);

        dismissButton = view.findViewById(R.id.dismiss);
        dismissButton.setVisibility(View.VISIBLE);

        Rect padding = new Rect(view.getPaddingLeft(),
                view.getPaddingTop(), cardView.getPaddingRight(),
                view.getPaddingBottom());
        cardView.setPadding(padding.left,
                padding.top, padding.right, padding.bottom);

        // Only a GradientDrawable background can be tinted; any other top bar keeps its look.
        if (currentCard != null && currentCard.getColorRes() > 0) {
            View topBar = cardView.findViewById(R.id.top_color_bar);
            Drawable bg = topBar.getBackground();
            if (bg instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) bg;
                int clr = activity.getResources().getColor(currentCard.getColorRes());
                gd.setColor(clr);
            }
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (iconRes > 0) {
            SvgBitmapUtil.setSvgImageToLayoutSize(icon, iconRes, activity);
        } else {
            icon.setImageDrawable(null);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        String titleStr = titleRes > 0 ? activity.getString(titleRes) : this.title;
        title.setText(titleStr);

        TextView body = (TextView) view.findViewById(R.id.body);
        String bodyStr = bodyRes > 0 ? activity.getString(bodyRes) : this.body;
        MessageCard4.bindBody(activity, body, bodyStr, highlightableBody);

        TextView cardPos = (TextView) view.findViewById(R.id.card_pos);
        // Position is shown one-based: index 0 in a stack of 3 formats with 1 and "3".
        String cardPosStr = String.format(activity.getString(R.string.x_of_n), cardStack.currentIndex() + 1, String.valueOf(cardStack.cardCount()));
        cardPos.setText(cardPosStr);

        View.OnClickListener dismissCallback = new DismissClickListener(this);
        dismissButton.setOnClickListener(dismissCallback);

        View.OnClickListener nextCallback = null;
        View.OnClickListener prevCallback = null;
        // Buttons are wired only when the bound card has an action, which StackCard starts as
        // DefaultAction.
        if (action != null) {
            prevCallback = new PreviousClickListener(this);
            nextCallback = new NextClickListener(this);

            ViewGroup buttons2 = (ViewGroup) view.findViewById(R.id.two_buttons);
            ViewGroup buttonsWithArrows = (ViewGroup) view.findViewById(R.id.buttons_with_arrows);
            buttonsWithArrows.setVisibility(View.GONE);
            buttons2.setVisibility(View.VISIBLE);

            TextView action1 = (TextView) buttons2.findViewById(R.id.prev_button);
            TextView action2 = (TextView) buttons2.findViewById(R.id.action_button);
            TextView action3 = (TextView) buttons2.findViewById(R.id.next_button);

            if (action instanceof CardStack.DefaultAction) {
                // Reads Done on the last card and Next otherwise, matching moveToNextCard
                // completing the stack there.
                action3.setText((cardStack.isLast() ? activity.getString(R.string.done) : activity.getString(R.string.next)));
            }

            action3.setOnClickListener(nextCallback);

            // Previous appears only when the producer allows going back and the stack is not on
            // its first card.
            boolean hasPrev = cardProducer.allowMovingToPreviousCards() && !cardStack.isFirst();
            if (hasPrev) {
                action1.setVisibility(View.VISIBLE);
                action1.setOnClickListener(prevCallback);
            } else {
                action1.setVisibility(View.GONE);
            }

            // The middle button is hidden but still wired to move next.
            action2.setVisibility(View.GONE);
            action2.setOnClickListener(nextCallback);
        }

        view.setAlpha(1.0f);
        view.setTag(card);

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
