/*
 * Supplies the behavior of educational and upsell message cards to the message manager through the
 * CardProducer callbacks. wantToShow gates each card type on a global tips-off preference, a
 * non-null account, and per-type feature, preference or network checks. updateStatus moves card
 * states to NOT_SHOWN, BLOCKED or COMPLETE from account data, unless a card is already complete or
 * has been dismissed and shown its maximum number of times. getCardActions builds per-type button
 * sets that launch activities, log tracker events or change card state. The three offline-notebook
 * upsell types act as one group: showing or dismissing any of them dismisses the other two.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.account.ServiceLevel;
import app.content.ContentClass;
import logging.Logger2;
import app.paywall.PayWallDiscountHelper;

import com.evernote.AppPreferences;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.context.RelatedContentManager;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CustomCard;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The only instance state is the share-click timestamp, which every SHARE_NB action object created
 * by this instance reads and writes.
 */
public class EducationalCards implements CardProducer {

    /**
     * Time in milliseconds of the last accepted share click, or 0 once the share activity has
     * launched; volatile so a write from one thread is seen by the next click check.
     */
    protected volatile long mShareNotebookClicked;

    protected static final Logger2 LOGGER = Logger2.getLogger(EducationalCards.class);

    /**
     * Returns the most recently updated notebook, other than the current one, that has at least 1 note.
     * Falls back to the current notebook.
     *
     * @param context       the context
     * @param accountInfo   {@link AccountInfo2}
     * @return the notebook guid and name
     */
    protected static Pair<String, String> getMostRecentNotebookWithNotes(Context context,
                                                                         @NonNull AccountInfo2 accountInfo) {

        // current notebook: the account's default one
        final String nbGuidCurrent = accountInfo.getDefaultNotebookGuid();
        // Declared outside the try so the finally block can close the cursor whether the loop
        // returns, finishes or throws.
        NotebookQuery.NotebookCursorResult queryResult = null;
        try {
            // The loop below keeps the cursor's own order and takes the first match, so which
            // notebook wins depends on how this query sorts its rows.
            queryResult = accountInfo.getAccount().getNotebookHelper().loadNotebookByType(4, false, true, false);
            // pick the first notebook with notes that is not the current one
            if (queryResult.cursor.moveToFirst()) {
                do {
                    // Notebooks with a note count of 0 are skipped, so an empty notebook is never
                    // chosen here.
                    final int noteCount = queryResult.cursor.getInt(3);
                    final String notebookGuid = queryResult.cursor.getString(2);
                    // Skipping the default notebook's guid makes the fallback below the only way
                    // it is returned.
                    if (noteCount > 0 && !nbGuidCurrent.equals(notebookGuid)) {
                        // Returns the guid as first and the name as second; the finally block
                        // still closes the cursor before this value leaves the method.
                        return Pair.create(notebookGuid, queryResult.cursor.getString(1));
                    }
                } while (queryResult.cursor.moveToNext());
            }
        } catch (Exception ignore) {
            // fall back to the current notebook
        } finally {
            // Null when loadNotebookByType itself threw, in which case there is no cursor to
            // close.
            if (queryResult != null) {
                queryResult.cursor.close();
            }
        }
        // Reached when no other notebook has notes or when any exception was swallowed above; for
        // example, if only the default notebook holds notes, its guid and share name are returned.
        return Pair.create(nbGuidCurrent, accountInfo.getAccount().getNotebookHelper().getNotebookShareName(nbGuidCurrent, false));
    }

