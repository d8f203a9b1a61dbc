/*
 * Keeps a per-account local table of business users' profiles, filled from the server, and reads
 * it through an LRU cache keyed by user id. syncUserProfiles runs at most once an hour: it clears
 * the same_business flag of users no longer listed, drops cached avatars whose photos changed, and
 * writes every listed user back with the flag set. After each write the cache entry is removed, so
 * getProfile reloads it from the table. Rows not flagged same_business are reported as no profile.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.util.TimeUtils;

import logging.Logger2;
import app.account.BusinessProfile;

import java.util.HashMap;
import java.util.List;

public enum UserProfileManager {
    INSTANCE;

    /**
     * Order matters: getProfileInDB reads these by position, with same_business at index 7.
     */
    private static final String[] PROFILE_COLUMNS = new String[] {
            "user_id", "name", "email", "username", "time_joined",
            "photo_last_updated", "photo_url", "same_business"
    };
    protected static final Logger2 LOGGER = Logger2.forClass(UserProfileManager.class);
    /**
     * One hour, 3,600,000 ms, between server syncs.
     */
    private static final long       SYNC_INTERVAL = TimeUtils.hoursToMillis(1);
    /**
     * Sentinel compared by identity in getProfile, where a cached entry equal to it is reported as
     * null.
     */
    private static final BusinessProfile NULL_PROFILE = new BusinessProfile();
    /**
     * Holds up to 300 profiles; LruCache counts entries unless sizeOf is overridden, evicting the
     * least recently used.
     */
    private LruCache<Integer, BusinessProfile> userProfileCache = new LruCache<>(300);

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signals that a row exists but is not flagged same_business, so getProfile can answer null
     * without logging an error.
     */
    private static class NotSameBusinessException extends Exception {

    }

    /**
     * Returns null when no row matches and throws NotSameBusinessException when the row's flag is
     * not 1. Otherwise it builds a profile from columns 1 to 6; the user id is not set on it. The
     * cursor is closed on every path, including the throw.
     */
    public static BusinessProfile getProfileInDB(@NonNull Account account, int userId) throws Exception {
        SQLiteDatabase sqLiteDatabase = account.getDatabaseHelper().getWritableDatabase();
        final Cursor cursor;
        cursor = sqLiteDatabase.query("user_profile", PROFILE_COLUMNS, "user_id=?",
                new String[]{String.valueOf(userId)}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean isSameBusiness = cursor.getInt(7) == 1;
                if (!isSameBusiness) {
                    throw new NotSameBusinessException();
                } else {
                    BusinessProfile businessProfile = new BusinessProfile();

                    businessProfile.setName(cursor.getString(1));
                    businessProfile.setEmail(cursor.getString(2));
                    businessProfile.setUsername(cursor.getString(3));
                    businessProfile.setJoined(cursor.getLong(4));
                    businessProfile.setPhotoLastUpdated(cursor.getLong(5));
                    businessProfile.setPhotoUrl(cursor.getString(6));

                    return businessProfile;
                }
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getPhotoUrl(@NonNull Account account, int userId) {
        BusinessProfile profile = getProfile(account, userId);
        return profile != null ? profile.getPhotoUrl() : null;
    }

    /**
     * Only non-null profiles are cached, so a user with no row or a row from another business
     * queries the table again on every call. Other database errors are logged and also give null.
     */
    public BusinessProfile getProfile(@NonNull Account account, int userId) {
        BusinessProfile businessProfile = userProfileCache.get(userId);

        if (businessProfile != null) {
            if (NULL_PROFILE == businessProfile) {
                return null;
            } else { //normal profile
                return businessProfile;
            }
        }

        try {
            businessProfile = getProfileInDB(account, userId);
            if (businessProfile != null) {
                userProfileCache.put(userId, businessProfile);
            }

            return businessProfile;
        } catch (NotSameBusinessException e) {
            return null;
        } catch (Exception e) {
            LOGGER.error("Failed to fetch URL in DB", e);
        }

        return null;
    }

    /**
     * Removes entry from Lru cache, so next time the UserProfileManager.getProfile() will be called, it will fetch entry from db
     */
    public void invalidateEntry(int userId) {
        userProfileCache.remove(userId);
    }

    /**
     * This is basically copying business users info and storing it in local database.
     * We later use this to get image urls etc.
     */
    public void syncUserProfiles(@NonNull Account account) throws Exception {
        // The threshold is the last sync plus one hour. With a last sync at time t, calls return
        // early until now passes t + 3,600,000 ms.
        final long lastSync = account.getClientHelper().lastUserProfileSyncMs.getValue() + SYNC_INTERVAL;

        if (System.currentTimeMillis() <= lastSync) {
            return;
        }

        // The lock makes syncs one at a time. The interval check runs before it, so callers that
        // pass together sync one after the other.
        synchronized (this) {
            if (account.getInfo().isBusinessUser()) {
                final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                BaseSession businessSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo())
                        .getBusinessSession(Evernote.getAppContext());
                final List<BusinessProfile> userList = businessSession.getUserStoreClient().listBusinessUsers(businessSession.getAuthenticationToken(), null);

                // Indexes the server list by user id so each stored row can be matched in constant
                // time during the table walk.
                final HashMap<Integer, BusinessProfile> hashMap = new HashMap<Integer, BusinessProfile>(userList.size());
                for (BusinessProfile businessProfile : userList) {
                    businessProfile.getId();
                    hashMap.put(businessProfile.getId(), businessProfile);
                }

                try {
                    db.beginTransaction();
                    Cursor cursor           = null;
                    ContentValues contentValues;
                    try {

                        contentValues = new ContentValues();
                        cursor = db.query("user_profile", new String[]{"user_id", "same_business","photo_last_updated","photo_url"}, null, null, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                int userId = cursor.getInt(0);
                                boolean isSameBusinessInDB = cursor.getInt(1) == 1 ? true : false;
                                long photoLastUpdatedInDB = cursor.getLong(2);
                                String photoUrlInDB = cursor.getString(3);

                                BusinessProfile serverProfileItem = hashMap.get(userId);

                                // A row flagged same_business whose user is missing from the
                                // server list is kept but flagged 0, so getProfile reports null
                                // for it from now on.
                                if (isSameBusinessInDB && serverProfileItem == null) {
                                    contentValues.clear();
                                    contentValues.put("same_business", 0);
                                    db.update("user_profile", contentValues, "user_id=?", new String[]{String.valueOf(userId)});
                                    UserProfileManager.getInstance().invalidateEntry(userId);
                                } else { //normal update
                                    if (serverProfileItem != null) {
                                        long serverPhotoLastUpdated = serverProfileItem.getPhotoLastUpdated();

                                        // A newer server photo timestamp, or a server value of 0,
                                        // drops the stored URL's image from the avatar fetcher so
                                        // it is fetched again.
                                        if (serverPhotoLastUpdated > photoLastUpdatedInDB || serverPhotoLastUpdated == 0) {
                                            if (!TextUtils.isEmpty(photoUrlInDB)) {
                                                account.getAvatarImageFetcher().invalidate(photoUrlInDB);
                                            }
                                        }
                                    }
                                }

                            } while (cursor.moveToNext());
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Each listed user is written with replace and same_business 1, so rows
                    // cleared above come back when the user reappears. The cache entry is evicted
                    // so the next read sees the new row.
                    for (BusinessProfile businessProfile : userList) {
                        contentValues.clear();
                        contentValues.put("user_id", businessProfile.getId());
                        contentValues.put("name", businessProfile.getName());
                        contentValues.put("email", businessProfile.getEmail());
                        contentValues.put("username", businessProfile.getUsername());
                        contentValues.put("time_joined", businessProfile.getJoined());
                        contentValues.put("photo_last_updated", businessProfile.getPhotoLastUpdated());
                        contentValues.put("same_business", 1);
                        contentValues.put("photo_url", businessProfile.getPhotoUrl());
                        db.replace("user_profile", null, contentValues);
                        UserProfileManager.getInstance().invalidateEntry(businessProfile.getId());
                    }

                    // Reached only when every step succeeded. Otherwise endTransaction rolls back,
                    // the exception reaches the caller, and the timestamp below stays unchanged,
                    // so the next call retries.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        // Non-business accounts reach this too, so they also wait a full interval before the next
        // check.
        account.getClientHelper().lastUserProfileSyncMs.setValue(System.currentTimeMillis());
    }
}
