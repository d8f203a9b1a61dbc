/*
 * Produces a promotion card whose link, images and tracking token all come from the ServerInfo
 * singleton. wantToShow needs only an account and a non-null shard id. getCustomCard also requires
 * promotion eligibility and a non-empty shard id before it builds a PromotionCard. The card
 * renders its own layout, so the title, body, icon and action getters return null or 0. The static
 * shouldShown flag is shared by all instances and is written by getCustomCard, the card
 * constructor and dismissPromotionCard, which also blocks the card and records the user id.
 */
package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import display.DisplayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.ServerInfo;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CustomCard;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCard4;
import com.evernote.messages.MessageManager;
import com.evernote.ui.WebActivity;
import com.obnevio.oldEverTask.R;

import app.deeplink.DeepLinkHandler;
import app.ui.ThemeHelper;

import logging.Logger2;

import com.bumptech.glide.request.RequestOptions;

public class PromotionCardProducer implements CardProducer {
    protected static final Logger2 LOGGER = Logger2.forClass(PromotionCardProducer.class);
    public static final String PROMOTION_CARD_CN = "promotion_card_cn";
    //check if it should be shown
    public static boolean shouldShown = false;
    public PromotionCardProducer() {
        super();
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageCard2.CardType cardType) {

        LOGGER.debug("PROMOTION wantToShow", null);

        // With no account there is nothing to show; otherwise only the presence of a shard id on
        // ServerInfo decides.
        if (account == null) {
            return false;
        }

        return ServerInfo.getInstance().getShardId() != null;

    }

    @Override
    public CustomCard getCustomCard(Activity activity, Account account, MessageCard2.CardType cardType) throws Exception {

        // The account is dereferenced without a null check, so callers must pass a non-null
        // account here.
        if (!account.getInfo().isPromotionEligible()) {
            return null;
        }

        if (cardType == MessageCard2.CardType.PROMOTION_CARD) {
            // A null or empty shard id clears the shared flag and produces no card.
            if (TextUtils.isEmpty(ServerInfo.getInstance().getShardId())) {
                shouldShown = false;
                return null;
            }
            shouldShown = true;
            // The constructor clears shouldShown when the user id is 0, so the check on the next
            // line then returns null; a constructor exception propagates to the caller.
            PromotionCard card = new PromotionCard(activity, account, cardType);
            return shouldShown ? card : null;
        }

        return null;
    }



    /**
     * Inner, non-static class, so it can use the enclosing producer's dismissPromotionCard from
     * its click handlers.
     */
    private class PromotionCard extends MessageCard4 {
        private Context context;

        public PromotionCard(Activity activity, Account account, MessageCard2.CardType cardType) throws Exception {
            super(activity,account, cardType);
            LOGGER.debug("PROMOTION produce", null);
            // Any exception from obtaining the session leaves the constructor and, through it,
            // getCustomCard.
            EvernoteService.getSessionForAccount(account);

            // if user id is invalid, don't show promotion card.
            if (ServerInfo.getInstance().getUserId() == 0) {
                shouldShown = false;
                return;
            }
            shouldShown = true;
            LOGGER.debug("PromotionCard produce successfully", null);
            LOGGER.debug("Promotion pid is " + ServerInfo.getInstance().getUserId(), null);

            // The auth token is passed as a parameter of the shown event.
            Tracker2.trackPerkEvent("perk_card", "show_perk_card", ServerInfo.getInstance().getAuthToken(), null);
        }

