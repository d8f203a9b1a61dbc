/*
 * Supplies two tutorial message cards, the notebooks tip and the web clipper tip, and keeps
 * per-feature counters and "used" flags in a private SharedPreferences file. wantToShow returns
 * false for either card when the global education-tips flag is on. Otherwise the notebooks card
 * needs 4 or fewer notebooks, and the web clipper card needs WEB_CLIPPER not yet marked as used.
 * getCardActions gives each card one action; the notebooks one starts the OPEN_DRAWER tutorial
 * step and marks the card complete. The title, icon, body, custom card and highlightable text
 * getters return null or 0.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.help.Tutorial.StepAction;
import com.evernote.help.Tutorial.TutorialStep;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CustomCard;
import com.evernote.messages.CustomCard.CardActions;
import com.evernote.messages.MessageCard2.CardState;
import com.evernote.messages.MessageCard2.CardStatus;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.messages.MessageManager;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class TutorialCards implements CardProducer {

  protected final static Logger2 LOGGER = Logger2.forClass(TutorialCards.class);

  public static final String PREF_FILE = "TutorialCards.pref";

  /**
   * Stored keys are built from name(), so renaming a constant orphans its saved count and flag.
   * Only SHOW_NEW_NOTE_TIP has a max count (5); all the others report 0.
   */
  public static enum TutorialFeature {
    SHOW_NEW_NOTE_TIP(5),
    SHOW_LONG_PRESS_TIP,
    NEW_NOTE_FROM_PLUS,
    SNAPSHOT,
    PAGECAMERA,
    CHECKLIST,
    NOTE_EDIT,
    WEB_CLIPPER;

    TutorialFeature() {
    }

    TutorialFeature(int count) {
      mCount = count;
    }

    public String getCountPref() {
      return "FeatureCount_" + name();
    }

    public int getMaxCount() {
      return mCount;
    }

    public String getPref() {
      return "FeaturePref_" + name();
    }

    private int mCount;
  }

  /**
   * Returns 0 when no count has been stored yet.
   */
  public static int getCount(Context context, TutorialFeature feature) {
    return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(feature.getCountPref(), 0);
  }

  public static boolean isFeatureUsed(Context context, TutorialFeature feature) {
    return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(feature.getPref(), false);
  }

  public static void setCount(Context context, TutorialFeature feature, int count) {
    context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putInt(feature.getCountPref(),
        count).apply();
  }

  /**
   * Writes only when the stored flag differs, which avoids an apply when nothing changed.
   */
  public static void updateFeatureUsed(Context context, TutorialFeature feature, boolean value) {
    final SharedPreferences prefs =
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    boolean featureUsed = prefs.getBoolean(feature.getPref(), false);
    if (featureUsed != value) {
      prefs.edit().putBoolean(feature.getPref(), value).apply();
    }
  }

  /**
   * Enabling resets a blocked, completed or dismissed-forever card to NOT_SHOWN and leaves other
   * states alone. Disabling blocks the card and resets its shown count to 0.
   */
  private void setEnabled(CardStatus status, boolean enabled) {
    MessageManager mm = MessageManager.getInstance();

    CardState state = mm.getState(status);
    if (enabled) {
      if (state == CardState.BLOCKED || state == CardState.COMPLETE || state == CardState.DISMISSED_FOREVER) {
        mm.setState(status, CardState.NOT_SHOWN, false);
      }
    } else {
      mm.setState(status, CardState.BLOCKED, false);
      mm.setShownCount(status, 0);
    }
  }

  @Override
  public void updateStatus(MessageManager messageManager, Account account, CardStatus status, Context context) {

    // Without an account, every card from this producer is blocked.
    if (account == null) {
      messageManager.setState(status, CardState.BLOCKED, false);
      return;
    }

    if (status instanceof CardType) {
      CardType cardType = (CardType) status;
      CardState state = messageManager.getState(status);
      // Completed or blocked cards are left as they are; other card types also end here with no
      // state change.
      if (state == CardState.COMPLETE || state == CardState.BLOCKED) {
        return;
      }
      // No tutorial card needs a status update here.
      cardType.ordinal();
    }
  }

  @Override
  public void shown(Context context, Account account, CardType cardType) {

  }

  @Override
  public boolean wantToShow(Context context, Account account, CardType cardType) {
    // The global "tips off" preference hides both cards, whatever their other conditions.
    if (AppPreferences.getAppPreferences(context).getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
      return false;
    }
    switch (cardType) {
      case TUTORIAL_USE_NOTEBOOKS:
        boolean result = false;
        int notebookCount = account.getInfo().getNotebookCount();
        // The threshold is inclusive: 4 notebooks shows the card, 5 does not.
        if (notebookCount <= 4) {
          result = true;
        }
        return result;
      case TUTORIAL_WEB_CLIPPER:
        boolean featureUsed = isFeatureUsed(context, TutorialFeature.WEB_CLIPPER);
        return !featureUsed;
    }

    return false;
  }

  @Override
  public void dismissed(Context context, Account account, CardType cardType, boolean dismissedForever) {

  }

  @Override
  public String getTitle(Context context, Account account, CardType cardType) {
    return null;
  }

  @Override
  public int getIcon(Context context, Account account, CardType cardType) {
    return 0;
  }

  @Override
  public String getBody(Context context, Account account, CardType cardType) {
    return null;
  }

  @Override
  public CustomCard getCustomCard(Activity activity, Account account, CardType cardType) throws Exception {
    return null;
  }

  @Override
  public String getHighlightableBodyText(Context context, Account account, CardType cardType) {
    return null;
  }

  @Override
  public CardActions getCardActions(final Activity activity, Account account, final CardType cardType) {
    switch (cardType) {
      case TUTORIAL_USE_NOTEBOOKS:
        return new CardActions() {
          @Override
          public int size() {
            return 1;
          }

          @Override
          public String getLabel(int action) {
            return activity.getString(R.string.show_me_how);
          }

          @Override
          public boolean onAction(int action) {
            // The card is marked COMPLETE only if the tutorial step loaded. The action reports
            // true in both cases.
            StepAction step = TutorialManager.INSTANCE.loadStep(TutorialStep.OPEN_DRAWER);
            if (step != null) {
              step.onStepStarted();

              MessageManager messageManager = MessageManager.getInstance();
              messageManager.setState(cardType, CardState.COMPLETE, false);
            }

            return true;
          }
        };
      case TUTORIAL_WEB_CLIPPER:
        return new CardActions() {
          @Override
          public int size() {
            return 1;
          }

          @Override
          public String getLabel(int action) {
            return activity.getString(R.string.card_web_clipper_action_0);
          }

          @Override
          public boolean onAction(int action) {
            return false;
          }
        };
    }

    return null;
  }
}
