/*
 * Catalogues every message the manager keeps state for, as three enums that share the CardStatus
 * interface: a string id to store under, a shown-count limit, a starting state and a producer
 * class name. Producers are looked up lazily through the static producer() cache. getCardProducer,
 * getPolicy and getNotificationProducer each pass their entry's class name there and cast the
 * shared instance to the interface their callers need. CardType also carries the priority, layout
 * and resource ids used to draw a card. The producer cache is the only mutable state, and it is
 * guarded by the class lock.
 */
package com.evernote.messages;

import android.app.Activity;
import android.util.Pair;

import com.evernote.client.Account;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue of messages that MessageManager keeps state for: cards shown in card holders
 * (CardType), dialogs offered on triggers (CardId) and system notifications (MessageType). Each
 * entry names the class that produces it; producers are created by name on first use and shared.
 */
public class MessageCard2 {

    /**
     * Fully qualified names of producer classes that several entries share. They are only ever
     * loaded by reflection, so a renamed or moved class surfaces as an exception from producer()
     * on first use, not at compile time.
     */
    private static final String ACCOUNT = "com.evernote.messages.AccountMessages";
    private static final String EDUCATION = "com.evernote.help.EducationalCards";
    private static final String TUTORIAL = "com.evernote.help.TutorialCards";
    private static final String WELCOME = "com.evernote.help.WelcomeCards";
    private static final String HVA = "com.evernote.messages.HvaCards";
    private static final String INSPIRE = "com.evernote.messages.InspirationalCards";
    private static final String DESKTOP = "com.evernote.messages.DesktopEducationStackedCard";
    private static final String RATER = "com.evernote.messages.OverallRatingsCard";
    private static final String PROMOTION = "com.evernote.messages.promo.PromotionCardProducer";
    private static final String CHURN = "com.evernote.messages.promo.ChurnReductionProducer";

    /**
     * Keyed by class name. Every entry naming the same class, in any of the three enums, gets the
     * same object. It is read and written only inside the synchronized producer(), since a HashMap
     * has no locking of its own.
     */
    private static final Map<String, Object> producers = new HashMap<>();

    /**
     * One shared instance per producer class, so state a producer keeps between calls (an intent
     * chosen in wantToShow and launched in showDialog) survives.
     */
    static synchronized Object producer(String className) throws Exception {
        // Entries with no producer (DESKTOP_EDUCATION_SEND_EMAIL, DESKTOP_EDUCATION_DOWNLOAD_LINK,
        // both SEARCH_ATTACHMENTS cards, SPEEDBUMP_PREMIUM) reach here. They get null, so callers
        // of getCardProducer and getPolicy must handle null.
        if (className == null) {
            return null;
        }
        Object producer = producers.get(className);
        if (producer == null) {
            // getConstructor finds only a public no-argument constructor. A missing class, missing
            // constructor or throwing constructor propagates as the declared Exception. Nothing is
            // cached after a failure, so the next call tries again.
            producer = Class.forName(className).getConstructor().newInstance();
            // Stored only once construction succeeded. Because the whole method holds the class
            // lock, two threads asking for the same name cannot build two instances.
            producers.put(className, producer);
        }
        return producer;
    }

    /**
     * What MessageManager keeps a state, a shown count and a last shown time for.
     */
    public interface CardStatus {
        /**
         * The key stored state lives under. Ids are not unique across the enums: welcomeCamera,
         * offlineNotebookUpsellReminder, plusExpired, premiumExpired and proExpired each appear in
         * both CardType and MessageType.
         */
        String getId();

        /**
         * Upper bound on the stored shown count. CardId documents 0 as no limit, and MessageType
         * always returns 0.
         */
        int getMaxCount();

        /** State before anything was stored: BLOCKED for messages that a producer or caller enables. */
        CardState getInitialState();

        /**
         * The class name handed to producer(). It may be null, which makes the producer lookup
         * return null.
         */
        String getProducerName();
    }

    /**
     * States a stored message moves through. isShowable admits four of them. The dismissal kinds,
     * COMPLETE and BLOCKED keep a card out of card holders.
     */
    public enum CardState {
        NOT_SHOWN,
        SHOWING,
        SHOWN,
        FORCE_SHOWN,
        DISMISSED,
        USER_DISMISSED,
        DISMISSED_FOREVER,
        COMPLETE,
        BLOCKED;

