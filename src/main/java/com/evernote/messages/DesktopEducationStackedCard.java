/*
 * Supplies the desktop education promo as a three-card stack and decides when it may appear.
 * getCardStack builds the stack from the incoming card plus two follow-up cards with fixed ids. It
 * wires completion and cancel actions that report events through DesktopPromoUtil, and
 * mCardStackWasDismissed carries a cancel over into the completion action. updateStatus runs a
 * chain of account, timing, session and split-test gates before unblocking the card, while shown
 * marks DESKTOP_EDUCATION_STACKED_1 complete once the view count reaches its maximum. Most
 * per-card getters return null or 0; body and highlighted text come only for the second and third
 * stack cards.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.messages.CardStack.StackCard;
import com.evernote.messages.CustomCard.CardActions;
import com.evernote.messages.MessageCard2.CardState;
import com.evernote.messages.MessageCard2.CardStatus;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.util.ActivityUtil;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * Defines content for the stacked desktop education cards.
 */
public class DesktopEducationStackedCard implements CardProducer, MessageCard3 {

    /**
     * The second and third ids are matched in getBody and getHighlightableBodyText to choose their
     * text.
     */
    public static final String STACK_CARD_1_ID = "and_desktopPromo_stacked_01";
    public static final String STACK_CARD_2_ID = "and_desktopPromo_stacked_02";
    public static final String STACK_CARD_3_ID = "and_desktopPromo_stacked_03";

    protected static final Logger2 LOGGER = new Logger2("DesktopEducationStackedCard", null);

    /**
     * This property is for tracking how users move through the card stack.
     */
    protected boolean mCardStackWasDismissed = false;

    /**
     * Only logs; dismissing the whole card changes no state here.
     */
    @Override
    public void dismissed(Context context, Account account, CardType card, boolean activityFinished) {
        LOGGER.verbose("dismissed - card = " + card.name(), null);
    }

    /**
     * Overload for a single stack card; it also only logs.
     */
    public void dismissed(Context context, Account account, StackCard stackCard, boolean activityFinished) {
        LOGGER.verbose("dismissed - stackCard = " + stackCard.getCardId(), null);
    }

    /**
     * Always true, so moving back to earlier cards in the stack is allowed.
     */
    @Override
    public boolean allowMovingToPreviousCards() {
        return true;
    }

    @Override
    @Nullable
    public String getBody(Context context, Account account, CardType card) {
        return null;
    }

    @Override
    @Nullable
    public CardStack getCardStack(Activity activity, final Account account, CardType card) {

        // The stack is tied both to the incoming card and to DESKTOP_EDUCATION_STACKED_1.
        final CardStack stack = new CardStack(activity, card, CardType.DESKTOP_EDUCATION_STACKED_1);

        // The first page reuses the incoming card's own id, icon, title, body, producer name and
        // background.
        stack.addCard(new StackCard(
                card.getId(),
                card.getIcon(),
                card.getTitle(),
                card.getBody(),
                card.getCardProducerName(),
                card.getBgColor()
        ));

        // The second and third pages pass -1 as the body resource and name this class as their
        // producer; getBody(StackCard) returns text for exactly these two ids.
        stack.addCard(new StackCard(
                STACK_CARD_2_ID,
                R.raw.address_on_browser,
                R.string.desktop_education_stacked_2_title,
                -1,
                getClass().getName(),
                R.drawable.desktop_education_card_bg));

        stack.addCard(new StackCard(
                STACK_CARD_3_ID,
                R.raw.install_evernote,
                R.string.desktop_education_stacked_3_title,
                -1,
                getClass().getName(),
                R.drawable.desktop_education_card_bg));

        stack.setListener(new CardStack.CardStackListener()
        {
        });

        // Completion counts as a click only when the cancel action has not already set
        // mCardStackWasDismissed; the card-stack event is logged either way.
        stack.setOnComplete(new Runnable() {
            @Override
            public void run() {
                LOGGER.verbose("getCardStack/setCompleteAction/run - " +
                        "mCardStackWasDismissed = " + mCardStackWasDismissed, null);
                if (!mCardStackWasDismissed) {
                    // Completed without being dismissed, so track it as a click
                    DesktopPromoUtil.trackEvent("clicked_message");
                }
                ActivityUtil.logCardStackEvent(account, "DesktopEducationStackedCard/getCardStack/setCompleteAction");
            }
        });

        // Cancel records the dismissal and sets the flag before calling stack.complete(), so a
        // completion action run from there does not also report a click.
        stack.setOnCancel(new Runnable() {
            @Override
            public void run() {
                LOGGER.verbose("getCardStack/setDismissAction/run - called", null);
                DesktopPromoUtil.trackEvent("dismissed_message");
                mCardStackWasDismissed = true;
                stack.complete();
            }
        });

        // Opens the stack at its first card.
        stack.setIndex(0);

        return stack;
    }