    /**
     * Returns the offline upsell types other than the given one; for
     * OFFLINE_NOTEBOOK_UPSELL_REMINDER the list is OFFLINE_NOTEBOOK_UPSELL and
     * OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER, and for a non-offline type all three are returned.
     */
    private List<MessageCard2.CardType> getOtherOfflineNotebookCards(MessageCard2.CardType cardType) {
        List<MessageCard2.CardType> otherCards = new ArrayList<>(2);
        if (cardType != MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL) {
            otherCards.add(MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL);
        }
        if (cardType != MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER) {
            otherCards.add(MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER);
        }
        if (cardType != MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            otherCards.add(MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
        }
        return otherCards;
    }

    private boolean isOfflineNotebookCard(MessageCard2.CardType cardType) {
        return (cardType == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL
                || cardType == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER
                || cardType == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
    }

    /**
     * Does nothing for card types outside the offline group, so callers can pass any type without
     * checking it first.
     */
    protected void dismissOtherOfflineNbCards(Account account, MessageCard2.CardType cardType) {
        if (isOfflineNotebookCard(cardType)) {
            for (MessageCard2.CardType otherCard : getOtherOfflineNotebookCards(cardType)) {
                MessageManager.getInstance().dismissCard(account, otherCard, false, true);
            }
        }
    }

    /**
     * Dismissing one offline upsell card dismisses its siblings, so the user is not shown the same
     * upsell again in another form.
     */
    @Override
    public void dismissed(Context context, Account account, MessageCard2.CardType type, final boolean fromVisibleToast) {
        dismissOtherOfflineNbCards(account, type);
        // Clearing the stored notebook guid makes wantToShow return false for the reminder card
        // until a guid is stored again.
        if (type == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            PreferenceRegistry.nbGuidForOfflineNbUpsell.setValue(null);
        }
    }

    /**
     * Returns null for every card type; the shown code supplies no title text.
     */
    @Override
    public String getTitle(Context context, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    /**
     * Returns null for every card type; the shown code supplies no body text.
     */
    @Override
    public String getBody(Context context, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    /**
     * Returns null for every card type.
     */
    @Override
    public String getHighlightableBodyText(Context context, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    /**
     * Returns 0 for every card type, meaning no icon resource from this method.
     */
    @Override
    public int getIcon(Context context, Account account, MessageCard2.CardType cardType) {
        return 0;
    }

    @Override
    public CustomCard.CardActions getCardActions(final Activity activity, final Account account, final MessageCard2.CardType cardType) {
        // Every action below uses the account, so without one no buttons are built.
        if (account == null) {
            return null;
        }

        switch (cardType) {
            // Breaks out to the final return, so this card gets null actions.
            case TUTORIAL_PIN_LOCK:
                break;
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getLabel(int option) {
                        // Any option other than 1 falls through to the first label, so
                        // out-of-range indexes still get a label.
                        switch (option) {
                            case 0:
                            default:
                                return activity.getString(R.string.card_context_action_0);
                            case 1:
                                return activity.getString(R.string.card_context_action_1);
                        }
                    }

                    @Override
                    public boolean onAction(int option) {
                        // Option 0 opens the help page in a browser view intent and leaves the
                        // card state unchanged; option 1 only dismisses.
                        if (option == 0) {
                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            RelatedContentManager relatedContentManager = RelatedContentManager.getInstance();
                            Objects.requireNonNull(relatedContentManager);
                            // The page is chosen by whether the account is a China account, so the
                            // two account groups see different help pages.
                            String contextIntroUrl = !account.getAccountInfo().isChinaAccount() ? "https://notebox.example/context-redirect?utm_source=notebox_app&utm_medium=android" : "https://www.notebox-cn.example/context/faq/?utm_source=notebox_app&utm_medium=android";
                            intent.setData(Uri.parse(contextIntroUrl));
                            Global2.accountManager().putAccountInIntent(intent, account);
                            activity.startActivity(intent);
                            return false;
                        } else if (option == 1) {
                            // USER_DISMISSED counts toward the max-count check in updateStatus,
                            // which stops re-evaluating the card once shown often enough.
                            MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.USER_DISMISSED, false);
                            return true;
                        }
                        return true;
                    }
                };
            case WIDGET:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int option) {
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    @Override
                    public boolean onAction(int option) {
                        final Intent intent = new Intent();
                        // Opens the widget first-launch screen with the account attached; the card
                        // state stays as is, since updateStatus marks it COMPLETE once the
                        // widget-added preference is set.
                        intent.setClass(activity, WidgetFleActivity.class);
                        Global2.accountManager().putAccountInIntent(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }
                };
            case BUSINESS_CARD:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int option) {
                        return activity.getString(R.string.card_business_card_action_0);
                    }

                    @Override
                    public boolean onAction(int option) {
                        // COMPLETE makes updateStatus return early for this card from then on.
                        MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.COMPLETE, false);
                        return false;
                    }
                };
            case SHARE_NB:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int option) {
                        return activity.getString(R.string.card_share_action_0);
                    }

                    @Override
                    public boolean onAction(final int option) {
                        // Debounce window of 3000 ms: a click at 10,000 ms is accepted, a second
                        // at 11,500 ms gives 1,500 < 3,000 and is ignored, and a click at 13,500
                        // ms would be accepted again.
                        final long currentTime = System.currentTimeMillis();
                        if (currentTime - mShareNotebookClicked < 3000) {
                            // avoid clicking share button multiple times in a row
                            return false;
                        }
                        // Stored before starting the background task so clicks that arrive while
                        // it runs fall inside the window.
                        mShareNotebookClicked = currentTime;
                        // The card is completed right away, before the notebook lookup finishes.
                        MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.COMPLETE, false);
                        new AsyncTask<Void, Void, Intent>() {
                            @Override
                            protected Intent doInBackground(Void... params) {
                                // Runs the cursor query off the main thread; the result is the
                                // first other notebook with notes or the default notebook.
                                final Pair<String, String> mostRecentNotebook = getMostRecentNotebookWithNotes(activity, account.getAccountInfo());
                                final Intent intent = account.getNotebookHelper().createPersonalNotebookIntent(mostRecentNotebook.first, mostRecentNotebook.second);
                                // Flags the notebook intent so the opened screen can tell it came
                                // from the share card.
                                intent.putExtra("fd_share_notebook", true);
                                Global2.accountManager().putAccountInIntent(intent, account);
                                return intent;
                            }

                            @Override
                            protected void onPostExecute(Intent intent) {
                                activity.startActivity(intent);
                                // Reset after launch so the debounce only covers the time the task
                                // is running plus the rest of the window.
                                mShareNotebookClicked = 0L;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return false;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL:
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // The intro upsell logs a view event each time actions are built for it; the
                // reminder variant shares the buttons but logs nothing.
                if (cardType == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL) {
                    Tracker2.logEvent(Tracker2.getCategory(), "saw_upsell", "rglr_offline_card_intro");
                }
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getLabel(int option) {
                        switch (option) {
                            case 0:
                                return activity.getString(R.string.card_not_now);
                            case 1:
                                final String upgradeText = activity.getString(R.string.upgrade);
                                // A non-empty discount text replaces the plain upgrade label; an
                                // empty or null one keeps the upgrade label.
                                final String discountText = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_offline_notebook");
                                // Use discount text if found
                                return !TextUtils.isEmpty(discountText) ? discountText : upgradeText;
                            default:
                                // Indexes other than 0 and 1 have no label.
                                return null;
                        }
                    }

                    @Override
                    public boolean onAction(int option) {
                        switch (option) {
                            case 0:
                                // Not now only dismisses; nothing is logged.
                                MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.USER_DISMISSED, false);
                                return true;
                            case 1:
                                final MessageCard2.CardType ct = cardType;
                                final String offlineCard = "rglr_offline_card_intro";
                                // Acceptance is logged only for the intro variant, matching the
                                // view event above.
                                if (ct == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL) {
                                    Tracker2.logEvent(Tracker2.getCategory(), "accepted_upsell", offlineCard);
                                }
                                String paywallCode = offlineCard;
                                // Use discount code if found
                                final String discountCode = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_offline_notebook");
                                // A non-empty discount promotion code replaces the default paywall
                                // code, so the tier screen opens with the discount offer.
                                if (!TextUtils.isEmpty(discountCode)) {
                                    paywallCode = discountCode;
                                }
                                // Opens the tier carousel aimed at the PLUS level with the chosen
                                // paywall code.
                                final Intent intent = TierCarouselActivity.createTaskIntent(account, activity, true,
                                        ServiceLevel.PLUS, paywallCode);
                                // Marks the offline feature as the one to highlight on the tier
                                // screen.
                                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
                                activity.startActivity(intent);
                                // The card is dismissed after the paywall launches, whether or not
                                // the user upgrades.
                                MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.USER_DISMISSED, false);
                                return true;
                        }
                        return true;
                    }
                };
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // Logged each time actions are built for the offline-state card, which wantToShow
                // only allows while the device is offline.
                Tracker2.logEvent(Tracker2.getCategory(), "saw_upsell", "ctxt_offline_card_isOffline");
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getLabel(int option) {
                        switch (option) {
                            case 0:
                                return activity.getString(R.string.got_it);
                            case 1:
                                return activity.getString(R.string.remind_me);
                            default:
                                // Any other index gets the remind-me label, the same as option 1.
                                return activity.getString(R.string.remind_me);
                        }
                    }