        /** A card in these states may be put in a card holder. */
        public boolean isShowable() {
            // Example: SET_PASSWORD starts NOT_SHOWN and so is showable at once, while
            // UPDATE_TO_LATEST starts BLOCKED and stays out of holders until its state is changed
            // to one of these four.
            return this == NOT_SHOWN || this == SHOWING || this == SHOWN || this == FORCE_SHOWN;
        }
    }

    /** The layout a card is drawn with. */
    public enum CardType2 {
        SMALL,
        LARGE_CENTERED,
        LARGE_BOTTOM_ALIGNED,
        /**
         * The only layout with no text of its own in several entries: most CUSTOM cards pass 0 for
         * title and body, leaving both to their producer.
         */
        CUSTOM
    }

    /**
     * Cards, in priority order: the first showable one that its producer wants is the default
     * card. Priority 0 marks carousel pages, which are never shown on their own.
     */
    public enum CardType implements CardStatus {
        /**
         * Arguments in order: id, priority, layout, producer class, icon, title, body, background,
         * max shown count, initial state. Some entries add a feature-discovery flag, an event tag
         * and an action text. A 0 resource id means the catalogue leaves that value unset, so the
         * producer is asked for it. At priority 100 this card is first whenever its producer wants
         * it.
         */
        PROMOTION_CARD("promotion", 100, CardType2.CUSTOM, PROMOTION, 0, 0, 0, 0, 1, CardState.BLOCKED),
        /**
         * Starts NOT_SHOWN and may be shown up to three times. Most entries above 60 that start
         * BLOCKED wait for a producer or caller to enable them.
         */
        SET_PASSWORD("setPassword", 95, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.il_create_password,
                R.string.card_set_password_title, R.string.card_set_password_body, 0, 3, CardState.NOT_SHOWN),
        UPDATE_TO_LATEST("updateToLatest", 94, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.new_update_illo,
                R.string.card_update_title, R.string.card_update_body, 0, 3, CardState.BLOCKED),
        QUOTA_REACHED_BASIC("quotaReachedBasic", 93, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.upsell_quota_plus,
                R.string.quota_reached_title, R.string.quota_reached_detailed, 0, 3, CardState.BLOCKED),
        QUOTA_REACHED_PLUS("quotaReachedPlus", 92, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.upsell_quota_premium,
                R.string.quota_reached_title, R.string.quota_reached_detailed, 0, 3, CardState.BLOCKED),
        /**
         * Body 0: the body text of the three NEAR_QUOTA cards comes from the ACCOUNT producer's
         * getBody.
         */
        NEAR_QUOTA_BASIC("nearQuotaBasic", 91, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.upsell_quota_plus,
                R.string.card_near_quota_title, 0, 0, 3, CardState.BLOCKED),
        NEAR_QUOTA_PLUS("nearQuotaPlus", 90, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.upsell_quota_premium,
                R.string.card_near_quota_title, 0, 0, 3, CardState.BLOCKED),
        NEAR_QUOTA_PREMIUM("nearQuotaPremium", 89, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.upsell_quota_premium,
                R.string.card_near_quota_title, 0, 0, 3, CardState.NOT_SHOWN),
        /**
         * The six subscription cards have no icon, reuse one title/body pair per expiring or
         * expired case, and are shown at most once.
         */
        PRO_ABOUT_TO_EXPIRE("proAboutToExpire", 88, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_subscription_expiring_title, R.string.card_subscription_expiring_body, 0, 1, CardState.NOT_SHOWN),
        PRO_EXPIRED("proExpired", 87, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_subscription_expired_title, R.string.card_subscription_expired_body, 0, 1, CardState.NOT_SHOWN),
        PREMIUM_ABOUT_TO_EXPIRE("premiumAboutToExpire", 86, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_subscription_expiring_title, R.string.card_subscription_expiring_body, 0, 1, CardState.NOT_SHOWN),
        PREMIUM_EXPIRED("premiumExpired", 85, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_subscription_expired_title, R.string.card_subscription_expired_body, 0, 1, CardState.NOT_SHOWN),
        PLUS_ABOUT_TO_EXPIRE("plusAboutToExpire", 84, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_subscription_expiring_title, R.string.card_subscription_expiring_body, 0, 1, CardState.NOT_SHOWN),
        PLUS_EXPIRED("plusExpired", 83, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_subscription_expired_title, R.string.card_subscription_expired_body, 0, 1, CardState.NOT_SHOWN),
        /**
         * Only an icon is given here; title and body both come from the producer.
         */
        ACTIVATE_BUNDLE_DEAL("activateBundleDeal", 82, CardType2.LARGE_CENTERED, ACCOUNT, R.raw.tiers_premium, 0, 0, 0, 3, CardState.BLOCKED),
        /**
         * A CUSTOM card with every resource left at 0, so the rating producer supplies all its
         * content.
         */
        RATE_OVERALL("rateOverall", 81, CardType2.CUSTOM, RATER, 0, 0, 0, 0, 1, CardState.BLOCKED),
        SHARE_NOTEBOOK_INVITE("shareNotebookInvite", 80, CardType2.SMALL, ACCOUNT, R.raw.nb_invitation,
                R.string.card_share_notebook_invite_title, R.string.card_share_notebook_invite_body, 0, 1, CardState.NOT_SHOWN),
        SHARE_NOTEBOOK("shareNotebook", 79, CardType2.SMALL, ACCOUNT, R.raw.nb_invitation,
                R.string.card_share_notebook_title, R.string.card_share_notebook_body, 0, 1, CardState.NOT_SHOWN),
        SHARE_BUSINESS_NOTEBOOK("shareBusinessNotebook", 78, CardType2.SMALL, ACCOUNT, R.raw.nb_invitation,
                R.string.card_share_notebook_title, R.string.card_share_business_notebook_body, 0, 1, CardState.NOT_SHOWN),
        PUBLISH_BUSINESS_NOTEBOOK("publishBusinessNotebook", 77, CardType2.SMALL, ACCOUNT, R.raw.nb_invitation,
                R.string.card_publish_business_notebook_title, R.string.card_publish_business_notebook_body, 0, 1, CardState.NOT_SHOWN),
        TUTORIAL_PIN_LOCK("tutorialPinLock", 76, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_pin_lock_title, R.string.card_pin_lock_body, 0, 2, CardState.BLOCKED),
        QUICK_NOTE_NOTIFICATION_CARD("quickNoteNotification", 75, CardType2.SMALL, ACCOUNT, 0,
                R.string.card_quick_note_notification_title, R.string.card_quick_note_notification_body, 0, 1, CardState.NOT_SHOWN),
        /**
         * The entries from here through EMAIL_TO_EVERNOTE use the 11-argument constructor with
         * featureDiscovery true, and all are produced by the EDUCATION class.
         */
        OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER("offlineNotebookUpsellOffline", 74, CardType2.LARGE_CENTERED, EDUCATION, 0,
                R.string.card_work_from_anywhere_title_offline, R.string.card_work_from_anywhere_offline_body, 0, 1, CardState.NOT_SHOWN, true),
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("offlineNotebookUpsellReminder", 73, CardType2.LARGE_CENTERED, EDUCATION, 0,
                R.string.card_work_from_anywhere_title, R.string.card_work_from_anywhere_body, 0, 1, CardState.NOT_SHOWN, true),
        OFFLINE_NOTEBOOK_UPSELL("offlineNotebookUpsell", 72, CardType2.LARGE_CENTERED, EDUCATION, 0,
                R.string.card_work_from_anywhere_title, R.string.card_work_from_anywhere_body, 0, 1, CardState.NOT_SHOWN, true),
        CONTEXT_INTRO("contextIntro", 71, CardType2.LARGE_CENTERED, EDUCATION, R.raw.context_illo,
                R.string.card_context_title, R.string.card_context_body, 0, 1, CardState.NOT_SHOWN, true),
        CONTEXT_INTRO_JP("contextIntroJp", 70, CardType2.LARGE_CENTERED, EDUCATION, R.raw.context_illo,
                R.string.card_context_title, R.string.card_context_body, 0, 1, CardState.NOT_SHOWN, true),
        PIN_LOCK_FINGERPRINT("pinLockFingerprint", 69, CardType2.SMALL, EDUCATION, 0,
                R.string.card_fingerprint_title, R.string.card_fingerprint_body, 0, 1, CardState.NOT_SHOWN, true),
        WIDGET("widget", 68, CardType2.SMALL, EDUCATION, 0,
                R.string.card_widget_title, R.string.card_widget_body, 0, 1, CardState.NOT_SHOWN, true),
        BUSINESS_CARD("businessCard", 67, CardType2.SMALL, EDUCATION, 0,
                R.string.card_business_card_title, R.string.card_business_card_body, 0, 1, CardState.NOT_SHOWN, true),
        SHARE_NB("shareNb", 66, CardType2.SMALL, EDUCATION, R.raw.nb_invitation,
                R.string.card_share_notebook_title, R.string.card_share_notebook_body, 0, 1, CardState.NOT_SHOWN, true),
        EMAIL_TO_EVERNOTE("emailToEvernote", 65, CardType2.SMALL, EDUCATION, 0,
                R.string.card_email_title, R.string.card_email_body, 0, 1, CardState.NOT_SHOWN, true),
        TUTORIAL_USE_NOTEBOOKS("tutorialUseNotebooks", 64, CardType2.SMALL, TUTORIAL, 0,
                R.string.tutorial_create_notebooks_title, R.string.tutorial_create_notebooks_msg, 0, 1, CardState.BLOCKED),
        TUTORIAL_USE_NOTEBOOKS_TABLET("tutorialUseNotebooksTablet", 63, CardType2.SMALL, TUTORIAL, 0,
                R.string.tutorial_create_notebooks_title, R.string.tutorial_create_notebooks_msg, 0, 1, CardState.BLOCKED),
        TUTORIAL_WEB_CLIPPER("tutorialWebClipper", 62, CardType2.SMALL, TUTORIAL, 0,
                R.string.card_web_clipper_title, R.string.card_web_clipper_body, 0, 1, CardState.BLOCKED),
        WELCOME_INTRO_CARD("welcomeIntro", 61, CardType2.LARGE_CENTERED, WELCOME, 0,
                R.string.card_welcome_intro_title, R.string.card_welcome_intro_body, 0, 1, CardState.NOT_SHOWN),
        WELCOME_WIDGET("welcomeWidget", 60, CardType2.SMALL, WELCOME, 0,
                R.string.card_widget_title, R.string.card_widget_body, 0, 1, CardState.NOT_SHOWN),
        WELCOME_USE_NOTEBOOKS("welcomeUseNotebooks", 59, CardType2.SMALL, WELCOME, 0,
                R.string.tutorial_create_notebooks_title, R.string.tutorial_create_notebooks_msg, 0, 1, CardState.NOT_SHOWN),
        WELCOME_CLIPPER("welcomeClipper", 58, CardType2.SMALL, WELCOME, 0,
                R.string.card_web_clipper_title, R.string.card_web_clipper_body, 0, 1, CardState.NOT_SHOWN),
        WELCOME_CAMERA("welcomeCamera", 57, CardType2.SMALL, WELCOME, 0,
                R.string.welcome_camera_notification_title, R.string.welcome_camera_notification_msg, 0, 1, CardState.BLOCKED),
        /**
         * The four *_EXISTING cards use the 13-argument constructor to give an event tag different
         * from the id, with action text 0.
         */
        HVA_DESKTOP_CARD_EXISTING("hvaDesktopExisting", 56, CardType2.CUSTOM, HVA, 0, 0, 0, 0, 2, CardState.BLOCKED,
                false, "desktop", 0),
        HVA_CLIP_CARD_EXISTING("hvaClipExisting", 55, CardType2.CUSTOM, HVA, 0, 0, 0, 0, 2, CardState.BLOCKED,
                false, "clip", 0),
        HVA_CAMERA_CARD_EXISTING("hvaCameraExisting", 54, CardType2.CUSTOM, HVA, 0, 0, 0, 0, 2, CardState.BLOCKED,
                false, "camera", 0),
        HVA_PHOTOS_LIBRARY_CARD_EXISTING("hvaPhotosLibraryExisting", 53, CardType2.CUSTOM, HVA, 0, 0, 0, 0, 2, CardState.BLOCKED,
                false, "library", 0),
        /**
         * The only carousel-related entry with a positive priority (52), so getShowableCards can
         * list it. The HVA_CAROUSEL_* pages at the end are excluded.
         */
        HVA_CAROUSEL_INTRO_CARD("hvaCarouselIntro", 52, CardType2.CUSTOM, INSPIRE, R.drawable.vd_hva_desktop,
                R.string.card_hva_intro_title, R.string.card_hva_intro_body, 0, 1, CardState.BLOCKED,
                false, "Intro", R.string.card_hva_intro_action),
        FREE_TRIAL_CARD("freeTrial", 51, CardType2.CUSTOM, INSPIRE, 0, 0, 0, 0, 1, CardState.BLOCKED),
        COLLECT_FLE_CARD("collectFle", 50, CardType2.LARGE_CENTERED, INSPIRE, R.raw.collect_inspiration,
                R.string.card_collect_title, R.string.card_collect_body, 0, 1, CardState.BLOCKED),
        INSPIRE_1("inspire1", 49, CardType2.LARGE_BOTTOM_ALIGNED, INSPIRE, R.raw.go_paperless,
                R.string.card_inspire_1_title, R.string.card_inspire_1_subtext, 0, 1, CardState.BLOCKED),
        INSPIRE_2("inspire2", 48, CardType2.LARGE_BOTTOM_ALIGNED, INSPIRE, R.raw.power_of_evernote_illo,
                R.string.card_inspire_2_title, R.string.card_inspire_2_subtext, 0, 1, CardState.BLOCKED),
        INSPIRE_3("inspire3", 47, CardType2.LARGE_BOTTOM_ALIGNED, INSPIRE, R.raw.collect_inspiration,
                R.string.card_inspire_3_title, R.string.card_inspire_3_subtext, 0, 1, CardState.BLOCKED),
        NO_COVER_INSPIRE_1("noCoverInspire1", 46, CardType2.SMALL, INSPIRE, 0,
                R.string.card_inspire_1_title, R.string.card_inspire_1_subtext, 0, 1, CardState.BLOCKED),
        NO_COVER_INSPIRE_2("noCoverInspire2", 45, CardType2.SMALL, INSPIRE, 0,
                R.string.card_inspire_2_title, R.string.card_inspire_2_subtext, 0, 1, CardState.BLOCKED),
        NO_COVER_INSPIRE_3("noCoverInspire3", 44, CardType2.SMALL, INSPIRE, 0,
                R.string.card_inspire_3_title, R.string.card_inspire_3_subtext, 0, 1, CardState.BLOCKED),
        /**
         * The only entry with a nonzero bgColor, and what it passes is a drawable resource id, so
         * bgColor holds a resource id rather than a colour value.
         */
        DESKTOP_EDUCATION_STACKED_1("and_desktopPromo_stacked_01", 43, CardType2.CUSTOM, DESKTOP, R.raw.install_evernote,
                R.string.upsell_mac_windows_card_title, R.string.upsell_mac_card_description, R.drawable.desktop_education_card_bg,
                3, CardState.BLOCKED),
        /**
         * Priority 0 and a null producer: getShowableCards skips these two on both counts. They
         * still give MessageManager an id, a limit of 3 and a BLOCKED starting state to store.
         */
        DESKTOP_EDUCATION_SEND_EMAIL("and_desktopPromo_sendEmail", 0, CardType2.SMALL, null, 0, 0, 0, 0, 3, CardState.BLOCKED),
        DESKTOP_EDUCATION_DOWNLOAD_LINK("and_desktopPromo_downloadLink", 0, CardType2.SMALL, null, 0, 0, 0, 0, 3, CardState.BLOCKED),
        /**
         * Positive priority but a null producer. getShowableCards skips both SEARCH_ATTACHMENTS
         * cards on the producer check, and getCardProducer returns null for them.
         */
        SEARCH_ATTACHMENTS_EDUCATION("searchAttachmentsEducation", 42, CardType2.SMALL, null, R.raw.search_docs,
                R.string.card_search_attachments_title, R.string.card_search_attachments_education_body, 0, 1, CardState.NOT_SHOWN),
        SEARCH_ATTACHMENTS_UPSELL("searchAttachmentsUpsell", 41, CardType2.SMALL, null, R.raw.search_docs,
                R.string.card_search_attachments_title, R.string.card_search_attachments_upsell_body, 0, 1, CardState.NOT_SHOWN),
        /**
         * Each carousel page passes a capitalised event tag and an action text id through the
         * 13-argument constructor.
         */
        HVA_CAROUSEL_PHOTOS_LIBRARY_CARD("hvaCarouselLibrary", 0, CardType2.CUSTOM, INSPIRE, R.drawable.vd_hva_library,
                R.string.hva_library_card_title, R.string.hva_library_card_body, 0, 1, CardState.BLOCKED,
                false, "Library", R.string.hva_library_card_action),
        HVA_CAROUSEL_DESKTOP_CARD("hvaCarouselDesktop", 0, CardType2.CUSTOM, INSPIRE, R.drawable.vd_hva_desktop,
                R.string.hva_desktop_card_title, R.string.hva_desktop_card_body, 0, 1, CardState.BLOCKED,
                false, "Desktop", R.string.hva_desktop_card_action),
        HVA_CAROUSEL_CAMERA_CARD("hvaCarouselCamera", 0, CardType2.CUSTOM, INSPIRE, R.drawable.vd_hva_camera,
                R.string.hva_camera_card_title, R.string.hva_camera_card_body, 0, 1, CardState.BLOCKED,
                false, "Camera", R.string.hva_camera_card_action),
        HVA_CAROUSEL_CLIP_CARD("hvaCarouselClip", 0, CardType2.CUSTOM, INSPIRE, R.drawable.vd_hva_clip,
                R.string.hva_clip_card_title, R.string.hva_clip_card_body, 0, 1, CardState.BLOCKED,
                false, "Clip", R.string.hva_clip_card_action);