    @Nullable
    public CardActions getCardActions(
        Activity activity,
        final Account account,
        final StackCard card) {
        return null;
    }

    @Override
    @Nullable
    public CardActions getCardActions(
        Activity activity,
        final Account account,
        final CardType card) {
        return null;
    }

    @Override
    @Nullable
    public CustomCard getCustomCard(Activity activity, Account account, CardType card) throws Exception {
        return null;
    }

    @Override
    public int getIcon(Context context, Account account, CardType card) {
        return 0;
    }

    @Override
    public int getIcon(Context context, Account account, StackCard card) {
        return 0;
    }

    @Override
    @Nullable
    public String getTitle(Context context, Account account, StackCard card) {
        return null;
    }

    @Override
    @Nullable
    public String getTitle(Context context, Account account, CardType card) {
        return null;
    }

    @Nullable
    @Override
    public String getHighlightableBodyText(Context context, Account account, CardType card) {
        return null;
    }

    /**
     * Only the third card highlights text: the account email, which also appears in that card's
     * body.
     */
    @Nullable @Override
    public String getHighlightableBodyText(Context context, Account account, StackCard card) {
        if (STACK_CARD_3_ID.equals(card.getCardId())) {
            return account.getSession().getEmail();
        }
        return null;
    }

    /**
     * For the third card, the body is the formatted string with the email, or null when the email
     * is empty. The second card gets a download address chosen by
     * ChinaNetworkUtil.isDataUsageBlocked. Any other id is logged and gets null.
     */
    @Override
    @Nullable
    public String getBody(Context context, @NonNull Account account, StackCard card) {
        if (STACK_CARD_3_ID.equals(card.getCardId())) {
            String emailAddress = account.getSession().getEmail();
            return !TextUtils.isEmpty(emailAddress) ?
                    String.format(Evernote.getAppContext().getString(R.string.desktop_education_stacked_3_body), emailAddress) :
                    null;
        } else
        if (STACK_CARD_2_ID.equals(card.getCardId())) {
            return ChinaNetworkUtil.isDataUsageBlocked(account) ?
                    "www.notes-app-cn.example/download" :
                    "www.notes-app.example/download";
        } else {
            LOGGER.info("getBody - unhandled case; returning null", null);
        }
        return null;
    }

    @Override
    public boolean wantToShow(Context context, Account account, CardType card) {
        LOGGER.verbose("wantToShow - called for card = " + card.getId(), null);
        // Visibility here depends only on the user's split-test group, not on the counters checked
        // in updateStatus.
        return DesktopPromoUtil.isUserGroupAllowedToSeeCard(account);
    }

    @Override
    public void shown(Context context, Account account, CardType card) {

        LOGGER.verbose("shown - card = " + card.name(), null);

        // With a null context the count check is skipped and an error is logged, but "saw_message"
        // is still tracked at the end.
        if (context != null) {

            DesktopPromoUtil.LOG.verbose("desktopEducationCardShown - called for card = " + card.getId(), null);

            // Example: a getMaxCount() of 3 and a stored count of 3 mark the card complete. The
            // count read is for the shown card, but the state update always targets
            // DESKTOP_EDUCATION_STACKED_1.
            int cardCount = MessageManager.getInstance().getCount(card);

            // Set state as complete if user has hit max views
            if (cardCount >= card.getMaxCount()) {
                DesktopPromoUtil.LOG.verbose("desktopEducationCardShown - hit max count for desktop education card; making all cards as completed", null);
                MessageManager.getInstance().updateCardState(CardType.DESKTOP_EDUCATION_STACKED_1, CardState.COMPLETE, false);
            }

        } else {
            DesktopPromoUtil.LOG.error("desktopEducationCardShown - context or card param are null; aborting!", null);
        }
        DesktopPromoUtil.trackEvent("saw_message");
    }

