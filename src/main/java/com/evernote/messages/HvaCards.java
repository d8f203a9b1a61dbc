/*
 * Decides when existing users see one of four rotating promotional cards and supplies each card's
 * title, body, icon, action and view. showCardExistingUser either shows a card directly or first
 * checks eligibility on an io thread and stores the result in preferences, so that check runs
 * once. showCard inspects which cards the holder view already shows, may dismiss the previous
 * card, then picks the next eligible card on an io thread and shows it on the main thread.
 * Progress is shared through PreferenceRegistry values (rotation position, last-seen time, series
 * start) and the static id cache, all of which resetPrefs clears. The CardProducer methods and the
 * inner HvaCustomCard turn a chosen card type into a view.
 */
package com.evernote.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.card.CardActionsUtil;
import com.evernote.ui.skittles.NoteType;
import com.evernote.util.ActivityUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

import java.util.HashSet;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

@SuppressLint({"CheckResult"})
public class HvaCards implements CardProducer {

    // Serves both as the modulus for indexing HVA_CARDS and as the scan limit returned by
    // getNumCardImpressions, so it has to match the array length.
    public static final int TOTAL_NUMBER_OF_CARDS = 4;

    // Results of getHvaCardState, which showCard switches on to decide whether to dismiss, show or
    // do nothing.
    private static final int HVA_CARD_VISIBLE = 0;
    private static final int NO_CARD_VISIBLE = 1;
    private static final int OTHER_CARDS_VISIBLE = 2;
    private static final int INVALID_STATE = 3;

    // Rotation order: the stored hvaCardPosition indexes into this array modulo
    // TOTAL_NUMBER_OF_CARDS.
    private static final MessageCard2.CardType[] HVA_CARDS = {
            MessageCard2.CardType.HVA_DESKTOP_CARD_EXISTING,
            MessageCard2.CardType.HVA_CLIP_CARD_EXISTING,
            MessageCard2.CardType.HVA_CAMERA_CARD_EXISTING,
            MessageCard2.CardType.HVA_PHOTOS_LIBRARY_CARD_EXISTING
    };

    // Ids of the HVA card types, filled on first use by getHvaCardState to recognise HVA card
    // views by their tag; resetPrefs sets it back to null so it is rebuilt.
    private static HashSet<String> sMessageCardIds;

    // Eligible with a series start time shows a card; an unset eligibility flag triggers the
    // one-time check; a stored false, or true without a start time, does nothing.
    public static void showCardExistingUser(final Activity activity, final Account account, MessageManager.CardHolder cardHolder) {
        final PreferenceRegistry.BooleanPref existingUserEligibleForHva = PreferenceRegistry.existingUserEligibleForHva;

        if (existingUserEligibleForHva.getValue() && PreferenceRegistry.hvaExistingUserStartTimestamp.isSet()) {
            // User is eligible to see the card.
            showCard(activity, account, cardHolder);
        } else if (!existingUserEligibleForHva.isSet()) {
            // We haven't assigned value to existingUserEligibleForHva yet.
            showCardIfUserEligible(activity, account, cardHolder);
        }
    }

