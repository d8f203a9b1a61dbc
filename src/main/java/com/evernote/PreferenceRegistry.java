/*
 * Typed wrappers around SharedPreferences entries, one object per key, together with the app's and
 * the test builds' preference objects themselves. Each Pref picks its store in prefs(): an
 * account's preferences, the test preferences or the default ones. It returns its default while
 * the key is absent and leaves the typed read and write to its subclass. set and clear write
 * through an editor's apply and then push the effective value to that object's PublishSubject for
 * observe(). Every non-account Pref adds itself to prefList or testPrefList when created, and
 * findPref and clearTestPrefs walk those lists.
 */
package com.evernote;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import logging.Logger2;

/**
 * The app's typed preferences, each under its own name as key: the app's in the default preferences, the test
 * ones ({@link TestPrefs}, for test builds) in the test preferences. A preference reads its default until it is
 * set, and tells its observers each new value.
 */
public final class PreferenceRegistry {

    static final Logger2 log = Logger2.forClass(PreferenceRegistry.class);

    /**
     * Declared before the preference fields below because static fields initialize in textual
     * order and each Pref constructor adds itself to one of these lists; holds the non-account app
     * preferences created so far, in creation order.
     */
    public static final List<Pref<?>> prefList = new ArrayList<>();
    /**
     * The test counterpart, filled when TestPrefs or another holder of test preferences is
     * initialized, not when this class is; that is why findPref and clearTestPrefs touch a
     * TestPrefs field first.
     */
    public static final List<Pref<?>> testPrefList = new ArrayList<>();

    private PreferenceRegistry() {
    }

    /**
     * Subclasses fix the value type and supply read and write, while this class owns the key, the
     * default, the choice of store and the change stream. getDefault/defaultValue,
     * get/value/getValue, set/setValue/put and clear/reset/resetToDefault are alias groups that
     * behave the same.
     */
    public abstract static class Pref<T> {
        /**
         * Public so findPref can compare it directly; keys are case-sensitive, so names that
         * differ only in case are separate entries.
         */
        public final String key;
        /**
         * Returned whenever the key is absent and pushed to observers by clear and set(null); it
         * may be null, and then those calls emit nothing.
         */
        private final T defaultValue;
        /**
         * Selects the test preferences store in prefs() for a preference without an account.
         */
        private final boolean test;
        /**
         * One subject per Pref object: observers of one object don't hear writes made through
         * another object with the same key, or edits made to the SharedPreferences directly.
         */
        private final PublishSubject<T> changes = PublishSubject.create();
        /** The account whose own preferences hold this value; null for the app's preferences. */
        @Nullable
        private final com.evernote.client.AccountScope scope;

        /**
         * Registers the new object in testPrefList or prefList, chosen by the test flag, so
         * findPref can find it by key; the list keeps it for the life of the process.
         */
        Pref(String key, T defaultValue, boolean test) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.test = test;
            this.scope = null;
            (test ? testPrefList : prefList).add(this);
        }

        /** A value of one account, kept in that account's preferences. */
        Pref(String key, T defaultValue, com.evernote.client.AccountScope scope) {
            // Account preferences are added to neither list, so findPref and clearTestPrefs never
            // reach them.
            this.key = key;
            this.defaultValue = defaultValue;
            this.test = false;
            this.scope = scope;
        }

        /**
         * A set scope wins; account preferences always have the test flag off, so the flag matters
         * only without a scope.
         */
        protected SharedPreferences prefs() {
            if (scope != null) {
                return scope.getSharedPreferences();
            }
            return test ? AppPreferences.getTestPreferences() : AppPreferences.getDefaultPreferences();
        }

        /**
         * get() calls this only after contains(key) is true, so a subclass's fallback value is not
         * what get() returns for an absent key.
         */
        protected abstract T read(SharedPreferences prefs);

        /**
         * set() calls this only with a non-null value; a null value removes the key instead.
         */
        protected abstract void write(SharedPreferences.Editor editor, T value);

        public String getKey() {
            return key;
        }

        /**
         * getDefault and defaultValue both return the constructor's default, never the stored
         * value.
         */
        public T getDefault() {
            return defaultValue;
        }

        public T defaultValue() {
            return defaultValue;
        }

        /**
         * True when a value is stored.
         */
        public boolean isSet() {
            // Tests key presence only, so a stored value equal to the default still counts as set;
            // TimestampPref overrides this to look at the value, while exists() keeps the key
            // test.
            return exists();
        }

        /**
         * Whether the key is present in the store that prefs() picks, whatever its value.
         */
        public boolean exists() {
            return prefs().contains(key);
        }

        /**
         * The store is looked up once so that contains and read ask the same SharedPreferences.
         * For example, an unset BooleanPref with default true returns true without reading, and
         * once false is stored it returns false.
         */
        public T get() {
            SharedPreferences prefs = prefs();
            return prefs.contains(key) ? read(prefs) : defaultValue;
        }

        /**
         * value and getValue are aliases of get.
         */
        public T value() {
            return get();
        }

        public T getValue() {
            return get();
        }

        /**
         * Equality that handles null on both sides: with an unset default of false,
         * valueEquals(false) is true and valueEquals(null) is false; with an unset null default,
         * only valueEquals(null) is true.
         */
        public boolean valueEquals(@Nullable T other) {
            T value = get();
            return value == null ? other == null : value.equals(other);
        }

