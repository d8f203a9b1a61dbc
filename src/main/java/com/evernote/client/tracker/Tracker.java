package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.client.Account;

import io.reactivex.Single;

/**
 * Interface to the system responsible for logging events.
 */
public interface Tracker {

    /**
     * Tracks an event.
     *
     * @param category       The category of the event.
     * @param action         the action of the event.
     * @param label          the label of the event.
     */
    void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label);

    /**
     * Tracks an event immediately.
     *
     * @param category the category of the event
     * @param action   the action of the event
     * @param label    the label of the event
     */
    void trackEventImmediately(@NonNull String category, @NonNull String action, @NonNull String label);

    /**
     * Fetch the setting from the backend, indicating if write events to GA is enabled, or disabled.
     * This setting is cached locally for up to 1 day.
     *
     * @param account active account.
     * @return The value of the setting, or true in case the response holds no value.
     */
    Single<Boolean> fetchWriteEventsToGoogleAnalyticsEnabled(@NonNull Account account);
}
