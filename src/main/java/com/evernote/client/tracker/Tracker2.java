/*
 * Turns app calls into analytics log lines and keeps session state in static fields. Every event
 * alias funnels into the five-argument trackEvent, which sorts its two optional arguments into a
 * value, per-event dimensions and label text. It then lays those over the dimensions stored by
 * setCustomDimension or refresh and logs a single TrackingEvent; screen views take the shorter
 * trackPageView path. onActivityStarted and onActivityStopped are meant to be called in pairs,
 * since the visible count and the pending end task sit in fields shared with SessionEndTask under
 * the class lock. The category helpers build a string from an account's service level.
 */
package com.evernote.client.tracker;

import android.content.Context;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.util.Global2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import logging.Logger2;
import tracking.event.CustomDimension;

/**
 * Analytics events, kept on the device: each event is written to the log as a {@link TrackingEvent} and nothing
 * is sent anywhere. It also counts the visible activities, which make up a session: the session ends (and
 * {@link SessionEndTask} runs the app's inactive tasks) when none has been visible for {@link #SESSION_TIMEOUT_MS}.
 * Callers use many names for one event call; each takes the category, action and label, and then optionally a
 * value (a number), custom dimensions (a map) and extra parameters (a map).
 */
public final class Tracker2 {

    /**
     * Every event and screen view is written through this logger by logToConsole.
     */
    static final Logger2 log = Logger2.forClass(Tracker2.class);

    /**
     * Thirty seconds pass between the last activity stopping and the end task running; a start
     * within that window keeps the same session.
     */
    static final long SESSION_TIMEOUT_MS = 30_000L;

    // Guarded by Tracker2.class; SessionEndTask reads and resets them under that lock.
    static int activityCount;
    /**
     * Zero means no session is open; onActivityStarted sets it only from zero, and sessionCount
     * rises once for each such new start.
     */
    static long sessionStartTime;
    public static int sessionCount;
    /**
     * The end task still waiting to run, or null when none is scheduled; onActivityStopped checks
     * for null, so at most one is pending at a time.
     */
    static SessionEndTask sessionEndTask;
    /**
     * Created lazily on the first stop; the true flag makes its thread a daemon, so it does not
     * keep the process alive.
     */
    private static Timer timer;

    /**
     * Dimensions added to every later event; trackEvent copies them under the class lock, and an
     * event's own dimension with the same key replaces the stored one.
     */
    private static final Map<CustomDimension, String> customDimensions = new HashMap<>();

    private Tracker2() {
    }

    // ---- the session ----

    public static synchronized void onActivityStarted() {
        activityCount++;
        // Cancelling the pending end lets a quick switch (one activity stops, another starts
        // within 30 s) continue the current session instead of ending it.
        if (sessionEndTask != null) {
            sessionEndTask.cancel();
            sessionEndTask = null;
        }
        // Starting a second activity while a session is open leaves the start time and
        // sessionCount unchanged.
        if (sessionStartTime == 0) {
            sessionStartTime = System.currentTimeMillis();
            sessionCount++;
        }
    }

    public static synchronized void onActivityStopped() {
        // Keeps the count from going negative when stops outnumber starts, so a later start still
        // brings it to 1.
        if (activityCount > 0) {
            activityCount--;
        }
        // Only the stop that leaves no visible activity schedules an end, and a repeated stop at
        // zero adds no second task while one is pending.
        if (activityCount == 0 && sessionEndTask == null) {
            if (timer == null) {
                timer = new Timer("Tracker2-session", true);
            }
            sessionEndTask = new SessionEndTask();
            // The task runs once, on the timer's thread, after SESSION_TIMEOUT_MS unless
            // onActivityStarted cancels it first.
            timer.schedule(sessionEndTask, SESSION_TIMEOUT_MS);
        }
    }

    public static synchronized boolean isInSession() {
        return sessionStartTime != 0;
    }

    // ---- the upsell category of a user: "upgrade_" and the service level ----

    public static String getTracker(AccountInfo2 info) {
        // A null info or a null service level gives "upgrade_basic"; otherwise the level's string
        // form is lowercased with Locale.US so the result does not depend on the device language,
        // e.g. "PREMIUM" becomes "upgrade_premium".
        return info == null || info.getServiceLevel() == null ? "upgrade_basic"
                : "upgrade_" + String.valueOf(info.getServiceLevel()).toLowerCase(Locale.US);
    }

    public static String getTracker() {
        // With no current account the null path applies and the result is "upgrade_basic".
        Account account = Global2.accountManager().getAccount();
        return getTracker(account == null ? null : account.getInfo());
    }

    /**
     * This and the next three methods return the same value as getTracker() for the current
     * account.
     */
    public static String getCategory() {
        return getTracker();
    }

    public static String upgradeCategory() {
        return getTracker();
    }

    public static String createContext() {
        return getTracker();
    }

    public static String getInstance() {
        return getTracker();
    }

    /**
     * These four return getTracker(info) for the account given rather than the current one.
     */
    public static String getTrackerForAccount(AccountInfo2 info) {
        return getTracker(info);
    }