        /**
         * A null value removes the key, so the preference reads its default again, just as after
         * clear().
         */
        public void set(T value) {
            SharedPreferences.Editor editor = prefs().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            // apply() updates the in-memory preferences at once and writes to disk later, so get()
            // right after set already returns the new value.
            editor.apply();
            // Emits after apply, so an observer that calls get() from onNext sees the new value.
            // PublishSubject rejects null, so nothing is emitted when both the value and the
            // default are null. For example, set(null) on a preference with default true removes
            // the key and emits true.
            if (value != null || defaultValue != null) {
                changes.onNext(value == null ? defaultValue : value);
            }
        }

        /**
         * setValue and put are plain aliases of set, with the same write and emission.
         */
        public void setValue(T value) {
            set(value);
        }

        public void put(T value) {
            set(value);
        }

        /**
         * Forgets the stored value: the preference reads its default again.
         */
        public void clear() {
            // Same storage effect as set(null): the key is removed and get() returns the default.
            prefs().edit().remove(key).apply();
            // Observers get the default that get() now returns; nothing is emitted when that
            // default is null.
            if (defaultValue != null) {
                changes.onNext(defaultValue);
            }
        }

        /**
         * reset and resetToDefault are aliases of clear.
         */
        public void reset() {
            clear();
        }

        public void resetToDefault() {
            clear();
        }