        private final String id;
        private final int priority;
        private final CardType2 type;
        private final String producerName;
        private final int icon;
        private final int title;
        private final int body;
        private final int bgColor;
        private final int maxCount;
        private final CardState initialState;
        /**
         * True only for the EDUCATION group declared with the 11-argument constructor. Every other
         * entry passes or defaults to false.
         */
        private final boolean featureDiscovery;
        /**
         * Defaults to the id through the 11-argument constructor. Only the HVA entries set their
         * own tag.
         */
        private final String gaEventTag;
        private final int actionTextId;

        CardType(String id, int priority, CardType2 type, String producerName, int icon, int title, int body,
                 int bgColor, int maxCount, CardState initialState) {
            // Defaults featureDiscovery to false and continues down the constructor chain.
            this(id, priority, type, producerName, icon, title, body, bgColor, maxCount, initialState, false);
        }

        CardType(String id, int priority, CardType2 type, String producerName, int icon, int title, int body,
                 int bgColor, int maxCount, CardState initialState, boolean featureDiscovery) {
            // The event tag falls back to the id and the action text to 0. Every entry has a
            // non-null id, so every entry has a non-null tag.
            this(id, priority, type, producerName, icon, title, body, bgColor, maxCount, initialState,
                    featureDiscovery, id, 0);
        }

