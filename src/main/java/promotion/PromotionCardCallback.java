/*
 * Decides the promotion card's state once an app update check finishes: an available update lets
 * the card be force-shown, while no update or a failed check blocks it through
 * PromotionManager.blockPromotionCard.
 */
package promotion;

import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.ServerInfo;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.util.UpdateChecker;

class PromotionCardCallback implements UpdateChecker.UpdateResultListener {
    final Account account;

    PromotionCardCallback(Account account) {
        this.account = account;
    }

    @Override
    public void onUpdateChecked(boolean canUpdate) {
        if (canUpdate) {
            if (account != null) {
                // The id read back from ServerInfo is the pid that refreshMarketingCard stored for
                // the chosen card, so a card the user already clicked is left in its current
                // state.
                if (!PreferenceRegistry.promoClickedIdsTable.value().contains(String.valueOf(ServerInfo.getInstance().getUserId()))) {
                    if (MessageManager.getInstance().getCardState(MessageCard2.CardType.PROMOTION_CARD) != MessageCard2.CardState.FORCE_SHOWN) {
                        MessageManager.getInstance().setCardState(MessageCard2.CardType.PROMOTION_CARD, MessageCard2.CardState.FORCE_SHOWN, false);
                        MessageManager.getInstance().saveStates();
                    }
                }
            }
        } else {
            PromotionManager.blockPromotionCard();
        }
    }

    @Override
    public void onError() {
        PromotionManager.blockPromotionCard();
    }
}