                    @Override
                    public boolean onAction(int option) {
                        switch (option) {
                            case 0:
                                MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.USER_DISMISSED, false);
                                return true;
                            case 1:
                                Tracker2.logEvent(Tracker2.getCategory(), "accepted_reminder", "ctxt_offline_card_isOffline");
                                // Turns on the offline upsell notifications so the reminder
                                // reaches the user outside this card.
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.showResourceAtGravity(R.string.toast_we_will_remind_you_later, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                                // The card is dismissed after the reminder is set, so it is not
                                // shown again at once.
                                MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.USER_DISMISSED, false);
                                return true;
                        }
                        return true;
                    }
                };
            case PIN_LOCK_FINGERPRINT:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int option) {
                        return activity.getString(R.string.connect);
                    }

                    @Override
                    public boolean onAction(int option) {
                        // Opens the preference screen directly on the security preferences, where
                        // fingerprint unlock is set up.
                        final Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
                        // set the fragment to open using its fully qualified class name
                        intent.putExtra(":android:show_fragment", SecurityPreferenceFragment.class.getName());
                        activity.startActivity(intent);
                        return false;
                    }
                };
            case EMAIL_TO_EVERNOTE:
                return new CustomCard.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getLabel(int option) {
                        return activity.getString(R.string.card_email_action_0);
                    }

                    @Override
                    public boolean onAction(int option) {
                        // The contact's email is the account's own email address, so the user can
                        // save it as a contact.
                        final String emailAddress = account.getAccountInfo().getEmail();
                        // create the intent
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION,
                                ContactsContract.Contacts.CONTENT_URI);
                        // create the name
                        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                                ChinaNetworkUtil.isDataUsageBlocked(account) ? "\u7b14\u8bb0\u76d2" : "NoteBox");
                        // create the email
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                                emailAddress);
                        // The account is attached before launch, as with the other actions in this
                        // method.
                        Global2.accountManager().putAccountInIntent(intent, account);
                        // Launches the system contact-insert screen filled with the name and
                        // address set above.
                        activity.startActivityForResult(intent, -1);
                        // Completed as soon as the insert screen is launched, without waiting to
                        // see whether the contact was saved.
                        MessageManager.getInstance().updateCardState(cardType, MessageCard2.CardState.COMPLETE, false);
                        return false;
                    }
                };
        }
        // Reached for TUTORIAL_PIN_LOCK and any type without a case above; such cards get no
        // buttons.
        return null;
    }

    @Override
    public CustomCard getCustomCard(Activity activity, Account account, MessageCard2.CardType cardType)
            throws Exception {
        // No custom card view is produced for any type.
        return null;
    }

    @Override
    public void shown(Context context, Account account, MessageCard2.CardType cardType) {
        // Showing an offline card dismisses its siblings, so at most one of the three offline
        // upsell cards is displayed.
        dismissOtherOfflineNbCards(account, cardType);
        // Clearing the guid when the reminder is shown means it appears once per stored guid,
        // since wantToShow needs a non-null value.
        if (cardType == MessageCard2.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            PreferenceRegistry.nbGuidForOfflineNbUpsell.setValue(null);
        }
        if (cardType == MessageCard2.CardType.QUICK_NOTE_NOTIFICATION_CARD) {
            // Tracked on every showing of the quick-note notification card.
            Tracker2.trackEvent("card_intro", "notification_quick_note_widget", "shown", 0L);
        }
    }

    /**
     * Re-evaluates one card's state from account data; only CardType statuses are handled,
     * anything else is ignored.
     */
    @Override
    public void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context context) {
        if (account == null) {
            return;
        }
        if (status instanceof MessageCard2.CardType) {
            final MessageCard2.CardType cardType = (MessageCard2.CardType) status;
            MessageCard2.CardState state = manager.getCardState(status);
            // COMPLETE is final: such a card is never re-evaluated.
            if (state == MessageCard2.CardState.COMPLETE) {
                return;
            }
            if (state == MessageCard2.CardState.DISMISSED || state == MessageCard2.CardState.USER_DISMISSED) {
                // A dismissed card is re-evaluated only while its shown count is below its max
                // count; with a max of 3 and 3 showings it stays dismissed.
                if (manager.getShownCount(status) >= cardType.getMaxCount()) {
                    return;
                }
            }
            switch (cardType) {
                case TUTORIAL_PIN_LOCK:
                    break;
                case WIDGET:
                    // NOT_SHOWN keeps the card eligible until the user adds a widget; after that
                    // it becomes COMPLETE and stays so.
                    boolean widgetAdded = PreferenceRegistry.widgetFleUserHasAddedWidget.getValue();
                    if (!widgetAdded) {
                        state = MessageCard2.CardState.NOT_SHOWN;
                    } else {
                        state = MessageCard2.CardState.COMPLETE;
                    }
                    manager.updateCardState(cardType, state, false);
                    break;
                case BUSINESS_CARD:
                    // A value of 0 or less is read as no contact ever created.
                    final long lastActionTime = account.getNoteHelper().getLastCreationDate(ContentClass.CONTACT);
                    // Eligible when no contact exists or the last one is older than 30 days; a
                    // contact created 10 days ago gives false and the card is BLOCKED.
                    boolean hasNextScanEvent = lastActionTime <= 0 || lastActionTime < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
                    final MessageCard2.CardState newCalCardState = hasNextScanEvent ? MessageCard2.CardState.NOT_SHOWN : MessageCard2.CardState.BLOCKED;
                    manager.updateCardState(cardType, newCalCardState, false);
                    break;

                case CONTEXT_INTRO:
                case CONTEXT_INTRO_JP:
                    break;
                case SHARE_NB:
                    // Same condition as wantToShow: more than one notebook and fewer than 3 owned
                    // shared notebooks. With 2 notebooks and 3 shared ones the card is BLOCKED.
                    if (account.getAccountInfo().getNotebookCount() > 1 && account.getNotebookHelper().countOwnedSharedNotebooks() < 3) {
                        manager.updateCardState(cardType, MessageCard2.CardState.NOT_SHOWN, false);
                    } else
                        manager.updateCardState(cardType, MessageCard2.CardState.BLOCKED, false);
                    break;
            }
        }
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageCard2.CardType cardType) {
        final SharedPreferences appPrefs = AppPreferences.getAppPreferences(context);
        // A global opt-out checked before anything else: when set, no card type from this producer
        // is wanted, whatever the account.
        if (appPrefs.getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }

        // Every per-type check below needs account data, so no account means no card.
        if (account == null) {
            return false;
        }

        switch (cardType) {
            case TUTORIAL_PIN_LOCK:
                // Offered only while no PIN is set.
                return !PinLockHelper.isPinSet(context);
            case PIN_LOCK_FINGERPRINT:
                // Needs the fingerprint feature for this account and fingerprint unlock not yet
                // turned on.
                return Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.FINGERPRINT, account) && !PreferenceRegistry.pinLockFingerprintEnabled.getValue();
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP:
                return Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.CONTEXT, account);
            case WIDGET:
                // Wanted until the widget-added preference turns true.
                return !PreferenceRegistry.widgetFleUserHasAddedWidget.getValue();
            case BUSINESS_CARD:
                return Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.BUSINESS_CARD_CAMERA, account);
            case SHARE_NB:
                return account.getAccountInfo().getNotebookCount() > 1
                        && account.getNotebookHelper().countOwnedSharedNotebooks() < 3;
            case OFFLINE_NOTEBOOK_UPSELL:
                // Wanted only while the account lacks the offline notebook feature.
                return !Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, account);
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER:
                // The offline-state variant also needs the device to be offline at the time of the
                // check.
                return !Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, account) &&
                        NetworkUtils.isOffline(context);
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
                // The reminder needs the device online and a stored notebook guid, which shown and
                // dismissed clear.
                return !Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, account)
                        && !NetworkUtils.isOffline(context)
                        && PreferenceRegistry.nbGuidForOfflineNbUpsell.getValue() != null;
            default:
                // Types without a case here, such as the quick-note notification card, are always
                // wanted.
                return true;
        }
    }

}