    public static String createContextFor(AccountInfo2 info) {
        return getTracker(info);
    }

    public static String userTypeOf(AccountInfo2 info) {
        return getTracker(info);
    }

    public static String getUserCategory(AccountInfo2 info) {
        return getTracker(info);
    }

    public static String getUserLevel(AccountInfo2 info) {
        // Same rule as getTracker without the prefix: null info or level gives "basic".
        return info == null || info.getServiceLevel() == null ? "basic"
                : String.valueOf(info.getServiceLevel()).toLowerCase(Locale.US);
    }

    // ---- events ----

    /**
     * Logs one event. {@code extra} and {@code more} may each be a value (a number), custom dimensions or extra
     * parameters (a map) or a further label (any other object), or null.
     */
    public static void trackEvent(String category, String action, String label, Object extra, Object more) {
        // Stays 0 unless one of the two optional arguments is a Number.
        long value = 0;
        Map<CustomDimension, String> dimensions = null;
        // A null label starts as empty, so no leading comma is added later.
        StringBuilder fullLabel = new StringBuilder(label == null ? "" : label);
        // extra is handled before more, so a second Number overwrites the first: extra 5 and more
        // 7 give value 7.
        for (Object part : new Object[]{extra, more}) {
            if (part instanceof Number) {
                // longValue drops any fraction: 2.9 becomes 2.
                value = ((Number) part).longValue();
            } else if (part instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) part).entrySet()) {
                    // Only CustomDimension keys become dimensions; their values go through
                    // String.valueOf, so a null value is stored as the text "null".
                    if (entry.getKey() instanceof CustomDimension) {
                        if (dimensions == null) {
                            dimensions = new HashMap<>();
                        }
                        dimensions.put((CustomDimension) entry.getKey(), String.valueOf(entry.getValue()));
                    } else {
                        // Any other key is appended to the label as key=value: label "tap" with
                        // {src=menu} gives "tap,src=menu", and a null label with {a=1} gives
                        // "a=1".
                        fullLabel.append(fullLabel.length() == 0 ? "" : ",").append(entry.getKey()).append('=')
                                .append(entry.getValue());
                    }
                }
            } else if (part != null) {
                // Any other object is appended through its string form, after a comma when the
                // label is not empty.
                fullLabel.append(fullLabel.length() == 0 ? "" : ",").append(part);
            }
        }
        // Locking on the class shares the monitor of setCustomDimension, so the stored map cannot
        // change while it is copied.
        synchronized (Tracker2.class) {
            if (!customDimensions.isEmpty()) {
                // The copy leaves the stored map untouched; putting the event's dimensions in last
                // lets them override. With nothing stored, dimensions stays as built above,
                // possibly null.
                Map<CustomDimension, String> all = new HashMap<>(customDimensions);
                if (dimensions != null) {
                    all.putAll(dimensions);
                }
                dimensions = all;
            }
        }
        // Null category or action are logged as "null". The last argument is true when no session
        // is open.
        TrackingEvent event = TrackingEvent.GaEvent.obtain(String.valueOf(category), String.valueOf(action),
                fullLabel.toString(), value, dimensions, null, !isInSession());
        // Logging comes before recycle, and the event is not used after it is recycled.
        event.logToConsole(log);
        event.recycle();
    }

    /**
     * Shorter forms pass null for each optional argument they omit.
     */
    public static void trackEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    /** An event of a producer that keeps its own tracker preference file; it is logged as the others are. */
    public static void trackEvent(android.content.SharedPreferences trackerPrefs, String category, String action,
            String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackEventWithValue(String category, String action, String label, Object value) {
        trackEvent(category, action, label, value, null);
    }

    public static void trackEventWithValue(String category, String action, String label, Object value,
                                           Object dimensions, Object params) {
        // With two maps, params are laid over dimensions, so a key in both takes its value from
        // params; with no dimensions, params are passed on alone.
        Object more = dimensions;
        if (dimensions instanceof Map && params instanceof Map) {
            Map<Object, Object> merged = new HashMap<>((Map<?, ?>) dimensions);
            merged.putAll((Map<?, ?>) params);
            more = merged;
        } else if (dimensions == null) {
            more = params;
        }
        // value is handled first, then the merged map, so a Number in more would replace value.
        trackEvent(category, action, label, value, more);
    }

    /**
     * The aliases from here to trackUpsellEvent only forward to trackEvent, filling omitted
     * optional arguments with null.
     */
    public static void track(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void track(String category, String action, String label, Object extra, Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void sendEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void sendEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void sendEvent(String category, String action, String label, Object extra, Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackEventWithExtras(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEventWithExtras(String category, String action, String label, Object extra, Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackEventWithParams(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEventWithParams(String category, String action, String label, Object extra, Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackEventWithDimensions(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEventWithDimensions(String category, String action, String label, Object extra,
                                                Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackEventWithProps(String category, String action, String label, Object extra, Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackWithDimensions(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackWithCustomDimensions(String category, String action, String label, Object extra,
                                                 Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackEventWithProperties(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEventWithData(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEventWithData(String category, String action, String label, Object extra, Object more) {
        trackEvent(category, action, label, extra, more);
    }

    public static void trackEventWithExtra(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackEventWithLabel(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    /**
     * A Number count becomes the event value; any other object is appended to the label.
     */
    public static void trackEventWithCount(String category, String action, String label, Object count) {
        trackEvent(category, action, label, count, null);
    }

    public static void trackAccountEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackAction(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackAction(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackScreenAction(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackPageEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackDataEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackCategoryEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackPaywallEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackPerkEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackValueEvent(String category, String action, String label, Object value) {
        trackEvent(category, action, label, value, null);
    }

    public static void sendEventWithValue(String category, String action, String label, Object value) {
        trackEvent(category, action, label, value, null);
    }

    public static void sendValueEvent(String category, String action, String label, Object value) {
        trackEvent(category, action, label, value, null);
    }

    public static void sendEventWithLabel(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void logEvent(String category, String action, String label, Object extra) {
        trackEvent(category, action, label, extra, null);
    }

    public static void trackTestEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackSplitTest(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackLabeledEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackSimpleEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackEventWithKochava(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void sendPurchaseEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackForUserType(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    public static void trackUpsellEvent(String category, String action, String label) {
        trackEvent(category, action, label, null, null);
    }

    /**
     * The category is built from the given level, not read from an account. offerCode is recorded
     * as value if it is a Number, else appended: selection "PREMIUM" with offer "x" gives label
     * "PREMIUM,x".
     */
    public static void trackSelection(String serviceLevel, Object selection, Object offerCode) {
        trackEvent("upgrade_" + serviceLevel, "selected_tier", String.valueOf(selection), offerCode, null);
    }

    public static void trackSearchItemClick(Object type, boolean scoped, boolean fromSuggestion, boolean business,
                                            boolean linked) {
        // The flag string is neither a Number nor a Map, so it is appended to the label: type
        // "NOTE" gives "NOTE,scoped=true,suggestion=false,business=false,linked=true".
        trackEvent("search", "click_item", String.valueOf(type), "scoped=" + scoped + ",suggestion=" + fromSuggestion
                + ",business=" + business + ",linked=" + linked, null);
    }

    public static void trackSearchResults(Object filterBy, Object sortCriteria, int count) {
        // The result count becomes the value; filter and sort go into the label.
        trackEvent("search", "results", "filter=" + filterBy + ",sort=" + sortCriteria, (long) count, null);
    }

    public static void trackTransaction(String transactionId, String affiliation, double revenue, double tax,
                                        double shipping, String currency) {
        // Revenue is truncated to a whole number for the value: 9.99 becomes 9.
        trackEvent("ecommerce", "transaction", transactionId + "," + affiliation + "," + currency,
                (long) revenue, null);
    }

    public static void trackItem(String transactionId, String name, String sku, String category, double price,
                                 long quantity, String currency) {
        // The value is the line total truncated: price 2.5 times quantity 3 is 7.5, logged as 7.
        trackEvent("ecommerce", "item", transactionId + "," + name + "," + sku + "," + category + "," + currency,
                (long) (price * quantity), null);
    }

    public static void trackInstallReferrer(Context context, boolean signedUp, String referrer) {
        // The action records whether a sign-up followed; the referrer string is the label.
        trackEvent("install", signedUp ? "referrer_signed_up" : "referrer", referrer, null, null);
    }

    // ---- screens ----

    public static void trackPageView(String screenName) {
        // Screen views skip trackEvent, so they do not receive the stored custom dimensions.
        TrackingEvent event = TrackingEvent.ScreenEvent.obtain(screenName, false);
        event.logToConsole(log);
        event.recycle();
    }

    /**
     * This and the next three names are aliases of trackPageView.
     */
    public static void trackScreen(String screenName) {
        trackPageView(screenName);
    }

    public static void trackPage(String screenName) {
        trackPageView(screenName);
    }

    public static void sendPageView(String screenName) {
        trackPageView(screenName);
    }

    public static void trackView(String screenName) {
        trackPageView(screenName);
    }

    // ---- dimensions sent with every later event ----

    public static synchronized void setCustomDimension(CustomDimension dimension, String value) {
        // A null value removes the dimension, so later events no longer carry it.
        if (value == null) {
            customDimensions.remove(dimension);
        } else {
            customDimensions.put(dimension, value);
        }
    }

    /**
     * Reads the user's dimensions again from the current account.
     */
    public static void refresh() {
        // With no current account both user dimensions are removed rather than left from the
        // previous user.
        Account account = Global2.accountManager().getAccount();
        AccountInfo2 info = account == null ? null : account.getInfo();
        // The user id is stored as text via String.valueOf.
        setCustomDimension(CustomDimension.USER_ID, info == null ? null : String.valueOf(info.getUserId()));
        setCustomDimension(CustomDimension.USER_LEVEL, info == null ? null : getUserLevel(info));
    }
}