        @Override
        public View createView(Context activity, final AccountInfo2 accountInfo, ViewGroup parentView) {
            // image loading and click handling use the card's own activity
            context = this.activity;
            View v = View.inflate(activity, R.layout.promotion_card_layout, null);
            try {
                // The bundled image is loaded first, and the remote image below then targets the
                // same view.
                Glide.with(context).asDrawable().load(R.raw.promotion_main_image).into((ImageView) v.findViewById(R.id.promotion_main_image));

                // 10 dp corner radius, converted to pixels for the rounded-corner transform.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(activity, 10.0F)));
                // The user store URL is the default image source; in a dark theme a non-empty
                // service URL replaces it.
                String imageUrl = ServerInfo.getInstance().getUserStoreUrl();
                String imageUrlAfterDotla = ServerInfo.getInstance().getServiceUrl();
                if (ThemeHelper.isDarkTheme() && !TextUtils.isEmpty(imageUrlAfterDotla)) {
                    imageUrl = imageUrlAfterDotla;
                }

                RequestBuilder<Drawable> builder = Glide.with(context).asDrawable();
                builder.load(Uri.parse(imageUrl));
                builder.apply(requestOptions).into((ImageView) v.findViewById(R.id.promotion_main_image));
            } catch (Exception e) {
                // Image errors are only printed, so the view and its click handlers are still
                // returned.
                e.printStackTrace();
            }

            v.findViewById(R.id.promotion_card_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing dismisses and blocks the card before the close event is tracked.
                    dismissPromotionCard(accountInfo.getAccount());
                    Tracker2.trackPerkEvent("perk_card", "close_perk_card", ServerInfo.getInstance().getAuthToken(), null);
                }
            });

            v.findViewById(R.id.promotion_main_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOGGER.debug("PROMOTION CARD is clicked and url is " + ServerInfo.getInstance().getShardId(), null);
                    Tracker2.trackPerkEvent("perk_card", "click_btn_perk_card", ServerInfo.getInstance().getAuthToken(), null);

                    // The shard id value is used as the link: a supported deep link becomes an
                    // in-app intent, and anything else opens WebActivity with the auth token.
                    if (ServerInfo.getInstance().getShardId() != null) {
                        Intent intent;
                        String url = ServerInfo.getInstance().getShardId();
                        if (DeepLinkHandler.INSTANCE.isSupportedDeepLink(url)) {
                            intent = DeepLinkHandler.INSTANCE.getIntentForDeepLink(accountInfo.getAccount(), context, url);
                        } else {
                            intent = WebActivity.createPromoIntent(context, Uri.parse(ServerInfo.getInstance().getShardId()), ServerInfo.getInstance().getAuthToken());
                        }
                        // Dismissal happens before launch, so the card is removed even when the
                        // deep link yields no intent.
                        dismissPromotionCard(accountInfo.getAccount());

                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            LOGGER.debug("PromotionMainImageClick - deep link branch returned a null intent", null);
                        }

                    }
                }
            });
            return v;
        }
    }

    /**
     * No status refresh here; visibility is decided only in wantToShow and getCustomCard.
     */
    @Override
    public void updateStatus(MessageManager messageManager, Account account, MessageCard2.CardStatus status, Context context) {
    }

    @Override
    public int getIcon(Context context, Account account, MessageCard2.CardType cardType) {
        // The text, icon and action getters return empty values because createView supplies the
        // whole card.
        return 0;
    }

    @Override
    public String getTitle(Context context, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    @Override
    public String getBody(Context context, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    @Override
    public CustomCard.CardActions getCardActions(Activity activity, Account account, MessageCard2.CardType cardType) {
        return null;
    }

    @Override
    public void shown(Context context, Account account, MessageCard2.CardType cardType) {
    }

    @Override
    public void dismissed(Context context, Account account, MessageCard2.CardType cardType, boolean byUser) {

    }

    public void dismissPromotionCard(Account account) {
        // Dismisses the card as a user action, sets its state to BLOCKED, and adds the current
        // user id to promoClickedIdsTable.
        MessageManager.getInstance().dismissCard(account, MessageCard2.CardType.PROMOTION_CARD, true);
        MessageManager.getInstance().setCardState(MessageCard2.CardType.PROMOTION_CARD, MessageCard2.CardState.BLOCKED, false);
        PreferenceRegistry.promoClickedIdsTable.add(String.valueOf(ServerInfo.getInstance().getUserId()));
        // The flag is static, so this clears it for every producer instance.
        shouldShown = false;
    }

}