        /**
         * The only constructor that assigns fields; the two shorter ones end here.
         */
        CardType(String id, int priority, CardType2 type, String producerName, int icon, int title, int body,
                 int bgColor, int maxCount, CardState initialState, boolean featureDiscovery, String gaEventTag,
                 int actionTextId) {
            this.id = id;
            this.priority = priority;
            this.type = type;
            this.producerName = producerName;
            this.icon = icon;
            this.title = title;
            this.body = body;
            this.bgColor = bgColor;
            this.maxCount = maxCount;
            this.initialState = initialState;
            this.featureDiscovery = featureDiscovery;
            this.gaEventTag = gaEventTag;
            this.actionTextId = actionTextId;
        }

        @Override
        public String getId() {
            return id;
        }

        public int getPriority() {
            return priority;
        }

        public CardType2 getType() {
            return type;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
        }

        public int getBody() {
            return body;
        }

        public int getBgColor() {
            return bgColor;
        }

        @Override
        public int getMaxCount() {
            return maxCount;
        }

        @Override
        public CardState getInitialState() {
            return initialState;
        }

        public boolean isFeatureDiscovery() {
            return featureDiscovery;
        }

        public String getGaEventTag() {
            return gaEventTag;
        }

        public int getActionTextId() {
            return actionTextId;
        }

