/*
 * Reads the device address book once into separate email and phone recipient lists, then gives the
 * list for this instance's address type to a RecipientAdapter. load runs a background task that
 * holds CACHE_LOCK the whole time. If the static, weakly held cache is still alive, the task
 * copies both lists from it. Otherwise it queries ContactsContract.Data for email and phone rows,
 * skips the phone rows of contacts already listed by email, and converts phone numbers through
 * toE164. Both ContactsProvider instances share that cache, so whichever loads first fills it for
 * the other. The query text only goes on to handleFetchResults and does not narrow the read.
 */
package messaging.recipient.providers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import app.account.Contact2;
import app.account.ContactType;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import recipient.FilterTarget;
import recipient.ui.RecipientAdapter;
import com.evernote.provider.DataQueries;
import com.evernote.util.PhoneNumberReflector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger2;
import sql.SqlCriteria;

public class ContactsProvider implements RecipientProvider {

    protected static final Logger2 LOG = new Logger2(ContactsProvider.class.getSimpleName(), null);
    protected final AddressType type;
    /**
     * Columns are read by position in load: 0 is the contact id, 1 the display name, 2 the photo
     * URI, 3 data1 (the address on email rows), 4 the MIME type, and 5 data4 (the normalized
     * number on phone rows, per ContactsContract's Phone kind).
     */
    protected static final String[] CONTACT_COLUMNS = {"contact_id", "display_name", "photo_uri", "data1", "mimetype", "data4"};
    /**
     * Regions passed one at a time to PhoneNumberReflector.isValidNumberForRegion in toE164.
     */
    private static final String[] COUNTRY_CODES = {"US", "KR"};
    /**
     * Covers both the cache check and the read that fills the cache, so two loads at once query
     * the contacts database only once while the cache holds.
     */
    protected static final Object CACHE_LOCK = new Object();

    /**
     * One map holding both lists, shared by the EMAIL and PHONE instances. Because the reference
     * is weak, the collector may clear it once no results field points at that map, and the next
     * load then queries again.
     */
    protected static WeakReference<Map<AddressType, List<RecipientItem>>> contactsCache;
    /**
     * This instance's map of both lists, written on the background thread; only the entry for type
     * is returned.
     */
    Map<AddressType, List<RecipientItem>> results;

    public enum AddressType {
        PHONE, EMAIL;
    }

    /**
     * Package-private; RecipientSource creates one instance per AddressType.
     */
    ContactsProvider(AddressType t) {
        this.type = t;
    }