        /**
         * The values set from now on.
         */
        public Observable<T> observe() {
            // Returns the subject itself, typed as an Observable. A subscriber gets no current
            // value on subscribe and never a completion, so callers that need the present value
            // also read get(). Emissions arrive on the thread that calls set or clear.
            return changes;
        }
    }

    /**
     * A true/false preference. The public constructors make app or account preferences;
     * TestBooleanPref uses the package-private one with the test flag.
     */
    public static class BooleanPref extends Pref<Boolean> {
        public BooleanPref(String key, Boolean defaultValue) {
            this(key, defaultValue, false);
        }

        BooleanPref(String key, Boolean defaultValue, boolean test) {
            super(key, defaultValue, test);
        }

        public BooleanPref(String key, Boolean defaultValue, com.evernote.client.AccountScope scope) {
            super(key, defaultValue, scope);
        }

        @Override
        protected Boolean read(SharedPreferences prefs) {
            return prefs.getBoolean(key, false);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(key, value);
        }

        /**
         * Treats a null value as false, so it also answers for a BooleanPref whose default is null
         * and that is not set.
         */
        public boolean isEnabled() {
            return Boolean.TRUE.equals(get());
        }
    }

    /**
     * An int preference; increment is its read-modify-write helper.
     */
    public static class IntPref extends Pref<Integer> {
        public IntPref(String key, Integer defaultValue) {
            this(key, defaultValue, false);
        }

        IntPref(String key, Integer defaultValue, boolean test) {
            super(key, defaultValue, test);
        }

        public IntPref(String key, Integer defaultValue, com.evernote.client.AccountScope scope) {
            super(key, defaultValue, scope);
        }

        @Override
        protected Integer read(SharedPreferences prefs) {
            // SharedPreferences.getInt throws ClassCastException when the entry under this key
            // holds another type, so each key keeps a single type; the same holds for the long,
            // string and set readers.
            return prefs.getInt(key, 0);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Integer value) {
            editor.putInt(key, value);
        }

        /**
         * Adds {@code delta} to the value and returns the new value.
         */
        public synchronized int increment(int delta) {
            // Synchronized on this object, so concurrent increments through the same object don't
            // lose updates; a plain set() from elsewhere doesn't take that lock.
            Integer value = get();
            // A null value, from an unset preference with a null default, counts as 0. For
            // example, a stored 2 with delta 3 stores and returns 5; a negative delta counts down,
            // and int overflow wraps around.
            int next = (value == null ? 0 : value) + delta;
            set(next);
            return next;
        }
    }

    public static class LongPref extends Pref<Long> {
        public LongPref(String key, Long defaultValue) {
            this(key, defaultValue, false);
        }

        LongPref(String key, Long defaultValue, boolean test) {
            super(key, defaultValue, test);
        }

        public LongPref(String key, Long defaultValue, com.evernote.client.AccountScope scope) {
            super(key, defaultValue, scope);
        }

        @Override
        protected Long read(SharedPreferences prefs) {
            return prefs.getLong(key, 0L);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Long value) {
            editor.putLong(key, value);
        }
    }

    /**
     * A time in milliseconds since the epoch; 0 (the default) is "never".
     */
    public static class TimestampPref extends LongPref {
        /**
         * Registered in prefList like any app preference; with a default of 0 or null the
         * preference starts out unset for isSet().
         */
        public TimestampPref(String key, Long defaultValue) {
            super(key, defaultValue, false);
        }

        /**
         * An account's timestamp; like other account preferences, it is not registered in
         * prefList.
         */
        public TimestampPref(String key, Long defaultValue, com.evernote.client.AccountScope scope) {
            super(key, defaultValue, scope);
        }

        /**
         * Stores the device's wall-clock time, so a later change to the device clock changes what
         * the age checks see.
         */
        public void setToNow() {
            set(System.currentTimeMillis());
        }

        /**
         * setToCurrentTime and update are aliases of setToNow.
         */
        public void setToCurrentTime() {
            setToNow();
        }

        public void update() {
            setToNow();
        }

        /**
         * True when the time is not set, or more than {@code ageMs} ago.
         */
        public boolean isExpired(long ageMs) {
            // Uses the overridden isSet, so a stored 0 counts as expired just like an absent key.
            return !isSet() || isOlderThan(ageMs);
        }

        /**
         * Overrides the key-presence test: the value must be above 0. A stored 0, a negative
         * value, or a null default with no key all count as unset, while exists() still reports
         * whether the key is present.
         */
        @Override
        public boolean isSet() {
            Long value = get();
            return value != null && value > 0;
        }

        /**
         * True when the time is set and more than {@code ageMs} ago.
         */
        public boolean isOlderThan(long ageMs) {
            // Reads the clock once and defers to the two-argument form.
            return isOlderThan(System.currentTimeMillis(), ageMs);
        }

        /**
         * True when the time is set and more than {@code ageMs} before {@code now}.
         */
        public boolean isOlderThan(long now, long ageMs) {
            // isSet() is checked first, so a null from get() is never unboxed. For example, with a
            // stored 4000, now 10000 and ageMs 5000 the age is 6000 and the result is true; with
            // ageMs 6000 it is false, since an equal age is not older.
            return isSet() && now - get() > ageMs;
        }
    }

    public static class StringPref extends Pref<String> {
        public StringPref(String key, String defaultValue) {
            this(key, defaultValue, false);
        }

        StringPref(String key, String defaultValue, boolean test) {
            super(key, defaultValue, test);
        }

        public StringPref(String key, String defaultValue, com.evernote.client.AccountScope scope) {
            super(key, defaultValue, scope);
        }

        @Override
        protected String read(SharedPreferences prefs) {
            // With a null default, get() returns null until a string is stored; a stored empty
            // string comes back as it is.
            return prefs.getString(key, null);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, String value) {
            editor.putString(key, value);
        }
    }

    /**
     * A set of strings under one key. Its only constructor makes an app preference with an empty
     * default, so clear or set(null) emit that empty set.
     */
    public static class StringSetPref extends Pref<Set<String>> {
        public StringSetPref(String key) {
            // The empty default is immutable, and get() returns it uncopied while the key is
            // absent, so callers copy before changing a value, as add does.
            super(key, Collections.<String>emptySet(), false);
        }

        @Override
        protected Set<String> read(SharedPreferences prefs) {
            // Copied because SharedPreferences does not allow changes to the set it returns; the
            // caller may change the copy freely.
            return new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Set<String> value) {
            // Copied so that later changes to the caller's set don't reach the store.
            editor.putStringSet(key, new HashSet<>(value));
        }

        /**
         * Synchronized on this object, so two adds through it don't drop each other's items.
         */
        public synchronized void add(String item) {
            Set<String> value = new HashSet<>(get());
            // HashSet.add returns false for an item that is already present; then nothing is
            // written and observers hear nothing.
            if (value.add(item)) {
                set(value);
            }
        }
    }

    /**
     * The Test classes pass the test flag, so their preferences live in the test store and are
     * registered in testPrefList, which clearTestPrefs walks.
     */
    public static class TestBooleanPref extends BooleanPref {
        public TestBooleanPref(String key, Boolean defaultValue) {
            super(key, defaultValue, true);
        }
    }

    public static class TestIntPref extends IntPref {
        public TestIntPref(String key, Integer defaultValue) {
            super(key, defaultValue, true);
        }
    }

    public static class TestLongPref extends LongPref {
        public TestLongPref(String key, Long defaultValue) {
            super(key, defaultValue, true);
        }
    }

    public static class TestStringPref extends StringPref {
        public TestStringPref(String key, String defaultValue) {
            super(key, defaultValue, true);
        }
    }

    /**
     * The app's preferences, each registered in prefList as its field initializes, in this order.
     * A StringPref with a null default reads null until set, and the numeric and Boolean ones read
     * their given default.
     */
    public static final LongPref ASK_SSO_SHOWN_TIME = new LongPref("ASK_SSO_SHOWN_TIME", 0L);
    public static final BooleanPref AUTO_REGISTER = new BooleanPref("AUTO_REGISTER", false);
    public static final BooleanPref COLLECT_FEATURE_PROMPT_SHOWN = new BooleanPref("COLLECT_FEATURE_PROMPT_SHOWN", false);
    public static final BooleanPref FIRST_LAUNCH_SHOWN = new BooleanPref("FIRST_LAUNCH_SHOWN", false);
    public static final BooleanPref GOOGLE_SSO_SIGNED_IN = new BooleanPref("GOOGLE_SSO_SIGNED_IN", false);
    public static final BooleanPref LAST_LOGIN_STATE = new BooleanPref("LAST_LOGIN_STATE", false);
    public static final StringPref LAST_USERNAME = new StringPref("LAST_USERNAME", null);
    public static final StringPref LOGIN_PASSWORD = new StringPref("LOGIN_PASSWORD", null);
    public static final BooleanPref LOGIN_PENDING = new BooleanPref("LOGIN_PENDING", false);
    public static final StringPref LOGIN_USERNAME = new StringPref("LOGIN_USERNAME", null);
    public static final IntPref NEW_USER_STATE = new IntPref("NEW_USER_STATE", 0);
    public static final StringPref OPENID_EMAIL = new StringPref("OPENID_EMAIL", null);
    public static final StringPref OPENID_ID_TOKEN = new StringPref("OPENID_ID_TOKEN", null);
    public static final StringPref OPENID_NAME = new StringPref("OPENID_NAME", null);
    public static final StringPref OPENID_PAYLOAD = new StringPref("OPENID_PAYLOAD", null);
    public static final StringPref OPENID_PHOTO_URL = new StringPref("OPENID_PHOTO_URL", null);
    public static final StringPref PASSWORD_URL = new StringPref("PASSWORD_URL", null);
    public static final BooleanPref PENDING_REGISTRATION = new BooleanPref("PENDING_REGISTRATION", false);
    public static final BooleanPref QUICK_NOTE_NOTIFICATION = new BooleanPref("QUICK_NOTE_NOTIFICATION", false);
    public static final BooleanPref REAUTH_DIALOG_SHOWN = new BooleanPref("REAUTH_DIALOG_SHOWN", false);
    public static final StringPref REGISTERED_APP_VERSION = new StringPref("REGISTERED_APP_VERSION", null);
    public static final StringPref REGISTRATION_EMAIL = new StringPref("REGISTRATION_EMAIL", null);
    public static final StringPref REGISTRATION_MOBILE = new StringPref("REGISTRATION_MOBILE", null);
    public static final StringPref REGISTRATION_PASSWORD = new StringPref("REGISTRATION_PASSWORD", null);
    /**
     * With a default of 0 this timestamp counts as unset for isSet() and expired for isExpired()
     * until setToNow or set stores a positive time.
     */
    public static final TimestampPref REGISTRATION_TIMESTAMP = new TimestampPref("REGISTRATION_TIMESTAMP", 0L);
    public static final StringPref REGISTRATION_USERNAME = new StringPref("REGISTRATION_USERNAME", null);
    public static final StringPref REGISTRATION_VERIFY_CODE = new StringPref("REGISTRATION_VERIFY_CODE", null);
    /**
     * The object that CardSettingsFactory hands out; clearing it returns it to 0, which isSet()
     * treats as no pending request.
     */
    public static final TimestampPref REINTRODUCE_CARDS_DURATION = new TimestampPref("REINTRODUCE_CARDS_DURATION", 0L);
    /** The note count at which the first-reminder message shows; unset when none is due. */
    public static final IntPref SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES = new IntPref("SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES", 0);
    public static final BooleanPref SHOW_OFFLINE_NOTEBOOK_UPSELL = new BooleanPref("SHOW_OFFLINE_NOTEBOOK_UPSELL", false);
    public static final BooleanPref allowWorkChatLoadingScreen = new BooleanPref("allowWorkChatLoadingScreen", false);
    public static final TimestampPref appIndexLastIndexed = new TimestampPref("appIndexLastIndexed", 0L);
    public static final BooleanPref appLaunchedByUserOnce = new BooleanPref("appLaunchedByUserOnce", false);
    public static final BooleanPref collectDocumentsEnabled = new BooleanPref("collectDocumentsEnabled", false);
    public static final BooleanPref collectFleCardAddedToShow = new BooleanPref("collectFleCardAddedToShow", false);
    public static final BooleanPref collectFleCardDismissed = new BooleanPref("collectFleCardDismissed", false);
    public static final IntPref collectPopoverCheckNumber = new IntPref("collectPopoverCheckNumber", 0);
    public static final BooleanPref collectPopoverShown = new BooleanPref("collectPopoverShown", false);
    public static final BooleanPref dbOnSdCard = new BooleanPref("dbOnSdCard", false);
    public static final BooleanPref disableSync = new BooleanPref("disableSync", false);
    public static final TimestampPref docSearchGlobalCoolDownTime = new TimestampPref("docSearchGlobalCoolDownTime", 0L);
    public static final BooleanPref enableAutoTitleCalendar = new BooleanPref("enableAutoTitleCalendar", false);
    public static final BooleanPref enableAutoTitleLocation = new BooleanPref("enableAutoTitleLocation", false);
    public static final BooleanPref existingUserEligibleForHva = new BooleanPref("existingUserEligibleForHva", false);
    public static final LongPref firstVersionInstallTime = new LongPref("firstVersionInstallTime", 0L);
    public static final BooleanPref fleFirstReminder = new BooleanPref("fleFirstReminder", false);
    public static final BooleanPref freeTrialInterstitialShown = new BooleanPref("freeTrialInterstitialShown", false);
    public static final BooleanPref googleLoginUnderGoint = new BooleanPref("googleLoginUnderGoint", false);
    public static final BooleanPref gpsAndOrNetworkUseEnabled = new BooleanPref("gpsAndOrNetworkUseEnabled", false);
    public static final TimestampPref hvaCameraLastUsedTimestamp = new TimestampPref("hvaCameraLastUsedTimestamp", 0L);
    public static final TimestampPref hvaCardLastSeenTime = new TimestampPref("hvaCardLastSeenTime", 0L);
    public static final IntPref hvaCardPosition = new IntPref("hvaCardPosition", 0);
    public static final IntPref hvaCarouselPosition = new IntPref("hvaCarouselPosition", 0);
    public static final TimestampPref hvaExistingUserStartTimestamp = new TimestampPref("hvaExistingUserStartTimestamp", 0L);
    public static final TimestampPref hvaPhotosLibraryUsedTimestamp = new TimestampPref("hvaPhotosLibraryUsedTimestamp", 0L);
    public static final StringPref last3TextFormat = new StringPref("last3TextFormat", null);
    public static final TimestampPref lastLaunchTime = new TimestampPref("lastLaunchTime", 0L);
    public static final StringPref lastListFormat = new StringPref("lastListFormat", null);
    public static final IntPref lastSelectedAttachmentAttachType = new IntPref("lastSelectedAttachmentAttachType", 0);
    public static final IntPref lastSelectedAttachmentCreateType = new IntPref("lastSelectedAttachmentCreateType", 0);
    public static final IntPref lastSelectedAttachmentType = new IntPref("lastSelectedAttachmentType", 0);
    public static final BooleanPref mediaPlayerShowRemainingTime = new BooleanPref("mediaPlayerShowRemainingTime", false);
    public static final BooleanPref messageNotesOverviewGroupOrderFlag = new BooleanPref("messageNotesOverviewGroupOrderFlag", false);
    public static final IntPref messageNotesOverviewSortByNew = new IntPref("messageNotesOverviewSortByNew", 0);
    public static final BooleanPref messageNotesOverviewSortReverse = new BooleanPref("messageNotesOverviewSortReverse", false);
    public static final BooleanPref moveToXauth = new BooleanPref("moveToXauth", false);
    public static final StringPref nbGuidForOfflineNbUpsell = new StringPref("nbGuidForOfflineNbUpsell", null);
    public static final IntPref noteListSortOrder = new IntPref("noteListSortOrder", 0);
    public static final IntPref notebookListSortOrder = new IntPref("notebookListSortOrder", 0);
    public static final IntPref numOfNewAnnouncements = new IntPref("numOfNewAnnouncements", 0);
    public static final BooleanPref offlineNbUpsellOnNbOpenShown = new BooleanPref("offlineNbUpsellOnNbOpenShown", false);
    public static final BooleanPref offlineNotebooksUpsellActivatedFor3rdNb = new BooleanPref("offlineNotebooksUpsellActivatedFor3rdNb", false);
    public static final BooleanPref offlineNotebooksUpsellReminderSet = new BooleanPref("offlineNotebooksUpsellReminderSet", false);
    public static final BooleanPref offlineNotebooksUpsellSeen = new BooleanPref("offlineNotebooksUpsellSeen", false);
    /**
     * Set preferences start empty, and add writes only names not yet present.
     */
    public static final StringSetPref persistedLoggedOutUsers = new StringSetPref("persistedLoggedOutUsers");
    public static final BooleanPref pinLockFingerprintEnabled = new BooleanPref("pinLockFingerprintEnabled", false);
    public static final StringSetPref promoClickedIdsTable = new StringSetPref("promoClickedIdsTable");
    public static final BooleanPref quickNoteNotification = new BooleanPref("quickNoteNotification", false);
    public static final BooleanPref quickNoteNotificationVisible = new BooleanPref("quickNoteNotificationVisible", false);
    public static final StringPref quickNotificationNoteContext = new StringPref("quickNotificationNoteContext", null);
    public static final StringPref registrationAllocationGroup = new StringPref("registrationAllocationGroup", null);
    public static final StringPref registrationAppVersion = new StringPref("registrationAppVersion", null);
    /**
     * Its key differs in case from REINTRODUCE_CARDS_DURATION, so the two are separate entries of
     * different types.
     */
    public static final BooleanPref reintroduceCardsDuration = new BooleanPref("reintroduceCardsDuration", false);
    public static final BooleanPref remindClipperEnabled = new BooleanPref("remindClipperEnabled", false);
    public static final BooleanPref richLinksEnabled = new BooleanPref("richLinksEnabled", false);
    public static final BooleanPref richTextToolbarEnabled = new BooleanPref("richTextToolbarEnabled", false);
    public static final StringPref richTextToolbarScrollState = new StringPref("richTextToolbarScrollState", null);
    public static final StringPref searchContextBytesInfo = new StringPref("searchContextBytesInfo", null);
    public static final BooleanPref searchUpsellDialogEnabled = new BooleanPref("searchUpsellDialogEnabled", false);
    public static final BooleanPref sendCrashesOnStartup = new BooleanPref("sendCrashesOnStartup", false);
    public static final BooleanPref sharedWithMeFleShown = new BooleanPref("sharedWithMeFleShown", false);
    /**
     * The same object as SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES, so it is registered once and
     * both names share one value and one change stream.
     */
    public static final IntPref showFirstReminderExperimentAtXNotes = SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES;
    public static final BooleanPref showOfflineNotebookUpsell = new BooleanPref("showOfflineNotebookUpsell", false);
    public static final BooleanPref showWorkChat = new BooleanPref("showWorkChat", false);
    public static final BooleanPref skittleFleCompleted = new BooleanPref("skittleFleCompleted", false);
    public static final BooleanPref skittleFleShown = new BooleanPref("skittleFleShown", false);
    public static final IntPref svgCrashCount = new IntPref("svgCrashCount", 0);
    public static final IntPref tagListSortOrder = new IntPref("tagListSortOrder", 0);
    public static final BooleanPref useAlternateIcons = new BooleanPref("useAlternateIcons", false);
    public static final BooleanPref useCommonEditorMutationObserver = new BooleanPref("useCommonEditorMutationObserver", false);
    /**
     * Also reached as Pref.USE_DARK_THEME, and useFollowSystem below as Pref.USE_FOLLOW_SYSTEM;
     * each pair of names is one object, so observers see writes made through either name.
     */
    public static final BooleanPref useDarkTheme = new BooleanPref("useDarkTheme", false);
    public static final BooleanPref useFollowSystem = new BooleanPref("useFollowSystem", false);
    public static final BooleanPref userFirstLanding = new BooleanPref("userFirstLanding", false);
    public static final BooleanPref userIdList = new BooleanPref("userIdList", false);
    public static final BooleanPref userInactiveNotificationSent = new BooleanPref("userInactiveNotificationSent", false);
    public static final BooleanPref userPromoClickedTable = new BooleanPref("userPromoClickedTable", false);
    public static final StringPref versionSupported = new StringPref("versionSupported", null);
    public static final BooleanPref widgetDialogShown = new BooleanPref("widgetDialogShown", false);
    public static final BooleanPref widgetDisplayDespitePin = new BooleanPref("widgetDisplayDespitePin", false);
    public static final BooleanPref widgetFleCompleted = new BooleanPref("widgetFleCompleted", false);
    public static final BooleanPref widgetFleSeen = new BooleanPref("widgetFleSeen", false);
    public static final BooleanPref widgetFleUserHasAddedWidget = new BooleanPref("widgetFleUserHasAddedWidget", false);
    public static final BooleanPref widgetHintShown = new BooleanPref("widgetHintShown", false);
    public static final TimestampPref writeEventsToGaCheckedTimestamp = new TimestampPref("writeEventsToGaCheckedTimestamp", 0L);
    public static final BooleanPref writeEventsToGaEnabled = new BooleanPref("writeEventsToGaEnabled", false);
    /**
     * Defaults to true: it reads true until false is stored, and clear() returns it to true and
     * emits true.
     */
    public static final BooleanPref xgMessageNotificationEnabled = new BooleanPref("xgMessageNotificationEnabled", true);
    public static final BooleanPref flagPref = new BooleanPref("flagPref", false);

    /**
     * The preferences of test builds.
     */
    public static final class TestPrefs {
        private TestPrefs() {
        }

        /**
         * Touched by findPref and clearTestPrefs to force TestPrefs to initialize, which creates
         * and registers all the fields of this class.
         */
        public static final TestStringPref CLIPBOARD_HTML = new TestStringPref("CLIPBOARD_HTML", null);
        public static final TestLongPref CONTENT_LOAD_DELAY = new TestLongPref("CONTENT_LOAD_DELAY", 0L);
        /** Test builds: stopping an audio recording waits 3 s first. */
        public static final TestBooleanPref CE_DELAY_STOP_RECORD = new TestBooleanPref("CE_DELAY_STOP_RECORD", false);
        public static final TestBooleanPref DISABLE_SMART_LOCK = new TestBooleanPref("DISABLE_SMART_LOCK", false);
        public static final TestBooleanPref FORCE_APP_UPDATE = new TestBooleanPref("FORCE_APP_UPDATE", false);
        public static final TestBooleanPref FORCE_EMAIL_PROMO = new TestBooleanPref("FORCE_EMAIL_PROMO", false);
        public static final TestBooleanPref FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO = new TestBooleanPref("FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO", false);
        public static final TestStringPref IMEI_OVERRIDE = new TestStringPref("IMEI_OVERRIDE", null);
        public static final TestStringPref MAC_ADDRESS_OVERRIDE = new TestStringPref("MAC_ADDRESS_OVERRIDE", null);
        public static final TestStringPref MCC_OVERRIDE = new TestStringPref("MCC_OVERRIDE", null);
        public static final TestStringPref MNC_OVERRIDE = new TestStringPref("MNC_OVERRIDE", null);
        public static final TestStringPref MODEL_OVERRIDE = new TestStringPref("MODEL_OVERRIDE", null);
        public static final TestStringPref PRELOAD_FLAG_OVERRIDE = new TestStringPref("PRELOAD_FLAG_OVERRIDE", null);
        public static final TestBooleanPref SIMULATE_SEND_FAILURE = new TestBooleanPref("SIMULATE_SEND_FAILURE", false);
        public static final TestBooleanPref SKIP_CACHED_SEARCH_RESULTS = new TestBooleanPref("SKIP_CACHED_SEARCH_RESULTS", false);
        public static final TestBooleanPref allowAppindexLog = new TestBooleanPref("allowAppindexLog", false);
        public static final TestBooleanPref allowImeLogs = new TestBooleanPref("allowImeLogs", false);
        public static final TestBooleanPref allowInjectTestContentCommEngine = new TestBooleanPref("allowInjectTestContentCommEngine", false);
        public static final TestBooleanPref allowLiveStrokesRenderingToggles = new TestBooleanPref("allowLiveStrokesRenderingToggles", false);
        public static final TestBooleanPref alwaysFailPromotionsShown = new TestBooleanPref("alwaysFailPromotionsShown", false);
        public static final TestBooleanPref alwaysShowChurnReduction = new TestBooleanPref("alwaysShowChurnReduction", false);
        public static final TestBooleanPref appIndexUseGenericImage = new TestBooleanPref("appIndexUseGenericImage", false);
        /**
         * The key is the upper-case string, not the field name, and findPref finds it only by that
         * key.
         */
        public static final TestBooleanPref askForBlockDataUsage = new TestBooleanPref("ASK_FOR_BLOCK_DATA_USAGE", false);
        public static final TestIntPref availableDataSize = new TestIntPref("availableDataSize", 0);
        public static final TestBooleanPref blockJavascriptCallbacks = new TestBooleanPref("blockJavascriptCallbacks", false);
        public static final TestBooleanPref canPrintOverride = new TestBooleanPref("canPrintOverride", false);
        public static final TestBooleanPref ceDebug = new TestBooleanPref("ceDebug", false);
        public static final TestBooleanPref ceDelayAttach = new TestBooleanPref("ceDelayAttach", false);
        public static final TestBooleanPref corruptEditNote = new TestBooleanPref("corruptEditNote", false);
        public static final TestBooleanPref corruptRepairEditNote = new TestBooleanPref("corruptRepairEditNote", false);
        public static final TestBooleanPref crashImmediately = new TestBooleanPref("crashImmediately", false);
        public static final TestBooleanPref debugChoiceScreen = new TestBooleanPref("debugChoiceScreen", false);
        public static final TestBooleanPref defaultToChinaProfile = new TestBooleanPref("defaultToChinaProfile", false);
        public static final TestBooleanPref delaySyvoTroAcquisition = new TestBooleanPref("delaySyvoTroAcquisition", false);
        public static final TestLongPref delayUploadMs = new TestLongPref("delayUploadMs", 0L);
        public static final TestBooleanPref disableDialogs = new TestBooleanPref("disableDialogs", false);
        public static final TestBooleanPref disableSessionCheck = new TestBooleanPref("disableSessionCheck", false);
        public static final TestBooleanPref editorDoNotCheckSize = new TestBooleanPref("editorDoNotCheckSize", false);
        public static final TestBooleanPref enableRxStackTraces = new TestBooleanPref("enableRxStackTraces", false);
        public static final TestBooleanPref everhubRedPointShowCount = new TestBooleanPref("everhubRedPointShowCount", false);
        public static final TestBooleanPref expireBusinessAuth = new TestBooleanPref("expireBusinessAuth", false);
        public static final TestBooleanPref failAtNetworkSearches = new TestBooleanPref("failAtNetworkSearches", false);
        public static final TestStringPref fakePremiumExpiring = new TestStringPref("fakePremiumExpiring", null);
        public static final TestBooleanPref firstLaunchTutorialEnabled = new TestBooleanPref("firstLaunchTutorialEnabled", false);
        public static final TestBooleanPref forceDbOpenError = new TestBooleanPref("forceDbOpenError", false);
        public static final TestBooleanPref forceEnableWorkspaces = new TestBooleanPref("forceEnableWorkspaces", false);
        public static final TestBooleanPref forceGooglePlayToFailFetchingPrices = new TestBooleanPref("forceGooglePlayToFailFetchingPrices", false);
        public static final TestBooleanPref forceManageDevicesDrawer = new TestBooleanPref("forceManageDevicesDrawer", false);
        public static final TestBooleanPref forceUnsupportedVersionAfterLogin = new TestBooleanPref("forceUnsupportedVersionAfterLogin", false);
        public static final TestBooleanPref forceUnsupportedVersionBeforeLogin = new TestBooleanPref("forceUnsupportedVersionBeforeLogin", false);
        public static final TestBooleanPref forceUseWebEditor = new TestBooleanPref("forceUseWebEditor", false);
        public static final TestIntPref gaQuickDispatchPeriod = new TestIntPref("gaQuickDispatchPeriod", 0);
        public static final TestBooleanPref ignoreJalriDexClock = new TestBooleanPref("ignoreJalriDexClock", false);
        public static final TestBooleanPref increaseNotebookPresenceWindow = new TestBooleanPref("increaseNotebookPresenceWindow", false);
        public static final TestBooleanPref installLocalhostInterceptor = new TestBooleanPref("installLocalhostInterceptor", false);
        public static final TestBooleanPref keyUseExternalCommonEditor = new TestBooleanPref("keyUseExternalCommonEditor", false);
        public static final TestBooleanPref keyUseExternalMindmapEditor = new TestBooleanPref("keyUseExternalMindmapEditor", false);
        public static final TestBooleanPref leakCanary = new TestBooleanPref("leakCanary", false);
        public static final TestBooleanPref logGaTrackEventsToConsole = new TestBooleanPref("logGaTrackEventsToConsole", false);
        public static final TestBooleanPref neverShowDefaultBusinessNotebookDialog = new TestBooleanPref("neverShowDefaultBusinessNotebookDialog", false);
        public static final TestStringPref onboardingOverrideUserId = new TestStringPref("onboardingOverrideUserId", null);
        public static final TestStringPref overrideBackgroundUpdateInterval = new TestStringPref("overrideBackgroundUpdateInterval", null);
        public static final TestStringPref overrideLocale = new TestStringPref("overrideLocale", null);
        public static final TestIntPref overrideNoteTitleSize = new TestIntPref("overrideNoteTitleSize", 0);
        public static final TestIntPref overrideNotebookNameSize = new TestIntPref("overrideNotebookNameSize", 0);
        public static final TestIntPref overrideSectionLabelSize = new TestIntPref("overrideSectionLabelSize", 0);
        public static final TestLongPref overrideSyncIntervalBusiness = new TestLongPref("overrideSyncIntervalBusiness", 0L);
        public static final TestLongPref overrideSyncIntervalLinked = new TestLongPref("overrideSyncIntervalLinked", 0L);
        public static final TestLongPref overrideSyncIntervalPersonal = new TestLongPref("overrideSyncIntervalPersonal", 0L);
        /**
         * A null default: while unset it reads null, and clear or set(null) remove the key without
         * telling observers.
         */
        public static final TestLongPref overrideTimestamp = new TestLongPref("overrideTimestamp", null);
        public static final TestStringPref premiumSkuOverride = new TestStringPref("premiumSkuOverride", null);
        public static final TestStringPref pricingEnServerError = new TestStringPref("pricingEnServerError", null);
        public static final TestBooleanPref printStackTraces = new TestBooleanPref("printStackTraces", false);
        public static final TestBooleanPref quickSync = new TestBooleanPref("quickSync", false);
        public static final TestBooleanPref reportCrashesOnInternal = new TestBooleanPref("reportCrashesOnInternal", false);
        /**
         * A non-null default string, which clear and set(null) emit to observers.
         */
        public static final TestStringPref setSubscriptionExpired = new TestStringPref("setSubscriptionExpired", "-1");
        public static final TestBooleanPref simulateSsoCacheDelay = new TestBooleanPref("simulateSsoCacheDelay", false);
        public static final TestBooleanPref stopAfterGooglePurchase = new TestBooleanPref("stopAfterGooglePurchase", false);
        public static final TestStringPref storageMigrationScenario = new TestStringPref("storageMigrationScenario", null);
        public static final TestBooleanPref syncInactivityThreshold = new TestBooleanPref("syncInactivityThreshold", false);
        public static final TestBooleanPref syncTimeOut = new TestBooleanPref("syncTimeOut", false);
        public static final TestBooleanPref testFakeViewPresence = new TestBooleanPref("testFakeViewPresence", false);
        public static final TestStringPref testImei = new TestStringPref("testImei", null);
        public static final TestStringPref testMacAddress = new TestStringPref("testMacAddress", null);
        public static final TestStringPref testMcc = new TestStringPref("testMcc", null);
        public static final TestStringPref testMnc = new TestStringPref("testMnc", null);
        public static final TestStringPref testModel = new TestStringPref("testModel", null);
        public static final TestBooleanPref testPrefAlwaysLoading = new TestBooleanPref("testPrefAlwaysLoading", false);
        public static final TestBooleanPref testPrefR = new TestBooleanPref("testPrefR", false);
        public static final TestBooleanPref testPrefShadowShowPopupWhenInvalid = new TestBooleanPref("testPrefShadowShowPopupWhenInvalid", false);
        public static final TestBooleanPref testSleepEnabled = new TestBooleanPref("testSleepEnabled", false);
        public static final TestBooleanPref useCommonEditorPause = new TestBooleanPref("useCommonEditorPause", false);
        public static final TestBooleanPref useDifferentService = new TestBooleanPref("useDifferentService", false);
        public static final TestStringPref useDifferentTagManager = new TestStringPref("useDifferentTagManager", null);
        public static final TestBooleanPref useFakeGoogleBilling = new TestBooleanPref("useFakeGoogleBilling", false);
        public static final TestBooleanPref useMockBilling = new TestBooleanPref("useMockBilling", false);
        public static final TestBooleanPref useStageOemEnvironment = new TestBooleanPref("useStageOemEnvironment", false);
        public static final TestBooleanPref useTestHtmlJalriDex = new TestBooleanPref("useTestHtmlJalriDex", false);
        public static final TestBooleanPref useTestSkuForGooglePlay = new TestBooleanPref("useTestSkuForGooglePlay", false);
        public static final TestBooleanPref useWebBilling = new TestBooleanPref("useWebBilling", false);
    }

    /**
     * Test preferences under the names some callers give them.
     */
    public static final class TestOptions {
        /**
         * The same object as TestPrefs.firstLaunchTutorialEnabled; reading it initializes
         * TestPrefs as well.
         */
        public static final TestBooleanPref FIRST_LAUNCH_TUTORIAL_ENABLED = TestPrefs.firstLaunchTutorialEnabled;

        private TestOptions() {
        }
    }

    public static final class Test {
        /**
         * A test preference outside TestPrefs: it enters testPrefList only once this class is
         * initialized, which neither findPref nor clearTestPrefs forces.
         */
        public static final TestBooleanPref VERIFY_ID_TOKEN = new TestBooleanPref("VERIFY_ID_TOKEN", false);

        private Test() {
        }
    }

    /**
     * Looks up a registered preference by its exact key. Preferences declared in other classes,
     * such as those in Pref, are found only once their class has been initialized, and account
     * preferences are never found.
     */
    @Nullable
    public static Pref<?> findPref(String key) {
        TestPrefs.CLIPBOARD_HTML.getKey(); // loads the test preferences into testPrefList
        // App preferences are searched before test ones and the first object with an equal key is
        // returned; an alias field is the same object, so it yields one result.
        for (List<Pref<?>> list : java.util.Arrays.asList(prefList, testPrefList)) {
            for (Pref<?> pref : list) {
                if (pref.key.equals(key)) {
                    return pref;
                }
            }
        }
        // Null for a key that no registered preference uses.
        return null;
    }

    /**
     * Forgets every test preference (a build that is no longer a test build).
     */
    public static void clearTestPrefs() {
        // Forces TestPrefs to initialize, as findPref does, so its preferences are in testPrefList
        // before the loop.
        TestPrefs.CLIPBOARD_HTML.getKey();
        for (Pref<?> pref : testPrefList) {
            // Each clear removes the key from the test store and emits the preference's default to
            // its observers when that default is not null.
            pref.clear();
        }
    }
}