        @Override
        public String getProducerName() {
            return producerName;
        }

        public String getCardProducerName() {
            return producerName;
        }

        public CardProducer getCardProducer() throws Exception {
            // Returns null for a null producer name. A ClassCastException is thrown if the named
            // class does not implement CardProducer. Reflection failures from producer() pass
            // through.
            return (CardProducer) producer(producerName);
        }

        /** Cards draw their icon at the layout's size: no dimension is given here. */
        public Pair<Integer, Integer> getIconWidthHeightPx(Activity activity) {
            return Pair.create(0, 0);
        }

        /** Cards that can stand on their own in a card list, in priority order. */
        public static List<CardType> getShowableCards(Account account) {
            // A new list on each call, so callers may modify it without affecting others.
            List<CardType> cards = new ArrayList<>();
            // values() yields declaration order and nothing here sorts by priority. The list is in
            // priority order only because entries are declared in descending priority, so a new
            // card must be inserted at its priority's place.
            for (CardType card : values()) {
                // Example: PROMOTION_CARD (100, PROMOTION) is kept, SEARCH_ATTACHMENTS_EDUCATION
                // (42, null producer) and HVA_CAROUSEL_CLIP_CARD (priority 0) are dropped. Stored
                // state is not checked here.
                if (card.priority > 0 && card.producerName != null) {
                    cards.add(card);
                }
            }
            return cards;
        }
    }

