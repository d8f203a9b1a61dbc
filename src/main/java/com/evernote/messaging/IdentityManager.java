/*
 * Resolves display names and photo URLs for chat participants of one account, and keeps two
 * in-memory caches: ids of blocked users and the account's own contact identities. Name and photo
 * lookups try business profiles, then the account's identities table, then, for EMAIL and SMS
 * contacts when contacts permission is granted, the device contacts provider. A change to blocked
 * state is written to the identities table, mirrored in the blocked cache, and can also be
 * appended to the JSON array held in pendingBlockedUsers. Both caches are filled lazily under the
 * instance monitor by refreshContacts and invalidateCache, and clearCache empties them.
 */
package com.evernote.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.account.BusinessProfile;
import app.account.Contact2;
import app.account.ContactType;

import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.UserProfileManager;
import com.evernote.client.tracker.Tracker2;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ErrorReporter;
import com.evernote.util.OfflineSearchUtil;
import com.obnevio.oldEverTask.R;

import query.Converter;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

final class IdentityManager extends IdentityUtil {
    /**
     * Read by position: index 0 (display_name) gives the name in searchName and index 2
     * (photo_uri) gives the photo in findName, while data1 is compared with the search query.
     */
    private static final String[] DISPLAY_COLUMNS = {"display_name", "data1", "photo_uri"};
    /**
     * Also read by position: index 2 (name) in searchName and index 3 (photo_url) in findName, so
     * reordering this array changes what those reads return.
     */
    private static final String[] USER_COLUMNS = {"user_id", "contact_id", "name", "photo_url", "same_business", "blocked", "blocked_timestamp"};
    private final Account account;
    /**
     * The account's own contact identities, filled by invalidateCache and read by
     * isContactAllowed. It is a plain HashSet, and every method that touches it is synchronized.
     */
    private final Set<ChatParticipant> contacts;
    /**
     * Set only when invalidateCache finishes without an exception, and reset by clearCache.
     */
    private boolean contactsCacheReady;
    /**
     * Ids of blocked users. Id 0 is never added, because both refreshContacts and setBlocked skip
     * it.
     */
    private final Set<Integer> blockedUserIds = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * False until refreshContacts loads the blocked ids. Methods that read the set call
     * refreshContacts first while this is false.
     */
    private boolean blockedCacheReady = false;

    IdentityManager(@NonNull Account account) {
        this.account = account;
        this.contacts = new HashSet();
    }

    /**
     * Walks the list once and returns one name per resolved participant, plus the count of
     * unresolved ones. A participant with an empty name is looked up by userId as an EVERNOTE
     * contact when userId is positive, otherwise by its contact id and type. A null result or the
     * unknown-user string counts as unknown. With removeUnknown the participant is dropped through
     * the iterator; otherwise, with keepUnknownSlots, it gets a null slot so the names stay
     * index-aligned with the list.
     */
    private NameSearchResult resolveDisplayNames(List<ChatParticipant> list, boolean removeUnknown, boolean updateNames, NameFormat nameFormat, boolean keepUnknownSlots) {
        boolean shouldUpdateName;
        ArrayList arrayList = new ArrayList();
        int unknownCount = 0;
        Iterator<ChatParticipant> it = list.iterator();
        while (it.hasNext()) {
            ChatParticipant next = it.next();
            String name = next.contact.getName();
            boolean nameWasEmpty = TextUtils.isEmpty(name);
            boolean isNamedContact = next instanceof NamedContact;
            if (nameWasEmpty) {
                ContactSearch contactSearch = new ContactSearch();
                int userId = next.userId;
                if (userId > 0) {
                    contactSearch.query = String.valueOf(userId);
                    contactSearch.contactType = ContactType.EVERNOTE;
                } else {
                    contactSearch.query = next.contact.getId();
                    contactSearch.contactType = next.contact.getType();
                }
                // The unknown-user string is the fallback, so an EVERNOTE lookup that finds
                // nothing returns it and is counted as unknown below. For other types searchName
                // returns the raw query instead, which counts as a name.
                name = searchName(contactSearch, this.context.getString(R.string.unknown_evernote_user));
            }
            if (name != null && !this.context.getString(R.string.unknown_evernote_user).equals(name)) {
                // CJK names and NamedContact names are kept as they are; every other name goes
                // through formatName with the requested format.
                if (!OfflineSearchUtil.containsCjk(name) && !isNamedContact) {
                    arrayList.add(IdentityUtil.formatName(name, nameFormat));
                } else {
                    arrayList.add(name);
                }
            } else {
                // Example: three participants, one unresolved, with removeUnknown set give two
                // names, unknownCount 1 and a list shortened to two entries. removeUnknown takes
                // priority over keepUnknownSlots.
                unknownCount++;
                if (removeUnknown) {
                    it.remove();
                } else if (keepUnknownSlots) {
                    arrayList.add(null);
                }
            }
            // A name is written back to the contact only when updateNames is set, the participant
            // is not a NamedContact, its name was empty before, and the lookup produced a
            // non-empty string.
            if (!isNamedContact && updateNames && !TextUtils.isEmpty(name)) {
                shouldUpdateName = nameWasEmpty;
            } else {
                shouldUpdateName = false;
            }
            if (shouldUpdateName) {
                next.contact.setName(name);
            }
        }
        return new NameSearchResult(arrayList, unknownCount);
    }