    /**
     * Shows the card(s) if the account was created at least 30 days ago and any HVA card
     * is eligible to be shown.
     */
    private static void showCardIfUserEligible(final Activity activity, final Account account, final MessageManager.CardHolder cardHolder) {
        // A registration time of 0 is treated as unknown, and the account is skipped.
        long signupTime = account.getInfo().getRegistrationTime();

        // Younger accounts return here with the flag still unset, so the check is retried on later
        // calls.
        if (signupTime != 0L && TimeUtils.isOlderThan(signupTime, TimeUtils.days(30))) {
            // Eligibility is computed off the main thread and delivered on it; errors are
            // swallowed, leaving the flag unset so the check runs again later.
            getUserEligibility(account).subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(Boolean eligibility) {
                    if (eligibility) {
                        // Clearing position and last-seen time first makes the series start at
                        // position 0 with the 24-hour gate open.
                        resetPrefs();

                        // This start time makes isCardSeriesActive true for 28 days and satisfies
                        // the first branch of showCardExistingUser on later calls.
                        PreferenceRegistry.hvaExistingUserStartTimestamp.setToNow();
                        showCard(activity, account, cardHolder);
                    }

                    // Both outcomes are stored, so a false result also stops future checks.
                    PreferenceRegistry.existingUserEligibleForHva.setValue(eligibility);
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }

    @VisibleForTesting
    protected static MessageCard2.CardType getEligibleCard(int startingPosition, Account account) {
        // Allows at most one new card per 24 hours after the last one was seen; returning here
        // leaves the stored position unchanged.
        if (!PreferenceRegistry.hvaCardLastSeenTime.isOlderThan(TimeUtils.hours(24))) {
            return null;
        }

        MessageCard2.CardType eligibleCard = null;

        int finalPosition;
        int i;
        // The scan runs from startingPosition up to the card count without wrapping. Example:
        // start 1 looks at the clip card (reported ineligible by isCardEligibleToBeShown), then
        // the camera card; if that is eligible, i becomes 3. A start of 4 or more scans nothing.
        for (i = startingPosition, finalPosition = getNumCardImpressions(); i < finalPosition; ++i) {
            MessageCard2.CardType card = getCard(i % TOTAL_NUMBER_OF_CARDS);
            if (card != null && isCardEligibleToBeShown(card, account)) {
                eligibleCard = card;
                // The stored position points past the chosen card
                ++i;
                break;
            }
        }

        // With no card found, i (the scan end, or the start if it was already past it) is stored,
        // so later scans begin there. A found card that fails canShowCard returns null without
        // saving, so the same card is tried again.
        if (eligibleCard == null || canShowCard(eligibleCard)) {
            PreferenceRegistry.hvaCardPosition.setValue(i);

            return eligibleCard;
        } else {
            return null;
        }
    }

    // A null holder view means no cards are shown; any child tagged with an HVA card type means an
    // HVA card is visible; otherwise other cards occupy the holder.
    private static int getHvaCardState(Activity activity, Account account, MessageManager.CardHolder ch) {
        MessageCard2.CardType[] cards = getCards();
        if (cards == null) {
            return INVALID_STATE;
        }

        if (sMessageCardIds == null) {
            sMessageCardIds = new HashSet<>();
            for (MessageCard2.CardType c : cards) {
                sMessageCardIds.add(c.getId());
            }
        }

        ViewGroup messageCardHolderView = MessageManager.getInstance().getCardHolderView(activity, account, ch);

        if (messageCardHolderView != null) {
            for (int i = 0; i < messageCardHolderView.getChildCount(); ++i) {
                View cardView = messageCardHolderView.getChildAt(i);

                if (cardView.getTag() instanceof MessageCard2.CardType
                        && sMessageCardIds.contains(((MessageCard2.CardType) cardView.getTag())
                        .getId())) {
                    return HVA_CARD_VISIBLE;
                }
            }

            return OTHER_CARDS_VISIBLE;
        } else {
            return NO_CARD_VISIBLE;
        }
    }

    @VisibleForTesting
    protected static Single<Boolean> getUserEligibility(final Account account) {
        // Every card is checked without stopping early, so each one logs exactly one eligible or
        // ineligible event.
        final Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean eligibility = false;

                for (MessageCard2.CardType card : getCards()) {
                    if (isCardEligibleToBeShown(card, account)) {
                        eligibility = true;
                        logEvent(card.getGaEventTag(), "eligible");
                    } else {
                        logEvent(card.getGaEventTag(), "ineligible");
                    }
                }

                return eligibility;
            }
        };

        // The work runs on the io scheduler and results arrive on the Android main thread; nothing
        // happens until a caller subscribes.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Desktop is eligible while no desktop link is found, camera and photos while their usage
    // timestamp is unset. The clip card and any other type fall to default and are reported
    // ineligible.
    private static boolean isCardEligibleToBeShown(MessageCard2.CardType cardType, Account account) {
        switch (cardType) {
            case HVA_DESKTOP_CARD_EXISTING:
                // Checks if the desktop is linked
                boolean desktopLinked = false;
                // A failed lookup leaves desktopLinked false, which makes the desktop card
                // eligible.
                try {
                    desktopLinked = ActivityUtil.isDesktopLinked(account);
                } catch (Exception e) {
                    // If we fail to find out if desktop is linked, assume that it isn't
                }

                return !desktopLinked;
            case HVA_CAMERA_CARD_EXISTING:
                return !PreferenceRegistry.hvaCameraLastUsedTimestamp.isSet();
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return !PreferenceRegistry.hvaPhotosLibraryUsedTimestamp.isSet();
            default:
                return false;
        }
    }

    // Selection reads preferences and eligibility on the io thread. A null result from
    // getEligibleCard makes RxJava's fromCallable signal an error instead of success, and the
    // empty onError means no card is shown.
    private static void showNewCardIfEligible(final int startingPosition, final Account account) {
        final Callable<MessageCard2.CardType> callable = new Callable<MessageCard2.CardType>() {
            @Override
            public MessageCard2.CardType call() throws Exception {
                return getEligibleCard(startingPosition, account);
            }
        };

        RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MessageCard2.CardType>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(MessageCard2.CardType card) {
                        showCard(card, account);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // True only if the card was shown fewer than two times and last shown over 7 days ago; a card
    // shown once, 3 days ago, gives false.
    private static boolean canShowCard(MessageCard2.CardType card) {
        MessageManager manager = MessageManager.getInstance();
        return manager.getShownCount(card) < 2 && TimeUtils
                .isOlderThan(manager.getLastShownTime(card), TimeUtils.days(7));
    }

    /**
     * Shows an HVA card according to the following rules:
     * 1. If no card is visible -> shows the next eligible card.
     * 2. If only other cards are visible -> don't do anything (i.e. don't show the HVA card)
     * 3. If an HVA card is visible:
     * a. dismiss the previous HVA card
     * b. show the next eligible HVA card.
     */
    private static void showCard(final Activity activity, final Account account, MessageManager.CardHolder cardHolder) {
        // The position read here serves both as the basis for the previous card (position - 1) and
        // as the start of the next scan.
        int cardPosition = PreferenceRegistry.hvaCardPosition.getValue();
        int hvaCardState = getHvaCardState(activity, account, cardHolder);

        // An HVA card already visible is replaced, an empty holder gets a new card, and a holder
        // with only other cards is left alone.
        switch (hvaCardState) {
            case HVA_CARD_VISIBLE:
                dismissPreviousCard(cardPosition, account);
                showNewCardIfEligible(cardPosition, account);
                break;
            case NO_CARD_VISIBLE:
                showNewCardIfEligible(cardPosition, account);
                break;
            case OTHER_CARDS_VISIBLE:
            case INVALID_STATE:
            default:
                break;
        }
    }

    /**
     * Dismiss a previous card when we're showing a new one.
     *
     * @param cardPosition The stored card position; the previous card is the one at cardPosition - 1.
     */
    private static void dismissPreviousCard(int cardPosition, Account account) {
        // Outside an active series, the card at position - 1 is dismissed when position is 1 to 4;
        // position 3 dismisses the camera card at index 2.
        if (!isCardSeriesActive() && cardPosition > 0 && cardPosition <= getNumCardImpressions()) {
            MessageCard2.CardType prevCard = getCard((cardPosition - 1) % TOTAL_NUMBER_OF_CARDS);
            if (prevCard != null) {
                dismissCard(prevCard, account);
            }
        } else if (isCardSeriesActive()) {
            // Inside the 28-day series, dismissal waits 24 hours after the last card was seen,
            // needs position 1 to 3, and only applies to a card in FORCE_SHOWN state.
            if (PreferenceRegistry.hvaCardLastSeenTime.isOlderThan(TimeUtils.hours(24))) {
                if (cardPosition < getNumCardImpressions() && cardPosition > 0) {
                    MessageCard2.CardType prevCard = getCard((cardPosition - 1) % TOTAL_NUMBER_OF_CARDS);

                    if (prevCard != null && MessageManager.getInstance().getCardState(prevCard) == MessageCard2.CardState.FORCE_SHOWN) {
                        // Dismiss the visible HVA card that has been shown for at least 24 hours.
                        dismissCard(prevCard, account);
                    }
                }
            }
        }
    }

    private static void dismissCard(MessageCard2.CardType card, Account account) {
        MessageManager.getInstance().dismissCard(account, card, false);
    }

    // The state is set to NOT_SHOWN before showing; the stored last-shown time feeds canShowCard,
    // and hvaCardLastSeenTime closes the 24-hour gate in getEligibleCard.
    private static void showCard(MessageCard2.CardType card, Account account) {
        MessageManager manager = MessageManager.getInstance();
        manager.setCardState(card, MessageCard2.CardState.NOT_SHOWN, false);
        manager.showCard(card, account);
        manager.setDirty(true);
        manager.setLastShownTime(card, System.currentTimeMillis());

        PreferenceRegistry.hvaCardLastSeenTime.setToNow();
        logEvent(card.getGaEventTag(), "saw");
    }

    /**
     * A utility method to reset the prefs used by HVA cards.
     */
    public static void resetPrefs() {
        PreferenceRegistry.hvaCardLastSeenTime.clear();
        PreferenceRegistry.hvaCardPosition.clear();
        sMessageCardIds = null;
    }

    // Clearing these timestamps makes the camera and photos cards eligible again in
    // isCardEligibleToBeShown.
    public static void resetCardsUsedPrefs() {
        PreferenceRegistry.hvaCameraLastUsedTimestamp.clear();
        PreferenceRegistry.hvaPhotosLibraryUsedTimestamp.clear();
    }

    // False when the series start was never set; true for 28 days after it was set.
    public static boolean isCardSeriesActive() {
        PreferenceRegistry.TimestampPref seriesStartTime = PreferenceRegistry.hvaExistingUserStartTimestamp;

        return seriesStartTime.isSet() && !seriesStartTime.isOlderThan(TimeUtils.days(28));
    }

    // All events share the "hva_card" category with the card's tag as label and an action such as
    // "eligible", "saw", "accepted" or "dismissed".
    public static void logEvent(String hvaCardGaEventTag, String action) {
        Tracker2.trackEvent("hva_card", hvaCardGaEventTag, action);
    }

    // Upper bound of the scan in getEligibleCard and of the position check in dismissPreviousCard.
    private static int getNumCardImpressions() {
        return TOTAL_NUMBER_OF_CARDS;
    }

    private static MessageCard2.CardType[] getCards() {
        return HVA_CARDS;
    }

    // No bounds check: callers pass an index already reduced modulo TOTAL_NUMBER_OF_CARDS.
    private static MessageCard2.CardType getCard(int position) {
        return HVA_CARDS[position];
    }

    /*
     * Card Producer Implementation
     */

    @Override
    public boolean wantToShow(Context context, Account account, MessageCard2.CardType card) {
        // The producer never asks on its own for a card to be shown; cards appear through the
        // static showCard path.
        return false;
    }

    @Override
    public void shown(Context context, Account account, MessageCard2.CardType card) {
    }

    @Override
    public void dismissed(Context context, Account account, MessageCard2.CardType card, boolean manual) {

    }

    // Returns null for non-HVA types, whereas getIcon throws for them.
    @Override
    public String getBody(Context context, Account account, MessageCard2.CardType card) {
        switch (card) {
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_desktop_card_body);

            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_library_card_body);

            case HVA_CAMERA_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_camera_card_body);

            case HVA_CLIP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_clip_card_body);

            default:
                return null;
        }
    }

    @Override
    public String getHighlightableBodyText(Context context, Account account, MessageCard2.CardType card) {
        return null;
    }

    @Override
    public CustomCard.CardActions getCardActions(final Activity activity, final Account account, MessageCard2.CardType card) {
        // The actions helper is created for each call and bound to that call's activity and
        // account.
        final CardActionsUtil cardActionsUtil = new CardActionsUtil(activity, account);

        switch (card) {
            case HVA_DESKTOP_CARD_EXISTING:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int pos) {
                        return activity.getResources().getString(R.string.hva_desktop_card_action);
                    }

                    @Override
                    public boolean onAction(int pos) {
                        cardActionsUtil.showEmailConfirmationToast();

                        return true;
                    }
                };
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int pos) {
                        return activity.getResources().getString(R.string.hva_library_card_action);
                    }

                    @Override
                    public boolean onAction(int pos) {
                        cardActionsUtil.showSkittleTutorial(NoteType.ATTACHMENT, R.string.skittle_tutorial_description_library);

                        return true;
                    }
                };
            case HVA_CAMERA_CARD_EXISTING:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int pos) {
                        return activity.getResources().getString(R.string.hva_camera_card_action);
                    }

                    @Override
                    public boolean onAction(int pos) {
                        cardActionsUtil.showSkittleTutorial(NoteType.CAMERA, R.string.skittle_tutorial_description_camera);

                        return true;
                    }
                };
            case HVA_CLIP_CARD_EXISTING:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int pos) {
                        return activity.getResources().getString(R.string.hva_clip_card_action);
                    }

                    @Override
                    public boolean onAction(int pos) {
                        // Accepting the clip card marks the web clipper tutorial card COMPLETE
                        // instead of opening anything.
                        MessageManager.getInstance().setCardState(MessageCard2.CardType.TUTORIAL_WEB_CLIPPER,
                                MessageCard2.CardState.COMPLETE, false);

                        return true;
                    }
                };
            default:
                return null;
        }
    }

    @Override
    public CustomCard getCustomCard(Activity activity, Account account, MessageCard2.CardType card) throws Exception {
        // HvaCustomCard is an inner class, so creating it needs this HvaCards instance as its
        // enclosing object.
        return new HvaCustomCard(activity, account, card);
    }

    @Override
    public void updateStatus(MessageManager mgr, Account account, MessageCard2.CardStatus status, Context context) {

    }

    @Override
    public int getIcon(Context context, Account account, MessageCard2.CardType card) {
        switch (card) {
            case HVA_DESKTOP_CARD_EXISTING:
                return R.drawable.vd_hva_desktop;
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return R.drawable.vd_hva_library;
            case HVA_CAMERA_CARD_EXISTING:
                return R.drawable.vd_hva_camera;
            case HVA_CLIP_CARD_EXISTING:
                return R.drawable.vd_hva_clip;
            default:
                throw new IllegalArgumentException("not an HVA card: " + card);
        }
    }

    @Override
    public String getTitle(Context context, Account account, MessageCard2.CardType card) {
        switch (card) {
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getString(R.string.hva_desktop_card_title);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getString(R.string.hva_library_card_title);
            case HVA_CAMERA_CARD_EXISTING:
                return context.getString(R.string.hva_camera_card_title);
            case HVA_CLIP_CARD_EXISTING:
                return context.getString(R.string.hva_clip_card_title);
            default:
                return null;
        }
    }

    // Builds the stacked small card from the inherited cardProducer, cardActions, card and
    // account, and logs and dismisses on either button.
    class HvaCustomCard extends MessageCard4 {

        HvaCustomCard(Activity a, Account acct, MessageCard2.CardType ct) throws Exception {
            super(a, acct, ct);
        }

        @Override
        public View createCardView(final Context context, AccountInfo2 accountInfo, View inView,
                                   ViewGroup parent) {
            // A fresh view is inflated with no parent on every call; inView and parent are not
            // used.
            View cardView = View.inflate(context, R.layout.stacked_small_card_layout, null);
            cardView.setBackgroundResource(R.drawable.message_card_bg);
            // Without a producer the card is only the empty inflated layout with its background.
            if (cardProducer != null) {
                TextView title = (TextView) cardView.findViewById(R.id.title);
                TextView body = (TextView) cardView.findViewById(R.id.body);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.hva_card_title_small));
                body.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.hva_card_body_small));
                title.setVisibility(View.VISIBLE);
                title.setText(cardProducer.getTitle(context, accountInfo.getAccount(), card));
                body.setVisibility(View.VISIBLE);
                body.setText(cardProducer.getBody(context, accountInfo.getAccount(), card));
                TextView nextButton = (TextView) cardView.findViewById(R.id.next_button);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only action 0 exists; a true result logs "accepted" and then dismisses
                        // the card.
                        if (cardActions.onAction(0)) {
                            // Log accepted event
                            logEvent(card.getGaEventTag(), "accepted");

                            dismissCard(card, account);
                        }
                    }
                });
                nextButton.setText(cardActions.getLabel(0));
                // The button is placed below the body and against the right edge, replacing
                // whatever layout params it had from the inflated layout.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.body);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                nextButton.setLayoutParams(lp);
                cardView.findViewById(R.id.dismiss).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Log dismissed event
                        logEvent(card.getGaEventTag(), "dismissed");

                        dismissCard(card, account);
                    }
                });
                ImageView icon = (ImageView) cardView.findViewById(R.id.icon);
                // The icon resource comes from getIcon, which throws IllegalArgumentException for
                // any non-HVA card type.
                if (icon.getId() != -1) {
                    icon.setImageResource(cardProducer.getIcon(context, accountInfo.getAccount(),
                            card));
                    icon.setVisibility(View.VISIBLE);
                }
            }
            return cardView;
        }
    }
}
