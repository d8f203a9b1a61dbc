package com.evernote.messages;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.messages.MessageCard2.CardId;
import com.evernote.messages.MessageCard2.CardState;
import com.evernote.messages.MessageCard2.CardStatus;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.messages.MessageCard2.MessageType;
import com.evernote.messages.MessageCardPolicy.MessageTrigger;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import logging.Logger2;

/**
 * Keeps the state of every in-app message (MessageCard2): whether it may show, how often and when
 * it was last shown, persisted in preferences. It picks the card that card holders show, offers
 * dialogs on triggers and posts notifications, asking each message's producer along the way.
 */
public class MessageManager {

    public static final Logger2 LOGGER = Logger2.getLogger(MessageManager.class);

    static final String PREF_FILE = "messages.pref";

    private static MessageManager sInstance;

    /**
     * A screen that shows the current card; told to redraw it when cards change.
     */
    public interface CardHolder {
        void refreshCardViews();
    }

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<CardHolder> activeHolders = Collections.synchronizedSet(new LinkedHashSet<CardHolder>());
    private final Map<CardHolder, ViewGroup> holderViews = Collections.synchronizedMap(new WeakHashMap<CardHolder, ViewGroup>());
    private volatile boolean paused;
    private volatile boolean cardsChanged;

    MessageManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager(Evernote.getAppContext());
        }
        return sInstance;
    }

    // ---- stored state ----

    public CardState getCardState(CardStatus status) {
        String stored = prefs.getString(status.getId() + "_state", null);
        if (stored != null) {
            try {
                return CardState.valueOf(stored);
            } catch (IllegalArgumentException e) {
                LOGGER.error("getCardState - unknown state " + stored + " for " + status.getId(), e);
            }
        }
        return status.getInitialState();
    }

    public CardState getState(CardStatus status) {
        return getCardState(status);
    }

    public CardState getStatus(CardStatus status) {
        return getCardState(status);
    }

    /**
     * @param notify whether card holders are told to redraw
     */
    public void setCardState(CardStatus status, CardState state, boolean notify) {
        prefs.edit().putString(status.getId() + "_state", state.name()).apply();
        if (notify) {
            notifyCardsChanged();
        }
    }

    public void setCardState(CardStatus status, CardState state) {
        setCardState(status, state, false);
    }

    public void setState(CardStatus status, CardState state, boolean notify) {
        setCardState(status, state, notify);
    }

    public void setState(CardStatus status, CardState state) {
        setCardState(status, state, false);
    }

    public void updateCardState(CardStatus status, CardState state, boolean notify) {
        setCardState(status, state, notify);
    }

    public void updateCardState(CardStatus status, CardState state) {
        setCardState(status, state, false);
    }

    public void setStatus(CardStatus status, CardState state, boolean notify) {
        setCardState(status, state, notify);
    }

    public void markStatus(CardStatus status, CardState state) {
        setCardState(status, state, false);
    }

    /**
     * Sets state, shown count and last shown time at once.
     */
    public void updateCardState(CardStatus status, CardState state, int count, long lastShownTime) {
        prefs.edit()
                .putString(status.getId() + "_state", state.name())
                .putInt(status.getId() + "_count", count)
                .putLong(status.getId() + "_time", lastShownTime)
                .apply();
    }

    public int getShownCount(CardStatus status) {
        return prefs.getInt(status.getId() + "_count", 0);
    }

    public int getCount(CardStatus status) {
        return getShownCount(status);
    }

    public void setShownCount(CardStatus status, int count) {
        prefs.edit().putInt(status.getId() + "_count", count).apply();
    }

    public void setCount(CardStatus status, int count) {
        setShownCount(status, count);
    }

    public long getLastShownTime(CardStatus status) {
        return prefs.getLong(status.getId() + "_time", 0L);
    }

    public long getTime(CardStatus status) {
        return getLastShownTime(status);
    }

    public void setLastShownTime(CardStatus status, long time) {
        prefs.edit().putLong(status.getId() + "_time", time).apply();
    }

    public void setTime(CardStatus status, long time) {
        setLastShownTime(status, time);
    }

    /**
     * Writes the stored states to disk now rather than in the background.
     */
    public void saveStates() {
        prefs.edit().commit();
    }

    /**
     * Forgets what is stored for the cards, and for the dialogs and notifications, so each starts
     * again from its initial state.
     */
    public void reset(boolean cards, boolean dialogsAndNotifications) {
        SharedPreferences.Editor editor = prefs.edit();
        List<CardStatus> statuses = new ArrayList<>();
        if (cards) {
            Collections.addAll(statuses, CardType.values());
        }
        if (dialogsAndNotifications) {
            Collections.addAll(statuses, CardId.values());
            Collections.addAll(statuses, MessageType.values());
        }
        for (CardStatus status : statuses) {
            editor.remove(status.getId() + "_state").remove(status.getId() + "_count").remove(status.getId() + "_time");
        }
        editor.apply();
        notifyCardsChanged();
    }

    /**
     * Enables a message that was blocked, completed or dismissed for good, or blocks it and forgets
     * how often it was shown.
     */
    public static void setCardEnabled(CardStatus status, boolean enabled) {
        MessageManager manager = getInstance();
        CardState state = manager.getCardState(status);
        if (enabled) {
            if (state == CardState.BLOCKED || state == CardState.COMPLETE || state == CardState.DISMISSED_FOREVER) {
                manager.setCardState(status, CardState.NOT_SHOWN, false);
            }
        } else {
            manager.setCardState(status, CardState.BLOCKED, false);
            manager.setShownCount(status, 0);
        }
    }

    public static void setWantToShow(CardStatus status, boolean wantToShow) {
        setCardEnabled(status, wantToShow);
    }

    /**
     * Records one more showing of a message, and tells a card's producer.
     */
    public void setCardShown(Account account, CardStatus status, boolean notifyProducer) {
        setShownCount(status, getShownCount(status) + 1);
        setLastShownTime(status, System.currentTimeMillis());
        if (notifyProducer && status instanceof CardType) {
            try {
                CardProducer producer = ((CardType) status).getCardProducer();
                if (producer != null) {
                    producer.shown(context, account, (CardType) status);
                }
            } catch (Exception e) {
                LOGGER.error("setCardShown - producer of " + status.getId() + " failed", e);
            }
        }
    }

    // ---- card holders ----

    public void setCardHolderActive(CardHolder holder, boolean active) {
        if (active) {
            activeHolders.add(holder);
        } else {
            activeHolders.remove(holder);
        }
    }

    /**
     * Whether the holder shows no card from this manager.
     */
    public boolean isCardHolderEmpty(CardHolder holder) {
        ViewGroup view = holderViews.get(holder);
        return view == null || view.getChildCount() == 0;
    }

    /**
     * The view last built for the holder, or null when it shows no card.
     */
    public ViewGroup getCardHolderView(Activity activity, Account account, CardHolder holder) {
        return holderViews.get(holder);
    }

    /**
     * While paused, card holders get no card (as while a screen hands over to another).
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && cardsChanged) {
            notifyCardsChanged();
        }
    }

    public void setCardsChanged(boolean changed) {
        cardsChanged = changed;
    }

    public void setDirty(boolean dirty) {
        setCardsChanged(dirty);
        if (dirty) {
            notifyCardsChanged();
        }
    }

    /**
     * Tells every active card holder, on the main thread, to redraw its card.
     */
    public void notifyCardsChanged() {
        cardsChanged = true;
        if (paused) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cardsChanged = false;
                List<CardHolder> holders;
                synchronized (activeHolders) {
                    holders = new ArrayList<>(activeHolders);
                }
                for (CardHolder holder : holders) {
                    try {
                        holder.refreshCardViews();
                    } catch (Exception e) {
                        LOGGER.error("notifyCardsChanged - holder failed to refresh", e);
                    }
                }
            }
        });
    }

    public void refresh() {
        notifyCardsChanged();
    }

    public void refreshState() {
        refresh();
    }

    /**
     * The card shown first: a forced one, else the first showable card, by priority, that its
     * producer wants to show and can build. Returns null when there is none or while paused.
     */
    public ViewGroup createDefaultCard(Activity activity, Account account, CardHolder holder) {
        if (paused || account == null) {
            holderViews.remove(holder);
            return null;
        }
        for (CardType card : CardType.values()) {
            if (card.getPriority() > 0 && card.getProducerName() != null
                    && getCardState(card) == CardState.FORCE_SHOWN) {
                ViewGroup view = buildCard(activity, account, holder, card);
                if (view != null) {
                    return view;
                }
            }
        }
        for (CardType card : CardType.values()) {
            if (card.getPriority() <= 0 || card.getProducerName() == null || !getCardState(card).isShowable()) {
                continue;
            }
            try {
                if (card.getCardProducer().wantToShow(activity, account, card)) {
                    ViewGroup view = buildCard(activity, account, holder, card);
                    if (view != null) {
                        return view;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("createDefaultCard - producer of " + card.getId() + " failed", e);
            }
        }
        holderViews.remove(holder);
        return null;
    }

    /**
     * The view of one given card, unless it was dismissed, completed or blocked.
     */
    public ViewGroup createCard(Activity activity, Account account, CardHolder holder, CardType card) {
        if (account == null || !getCardState(card).isShowable()) {
            return null;
        }
        return buildCard(activity, account, holder, card);
    }

    public ViewGroup getCardView(Activity activity, Account account, CardHolder holder, CardType card) {
        return createCard(activity, account, holder, card);
    }

    private ViewGroup buildCard(Activity activity, Account account, CardHolder holder, CardType card) {
        try {
            CustomCard customCard = null;
            CardProducer producer = card.getCardProducer();
            if (producer != null) {
                customCard = producer.getCustomCard(activity, account, card);
            }
            if (customCard == null) {
                if (card.getType() == MessageCard2.CardType2.CUSTOM && card.getTitle() == 0) {
                    // a custom card that its producer has nothing for, and no title of its own, shows nothing
                    return null;
                }
                customCard = new MessageCard4(activity, account, card);
            }
            FrameLayout container = new FrameLayout(activity);
            View cardView = customCard.createView(activity, account.getInfo(), container);
            if (cardView == null) {
                return null;
            }
            if (cardView.getTag() == null) {
                cardView.setTag(card);
            }
            if (cardView.getParent() instanceof ViewGroup) {
                ((ViewGroup) cardView.getParent()).removeView(cardView);
            }
            container.addView(cardView);
            if (getCardState(card) == CardState.NOT_SHOWN) {
                setCardState(card, CardState.SHOWN, false);
                setCardShown(account, card, true);
            }
            if (holder != null) {
                holderViews.put(holder, container);
            }
            return container;
        } catch (Exception e) {
            LOGGER.error("buildCard - couldn't build card " + card.getId(), e);
            return null;
        }
    }

    /**
     * Cards for the feature discovery page: every such card its producer wants, whatever its state.
     */
    public List<MessageCard4> getCards(Activity activity, Account account) {
        List<MessageCard4> cards = new ArrayList<>();
        for (CardType card : CardType.values()) {
            if (!card.isFeatureDiscovery()) {
                continue;
            }
            try {
                if (card.getCardProducer().wantToShow(activity, account, card)) {
                    MessageCard4 messageCard = new MessageCard4(activity, account, card);
                    messageCard.setExploreEvernote(true);
                    cards.add(messageCard);
                }
            } catch (Exception e) {
                LOGGER.error("getCards - couldn't create card " + card.getId(), e);
            }
        }
        return cards;
    }

    /**
     * Forces a card into the card holders, whatever its producer wants, until it is dismissed.
     */
    public void showCard(CardType card, Account account) {
        setCardState(card, CardState.FORCE_SHOWN, false);
        setCardShown(account, card, true);
        notifyCardsChanged();
    }

    /**
     * Dismisses a card: by the user (manual) or by the app.
     *
     * @param skipProducer true when the producer itself asked, so it is not told again
     */
    public void dismissCard(Account account, CardStatus status, boolean manual, boolean skipProducer) {
        setCardState(status, manual ? CardState.USER_DISMISSED : CardState.DISMISSED, false);
        if (!skipProducer && status instanceof CardType) {
            try {
                CardProducer producer = ((CardType) status).getCardProducer();
                if (producer != null) {
                    producer.dismissed(context, account, (CardType) status, manual);
                }
            } catch (Exception e) {
                LOGGER.error("dismissCard - producer of " + status.getId() + " failed", e);
            }
        }
        notifyCardsChanged();
    }

    public void dismissCard(Account account, CardStatus status, boolean manual) {
        dismissCard(account, status, manual, false);
    }

    public void dismissCard(CardStatus status, Account account) {
        dismissCard(account, status, true, false);
    }

    public void dismissCard(CardStatus status) {
        dismissCard(Global2.accountManager().getAccount(), status, false, false);
    }

    public void dismiss(CardStatus status, Account account) {
        dismissCard(account, status, true, false);
    }

    public void removeCard(Account account, CardStatus status) {
        dismissCard(account, status, false, false);
    }

    /**
     * Takes a message off the screen without counting it as dismissed: a notification is
     * cancelled, a card holder redraws.
     */
    public void hideCard(Account account, CardStatus status, boolean notify) {
        if (status instanceof MessageType) {
            NotificationUtil.INSTANCE.cancelNotification(context, ((MessageType) status).getNotificationId());
            setCardState(status, CardState.NOT_SHOWN, false);
        }
        if (notify) {
            notifyCardsChanged();
        }
    }

    public void hideCard(Account account, CardStatus status) {
        hideCard(account, status, true);
    }

    public void dismissMessage(Account account, MessageType type) {
        hideCard(account, type, false);
    }

    // ---- status updates ----

    private Object producerOf(CardStatus status) throws Exception {
        return MessageCard2.producer(status.getProducerName());
    }

    private void updateStatus(CardStatus status, Account account) {
        try {
            Object producer = producerOf(status);
            if (producer instanceof CardProducer && status instanceof CardType) {
                ((CardProducer) producer).updateStatus(this, account, status, context);
            } else if (producer instanceof NotificationProducer && status instanceof MessageType) {
                ((NotificationProducer) producer).updateStatus(this, account, status, context);
            } else if (producer instanceof MessageCardPolicy) {
                ((MessageCardPolicy) producer).updateStatus(this, account, status, context);
            }
        } catch (Exception e) {
            LOGGER.error("updateStatus - producer of " + status.getId() + " failed", e);
        }
    }

    private List<CardStatus> allStatuses() {
        List<CardStatus> statuses = new ArrayList<>();
        Collections.addAll(statuses, CardType.values());
        Collections.addAll(statuses, CardId.values());
        Collections.addAll(statuses, MessageType.values());
        return statuses;
    }

    private boolean isServerProducer(CardStatus status) {
        try {
            return producerOf(status) instanceof PromotionsProducer;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lets every producer that works from local data bring its messages up to date.
     */
    public void updateLocalMessages(Context context) {
        Account account = Global2.accountManager().getAccount();
        for (CardStatus status : allStatuses()) {
            if (!isServerProducer(status)) {
                updateStatus(status, account);
            }
        }
    }

    /**
     * Lets the producers that fetch offers from the service update them, where they do so from
     * background work. Runs network calls: not for the main thread.
     */
    public void updateServerMessages(Context context) {
        Account account = Global2.accountManager().getAccount();
        for (CardId cardId : CardId.values()) {
            try {
                Object producer = producerOf(cardId);
                if (producer instanceof PromotionsProducer
                        && ((PromotionsProducer) producer).shouldUpdateFromBackgroundTask()) {
                    updateStatus(cardId, account);
                }
            } catch (Exception e) {
                LOGGER.error("updateServerMessages - producer of " + cardId.getId() + " failed", e);
            }
        }
    }

    /**
     * Updates every message's state (the server-backed ones too when asked), then redraws the card
     * holders.
     *
     * @param onThisThread false to do the work on a background thread
     */
    public void refresh(final boolean includeServer, boolean onThisThread) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                Account account = Global2.accountManager().getAccount();
                for (CardStatus status : allStatuses()) {
                    if (includeServer || !isServerProducer(status)) {
                        updateStatus(status, account);
                    }
                }
                notifyCardsChanged();
            }
        };
        if (onThisThread) {
            work.run();
        } else {
            new Thread(work, "MessageManager.refresh").start();
        }
    }

    public void refreshMessages(boolean includeServer, boolean onThisThread) {
        refresh(includeServer, onThisThread);
    }

    /**
     * Updates the cards of one producer class and redraws the card holders.
     */
    public void refreshCards(Account account, Class<?> producerClass) {
        for (CardType card : CardType.values()) {
            if (producerClass.getName().equals(card.getProducerName())) {
                updateStatus(card, account);
            }
        }
        notifyCardsChanged();
    }

    public void updateCard(CardStatus status, Account account) {
        updateStatus(status, account);
        notifyCardsChanged();
    }

    public void notifyCardChanged(CardStatus status, Account account) {
        updateCard(status, account);
    }

    // ---- dialogs ----

    /**
     * Offers the dialogs on a trigger: the first dialog, in catalogue order, whose policy wants to
     * show is shown. Then the holder, if any, redraws its card.
     *
     * @return whether a dialog was shown
     */
    public boolean showMessages(Context context, Account account, CardHolder holder, MessageTrigger trigger) {
        boolean shown = false;
        if (account != null) {
            for (CardId cardId : CardId.values()) {
                if (cardId.isAutomatic() && showDialog(context, account, cardId, trigger)) {
                    shown = true;
                    break;
                }
            }
        }
        if (holder != null) {
            holder.refreshCardViews();
        }
        return shown;
    }

    public boolean showMessages(Context context, Account account, MessageTrigger trigger) {
        return showMessages(context, account, null, trigger);
    }

    public boolean trigger(Context context, Account account, CardHolder holder, MessageTrigger trigger) {
        return showMessages(context, account, holder, trigger);
    }

    public boolean trigger(Context context, Account account, MessageTrigger trigger) {
        return showMessages(context, account, null, trigger);
    }

    public boolean triggerMessage(Context context, Account account, MessageTrigger trigger) {
        return showMessages(context, account, null, trigger);
    }

    public boolean showMessageCard(Context context, Account account, MessageTrigger trigger) {
        return showMessages(context, account, null, trigger);
    }

    public boolean showDialogIfNeeded(Context context, Account account, CardHolder holder, MessageTrigger trigger) {
        return showMessages(context, account, holder, trigger);
    }

    public boolean showCardsForTrigger(Context context, Account account, CardHolder holder, MessageTrigger trigger) {
        return showMessages(context, account, holder, trigger);
    }

    /**
     * Shows one dialog if it is neither completed, blocked nor used up, and its policy wants it.
     */
    public boolean showDialog(Context context, Account account, CardId cardId, MessageTrigger trigger) {
        CardState state = getCardState(cardId);
        if (state == CardState.COMPLETE || state == CardState.BLOCKED || state == CardState.DISMISSED_FOREVER) {
            return false;
        }
        if (cardId.getMaxCount() > 0 && getShownCount(cardId) >= cardId.getMaxCount()) {
            return false;
        }
        try {
            MessageCardPolicy policy = cardId.getPolicy();
            if (policy == null || !policy.wantToShow(context, account, trigger)) {
                return false;
            }
            if (!policy.showDialog(context, account, cardId)) {
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("showDialog - policy of " + cardId.getId() + " failed", e);
            return false;
        }
        setCardState(cardId, CardState.SHOWN, false);
        setCardShown(account, cardId, false);
        return true;
    }

    public boolean showCardDialog(Context context, Account account, CardId cardId, MessageTrigger trigger) {
        return showDialog(context, account, cardId, trigger);
    }

    public boolean showMessage(Context context, Account account, CardId cardId, MessageTrigger trigger) {
        return showDialog(context, account, cardId, trigger);
    }

    // ---- notifications ----

    /**
     * Posts a notification if its producer wants to show it now.
     *
     * @return whether it was posted
     */
    public boolean showNotification(Account account, MessageType type) {
        Notification notification;
        try {
            NotificationProducer producer = type.getNotificationProducer();
            if (producer == null || !producer.wantToShow(context, account, type)) {
                return false;
            }
            notification = producer.buildNotification(context, account, type);
        } catch (Exception e) {
            LOGGER.error("showNotification - producer of " + type.getId() + " failed", e);
            return false;
        }
        if (notification == null) {
            return false;
        }
        NotificationUtil.INSTANCE.postNotification(context, account, type.getNotificationId(), notification);
        setCardState(type, CardState.SHOWN, false);
        setCardShown(account, type, false);
        return true;
    }

    /**
     * The user swiped a notification away, or tapped it.
     */
    public void notificationDismissed(MessageType type) {
        setCardState(type, CardState.DISMISSED, false);
    }

    public void unknownNotificationDismissed() {
        LOGGER.info("unknownNotificationDismissed - no message to update", null);
    }
}