    /**
     * Rejects userId 0 by reporting it and returning false. With addToPending, the id is appended
     * to the JSON array in pendingBlockedUsers before the database write; if that value cannot be
     * parsed, the method returns false before changing anything. The result is true only if at
     * least one identities row with this user_id was updated.
     */
    private synchronized boolean persistBlocked(int userId, boolean blocked, boolean addToPending) {
        JSONArray pendingArray;
        if (userId == 0) {
            ErrorReporter.report(new Exception("userId received that's 0: " + ErrorReporter.getStackTraceString(8)));
            return false;
        }
        if (addToPending) {
            try {
                pendingArray = new JSONArray(this.account.getClientHelper().pendingBlockedUsers.get());
            } catch (Exception e) {
                logger.error("Unable to get pending blocked users array", e);
                return false;
            }
        } else {
            pendingArray = null;
        }
        if (addToPending) {
            pendingArray.put(userId);
            this.account.getClientHelper().pendingBlockedUsers.set(pendingArray.toString());
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("blocked", Boolean.valueOf(blocked));
        contentValues.put("blocked_timestamp", Long.valueOf(System.currentTimeMillis()));
        // Runs before the database update, so the cache already holds the new state even when no
        // row matches and false is returned.
        setBlocked(userId, blocked);
        return this.account.providerWriter().update(ProviderUris.IdentityUris.identitiesUri, contentValues, "user_id=?", new String[]{Integer.toString(userId)}) > 0;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public boolean updateBlockedState(int userId, boolean blocked) {
        // A single change that also records the id in the pending blocked list.
        return persistBlocked(userId, blocked, true);
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized void setBlocked(int userId, boolean blocked) {
        if (!this.blockedCacheReady) {
            logger.error("Blocked cache not initialized", null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                logger.error("Initializing on main thread :(", null);
            }
            refreshContacts();
        }
        if (blocked) {
            if (userId == 0) {
                logger.error("userId 0 is not a valid user and cannot be blocked", null);
            } else {
                this.blockedUserIds.add(Integer.valueOf(userId));
            }
        } else {
            this.blockedUserIds.remove(Integer.valueOf(userId));
        }
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized int updateBlockedStatuses(List<Integer> list, List<Boolean> list2) {
        JSONArray pendingArray;
        try {
            pendingArray = new JSONArray(this.account.getClientHelper().pendingBlockedUsers.get());
        } catch (Exception e) {
            logger.error("Unable to get pending blocked users array", e);
            return 0;
        }
        int updatedCount = 0;
        for (int index = 0; index < list.size(); index++) {
            if (persistBlocked(list.get(index).intValue(), list2.get(index).booleanValue(), false)) {
                pendingArray.put(list.get(index));
                updatedCount++;
            }
        }
        this.account.getClientHelper().pendingBlockedUsers.set(pendingArray.toString());
        if (updatedCount != list.size()) {
            logger.warn("Not every user in the pending blocked list is updated", null);
        }
        return updatedCount;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public boolean updateAvatar(byte[] photoBytes) {
        // Accepts 1 to 716800 bytes (700 KiB); any other size is refused without a network call.
        // Upload failures are logged and returned as false.
        if (photoBytes == null || photoBytes.length == 0 || photoBytes.length > 716800) {
            return false;
        }
        try {
            EvernoteService.getSession2(Evernote.getAppContext(), this.account.getInfo()).setUserProfilePhoto(photoBytes);
            return true;
        } catch (Exception e) {
            logger.error("Error uploading profile picture", e);
            return false;
        }
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized void clearCache() {
        this.blockedCacheReady = false;
        this.blockedUserIds.clear();
        this.contactsCacheReady = false;
        this.contacts.clear();
    }

    @Override // com.evernote.messaging.IdentityUtil
    public Single<String> getCurrentUserName() {
        // The lookup runs only when the Single is subscribed, on the subscribing thread since no
        // scheduler is set here. It searches the account's own user id as an EVERNOTE contact.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<String>() {
            @Override // java.util.concurrent.Callable
            public String call() throws Exception {
                ContactSearch contactSearch = new ContactSearch();
                contactSearch.query = Long.toString(IdentityManager.this.account.getUserId());
                contactSearch.contactType = ContactType.EVERNOTE;
                return IdentityManager.this.searchNameOrUnknown(contactSearch);
            }
        }));
    }

    @Override // com.evernote.messaging.IdentityUtil
    @SuppressWarnings("unchecked")
    public void loadContacts(List<? extends ChatParticipant> participants, boolean removeUnknown, boolean updateNames, NameFormat nameFormat) {
        // The callers hand in their own mutable lists; unknown participants are removed from them.
        List<ChatParticipant> list = (List<ChatParticipant>) participants;
        // keepUnknownSlots is false here, and only the unknown count from the result is used.
        int unknownCount = resolveDisplayNames(list, removeUnknown, updateNames, nameFormat, false).unnamedCount;
        if (unknownCount > 0 && removeUnknown) {
            // The removed participants are replaced by one summary entry. For example, with two
            // removed, the plural resource is formatted with N set to 2.
            list.add(new NamedContact(plurals.format(R.string.choice_n_others, "N", Integer.toString(unknownCount))));
        }
    }

    @Override // com.evernote.messaging.IdentityUtil
    public Single<SparseArray<String>> getNamesForUserIds(final Set<Integer> set) {
        // Lookups run on the io scheduler and the finished map is delivered on the Android main
        // thread, with one entry per id in the set.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<SparseArray<String>>() {
            @Override // java.util.concurrent.Callable
            public SparseArray<String> call() throws Exception {
                SparseArray<String> sparseArray = new SparseArray<>();
                for (Integer num : set) {
                    sparseArray.put(num.intValue(), IdentityManager.this.getNameOrNull(num.intValue()));
                }
                return sparseArray;
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override // com.evernote.messaging.IdentityUtil
    public String searchName(ContactSearch contactSearch, String fallbackName) {
        String name = null;
        Cursor cursor = null;
        // The query fills both the user_id and the contact_id placeholders; the third argument is
        // the contact type's string form.
        String[] selectionArgs = new String[]{contactSearch.query, contactSearch.query, contactSearch.contactType != null ? contactSearch.contactType.toString() : null};
        if (!TextUtils.isEmpty(contactSearch.query) && contactSearch.contactType == ContactType.EVERNOTE) {
            try {
                // A non-numeric query makes parseInt throw inside this try. The error is logged
                // and name stays null, so the identities table is tried next.
                BusinessProfile profile = UserProfileManager.getInstance().getProfile(this.account, Integer.parseInt(contactSearch.query));
                if (profile != null) {
                    if (profile.isSetName()) {
                        name = profile.getName();
                    } else if (profile.isSetUsername()) {
                        name = profile.getUsername();
                    } else if (profile.isSetEmail()) {
                        name = profile.getEmail();
                    }
                }
            } catch (Exception e) {
                logger.error("Error querying business profiles", e);
                name = null;
            }
            if (name == null) {
                try {
                    cursor = this.account.getProviderReader().query(ProviderUris.IdentityUris.identitiesUri, USER_COLUMNS, "user_id = ? OR (contact_id = ? AND contact_type = ?)", selectionArgs, null);
                    // A null name column leaves the name unresolved.
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(2)) {
                        name = cursor.getString(2);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        if (PermissionManager.get().isGranted(Permission.CONTACTS)) {
            if (name == null && (contactSearch.contactType == ContactType.EMAIL || contactSearch.contactType == ContactType.SMS)) {
                Cursor contactsCursor = null;
                try {
                    contactsCursor = Evernote.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, DISPLAY_COLUMNS, "data1 = ?", new String[]{contactSearch.query}, "display_name");
                    if (contactsCursor != null && contactsCursor.moveToFirst()) {
                        name = contactsCursor.getString(0);
                    }
                } catch (SecurityException e) {
                    // A provider that refuses access is logged and treated as a miss.
                    logger.error("Security Exception -- Third Party provider denied access", null);
                } finally {
                    if (contactsCursor != null) {
                        contactsCursor.close();
                    }
                }
            }
        } else {
            logger.debug("READ_CONTACTS permission not granted", null);
        }
        return name != null ? name : contactSearch.contactType == ContactType.EVERNOTE ? fallbackName : contactSearch.query;
    }

    @Override // com.evernote.messaging.IdentityUtil
    @SuppressWarnings("unchecked")
    public NameSearchResult searchContacts(List<? extends ChatParticipant> list, NameFormat nameFormat, boolean keepUnknownSlots) {
        return resolveDisplayNames((List<ChatParticipant>) list, false, true, nameFormat, keepUnknownSlots);
    }

    @Override // com.evernote.messaging.IdentityUtil
    public String findName(ContactSearch contactSearch) {
        String query = contactSearch.query;
        String photoUrl;
        String fallbackPhotoUrl;
        if (query != null && contactSearch.contactType == ContactType.EVERNOTE) {
            if (Integer.parseInt(query) == this.account.getUserId()) {
                return this.account.getInfo().getPhotoUrl();
            }
            BusinessProfile profile = UserProfileManager.getInstance().getProfile(this.account, Integer.parseInt(contactSearch.query));
            if (profile != null && !TextUtils.isEmpty(profile.getPhotoUrl())) {
                // a photo that was never updated is only used when no other one is found
                if (profile.getPhotoLastUpdated() != 0L) {
                    photoUrl = profile.getPhotoUrl();
                    fallbackPhotoUrl = null;
                } else {
                    fallbackPhotoUrl = profile.getPhotoUrl();
                    photoUrl = null;
                }
            } else {
                photoUrl = null;
                fallbackPhotoUrl = null;
            }
            if (photoUrl == null) {
                String[] selectionArgs = new String[2];
                selectionArgs[1] = selectionArgs[0] = contactSearch.query;
                try (Cursor cursor = this.account.getProviderReader().query(ProviderUris.IdentityUris.identitiesUri, USER_COLUMNS, "user_id = ? OR (contact_id = ? AND contact_type = ?)", selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // The row's photo_url replaces photoUrl even when it is null.
                        photoUrl = cursor.getString(3);
                    }
                } catch (Exception e) {
                    logger.error("Failed to query for identity", e);
                }
            }
        } else {
            photoUrl = null;
            fallbackPhotoUrl = null;
        }
        if (!PermissionManager.get().isGranted(Permission.CONTACTS)) {
            logger.debug("findProfilePictureUrl(): READ_CONTACTS permission not granted", null);
        } else if (photoUrl == null && (contactSearch.contactType == ContactType.EMAIL || contactSearch.contactType == ContactType.SMS)) {
            try (Cursor cursor = this.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, DISPLAY_COLUMNS, "data1 = ?", new String[]{contactSearch.query}, "display_name")) {
                if (cursor != null && cursor.moveToFirst()) {
                    photoUrl = cursor.getString(2);
                }
            } catch (SecurityException e) {
                logger.error("Security Exception -- Third Party provider denied access", null);
            } catch (Exception e) {
                logger.error("Exception searching contacts provider", e);
                ErrorReporter.report(e);
            }
        }
        // Example: a profile photo with photoLastUpdated 0 and no identities photo returns the
        // profile URL.
        return photoUrl != null ? photoUrl : fallbackPhotoUrl;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public long getLastUpdated(int userId) {
        if (userId == 0) {
            return System.currentTimeMillis();
        }
        Cursor cursor = this.account.getProviderReader().query(ProviderUris.IdentityUris.identitiesUri, USER_COLUMNS, "user_id = ? OR (contact_id = ? AND contact_type = ?)", new String[]{String.valueOf(userId), String.valueOf(userId), ContactType.EVERNOTE.toString()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex("blocked_timestamp"));
                }
            } finally {
                cursor.close();
            }
        }
        return System.currentTimeMillis();
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized boolean isReady() {
        if (!this.blockedCacheReady) {
            logger.error("Blocked cache not initialized", null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                logger.error("Initializing on main thread :(", null);
            }
            refreshContacts();
        }
        return this.blockedUserIds.size() > 0;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized void refreshContacts() {
        Cursor cursor = null;
        if (!this.blockedCacheReady) {
            try {
                try {
                    cursor = this.account.getDatabaseHelper().getWritableDatabase().rawQuery("SELECT DISTINCT user_id FROM identities WHERE blocked = 1", null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int userId = cursor.getInt(0);
                            if (userId != 0) {
                                this.blockedUserIds.add(Integer.valueOf(userId));
                            }
                        }
                    }
                    this.blockedCacheReady = true;
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    logger.error("initBlockedCache() failed", e);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable throwable) {
                if (cursor != null) {
                    cursor.close();
                }
                throw throwable;
            }
        }
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized void syncContacts() {
        if (!this.contactsCacheReady) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                logger.error("Initializing on main thread :(", new Exception());
            }
            invalidateCache();
        }
    }

    @Override // com.evernote.messaging.IdentityUtil
    public boolean isContactBlocked(String contactId, ContactType contactType) {
        if (contactId == null) {
            return false;
        }
        Cursor cursor = this.account.getProviderReader().query(ProviderUris.IdentityUris.identitiesUri, USER_COLUMNS, "contact_id = ? AND contact_type = ?", new String[]{contactId, Integer.toString(contactType.getValue())}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("same_business");
                    do {
                        if (cursor.getInt(columnIndex) == 1) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized boolean isContactAllowed(String contactId, ContactType contactType) {
        boolean found;
        if (TextUtils.isEmpty(contactId)) {
            found = false;
        } else {
            if (!this.contactsCacheReady) {
                syncContacts();
            }
            Iterator<ChatParticipant> it = this.contacts.iterator();
            while (true) {
                if (!it.hasNext()) {
                    found = false;
                    break;
                }
                ChatParticipant next = it.next();
                if (!next.deactivated && next.contact != null && contactType == next.contact.getType() && contactId.equalsIgnoreCase(next.contact.getId())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized boolean isContactPresent(int userId) {
        if (!this.blockedCacheReady) {
            logger.error("Blocked cache not initialized", null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                logger.error("Initializing on main thread :(", null);
            }
            refreshContacts();
        }
        if (userId == 0) {
            logger.error("userId 0 is not a valid user and cannot be blocked", null);
            return false;
        }
        return this.blockedUserIds.contains(Integer.valueOf(userId));
    }

    @Override // com.evernote.messaging.IdentityUtil
    public boolean isContactHidden(int userId) {
        if (userId == 0) {
            return false;
        }
        Cursor cursor = this.account.getProviderReader().query(ProviderUris.IdentityUris.identitiesUri, USER_COLUMNS, "user_id = ? OR (contact_id = ? AND contact_type = ?)", new String[]{String.valueOf(userId), String.valueOf(userId), Integer.toString(ContactType.EVERNOTE.getValue())}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("same_business");
                    do {
                        if (cursor.getInt(columnIndex) == 1) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    @Override // com.evernote.messaging.IdentityUtil
    public synchronized void invalidateCache() {
        Cursor cursor = null;
        try {
            try {
                // Columns are read by position below: 0 type, 1 contact id, 2 identity id, 3 user
                // id, 4 deactivated.
                cursor = this.account.getDatabaseHelper().getWritableDatabase().rawQuery("SELECT DISTINCT contact_type, contact_id,identity_id,user_id,deactivated FROM identities WHERE user_id = " + this.account.getUserId() + " AND contact_type!=" + ContactType.EVERNOTE.getValue(), null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Contact2 contact = new Contact2();
                        ContactType contactType = ContactType.findByValue(cursor.getInt(0));
                        String contactId = cursor.getString(1);
                        // the user's own email and phone number are skipped here and added below
                        if (contactType != ContactType.EMAIL || contactId == null || !contactId.equalsIgnoreCase(this.account.getInfo().getEmail())) {
                            if (contactType != ContactType.SMS || TextUtils.isEmpty(contactId) || !contactId.equalsIgnoreCase(null)) {
                                contact.setType(contactType);
                                contact.setId(contactId);
                                ChatParticipant chatParticipant = new ChatParticipant(contact);
                                chatParticipant.identityId = cursor.getLong(2);
                                chatParticipant.userId = cursor.getInt(3);
                                // Only the value 1 marks a participant as deactivated; any other
                                // value counts as active.
                                chatParticipant.deactivated = cursor.getInt(4) == 1;
                                this.contacts.add(chatParticipant);
                            }
                        }
                    }
                }
                Contact2 evernoteContact = new Contact2();
                evernoteContact.setType(ContactType.EVERNOTE);
                evernoteContact.setId(Integer.toString(this.account.getUserId()));
                // The account's own id and email are added whenever the query succeeds, so
                // isContactAllowed matches them even when the table has no rows for them.
                this.contacts.add(new ChatParticipant(evernoteContact));
                Contact2 emailContact = new Contact2();
                emailContact.setType(ContactType.EMAIL);
                emailContact.setId(this.account.getInfo().getEmail());
                this.contacts.add(new ChatParticipant(emailContact));
                if (!TextUtils.isEmpty(null)) {
                    Contact2 smsContact = new Contact2();
                    smsContact.setType(ContactType.SMS);
                    smsContact.setId(null);
                    this.contacts.add(new ChatParticipant(smsContact));
                }
                this.contactsCacheReady = true;
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                logger.error("refreshUsersContactsCache() failed", e);
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    @Override // com.evernote.messaging.IdentityUtil
    public int toUserId(long identityId) {
        return ((Integer) ((DataQueries.SqlQuery) ((DataQueries.SqlQuery) DataQueries.queryTable("identities").select("user_id")).where("identity_id", String.valueOf(identityId))).execute(this.account).convert(Converter.INTEGER).orElse(0)).intValue();
    }

    @Override // com.evernote.messaging.IdentityUtil
    public void addContact(String fullName, String category) throws Exception {
        EvernoteService.getSession2(Evernote.getAppContext(), this.account.getInfo()).setUserFullName(fullName);
        Tracker2.trackEvent(category, "set_name", "set_name", 0L);
    }
}