    /**
     * Gates run in order, and a failed gate returns without changing state. They require an active
     * account, a CardType message, a state other than COMPLETE, at least 10 days since
     * registration, at least 2 sessions, and a finished desktop upsell check. A combined view
     * count below the maximum is checked last. Only a BLOCKED card is then moved to NOT_SHOWN;
     * other states are left as they are.
     */
    @Override
    public void updateStatus(MessageManager manager, Account account, CardStatus message, Context context) {

        DesktopPromoUtil.LOG.verbose("updateStatus - message = " + ((message != null) ? message.getId() : "NULL"), null);

        // Make sure user is still logged in
        if (!account.isActive()) {
            DesktopPromoUtil.LOG.info("updateStatus - account not logged in; returning", null);
            return;
        }

        // A null message also fails instanceof and returns here.
        if (!(message instanceof CardType)) {
            DesktopPromoUtil.LOG.info("updateStatus - message param is not a Messages.Card object; returning", null);
            return;
        }

        // Check if we should show desktop education cards

        // If we're already complete, do nothing and return
        MessageCard2.CardState currentState = manager.getCardState(message);
        if (currentState == CardState.COMPLETE) {
            DesktopPromoUtil.LOG.verbose("updateStatus - currentState is COMPLETE; returning", null);
            return;
        }

        // User must be registered for at least 10 days
        long timeWhenRegistered = account.getSession().getRegistrationTime();
        long timeSinceRegistration = System.currentTimeMillis() - timeWhenRegistered;
        // Example: registering 9 days ago gives an elapsed time below daysToMillis(10), so this
        // returns.
        if (timeSinceRegistration < TimeUtils.daysToMillis(10)) {
            DesktopPromoUtil.LOG.info("updateStatus - account was registered less than 10 days ago; returning", null);
            return;
        }

        // session count must be 2 or more
        long sessionCount = account.getRateLimiter().getGlobalNumSessions();
        if (sessionCount < 2) {
            DesktopPromoUtil.LOG.info("updateStatus - session count is too low; returning", null);
            return;
        }

        // Runs before the done-check; if the check is still not done afterwards, the method
        // returns.
        ActivityUtil.ensureUpsellCheck(account);

        // Return if desktop upsell check isn't done
        if (!account.getSession().isDesktopUpsellCheckDone()) {
            DesktopPromoUtil.LOG.verbose("updateStatus - isDesktopUpsellCheckDone() returned false; returning", null);
            return;
        }

        // Set stacked education card 1 as complete if the desktop upsell was not shown
        if (account.getSession().isDesktopUpsellCheckActive()) {
            // In the active branch only allowed split-test groups continue; an inactive check
            // instead marks STACKED_1 complete and ends the method.
            if (!DesktopPromoUtil.isUserGroupAllowedToSeeCard(account)) {
                DesktopPromoUtil.LOG.verbose("updateStatus - user not in proper split test group; returning", null);
                return;
            }
        }
        else {
            MessageManager.getInstance().updateCardState(
                    CardType.DESKTOP_EDUCATION_STACKED_1,
                    CardState.COMPLETE,
                    false);
            return;
        }

        // Get max count from message, counters
        int desktopSendCount = manager.getCount(CardType.DESKTOP_EDUCATION_SEND_EMAIL);
        int desktopDownloadCount = manager.getCount(CardType.DESKTOP_EDUCATION_DOWNLOAD_LINK);
        int stackCount = manager.getCount(message);
        // Views of the send-email and download-link cards count toward this card's limit. Example:
        // counts of 1, 1 and 1 against a max of 3 total 3, so the card is left as it is.
        int totalCount = desktopSendCount + desktopDownloadCount + stackCount;

        // The cast holds because of the instanceof check above.
        int maxCount = ((CardType) message).getMaxCount();

        if (totalCount >= maxCount) {
            DesktopPromoUtil.LOG.verbose("updateStatus - already hit max show count; returning", null);
            return;
        }

        DesktopPromoUtil.LOG.verbose("updateStatus - okay to show this card; setting message state to NOT_SHOWN", null);

        // If we are blocked, then unblock and change state of the message to not-shown
        if (manager.getCardState(message) == CardState.BLOCKED) {
            DesktopPromoUtil.LOG.verbose("updateStatus - message state is blocked, update to NOT_SHOWN.", null);
            manager.updateCardState(message, CardState.NOT_SHOWN, false);
        }

    }

}
