/*
 * Finishes refreshMarketingPromotionList after its update check: when an update is available, the
 * update-link cards it pulled out are put back into the same list the caller received. The
 * listener's onComplete runs in every outcome, including errors.
 */
package promotion;

import android.util.SparseArray;

import com.evernote.util.UpdateChecker;

import app.account2.PageCard;

import java.util.List;

class PromotionListCallback implements UpdateChecker.UpdateResultListener {
    final PromotionManager.RefreshListener listener;
    final List<PageCard> cards;
    final SparseArray<PageCard> indexedCards;

    PromotionListCallback(SparseArray<PageCard> indexedCards, List<PageCard> cards, PromotionManager.RefreshListener listener) {
        this.indexedCards = indexedCards;
        this.cards = cards;
        this.listener = listener;
    }

    @Override
    public void onUpdateChecked(boolean canUpdate) {
        if (canUpdate) {
            if (indexedCards != null && cards != null) {
                for (int i = 0; i < indexedCards.size(); i++) {
                    int index = indexedCards.keyAt(i);
                    // Keys are visited in ascending order, and index may equal cards.size() to
                    // append; for example, [A, U, B] with U held at key 1 became [A, B] and is
                    // restored to [A, U, B].
                    if ((index >= 0) && (index <= cards.size())) {
                        PageCard model = indexedCards.valueAt(i);
                        if (model != null) {
                            cards.add(index, model);
                        }
                    }
                }
            }
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.onComplete();
        }

    }
}
