/*
 * Manages the first-run intro cards and the "inspire" use-case cards that MessageManager shows,
 * keeping their progress flags in the "TutorialCards.pref" preferences file. Static helpers queue
 * intro cards by resetting their state, block or hide cards, and decide whether the use-case stage
 * is finished. As a card producer it builds the custom HVA carousel and free trial cards and the
 * action buttons for the collect card and the no-cover inspire cards, while most title, body and
 * icon getters return null or 0. Tapping a no-cover card action sets the "explore dialog shown"
 * flag, and completeExploreEvernoteDialog sets "completed"; areUseCaseCardStacksDone needs both
 * before it reports done. That check also decides, after a manual dismissal, whether AFTER_FLE
 * messages are shown.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.messages.CardStack.StackCard;
import com.evernote.messages.CustomCard.CardActions;
import com.evernote.messages.MessageCard2.CardState;
import com.evernote.messages.MessageCard2.CardStatus;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.messages.card.HvaCarouselCard;
import com.evernote.util.AppServices;
import com.evernote.util.OpenMindMessages;
import com.evernote.util.TimeUtils;
import com.obnevio.oldEverTask.R;

import com.evernote.messages.freetrial.FreeTrialCard;
import logging.Logger2;
import app.prilator.TaskNavigation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InspirationalCards implements CardProducer, MessageCard3 {

  protected static final Logger2 LOGGER = new Logger2("InspirationalCards", null);

  /**
   * One day, measured from the first time hasThresholdPassed runs; after it, the use-case cards
   * count as done whatever their states.
   */
  private static final long INSPIRATIONAL_CARDS_THRESHOLD = TimeUtils.daysToMillis(1);
  private static final String PREF_CARD_FLE_SKIPPED = "PREF_CARD_FLE_SKIPPED";
  private static final String PREF_FIRST_USE_CASE_CHECK_TIME = "PREF_FIRST_USE_CASE_CHECK_TIME";
  private static final String PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN = "EE_Dialog_Shown";
  private static final String PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED = "EE_Dialog_Completed";

  /**
   * Last time the collect card's actions were requested, as epoch millis; 0 is the reset value
   * written on dismissal and on the card action, so the next request stamps a fresh time.
   */
  private long mCollectCardShownTrackedTime;

  /**
   * Returns true early on the time threshold or the FLE-skipped flag; otherwise each of the six
   * card states must be BLOCKED, COMPLETE, DISMISSED or USER_DISMISSED, the explore dialog must be
   * shown and completed, and at least one card must be unblocked. Example: three COMPLETE and
   * three BLOCKED with both dialog flags true gives countBlocked 3 < 6, so true; all six BLOCKED
   * gives 6 < 6, so false.
   */
  public static boolean areUseCaseCardStacksDone() {
    SharedPreferences pref = Evernote.getAppContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);

    // Runs before anything else, so the first call of this method also starts the one-day clock as
    // a side effect.
    if (hasThresholdPassed()) {
      LOGGER.debug("areUseCaseCardStacksDone(): Threshold passed, consider use case cards done.", null);
      return true;
    }

    if (pref.getBoolean(PREF_CARD_FLE_SKIPPED, false)) {
      return true;
    }

    MessageManager mm = MessageManager.getInstance();
    CardState[] useCaseCardStates = new CardState[]{
        mm.getCardState(CardType.INSPIRE_1),
        mm.getCardState(CardType.INSPIRE_2),
        mm.getCardState(CardType.INSPIRE_3),
        mm.getCardState(CardType.NO_COVER_INSPIRE_1),
        mm.getCardState(CardType.NO_COVER_INSPIRE_2),
        mm.getCardState(CardType.NO_COVER_INSPIRE_3),
    };

    int countBlocked = 0;
    for(CardState _cardState : useCaseCardStates) {
      if (_cardState.equals(CardState.BLOCKED)) {
        countBlocked++;
        continue;
      }
      // Any state not listed here, such as NOT_SHOWN or SHOWING, means a card is still pending, so
      // the stage is not done.
      if (!(_cardState.equals(CardState.COMPLETE) || _cardState.equals(CardState.DISMISSED) || _cardState.equals(CardState.USER_DISMISSED))) {
        return false;
      }
    }

    boolean hasExploreEvernoteDialogShown = pref.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, false);
    boolean hasExploreEvernoteDialogCompleted = false;
    // The completed flag is read only when the shown flag is set, so completion counts only after
    // a no-cover card action has recorded the dialog as shown.
    if (hasExploreEvernoteDialogShown) {
      hasExploreEvernoteDialogCompleted = pref.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, false);
    }

    return hasExploreEvernoteDialogCompleted && countBlocked < useCaseCardStates.length;
  }

  /**
   * Blocks out all Inspire Stack cards
   */
  public static void blockAllCards() {
    LOGGER.debug("blockAllCards()::", null);
    MessageManager mm = MessageManager.getInstance();
    // Only the three INSPIRE_n types are set to BLOCKED here; the NO_COVER_INSPIRE_n types keep
    // whatever state they have.
    for (CardType cardType : new CardType[]{CardType.INSPIRE_1, CardType.INSPIRE_2, CardType.INSPIRE_3}) {
      mm.updateCardState(cardType, CardState.BLOCKED, 0, 0L);
    }
  }

  public static void completeExploreEvernoteDialog(Activity activity) {
    SharedPreferences pref = activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
    pref.edit()
        .putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, true)
        .apply();
  }

  public static boolean hasThresholdPassed() {
    SharedPreferences pref = Evernote.getAppContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);

    // Save the first time check
    long firstCheckTime = pref.getLong(PREF_FIRST_USE_CASE_CHECK_TIME, -1);
    // -1 is the "never checked" default; the current time is stored once and every later call
    // measures from it.
    if (firstCheckTime == -1) {
      LOGGER.debug("hasThresholdPassed(): Setting first check time", null);
      firstCheckTime = System.currentTimeMillis();
      pref.edit()
          .putLong(PREF_FIRST_USE_CASE_CHECK_TIME, firstCheckTime)
          .apply();
    }

    // Check if threshold has passed
    if (TimeUtils.hasExpired(firstCheckTime, INSPIRATIONAL_CARDS_THRESHOLD)) {
      LOGGER.debug("hasThresholdPassed(): Threshold passed, consider use case cards done.", null);
      return true;
    }

    return false;
  }

  public static void hideFreeTrialsCard(Account account) {
    MessageManager mm = MessageManager.getInstance();
    CardType cardType = CardType.FREE_TRIAL_CARD;
    CardState cardState = mm.getCardState(cardType);

    // Only a card in one of these three visible states is blocked and hidden; a card in any other
    // state is left untouched.
    boolean showing = cardState == CardState.FORCE_SHOWN
        || cardState == CardState.SHOWING
        || cardState == CardState.SHOWN;
    if (showing) {
      mm.setCardState(cardType, CardState.BLOCKED, false);
      mm.hideCard(account, cardType, true);
    }
  }

  public static void setPrefCardFleSkipped(Activity activity) {
    activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE).edit()
        .putBoolean(PREF_CARD_FLE_SKIPPED, true)
        .apply();
  }

  private static void showCards(List<CardType> newIntroCards, Account account) {
    // An empty list returns without flagging cards as changed, so MessageManager is not told to
    // refresh for nothing.
    if (newIntroCards.isEmpty()) {
      return;
    }

    MessageManager mm = MessageManager.getInstance();
    mm.setCardsChanged(true);
    for (CardType path : newIntroCards) {
      // Resetting to NOT_SHOWN lets a card that was shown or dismissed before appear again, and
      // the per-card notify makes MessageManager pick up the new state.
      mm.updateCardState(path, CardState.NOT_SHOWN, 0, 0);
      mm.notifyCardChanged(path, account);
    }
  }

  /*
  Free trials card is not shown for the control group of the free trial placement experiment
  Collect FLE card is shown once to CNDC accounts that are recently synced
  hva carousel is shown to users only if group B is enabled
   */
  public static void showIntroCards(Account account) {
    List<CardType> newIntroCards = new ArrayList<>();

    if (!FreeTrialPlacementWithBasicExperiment.isControl()) {
      newIntroCards.add(CardType.FREE_TRIAL_CARD);
    }

    boolean isCnDcAccount = account.getInfo().isChinaAccount();
    if (isCnDcAccount && AccountUtils.isRecentlySynced(account)) {
      // The preference is set straight after the card is queued, so a China account gets the
      // collect card queued at most once, even if it syncs again later.
      if (!PreferenceRegistry.collectFleCardAddedToShow.exists()) {
        newIntroCards.add(CardType.COLLECT_FLE_CARD);
        PreferenceRegistry.collectFleCardAddedToShow.set(true);
      }
    }

    // Compares against group B only; any other enabled group leaves the carousel card out.
    boolean hvaCarouselExperimentEnable = TestGroups.<HvaCarouselExperiment.HvaCarouselGroup>getEnabledTestGroupNonNull(
        GtmExperiment.HVA_CAROUSEL) == HvaCarouselExperiment.HvaCarouselGroup.B_HVA_CAROUSEL;
    if (hvaCarouselExperimentEnable) {
      newIntroCards.add(CardType.HVA_CAROUSEL_INTRO_CARD);
    }

    showCards(newIntroCards, account);
  }

  @Override
  public void shown(Context context, Account account, CardType type) {

  }

  @Override
  public int getIcon(Context context, Account account, CardType type) {
    return 0;
  }

  @Override
  public String getTitle(Context context, Account account, CardType type) {
    return null;
  }

  @Override
  public String getBody(Context context, Account account, CardType type) {
    return null;
  }

  @Override
  public boolean wantToShow(Context context, Account account, CardType type) {
    return true;
  }

  @Override
  public void dismissed(Context context, Account account, CardType type, boolean manual) {
    // A manual dismissal that finishes the use-case stage triggers the AFTER_FLE messages;
    // automatic dismissals never do.
    if (manual && areUseCaseCardStacksDone()) {
      MessageManager.getInstance().showMessages(context, account, null, MessageCardPolicy.MessageTrigger.AFTER_FLE);
    }

    // Dismissing the collect card records it as dismissed and clears the tracked time.
    if (type == CardType.COLLECT_FLE_CARD) {
      PreferenceRegistry.collectFleCardDismissed.set(true);
      mCollectCardShownTrackedTime = 0L;
    }
  }

  @Override
  public boolean allowMovingToPreviousCards() {
    return false;
  }

  @Override
  public void updateStatus(MessageManager messageManager, Account account, CardStatus cardStatus, Context context) {
    OpenMindMessages.refreshMessages(account);
    OpenMindMessages.refreshCards(account);
  }

  @Override
  public CustomCard getCustomCard(Activity activity, Account account, CardType type) throws Exception {
    // Only these two card types get a custom view; every other type returns null.
    switch (type) {
      case HVA_CAROUSEL_INTRO_CARD:
        return new HvaCarouselCard(activity, account, type);
      case FREE_TRIAL_CARD:
        return new FreeTrialCard(activity, account, type, MessageManager.getInstance(), AppServices.tracker());
      default:
        break;
    }

    return null;
  }

  @Override
  public CardActions getCardActions(final Activity activity, final Account account, final CardType type) {
    switch (type) {
      case COLLECT_FLE_CARD:
        // Runs every time actions are built for the collect card, so asking for actions also
        // records the card as shown.
        trackCollectCardShown();

        return new CardActions() {
          @Override
          public boolean onAction(int position) {
            PreferenceRegistry.collectPopoverShown.set(true);
            mCollectCardShownTrackedTime = 0L;
            // Returning false leaves the follow-up handling to the caller; the action only records
            // the popover as shown and clears the tracked time.
            return false;
          }

          @Override
          public int size() {
            return 1;
          }

          @Override
          public String getLabel(int position) {
            return activity.getString(R.string.card_collect_action);
          }
        };
      case NO_COVER_INSPIRE_1:
      case NO_COVER_INSPIRE_2:
      case NO_COVER_INSPIRE_3:

        return new CardActions() {
          @Override
          public String getLabel(int i) {
            return activity.getString(R.string.show_me_how);
          }

          @Override
          public boolean onAction(int i) {
            MessageManager mm = MessageManager.getInstance();
            // Reports the card as changed before the task list opens, and then stores the "explore
            // dialog shown" flag that areUseCaseCardStacksDone reads.
            mm.notifyCardChanged(type, account);

            // Open up tasks
            activity.startActivity(TaskNavigation.INSTANCE.taskListIntent(activity));

            SharedPreferences pref = activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
            pref.edit()
                .putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, true)
                .apply();

            return false;
          }

          @Override
          public int size() {
            return 1;
          }
        };
      default:
        return null;
    }
  }

  public void dismissed(Context context, Account account, CardStack.StackCard stackCard, boolean manual) {
    // Same AFTER_FLE gate as the CardType overload, used when the dismissed card belongs to a card
    // stack.
    if (manual && areUseCaseCardStacksDone()) {
      MessageManager.getInstance().showMessages(context, account, null, MessageCardPolicy.MessageTrigger.AFTER_FLE);
    }
  }

  @Override
  public int getIcon(Context context, Account account, StackCard card) {
    return 0;
  }

  @Override
  public String getTitle(Context context, Account account, StackCard card) {
    return null;
  }

  @Nullable
  @Override
  public String getBody(Context context, @NonNull Account account, StackCard card) {
    return null;
  }

  @Nullable
  @Override
  public String getHighlightableBodyText(Context context, Account account, StackCard card) {
    return null;
  }

  @Override
  public CardStack getCardStack(Activity activity, Account account, CardType type) {
    return null;
  }

  public CardActions getCardActions(Activity activity, Account account, StackCard stackCard) {
    return null;
  }

  @Override
  public String getHighlightableBodyText(Context context, Account account, CardType type) {
    return null;
  }

  private void trackCollectCardShown() {
    // The time is overwritten only once TimeUtils.hasExpired finds the stored time more than one
    // day old, so repeated requests within that day keep the first stamp.
    if (TimeUtils.hasExpired(mCollectCardShownTrackedTime, TimeUnit.DAYS.toMillis(1))) {
      mCollectCardShownTrackedTime = System.currentTimeMillis();
    }
  }
}