    /**
     * Dialogs. On a trigger MessageManager asks each dialog's policy, in this order, whether it
     * wants to show, and shows the first that does.
     */
    public enum CardId implements CardStatus {
        /**
         * The declaration order is the order triggers ask in. Entries with automatic false keep
         * their place but are skipped by triggers. A maxCount of 1 limits a dialog to one showing.
         */
        EVERNOTE_EMPLOYEE("employeeDialog", "com.evernote.messages.EvernoteEmployeeDialogProducer", 1, false),
        STORAGE_MIGRATION_DIALOG("storageMigrationDialog", "com.evernote.messages.StorageMigrationProducer", 0, false),
        APP_UPDATE_DIALOG("appUpdateDialog", "com.evernote.messages.AppUpdateDialogProducer", 0, true),
        PROMO_PAGE("promoPage", "com.evernote.messages.PromoCodeProducer", 0, true),
        FLE_PROMOTION("flePromotion", "com.evernote.messages.FLEPromotionDialogActivity$FLEPromotionDialogProducer", 1, true),
        WORK_CHAT_LOADING("workChatLoading", "com.evernote.messages.WorkChatLoadingActivity$WorkChatLoadingDialogProducer", 0, true),
        WC_TUTORIAL_EXISTING("workChatTutorialExisting", "com.evernote.messaging.tutorial.WorkChatTutorial$WorkChatTutorialProducer", 1, true),
        /**
         * Shares the CHURN class with six MessageType entries, so all seven use one cached
         * instance.
         */
        CHURN_REDUCTION("churnReduction", CHURN, 0, true),
        TIER_SELECTION_DIALOG("tierSelectionDialog", "com.evernote.messages.promo.TSDProducer", 0, true),
        SUBSCRIPTION_REMINDER_DIALOG("subscriptionReminderDialog", "com.evernote.messages.SubscriptionReminderProducer", 0, true),
        QUOTA_UPSELL("quotaUpsell", "com.evernote.messages.UpsellDialogActivity$QuotaUpsellDialogProducer", 0, false),
        SEARCH_UPSELL("searchUpsell", "com.evernote.messages.UpsellDialogActivity$SearchUpsellDialogProducer", 0, false),
        /**
         * No producer, so getPolicy returns null. It is not automatic and carries only an id and
         * stored state.
         */
        SPEEDBUMP_PREMIUM("speedbumpPremium", null, 0, false);

