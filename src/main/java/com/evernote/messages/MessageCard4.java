/*
 * Builds the view for a message card, either from a MessageCard2.CardType descriptor or from the
 * layout, title, body and icon values passed to the constructors. A resource id above zero takes
 * precedence; where a descriptor leaves one unset, its CardProducer supplies that text or icon,
 * and it also supplies the CardActions behind the buttons. Most setters only store fields, so they
 * must run before createCardView to affect the view. Taps change card state through MessageManager
 * and record events with Tracker2.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.oldEverTask.R;

public class MessageCard4 implements CustomCard {

    /**
     * Descriptor the card is built from, or null; it is kept even when the descriptor constructor
     * returns early for priority 0, and it becomes the view tag.
     */
    protected MessageCard2.CardType card;
    private final Resources resources;
    /**
     * Icon, title and body resource ids; zero or below means unset, so the matching text field is
     * shown instead or the icon is hidden.
     */
    private int iconRes;
    private int titleRes;
    private int bodyRes;
    /**
     * False renders the icon as an SVG sized to the ImageView's layout params; true sets it as a
     * plain image resource.
     */
    private boolean iconIsResource;
    /**
     * Fallback title and body, used when titleRes or bodyRes is not above zero; either may stay
     * null.
     */
    private String titleText;
    private String bodyText;
    /**
     * Color for the top color bar; it stays 0 unless a descriptor color or a bgColorRes above zero
     * resolves.
     */
    private int bgColor;
    @ColorRes
    private int bgColorRes;
    @LayoutRes
    private int layoutRes;
    private Dialog dialog;
    private View dismissView;
    /**
     * Passed through NetworkUtils.dpToPx before use; both must be above zero to override the
     * descriptor's icon size.
     */
    private int iconWidthPx = 0;
    private int iconHeightPx = 0;
    /**
     * Read when the view is built; false hides the dismiss control.
     */
    private boolean dismissible = true;
    private int titleGravity = 0;
    private int bodyGravity = 0;
    /**
     * Takes precedence over all other dismiss handling when the dismiss control is tapped.
     */
    private Runnable dismissAction;

    protected final Account account;
    protected Activity activity;
    private boolean exploreEvernote;
    /**
     * Button labels and handlers; a size of 2 or 1 picks the button layout, and other sizes wire
     * no buttons.
     */
    CardActions cardActions;
    CardProducer cardProducer;

    public MessageCard4(Activity activity, Account account, @LayoutRes int layoutRes, String titleText,
                        @StringRes int bodyRes, int iconRes) {
        this(activity, account);
        this.layoutRes = layoutRes;
        this.titleText = titleText;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
    }

    /**
     * bgColorRes -1 fails the above-zero check, so the bar color stays 0, the same as an unset
     * color.
     */
    public MessageCard4(Activity activity, final Account account, @StringRes int titleRes, @StringRes int bodyRes, int iconRes) {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        bgColorRes = -1;
    }

    public MessageCard4(Activity activity, Account account, @StringRes int titleRes, @StringRes int bodyRes,
                        int iconRes, @ColorRes int bgColorRes) {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        this.bgColorRes = bgColorRes;
    }

    private MessageCard4(Activity activity, final Account account) {
        this.resources = activity.getResources();
        this.account = account;
        this.activity = activity;
    }

    /**
     * A null descriptor or priority 0 returns before icon, title and body are read, leaving a card
     * with empty text, no icon and no actions.
     */
    public MessageCard4(Activity activity, Account account, MessageCard2.CardType card) throws Exception {
        this(activity, account);
        this.card = card;
        if (card == null) {
            return;
        }
        if (card.getPriority() == 0) {
            return;
        }

        iconRes = card.getIcon();
        titleRes = card.getTitle();
        bodyRes = card.getBody();

        cardProducer = card.getCardProducer();
        if (cardProducer != null) {
            // Producer values fill only slots whose id is zero or below; e.g. icon 0 and title 5
            // take the producer's icon but keep title resource 5.
            if (iconRes <= 0) {
                iconRes = cardProducer.getIcon(activity, account, card);
            }
            if (titleRes <= 0) {
                titleText = cardProducer.getTitle(activity, account, card);
            }
            if (bodyRes <= 0) {
                bodyText = cardProducer.getBody(activity, account, card);
            }

            cardActions = cardProducer.getCardActions(activity, account, card);
        }
    }

    /**
     * Picks a binding by which strings are non-empty: both go to TextHighlightUtil with the
     * regular and bold message_card_body styles, body alone is parsed as HTML, and a missing body
     * clears the view even if highlightable text exists.
     */
    public static void bindBody(Context context, TextView bodyView, String body, String highlightableBody) {
        boolean hasBody = !TextUtils.isEmpty(body);
        boolean hasHighlightableBody = !TextUtils.isEmpty(highlightableBody);

        if (hasBody && hasHighlightableBody) {
            CharSequence charSequence = TextHighlightUtil.highlightText(body, highlightableBody,
                    new TextStyleSpan(context, R.style.message_card_body),
                    new TextStyleSpan(context, R.style.message_card_body_bold));
            bodyView.setText(charSequence);
        } else if (hasBody) {
            bodyView.setText(Html.fromHtml(body));
        } else {
            bodyView.setText("");
        }
    }

    @Override
    public View createView(Context context, AccountInfo2 currentAccount, ViewGroup container) {
        return createCardView(context, currentAccount, null, container);
    }

    /**
     * An explicit layoutRes wins; otherwise SMALL, LARGE_CENTERED and LARGE_BOTTOM_ALIGNED map to
     * their own layouts, and any other type, or no descriptor, falls back to the centered large
     * layout.
     */
    @LayoutRes
    protected int getLayoutRes() {
        if (layoutRes != 0) {
            return layoutRes;
        }

        if (card != null) {
            if (card.getType() == MessageCard2.CardType2.SMALL) {
                return R.layout.small_message_card;
            } else if (card.getType() == MessageCard2.CardType2.LARGE_CENTERED) {
                return R.layout.large_message_card_centered;
            } else if (card.getType() == MessageCard2.CardType2.LARGE_BOTTOM_ALIGNED) {
                return R.layout.large_message_card_bottom_aligned;
            }
        }

        return R.layout.large_message_card_centered;
    }

    /**
     * Inflates with the activity rather than the context argument and does not attach to
     * container, so the caller must add the returned view itself.
     */
    public View createCardView(Context context, AccountInfo2 currentAccount, View usedView, ViewGroup container) {
        View cardView = LayoutInflater.from(activity).inflate(getLayoutRes(), container, false);
        cardView.setBackgroundResource(R.drawable.message_card_bg);

        View topColorBar = cardView.findViewById(R.id.top_color_bar);

        // A descriptor color above zero is read as a color resource and wins over bgColorRes; e.g.
        // a descriptor color of 0 with bgColorRes set uses bgColorRes.
        if (card != null && card.getBgColor() > 0) {
            bgColor = resources.getColor(card.getBgColor());
            if (bgColor == -1) { // -1 (opaque white) is replaced by transparent
                bgColor = resources.getColor(R.color.transparent);
            }
        } else if (bgColorRes > 0) {
            bgColor = resources.getColor(bgColorRes);
        }

        // Only a GradientDrawable background is tinted; any other kind of background keeps its own
        // color.
        Drawable topColorBackground = topColorBar.getBackground();
        if (topColorBackground instanceof GradientDrawable) {
            ((GradientDrawable) topColorBackground).setColor(bgColor);
        }

        dismissView = cardView.findViewById(R.id.dismiss);
        // This only hides; a dismissible card keeps whatever visibility the layout gives.
        if (dismissView != null && !dismissible) {
            dismissView.setVisibility(View.GONE);
        }

        TextView cardTitle = (TextView) cardView.findViewById(R.id.title);
        ImageView icon = (ImageView) cardView.findViewById(R.id.icon);
        // useIconResource draws the id directly; otherwise setIconSize dimensions win, then the
        // descriptor's pixel size, each side applied only if above zero, and the SVG is rendered
        // to the resulting size. E.g. setIconSize(48, 0) ignores both values and falls back to the
        // descriptor.
        if (iconRes > 0) {
            if (iconIsResource) {
                icon.setImageResource(iconRes);
            } else {
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                if (iconWidthPx > 0 && iconHeightPx > 0) {
                    layoutParams.width = NetworkUtils.dpToPx(iconWidthPx);
                    layoutParams.height = NetworkUtils.dpToPx(iconHeightPx);
                } else if (card != null) {
                    Pair<Integer, Integer> pair = card.getIconWidthHeightPx(activity);
                    if (pair.first > 0) {
                        layoutParams.width = pair.first;
                    }
                    if (pair.second > 0) {
                        layoutParams.height = pair.second;
                    }
                }
                SvgBitmapUtil.setSvgImageToLayoutSize(icon, iconRes, activity);
            }
        }
        icon.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
        cardTitle.setText(titleRes > 0 ? activity.getString(titleRes) : titleText);
        if (titleGravity != 0) {
            cardTitle.setGravity(titleGravity);
        }

        TextView body = (TextView) cardView.findViewById(R.id.body);
        // The local bodyText shadows the field, and the resource wins when above zero; without a
        // producer the highlightable text is empty, so bindBody takes the HTML path.
        String bodyText = bodyRes > 0 ? activity.getString(bodyRes) : this.bodyText;
        String highlightableBodyText = cardProducer != null ? cardProducer.getHighlightableBodyText(activity, account, card) : "";
        bindBody(activity, body, bodyText, highlightableBodyText);
        if (bodyGravity != 0) {
            body.setGravity(bodyGravity);
        }

        // Order: dismissAction, else dismiss the descriptor card through MessageManager, else
        // close the dialog registered by MessageCardDialog2; with none of these the tap does
        // nothing. Fields are read at tap time, so a dialog set after the build still applies.
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissAction != null) {
                        dismissAction.run();
                    } else if (card != null) {
                        MessageManager.getInstance().dismissCard(account, card, true);
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if (cardActions != null) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because USER_DISMISSED is set before onAction runs, the state read for
                    // explore tracking below reflects any change the action made.
                    if (card != null) {
                        MessageManager.getInstance().updateCardState(card, MessageCard2.CardState.USER_DISMISSED, false);
                    }

                    // If not the first button (zero-index) then it's the second
                    int buttonIndex = (v.getId() == R.id.button || v.getId() == R.id.button_0) ? 0 : 1;
                    // A true result from onAction triggers notifyCardsChanged, but only when a
                    // descriptor card exists.
                    boolean mayHaveChanged = cardActions.onAction(buttonIndex);
                    if (card != null) {
                        if (exploreEvernote) {
                            MessageCard2.CardState cardState = MessageManager.getInstance().getCardState(card);
                            if (cardState == MessageCard2.CardState.COMPLETE || cardState == MessageCard2.CardState.DISMISSED) {
                                Tracker2.trackEvent("explore_evernote", card.getId(), "action_taken_read", 0);
                            } else {
                                Tracker2.trackEvent("explore_evernote", card.getId(), "action_taken", 0);

                            }
                        } else {
                            Tracker2.trackEvent("app_communication", card.getId(), "action_taken_" + buttonIndex, 0);
                        }

                        if (mayHaveChanged) {
                            MessageManager.getInstance().notifyCardsChanged();
                        }
                    }
                }
            };

            View twoButtons = cardView.findViewById(R.id.two_buttons);
            TextView onlyButton = (TextView) cardView.findViewById(R.id.button);
            // Two actions need two_buttons, button_0 and button_1 in the layout, and one action
            // needs button, because those views are used without null checks; the other button
            // form is hidden.
            if (cardActions.size() == 2) {
                twoButtons.setVisibility(View.VISIBLE);
                if (onlyButton != null && onlyButton.getVisibility() != View.GONE) {
                    onlyButton.setVisibility(View.GONE);
                }

                TextView button0 = (TextView) twoButtons.findViewById(R.id.button_0);
                button0.setText(cardActions.getLabel(0));
                button0.setOnClickListener(onClickListener);

                TextView button1 = (TextView) cardView.findViewById(R.id.button_1);
                button1.setText(cardActions.getLabel(1));
                button1.setOnClickListener(onClickListener);
            } else if (cardActions.size() == 1) {
                if (twoButtons != null && twoButtons.getVisibility() != View.GONE) {
                    twoButtons.setVisibility(View.GONE);
                }
                onlyButton.setVisibility(View.VISIBLE);
                onlyButton.setText(cardActions.getLabel(0));
                onlyButton.setOnClickListener(onClickListener);
            }
        }

        // Alpha starts fully opaque whatever the layout sets; feature-discovery cards that are
        // COMPLETE or BLOCKED are drawn at half opacity.
        cardView.setAlpha(1.0f);
        if (card != null) {
            MessageCard2.CardState cardState = MessageManager.getInstance().getCardState(card);
            if (card.isFeatureDiscovery() &&
                    (cardState == MessageCard2.CardState.COMPLETE || cardState == MessageCard2.CardState.BLOCKED)) {
                cardView.setAlpha(0.5f);
            }
        }

        cardView.setTag(card);

        return cardView;
    }

    public void setCardActions(CardActions cardActions) {
        this.cardActions = cardActions;
    }

    public void setBodyGravity(int gravity) {
        bodyGravity = gravity;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Besides storing the flag, this updates the dismiss control of the most recently built view,
     * if there is one.
     */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        if (dismissView != null) {
            dismissView.setVisibility(dismissible ? View.VISIBLE : View.GONE);
        }
    }

    public void setIconSize(int iconWidthPx, int iconHeightPx) {
        this.iconWidthPx = iconWidthPx;
        this.iconHeightPx = iconHeightPx;
    }

    public void setExploreEvernote(boolean exploreEvernote) {
        this.exploreEvernote = exploreEvernote;
    }

    /**
     * Once this is called, the icon size settings have no effect, because only the SVG path
     * resizes the icon.
     */
    public void useIconResource() {
        iconIsResource = true;
    }

    public void setTitleGravity(int gravity) {
        this.titleGravity = gravity;
    }
}