    /**
     * Returns at once and does the work on AsyncTask.THREAD_POOL_EXECUTOR. The target must be a
     * RecipientAdapter, because onCompleted casts it.
     */
    @Override
    public void load(final Context context, final Account a, final String query, final FilterTarget target) {
        new GenericAsyncTask(new AsyncTaskWorker() {
            @Override
            public Object call() throws Exception {
                // acquire a lock on the cache
                synchronized (CACHE_LOCK) {
                    // if the contacts cache has data in it, use it
                    Map<AddressType, List<RecipientItem>> cached = ContactsProvider.contactsCache != null ? (Map) ContactsProvider.contactsCache.get() : null;
                    // On a cache hit both lists are copied into fresh ArrayLists, so this
                    // instance's results never share list objects with the cache.
                    if (cached != null) {
                        ContactsProvider.this.results = new HashMap();
                        ContactsProvider.this.results.put(AddressType.EMAIL, new ArrayList((Collection) cached.get(AddressType.EMAIL)));
                        ContactsProvider.this.results.put(AddressType.PHONE, new ArrayList((Collection) cached.get(AddressType.PHONE)));
                        return (List) ContactsProvider.this.results.get(ContactsProvider.this.type);
                    }

                    // otherwise, populate the contact list
                    long ts = System.currentTimeMillis();
                    // Contact ids that already produced an email item; later phone rows with these
                    // ids are skipped and counted in count.
                    Set<Long> seenEmails = new HashSet();
                    List<RecipientItem> emails = new ArrayList();
                    List<RecipientItem> phones = new ArrayList();
                    Map<AddressType, List<RecipientItem>> partitioned = new HashMap();
                    partitioned.put(AddressType.EMAIL, emails);
                    partitioned.put(AddressType.PHONE, phones);
                    // One scratch Contact2 reused for every row, used only to pass the address and
                    // type to isContactAllowed.
                    Contact2 c = new Contact2();
                    Cursor cursor = null;
                    int count = 0;
                    // If the permission is already granted, no explanation screen is shown;
                    // otherwise the status returned by requestPermission decides. Without the
                    // permission the two empty lists are still stored in the cache below.
                    if (PermissionManager.PermissionStatus.GRANTED == (PermissionManager.get().isGranted(Permission.CONTACTS) ? PermissionManager.PermissionStatus.GRANTED : PermissionExplanationActivity.requestPermission(context, Permission.CONTACTS, PermissionExplanationActivity.ExplanationType.CONTACTS_WORK_CHAT_THREAD))) {
                        try {
                            long contactId;
                            // Sorting by mimetype first puts every email_v2 row before every
                            // phone_v2 row ('e' sorts before 'p'), so seenEmails is complete
                            // before the first phone row is read. Within each kind, rows come in
                            // display-name order.
                            DataQueries.UriQuery qb = DataQueries.queryUri(ContactsContract.Data.CONTENT_URI).projection(ContactsProvider.CONTACT_COLUMNS).whereClause(SqlCriteria.in("mimetype", new String[]{"vnd.android.cursor.item/email_v2", "vnd.android.cursor.item/phone_v2"})).sortOrder("mimetype, display_name");
                            cursor = qb.runQuery(Evernote.getAppContext().getContentResolver());
                            // A null or empty cursor leaves both lists empty.
                            if (cursor != null && cursor.moveToFirst()) {
                                LOG.debug("Time to query Contacts DB type:" + ContactsProvider.this.type.name() + " row count: " + cursor.getCount() + " time=" + (System.currentTimeMillis() - ts), null);
                                do {
                                    contactId = cursor.getLong(0);
                                    // skip phone rows of contacts that already have an email entry
                                    String mt = cursor.getString(4);
                                    // Example: contact 7 has one email row and one phone row. The
                                    // email row adds 7 to seenEmails, so the phone row falls into
                                    // the else branch and count goes from 0 to 1.
                                    if (!"vnd.android.cursor.item/phone_v2".equals(mt) || !seenEmails.contains(contactId)) {
                                        String address = null;
                                        ContactType ctype = null;
                                        if ("vnd.android.cursor.item/email_v2".equals(mt)) {
                                            address = cursor.getString(3);
                                            // An empty email leaves ctype null, so the row is
                                            // dropped at the address and type check.
                                            if (!TextUtils.isEmpty(address)) ctype = ContactType.EMAIL;
                                        } else if ("vnd.android.cursor.item/phone_v2".equals(mt)) {
                                            address = cursor.getString(5);
                                            if (!TextUtils.isEmpty(address)) {
                                                Object parsed = null;
                                                // Only numbers starting with '+' are parsed; any
                                                // other number keeps parsed null and is not listed.
                                                if (address.startsWith("+")) {
                                                    try {
                                                        int i = PhoneNumberReflector.ZERO;
                                                        parsed = PhoneNumberReflector.parse(address, null);
                                                    } catch (RuntimeException e) {
                                                        // A parse failure is printed and drops only this
                                                        // row, not the whole read.
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (parsed != null) {
                                                    // A null from toE164 leaves ctype null, which drops
                                                    // the phone row.
                                                    address = toE164(parsed);
                                                    if (address != null) ctype = ContactType.SMS;
                                                }
                                            }
                                        }

                                        if (address != null && ctype != null) {
                                            c.setType(ctype);
                                            c.setId(address);
                                            // filter out any addresses that match our identities
                                            if (!a.getMessagingHelper().isContactAllowed(c.getId(), c.getType())) {
                                                // Each item names this provider as its source, shows
                                                // the display name, and carries the email or E164
                                                // number as its address.
                                                RecipientItem item = new RecipientItem(ContactsProvider.this, cursor.getString(1), address, ctype);
                                                String photoUri = cursor.getString(2);
                                                // Contacts without a photo get the account's default
                                                // avatar URI.
                                                if (photoUri == null) {
                                                    photoUri = a.getMessagingHelper().getDefaultAvatarUri();
                                                }
                                                item.avatarUrl = photoUri;
                                                item.contactInfo = address;
                                                // Only an email row that made it into the list marks
                                                // the contact id, so a contact whose email rows were
                                                // all dropped keeps its phone rows.
                                                if ("vnd.android.cursor.item/email_v2".equals(mt)) {
                                                    emails.add(item);
                                                    seenEmails.add(contactId);
                                                } else {
                                                    phones.add(item);
                                                }
                                            }
                                        }
                                    } else {
                                        count++;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            // The cursor is closed even when a row throws, before the cache is
                            // touched.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        LOG.debug("READ_CONTACTS permission not granted", null);
                    }

                    // The newly built map becomes both this instance's results and the cache
                    // target, and this field keeps it strongly reachable.
                    ContactsProvider.this.results = partitioned;
                    ContactsProvider.contactsCache = new WeakReference(ContactsProvider.this.results);
                    LOG.debug("Time to query ContactsProvider=" + (System.currentTimeMillis() - ts) + " skipped=" + count, null);

                    // Returns the list for this instance's type; on a cold read both lists are
                    // built and cached anyway.
                    return (List) ContactsProvider.this.results.get(ContactsProvider.this.type);
                }
            }

            @Override
            public void onCompleted(Exception e, Object result) {
                // result is the list returned by call, or null if none arrived.
                List<RecipientItem> results = (List) result;
                if (e != null) {
                    ContactsProvider.LOG.error("error fetching contacts", e);
                }

                // The handler gets the caller's original query text alongside the unfiltered list.
                if (results != null) {
                    ((RecipientAdapter) target).handleFetchResults(ContactsProvider.this, query, results);
                }
            }

            @Override
            public void onStarted() {
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the E164 string from PhoneNumberReflector.format, or null depending on the
     * COUNTRY_CODES region checks; load treats null as a number not to list.
     */
    protected String toE164(Object phone) {
        int count = COUNTRY_CODES.length;

        for (int index = 0; index < count; ++index) {
            String countryCode = COUNTRY_CODES[index];
            if (PhoneNumberReflector.isValidNumberForRegion(phone, countryCode)) return null;
        }

        return PhoneNumberReflector.format(phone, "E164");
    }

    @Override
    public String getName() {
        // Returns the name of the matching RecipientSource constant, PhoneContacts or
        // EmailContacts.
        return this.type == ContactsProvider.AddressType.PHONE ? RecipientSource.PhoneContacts.name() : RecipientSource.EmailContacts.name();
    }

    /**
     * Returns false for every item.
     */
    @Override
    public boolean isSelectable(RecipientItem item) {
        return false;
    }

    /**
     * Returns false for every item, whatever the callback.
     */
    @Override
    public boolean filter(RecipientItem item, RecipientField.ActivityCallback ac) {
        return false;
    }
}