        private final String id;
        private final String producerName;
        private final int maxCount;
        private final boolean automatic;

        CardId(String id, String producerName, int maxCount, boolean automatic) {
            this.id = id;
            this.producerName = producerName;
            this.maxCount = maxCount;
            this.automatic = automatic;
        }

        /**
         * Whether triggers offer this dialog; the others are shown only where a caller asks for
         * them by id.
         */
        public boolean isAutomatic() {
            return automatic;
        }

        @Override
        public String getId() {
            return id;
        }

        /** 0 means no limit on how often the dialog is shown. */
        @Override
        public int getMaxCount() {
            return maxCount;
        }

        @Override
        public CardState getInitialState() {
            // Every dialog starts NOT_SHOWN, so unlike BLOCKED cards none needs enabling before it
            // can be offered.
            return CardState.NOT_SHOWN;
        }

        @Override
        public String getProducerName() {
            return producerName;
        }

        public MessageCardPolicy getPolicy() throws Exception {
            // For CHURN_REDUCTION this casts the same cached object that the MessageType expiring
            // and expired entries cast to NotificationProducer, so that object is used through
            // both interfaces.
            return (MessageCardPolicy) producer(producerName);
        }
    }

    /**
     * System notifications. The notification id is posted per account and comes back in the
     * dismiss and tap intents that MessageReceiver handles.
     */
    public enum MessageType implements CardStatus {
        /**
         * Notification ids run 20 to 27 and 33 to 38. All are below 1000, which the modulo in
         * getNotificationById depends on.
         */
        EMAIL_CONFIRMATION("emailConfirmation", 20, "com.evernote.util.EmailConfirmationUtil"),
        NEVER_REGISTERED("neverRegistered", 21, "com.evernote.messages.NeverRegisteredNotificationProducer"),
        SUBSCRIPTION_REMINDER("subscriptionReminder", 22, "com.evernote.messages.SubscriptionReminderNotificationProducer"),
        WELCOME_CAMERA("welcomeCamera", 23, "com.evernote.messages.WelcomeNotificationsUtil"),
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("offlineNotebookUpsellReminder", 24,
                "com.evernote.messages.OfflineNotebooksUpsellNotificationProducer"),
        NEW_CHAT_MESSAGE("newChatMessage", 25, "com.evernote.messaging.MessageNotificationUtil"),
        MESSAGE_SEND_PENDING("messageSendPending", 26, "com.evernote.messaging.MessagePendingNotificationUtil"),
        MESSAGE_SEND_FAIL("messageSendFail", 27, "com.evernote.messaging.MessageFailedNotificationUtil"),
        PLUS_EXPIRING("plusExpiring", 33, CHURN),
        PREMIUM_EXPIRING("premiumExpiring", 34, CHURN),
        PRO_EXPIRING("proExpiring", 35, CHURN),
        PLUS_EXPIRED("plusExpired", 36, CHURN),
        PREMIUM_EXPIRED("premiumExpired", 37, CHURN),
        PRO_EXPIRED("proExpired", 38, CHURN);

