/*
 * Keeps the user's place in an ordered stack of StackCards and stores which card ids have been
 * passed in the card_stack.pref preferences, under the stack's card type id, so the stack reopens
 * at the first card not yet passed. The constructor loads the saved ids, but cards arrive later
 * through addCard, and each addCard seeks the first unseen card again. moveNext and movePrevious
 * change the index and save the set after every step; complete marks the card type COMPLETE in
 * MessageManager and runs the onComplete callback.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import logging.Logger2;

public class CardStack {
    protected static final Logger2 logger = Logger2.getLogger(CardStack.class);

    public static class StackCard {

        /**
         * Shared by every StackCard: one producer instance per class name, created on first
         * request and reused afterwards.
         */
        private static HashMap<String, MessageCard3> producerCache = new HashMap<>();

        private String cardId;
        private int iconRes;
        private int titleRes;
        private int bodyRes;
        private String producerClass;
        /**
         * Every card starts with DefaultAction and nothing here replaces it.
         */
        private CardAction action = new DefaultAction();
        private int colorRes;

        StackCard(String cardId, int iconRes, int titleRes, int bodyRes, String producerClass, int colorRes) {
            this.cardId = cardId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.bodyRes = bodyRes;
            this.producerClass = producerClass;
            this.colorRes = colorRes;
        }

        public int getColorRes() {
            return colorRes;
        }

        public int getBodyRes() {
            return bodyRes;
        }

        public MessageCard3 getProducer() throws Exception {
            MessageCard3 producer = producerCache.get(producerClass);
            if (producer != null) return producer;

            // Needs a public no-argument constructor; a missing class or constructor, or a class
            // that is not a MessageCard3, throws before anything is cached.
            Class<?> cardClass = Class.forName(producerClass);
            producer = (MessageCard3) cardClass.getConstructor().newInstance();
            producerCache.put(producerClass, producer);
            return producer;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getCardId() {
            return cardId;
        }

        public CardAction getAction() {
            return action;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    // Action of a StackCard; the default moves on to the next card
    public interface CardAction {

    }

    public static class DefaultAction implements CardAction {
    }

    public interface CardStackListener {

    }

    /**
     * Ids of cards the user has moved past, saved as a JSON array string.
     */
    private Set<String> dismissedIds = new HashSet<>();
    private int index = 0;
    private Runnable onComplete;
    private Runnable onCancel;
    private SharedPreferences prefs;
    private String stackId;
    private CardStackListener listener;
    private List<StackCard> cards;
    private MessageCard2.CardType cardData;

    /**
     * The preferences key comes from cardType, while data is the card type that complete() marks
     * COMPLETE; the two need not be the same.
     */
    public CardStack(Context context, MessageCard2.CardType data, MessageCard2.CardType cardType) {
        stackId = cardType.getId();
        prefs = context.getSharedPreferences("card_stack.pref", Context.MODE_PRIVATE);
        cardData = data;
        dismissedIds.clear();
        String savedState = prefs.getString(stackId, null);
        if (savedState != null) {
            try {
                JSONArray arr = new JSONArray(savedState);
                for (int i = 0; i < arr.length(); i++) {
                    dismissedIds.add(arr.getString(i));
                }
            } catch (JSONException e) {
                // Malformed JSON keeps whatever ids were read before the error.
                logger.error("Error loading state", e);
            }
            // cards is still null here, so this seek returns at once; the position is really set
            // by later addCard calls.
            seekFirstUnseen();
        }
    }

    private StackCard cardAt(int i) {
        return cards.get(i);
    }

    private void saveState() {
        // An empty set clears the saved entry, so no earlier array stays in the preferences.
        if (dismissedIds.isEmpty()) {
            prefs.edit().remove(stackId).apply();
            return;
        }
        JSONArray arr = new JSONArray();
        for (String id : dismissedIds) {
            arr.put(id);
        }

        prefs.edit().putString(stackId, arr.toString()).apply();
    }

    /**
     * Picks the lowest index whose id is not dismissed: with cards a, b, c and {a} dismissed,
     * index becomes 1; if every id is dismissed the index keeps its previous value.
     */
    private void seekFirstUnseen() {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        for (int i = 0; i < cardCount(); i++) {
            StackCard stackCard = cardAt(i);
            if (!dismissedIds.contains(stackCard.getCardId())) {
                index = i;
                break;
            }
        }
    }

    public void addCard(StackCard card) {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        cards.add(card);
        // Seeking after each add lets the index settle as cards arrive: with a dismissed, adding a
        // leaves 0 and then adding b moves to 1.
        seekFirstUnseen();
    }

    public void complete() {
        // A null value removes the saved ids for this stack; the in-memory set is left as it is.
        prefs.edit().putString(stackId, null).apply();
        MessageManager.getInstance().setCardState(cardData, MessageCard2.CardState.COMPLETE, false);
        MessageManager.getInstance().refresh();
        if (onComplete != null) {
            onComplete.run();
        }
    }

    public void cancel() {
        if (onCancel != null) {
            onCancel.run();
        }
    }

    public int cardCount() {
        // cards is null until the first addCard, so this and currentCard need at least one card
        // added.
        int count = cards.size();
        return count;
    }

    public StackCard currentCard() {
        return cardAt(index);
    }

    public int currentIndex() {
        return index;
    }

    public CardStackListener getListener() {
        return listener;
    }

    public boolean isFirst() {
        return index == 0;
    }

    public boolean isLast() {
        return index == cardCount() - 1;
    }

    public boolean moveNext() {
        // On the last card nothing changes and false is returned; the caller decides how to
        // finish.
        if (isLast()) {
            return false;
        }

        // The card being left is recorded before advancing, so reopening the stack resumes on the
        // next card.
        dismissedIds.add(cardAt(index).getCardId());
        index++;
        saveState();
        return true;
    }

    public boolean movePrevious() {
        if (index == 0) {
            return false;
        }

        // Removes the card being returned to, not the one being left.
        index--;
        dismissedIds.remove(cardAt(index).getCardId());
        saveState();
        return true;
    }

    /**
     * No range check: callers keep the value between 0 and cardCount() - 1.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnComplete(Runnable onComplete) {
        this.onComplete = onComplete;
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    public void setListener(CardStackListener listener) {
        this.listener = listener;
    }
}
