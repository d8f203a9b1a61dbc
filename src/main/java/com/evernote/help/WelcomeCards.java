/*
 * Supplies behaviour for the welcome message cards through the CardProducer interface. wantToShow
 * filters the widget card, and getCardActions returns a one-button action set for each of four
 * welcome card types. The status, shown and dismissed hooks do nothing, and the content getters
 * return 0 or null.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CustomCard;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * Produces welcome cards and handles their actions
 */
public class WelcomeCards implements CardProducer {
    protected static final Logger2 LOGGER = Logger2.forClass(WelcomeCards.class);

    @Override
    public boolean wantToShow(Context context, Account account, MessageCard2.CardType type) {
        // Only WELCOME_WIDGET is filtered; it is shown only when the preference records that the
        // user has added the widget. Every other type falls through to true.
        switch (type) {
            case WELCOME_WIDGET:
                if (!PreferenceRegistry.widgetFleUserHasAddedWidget.value()) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Status updates and shown or dismissed events are ignored for every welcome card type.
     */
    @Override
    public void updateStatus(MessageManager mgr, Account account, MessageCard2.CardStatus status, Context context) {

    }

    @Override
    public void shown(Context context, Account account, MessageCard2.CardType type) {

    }

    @Override
    public void dismissed(Context context, Account account, MessageCard2.CardType type, boolean byUser) {

    }

    @Override
    public int getIcon(Context context, Account account, MessageCard2.CardType type) {
        // No type gets an icon, title, body, highlightable text or custom card from this producer:
        // these getters return 0 or null regardless of type.
        return 0;
    }

    @Override
    public String getTitle(Context context, Account account, MessageCard2.CardType type) {
        return null;
    }

    @Override
    public String getBody(Context context, Account account, MessageCard2.CardType type) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account account, MessageCard2.CardType type) {
        return null;
    }

    @Override
    public CustomCard.CardActions getCardActions(final Activity activity, final Account account,
            final MessageCard2.CardType type) {
        // Each listed type gets a new anonymous CardActions whose size() is 1; any other type
        // reaches the null at the end.
        switch (type) {
            case WELCOME_WIDGET:
                return new CustomCard.CardActions() {
                    @Override
                    public String getLabel(int action) {
                        // The action index is ignored, so every index gets the same label.
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean onAction(int action) {
                        // Shows a long toast and starts installing the widget app through
                        // AppStoreUtils; this handler does not change the card's state and returns
                        // false.
                        ToastUtils.showResourceAtGravity(R.string.card_widget_installing, Toast.LENGTH_LONG, 0);
                        AppStoreUtils.installApp(activity, AppStoreUtils.KnownApp.EVERNOTE_WIDGET);
                        return false;
                    }
                };
            case WELCOME_USE_NOTEBOOKS:
                return new CustomCard.CardActions() {
                    @Override
                    public String getLabel(int action) {
                        return activity.getString(R.string.show_me_how);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean onAction(int action) {
                        // Start the tutorial for opening the drawer
                        Tutorial.StepAction step = TutorialManager.INSTANCE.loadStep(Tutorial.TutorialStep.OPEN_DRAWER);
                        // If the step cannot be loaded, no tutorial starts and the card keeps its
                        // state, yet true is still returned.
                        if (step != null) {
                            step.onStepStarted();
                            // The card is marked COMPLETE only after the tutorial step has been
                            // started.
                            MessageManager.getInstance().updateCardState(type, MessageCard2.CardState.COMPLETE, false);
                        }

                        return true;
                    }
                };

            case WELCOME_CLIPPER:
                return new CustomCard.CardActions() {
                    @Override
                    public String getLabel(int action) {
                        return activity.getString(R.string.card_web_clipper_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean onAction(int action) {
                        // The clipper button has no behaviour beyond returning false.
                        return false;
                    }
                };

            case WELCOME_CAMERA:
                return new CustomCard.CardActions() {
                    @Override
                    public String getLabel(int action) {
                        // Only index 0 has a label; any other index yields null, which matches a
                        // size() of 1.
                        switch (action) {
                            case 0:
                                return activity.getString(R.string.take_a_snapshot);
                        }
                        return null;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean onAction(int action) {
                        switch (action) {
                            case 0:
                                // Starts the snapshot tutorial before opening NewNoteActivity with
                                // fixed NOTE_TYPE and ACTION_CAUSE extras, then marks the camera
                                // card COMPLETE. Any other index does nothing, and false is
                                // returned in both cases.
                                TutorialManager.INSTANCE.startTutorial(account, TutorialManager.TutorialId.CreateSnapshot);
                                Intent intent = new Intent(activity, NewNoteActivity.class);
                                intent.putExtra("NOTE_TYPE", 1);
                                intent.putExtra("ACTION_CAUSE", 3);
                                activity.startActivity(intent);
                                MessageManager.getInstance().updateCardState(MessageCard2.CardType.WELCOME_CAMERA, MessageCard2.CardState.COMPLETE, false);
                                break;
                        }
                        return false;
                    }
                };
        }
        return null;
    }

    @Override
    public CustomCard getCustomCard(Activity activity, Account account, MessageCard2.CardType type) throws Exception {
        return null;
    }
}