        private final String id;
        private final int notificationId;
        private final String producerName;

        MessageType(String id, int notificationId, String producerName) {
            this.id = id;
            this.notificationId = notificationId;
            this.producerName = producerName;
        }

        @Override
        public String getId() {
            return id;
        }

        public int getNotificationId() {
            return notificationId;
        }

        /** Notifications are posted again whenever their producer asks: no limit. */
        @Override
        public int getMaxCount() {
            return 0;
        }

        @Override
        public CardState getInitialState() {
            return CardState.NOT_SHOWN;
        }

        @Override
        public String getProducerName() {
            return producerName;
        }

        /**
         * A ClassCastException is thrown if the named class does not implement
         * NotificationProducer. Reflection failures from producer() pass through.
         */
        public NotificationProducer getNotificationProducer() throws Exception {
            return (NotificationProducer) producer(producerName);
        }

        /**
         * Looks a notification up by the id it was posted under; ids posted per account carry the
         * account in their thousands, so only the last three digits count.
         */
        public static MessageType getNotificationById(int notificationId) {
            // Example: a posted id of 5022 gives 5022 % 1000 = 22, which is SUBSCRIPTION_REMINDER.
            // A negative id keeps its sign under Java's % and matches nothing. Unlisted remainders
            // such as 30 also fall through to null.
            int id = notificationId % 1000;
            for (MessageType type : values()) {
                // Notification ids are distinct, so at most one entry can match and the scan order
                // does not matter.
                if (type.notificationId == id) {
                    return type;
                }
            }
            return null;
        }
    }
}
