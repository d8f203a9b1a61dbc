/*
 * Reconciles each card's local show count and last-shown time with the promotion status the
 * service reports, at most once per 24 hours. The static method is synchronized, so calls run one
 * at a time. It gathers the ids of the account's showable cards and fetches their remote status,
 * then walks every card type: shows known only locally are queued and reported in one batch, while
 * a higher remote count, or a remote last-shown time more than 30 minutes later, overwrites the
 * local value. The sync time is stored only when the pass reaches the end.
 */
package com.evernote.messages;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import promotion.PromotionManager;
import app.promo.Promotion;

public class CardPromoSync {

    protected static final Logger2 logger = new Logger2(CardPromoSync.class.getSimpleName(), null);
    private static final boolean verbose = Global2.features().isDebugLoggingEnabled();

    public synchronized static void syncCardPromotionStatus(Account account) {
        long lastSyncedTime = AppPreferences.getLongValue("CardPromoSaveStateFile", "CardPromoTimeLastSynced", -1L);
        // -1 means no sync has been recorded, so the first call always goes ahead.
        if (lastSyncedTime != -1L) {
            // TimeUnit.convert truncates, so 23 h 59 min since the last sync counts as 23 and the
            // sync is skipped.
            if (TimeUnit.HOURS.convert(System.currentTimeMillis() - lastSyncedTime, TimeUnit.MILLISECONDS) < 24L) {
                logger.info("syncCardPromotionStatus - it has not been 24 hours since last sync; skipping sync", null);
                return;
            }
        }

        NetworkUtils.checkNetworkState();

        LinkedList<String> cardIds = new LinkedList<>();
        for (MessageCard2.CardStatus status : MessageCard2.CardType.getShowableCards(account)) {
            cardIds.add(status.getId());
        }

        List<Promotion> remotePromotionStatusList = null;
        try {
            // Any exception is logged and leaves the list null, which leads to the empty-map
            // return below.
            remotePromotionStatusList = PromotionManager.getPromotionStatus2(account, cardIds);
        } catch (Exception e) {
            logger.error("getCardPromotionStatusSynchronous - exception thrown: ", e);
        }

        int DEFAULT_SHOW_COUNT = PromotionManager.DEFAULT_VALUE;
        HashMap<String, Promotion> remoteCardPromoStatusMap = new HashMap<>();
        if (remotePromotionStatusList != null && !remotePromotionStatusList.isEmpty()) {
            for (Promotion status : remotePromotionStatusList) {
                // Keyed by promotion id, while the loop below looks entries up by card type id, so
                // the two must match; a later duplicate id replaces an earlier entry.
                remoteCardPromoStatusMap.put(status.getPromotionId(), status);
            }
        }

        // Returning here skips writing the sync time, so a failed or empty fetch is retried on the
        // next call instead of after 24 hours.
        if (remoteCardPromoStatusMap.isEmpty()) {
            logger.info("syncCardPromotionStatus - remoteCardPromoStatusMap is empty; skipping sync", null);
            return;
        }

        LinkedList<String> reportedShownCardPromotionIds = new LinkedList<>();
        final MessageManager manager = MessageManager.getInstance();

        MessageCard2.CardType[] allCards = MessageCard2.CardType.values();
        // Walks every card type, not only the showable ones sent in the request; types without a
        // remote entry are skipped.
        for (MessageCard2.CardType card : allCards) {

            Promotion remoteCardPromoInfo = remoteCardPromoStatusMap.get(card.getId());
            if (remoteCardPromoInfo == null) {
                logger.info("syncCardPromotionStatus - no promotion status for id = " + card.getId(), null);
                continue;
            }

            if (verbose) {
                logger.debug("syncCardPromotionStatus - LOCAL - id = " + card.getId() +
                        "; showCount = " + manager.getShownCount(card) +
                        "; timeLastShown = " + manager.getLastShownTime(card), null);
                logger.debug("syncCardPromotionStatus - REMOTE - id = " + remoteCardPromoInfo.getPromotionId() +
                        "; showCount = " + remoteCardPromoInfo.getShownCount() +
                        "; timeLastShown = " + remoteCardPromoInfo.getTimeLastShown(), null);
            }

            // Update showCount for reported cards
            int promotionShowCountRemote = remoteCardPromoInfo.getShownCount();
            int promotionShowCountLocal = manager.getShownCount(card);
            if (promotionShowCountRemote != promotionShowCountLocal) {

                // Local shows the service has not seen are reported one list entry per show: local
                // 5 and remote 3 add this id twice.
                if (promotionShowCountRemote < promotionShowCountLocal) {
                    int numCardsShownWithoutUpdatePromotionStatusAPICall = promotionShowCountLocal - promotionShowCountRemote;
                    if (verbose) {
                        logger.debug("syncCardPromotionStatus - going to report " +
                                numCardsShownWithoutUpdatePromotionStatusAPICall +
                                " shows to service for id = " + card.getId(), null);
                    }
                    for (int i = 0; i < numCardsShownWithoutUpdatePromotionStatusAPICall; i++) {
                        reportedShownCardPromotionIds.add(card.getId());
                    }
                } else {
                    if (verbose) {
                        logger.debug("syncCardPromotionStatus - updating local card shown count for id = " +
                                card.getId() + " to count = " + promotionShowCountRemote, null);
                    }
                    // A higher remote count wins outright: local 2 and remote 4 set the local
                    // count to 4.
                    manager.setShownCount(card, promotionShowCountRemote);
                }
            }
            else
            {
                if (verbose) {
                    logger.debug("syncCardPromotionStatus - card count state is in sync for id = " + card.getId(), null);
                }
            }

            // Advance the local time last shown when the remote one is more than 30 minutes later
            if (manager.getShownCount(card) > 0) {
                // This block uses the count as updated above, so a card just raised from 0 also
                // gets its time checked.
                long lastShownTimeLocal = manager.getLastShownTime(card);
                long lastShownTimeRemote = remoteCardPromoInfo.getTimeLastShown();

                if (lastShownTimeRemote < lastShownTimeLocal) {
                    if (verbose) {
                        logger.debug("syncCardPromotionStatus - remote time last shown is earlier than local time last shown = "
                                + card.getId(), null);
                    }
                }
                else {
                    // Integer division truncates to whole minutes: a remote time 45 min later
                    // gives 2,700,000 ms, then 45, which is over 30 and adopted, while 30 min 59 s
                    // gives 30 and is not.
                    long diffInMinutes = (lastShownTimeRemote - lastShownTimeLocal)/1000/60;
                    if (diffInMinutes > 30) {
                        if (verbose) {
                            logger.debug("syncCardPromotionStatus - advancing time for card shown on card with id = " + card.getId(), null);
                        }
                        manager.setLastShownTime(card, lastShownTimeRemote);
                    }
                }
            }
        }

        // All queued shows go out in a single call; the list may hold the same id several times.
        if (!reportedShownCardPromotionIds.isEmpty()) {
            logger.info("syncCardPromotionStatus - reporting promotions shown with list of size = "+reportedShownCardPromotionIds.size(), null);
            PromotionManager.promotionsShownSync(account, reportedShownCardPromotionIds);
        }

        // Written last, so an exception from the report call leaves the previous sync time in
        // place and the next call tries again.
        AppPreferences.writeLong("CardPromoSaveStateFile", "CardPromoTimeLastSynced", System.currentTimeMillis());
    }
}
