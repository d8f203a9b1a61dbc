/*
 * Holds a note's metadata as a map keyed by the Key enum, where each key names the value class it
 * expects. Typed getters and chainable setters sit on top of the base map object. The constructor
 * seeds a title quality of 0, an EMPTY content class and a mutable app-data map, then calls
 * clearFlags. setTitle2 normalizes incoming titles. validate checks the title, source URL and
 * every app-data entry against regex and length limits, and throws one MetaInfoException carrying
 * per-field error maps. The guid is kept both in a plain field and under Key.GUID. A pending
 * move-to notebook can be promoted into the notebook fields by clearMoveToNotebookGuid.
 */
package com.evernote.note.composer.draft;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.breadcrumb.BreadcrumbLog;
import app.content.ContentClass;
import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.util.AppServices;
import com.evernote.util.MapBasedObject;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lightweight container for holding basic note information that does not require loading the note's content
 */
public class NoteMetaInfo extends MapBasedObject<NoteMetaInfo.Key> {
    /**
     * Shared by all instances. setTitle2 logs through it only on non-public builds; setGuid2 logs
     * at level 3 on every call.
     */
    protected static final Logger2 LOG = new Logger2(NoteMetaInfo.class.getSimpleName(), null);

    /**
     * App-data keys: 3 to 32 characters, each a letter, digit, underscore, dot or hyphen.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("^[A-Za-z0-9_.-]{3,32}$");
    /**
     * App-data values: up to 4092 characters, each either whitespace or a non-control character.
     * Tab and newline pass because \p{Space} admits them; other control characters fail.
     */
    private static final Pattern APP_DATA_VALUE_PATTERN = Pattern.compile("^[\\p{Space}[^\\p{Cc}]]{0,4092}$");
    /**
     * Titles are 1 to 255 characters with no control characters and no line or paragraph
     * separators, and the first and last characters may not be space separators. A single "a"
     * matches through the first class alone; the longest match is 1 + 253 + 1 = 255.
     */
    private static final Pattern TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    /**
     * Source URLs are 1 to 4096 characters with no control characters and no line or paragraph
     * separators.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * type() gives the class each key's value is expected to have, for use by the base map object.
     */
    public enum Key implements MapBasedObject.TypedField {
        USER_ID(Integer.class),
        GUID(String.class),
        TITLE(String.class),
        TITLE_QUALITY(Integer.class),
        NOTEBOOK_GUID(String.class),
        LINKED(Boolean.class),
        AUTHOR(String.class),
        SUBTITLE(String.class),

        POSITION(Position.class),
        ADDRESS(Address.class),

        CREATED(Long.class),
        UPDATED(Long.class),

        SOURCE(String.class),
        SOURCE_URL(String.class),
        SOURCE_APPLICATION(String.class),

        SUBJECT_DATE(Long.class),

        PLACE_NAME(String.class),
        ADDRESS_DETAIL(String.class),
        REMINDER(Reminder.class),

        CONFLICT_NOTE_GUID(String.class),

        CONTENT_HASH(byte[].class),
        CONTENT_LENGTH(Long.class),
        CONTENT_CLASS(ContentClass.class),

        NOTE_STATE_MASK(Integer.class),
        NOTE_RESTRICTIONS(Integer.class),

        APP_DATA_MAP(Map.class),

        MOVE_TO_NOTEBOOK_GUID(String.class),
        MOVE_TO_NOTEBOOK_GUID_IS_LINKED(Boolean.class),
        USN(Integer.class),
        SIZE(Long.class),
        SIZE_DELTA(Long.class),
        HIGHEST_SERVICE_LEVEL(Integer.class),

        ORIGIN_NOTEBOOK_GUID(String.class),
        ORIGIN_NOTEBOOK_LINKED(Boolean.class),
        NOTEBOOK_MOVED(Boolean.class),

        SUPER_TARGET_NOTEBOOK_LINKED(Boolean.class);

        private final Class<?> mType;

        private Key(Class<?> type) {
            mType = type;
        }

        @Override
        public Class<?> type() {
            return mType;
        }
    }

    /**
     * Mirror of Key.GUID. It is written only by setGuid2, which sets both, and it is read by
     * getGuid and toString.
     */
    private String guid;

    /**
     * The defaults are set before clearFlags runs. The app-data map created here is the one that
     * putAppData, putAllAppData and clearAppData change in place.
     */
    public NoteMetaInfo() {
        super(Key.class);
        setTitleQuality(0);
        setContentClass(ContentClass.EMPTY);
        setField(Key.APP_DATA_MAP, new HashMap<String, String>());
        clearFlags();
    }

    public byte[] getContentHash() {
        return (byte[]) getObject(Key.CONTENT_HASH);
    }

    public NoteMetaInfo setNoteRestrictions(int restrictions) {
        return (NoteMetaInfo) setField(Key.NOTE_RESTRICTIONS, restrictions);
    }

    public long getContentLength() {
        return getLong(Key.CONTENT_LENGTH);
    }

    public NoteMetaInfo setNoteStateMask(int noteStateMask) {
        return (NoteMetaInfo) setField(Key.NOTE_STATE_MASK, noteStateMask);
    }

    public long getCreated() {
        return getLong(Key.CREATED);
    }

    public NoteMetaInfo setNotebookMoved(boolean b) {
        return (NoteMetaInfo) setField(Key.NOTEBOOK_MOVED, b);
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Both values are written as a pair because hasMoveToNotebookGuid and clearMoveToNotebookGuid
     * read them together.
     */
    public NoteMetaInfo setMoveToNotebookGuid(String notebookGuid, boolean isLinked) {
        setField(Key.MOVE_TO_NOTEBOOK_GUID, notebookGuid);
        return (NoteMetaInfo) setField(Key.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, isLinked);
    }

    public Integer getHighestServiceLevel() {
        // Passes null as the default, so an unset level comes back as null rather than 0;
        // hasHighestServiceLevel tells the two apart.
        return getObjectOrDefault(Key.HIGHEST_SERVICE_LEVEL, null);
    }

    public NoteMetaInfo setOriginNotebookGuid(String originNotebookGuid) {
        return (NoteMetaInfo) setField(Key.ORIGIN_NOTEBOOK_GUID, originNotebookGuid);
    }

    public boolean isLinked() {
        return getBoolean(Key.LINKED);
    }

    public NoteMetaInfo setOriginNotebookLinked(boolean linked) {
        return (NoteMetaInfo) setField(Key.ORIGIN_NOTEBOOK_LINKED, linked);
    }

    public String getMoveToNotebookGuid() {
        return (String) getObject(Key.MOVE_TO_NOTEBOOK_GUID);
    }

    public NoteMetaInfo setPlaceName(String name) {
        return (NoteMetaInfo) setField(Key.PLACE_NAME, name);
    }

    public boolean isMoveToNotebookGuidLinked() {
        return getBoolean(Key.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
    }

    /**
     * Stored as given; hasPosition and hasLocation test whether this key is set.
     */
    public NoteMetaInfo setPosition(@NonNull Position position) {
        return (NoteMetaInfo) setField(Key.POSITION, position);
    }

    public int getNoteStateMask() {
        return getInt(Key.NOTE_STATE_MASK);
    }

    public NoteMetaInfo setReminder(@NonNull Reminder reminder) {
        return (NoteMetaInfo) setField(Key.REMINDER, reminder);
    }

    public String getNotebookGuid() {
        return (String) getObject(Key.NOTEBOOK_GUID);
    }

    public NoteMetaInfo setSize(long size) {
        return (NoteMetaInfo) setField(Key.SIZE, size);
    }

    public String getOriginNotebookGuid() {
        return getObjectOrDefault(Key.ORIGIN_NOTEBOOK_GUID, null);
    }

    public NoteMetaInfo setSizeDelta(long sizeDelta) {
        return (NoteMetaInfo) setField(Key.SIZE_DELTA, sizeDelta);
    }

    public String getPlaceName() {
        return (String) getObject(Key.PLACE_NAME);
    }

    public NoteMetaInfo setSource(String source) {
        return (NoteMetaInfo) setField(Key.SOURCE, source);
    }

    @NonNull
    public Position getPosition() {
        // Falls back to Position.UNSET, so callers never get null.
        return getObjectOrDefault(Key.POSITION, Position.UNSET);
    }

    public NoteMetaInfo setSourceApplication(String i) {
        return (NoteMetaInfo) setField(Key.SOURCE_APPLICATION, i);
    }

    public Reminder getReminder() {
        Reminder reminder = (Reminder) getObject(Key.REMINDER);
        // When no reminder is stored, a fresh Reminder is returned but not stored. Changes to it
        // are lost unless it is passed to setReminder.
        return reminder == null ? new Reminder() : reminder;
    }

    public NoteMetaInfo setSourceUrl(String sourceUrl) {
        return (NoteMetaInfo) setField(Key.SOURCE_URL, sourceUrl);
    }

    public long getSize() {
        // Unset size reads as 0, the same default getSizeDelta uses.
        return getLongOrDefault(Key.SIZE, 0);
    }

    public NoteMetaInfo setSubjectDate(long subjectDate) {
        return (NoteMetaInfo) setField(Key.SUBJECT_DATE, subjectDate);
    }

    public long getSizeDelta() {
        return getLongOrDefault(Key.SIZE_DELTA, 0L);
    }

    public NoteMetaInfo setSuperTargetNotebookLinked(boolean superTargetNotebookLinked) {
        return (NoteMetaInfo) setField(Key.SUPER_TARGET_NOTEBOOK_LINKED, superTargetNotebookLinked);
    }

    public String getSource() {
        return (String) getObject(Key.SOURCE);
    }

    /**
     * Writes the guid and the linked flag together, so the two never come from different calls.
     * clearMoveToNotebookGuid relies on this to promote the pending move.
     */
    public NoteMetaInfo setNotebookGuid(String notebookGuid, boolean linked) {
        setField(Key.NOTEBOOK_GUID, notebookGuid);
        setField(Key.LINKED, linked);
        return this;
    }

    public String getSourceApplication() {
        return (String) getObject(Key.SOURCE_APPLICATION);
    }

    public NoteMetaInfo setTitle2(final String newTitle) {
        if (!Evernote.isPublicBuild()) {
            LOG.log("setTitle()::new title=" + newTitle, null);
        }

        // Null or empty input skips trimming. Otherwise the input is trimmed and each whitespace
        // character becomes one space, with no collapsing. For example, "  My\tnote\n\nx " becomes
        // "My note  x", keeping two spaces in the middle.
        String trimmedTitle = TextUtils.isEmpty(newTitle) ? newTitle : newTitle.trim().replaceAll("\\s", " ");

        // Anything that fails TITLE_PATTERN falls back to the localized untitled-note string:
        // empty input, over-long input, or input still holding a control character or separator
        // after the replacement. A 300-character title, for example, is replaced this way.
        if (TextUtils.isEmpty(trimmedTitle) || !TITLE_PATTERN.matcher(trimmedTitle).matches()) {
            trimmedTitle = Evernote.getAppContext().getString(R.string.untitled_note);
        }

        // Writes only when no title is stored yet or the normalized title differs, so setting the
        // same title again leaves Key.TITLE alone.
        if (TextUtils.isEmpty(getTitle()) || !getTitle().equals(trimmedTitle)) {
            setField(Key.TITLE, trimmedTitle);
        }
        if (!Evernote.isPublicBuild()) {
            LOG.log("setTitle()::after title changed = " + getTitle(), null);
        }
        return this;
    }

    public String getSourceUrl() {
        return (String) getObject(Key.SOURCE_URL);
    }

    public NoteMetaInfo setTitleQuality(int titleQuality) {
        return (NoteMetaInfo) setField(Key.TITLE_QUALITY, titleQuality);
    }

    public long getSubjectDate() {
        return getLong(Key.SUBJECT_DATE);
    }

    public NoteMetaInfo setUpdated(long updated) {
        return (NoteMetaInfo) setField(Key.UPDATED, updated);
    }

    public String getTitle() {
        return (String) getObject(Key.TITLE);
    }

    public NoteMetaInfo setUserId(@NonNull Account account) {
        // Stores the account's sort key as an int. getAccount later looks the account up by this
        // same value.
        setField(Key.USER_ID, AccountUtils.getAccountSortKey(account));
        return this;
    }

    public int getTitleQuality() {
        return getInt(Key.TITLE_QUALITY);
    }

    public NoteMetaInfo setUsn(int updateSequenceNumber) {
        return (NoteMetaInfo) setField(Key.USN, updateSequenceNumber);
    }

    public long getUpdated() {
        return getLong(Key.UPDATED);
    }

    public void validate() throws MetaInfoException {
        // Collects every problem before throwing, so one exception reports all failing fields at
        // once.
        BreadcrumbLog.logEvent("Metainfo.validate()");

        //First validate value length
        HashMap<Key, MetaInfoException.ErrorType> errors = new HashMap<Key, MetaInfoException.ErrorType>();
        HashMap<String, MetaInfoException.ErrorType> appDataErrors = new HashMap<String, MetaInfoException.ErrorType>();

        Map<String, String> appData = getAppDataMap();
        // Each failing check calls put under the same key, so the last failing check decides the
        // error stored for that entry.
        if (appData != null && !appData.isEmpty()) {
            Set<String> keys = appData.keySet();
            Iterator<String> keyItr = keys.iterator();
            while (keyItr.hasNext()) {
                String key = keyItr.next();
                String val = appData.get(key);

                // For a 40-character key, this sets INVALID_LENGTH, and then ID_PATTERN also fails
                // and overwrites it with REGEX_MISMATCH, which is what the exception carries.
                if (key.length() < 3 || key.length() > 32) {
                    appDataErrors.put(key, MetaInfoException.ErrorType.INVALID_LENGTH);
                }

                final Matcher matcher = ID_PATTERN.matcher(key);
                if (!matcher.matches()) {
                    appDataErrors.put(key, MetaInfoException.ErrorType.REGEX_MISMATCH);
                }

                // Null values skip all value checks. A value of 5000 ordinary characters trips
                // this check, then the regex check, then the combined check below, so it ends as
                // INVALID_APP_DATA_LENGTH.
                if (val != null && val.length() > 4092) {
                    appDataErrors.put(key, MetaInfoException.ErrorType.INVALID_APP_DATA_LENGTH);
                }

                if (val != null && !APP_DATA_VALUE_PATTERN.matcher(val).matches()) {
                    appDataErrors.put(key, MetaInfoException.ErrorType.APP_DATA_REGEX_MISMATCH);
                }

                if (val != null) {
                    // The key and value are also limited together. A 10-character key with a
                    // 4090-character value totals 4100, which exceeds 4095, so the pair fails even
                    // though each part passes alone.
                    int valueLength = key.length() + val.length();
                    if (valueLength > 4095) {
                        appDataErrors.put(key, MetaInfoException.ErrorType.INVALID_APP_DATA_LENGTH);
                    }
                }
            }
        }

        final String title = getTitle();
        // Null or empty titles record INVALID_LENGTH.
        if (TextUtils.isEmpty(title) || (title.length() < 1 || title.length() > 255)) {
            errors.put(Key.TITLE, MetaInfoException.ErrorType.INVALID_LENGTH);
        }

        // Any non-null title that fails TITLE_PATTERN replaces the length error. An empty title
        // and a 300-character title both end as REGEX_MISMATCH; only a null title keeps
        // INVALID_LENGTH.
        if (title != null && !TITLE_PATTERN.matcher(title).matches()) {
            errors.put(Key.TITLE, MetaInfoException.ErrorType.REGEX_MISMATCH);
        }

        // optional but must entry valid value
        final String sourceUrl = getSourceUrl();
        // The source URL is optional. It is checked only when present.
        if (sourceUrl != null && !URL_PATTERN.matcher(sourceUrl).matches()) {
            errors.put(Key.SOURCE_URL, MetaInfoException.ErrorType.REGEX_MISMATCH);
        }

        // Throws only when at least one map has entries. Both maps go into the exception after the
        // breadcrumb records them.
        if (!errors.isEmpty() || !appDataErrors.isEmpty()) {
            BreadcrumbLog.logEvent("Metainfo.validate() :: found errors = " + StringUtils.joinWithComma(errors.entrySet()) +
                    " appDataErrors = " + StringUtils.joinWithComma(appDataErrors.entrySet()));
            throw new MetaInfoException(errors, appDataErrors);
        }
    }

    public int getUsn() {
        return getInt(Key.USN);
    }

    public boolean hasAppData() {
        return !getAppDataMap().isEmpty();
    }

    public boolean hasAuthor() {
        return isFieldSet(Key.AUTHOR);
    }

    public boolean hasHighestServiceLevel() {
        return isFieldSet(Key.HIGHEST_SERVICE_LEVEL);
    }

    public boolean hasLocation() {
        // An address alone counts as a location, even without a position.
        return hasPosition() || isFieldSet(Key.ADDRESS);
    }

    public boolean hasNoteStateMask() {
        return isFieldSet(Key.NOTE_STATE_MASK);
    }

    public boolean hasNotebookGuid() {
        return isFieldSet(Key.NOTEBOOK_GUID);
    }

    public boolean hasMoveToNotebookGuid() {
        // A move-to guid alone is not enough. Either its linked flag or a user id must also be
        // set.
        return isFieldSet(Key.MOVE_TO_NOTEBOOK_GUID) &&
                (isFieldSet(Key.MOVE_TO_NOTEBOOK_GUID_IS_LINKED) || isFieldSet(Key.USER_ID));
    }

    public boolean hasPlaceName() {
        return isFieldSet(Key.PLACE_NAME);
    }

    public boolean hasPosition() {
        return isFieldSet(Key.POSITION);
    }

    public boolean hasReminder() {
        return isFieldSet(Key.REMINDER);
    }

    public boolean hasSourceUrl() {
        return isFieldSet(Key.SOURCE_URL);
    }

    public boolean hasTitle() {
        return isFieldSet(Key.TITLE);
    }

    public boolean hasUsn() {
        return isFieldSet(Key.USN);
    }

    public boolean isNotebookMoved() {
        return getBooleanOrDefault(Key.NOTEBOOK_MOVED, false);
    }

    public boolean isOriginNotebookLinked() {
        return getBooleanOrDefault(Key.ORIGIN_NOTEBOOK_LINKED, false);
    }

    public boolean isLocalOnly() {
        // True only for a note that is not linked and has a non-zero restrictions value.
        return !isLinked() && getInt(Key.NOTE_RESTRICTIONS) != 0;
    }

    public boolean isSuperTargetNotebookLinked() {
        return getBooleanOrDefault(Key.SUPER_TARGET_NOTEBOOK_LINKED, false);
    }

    public NoteMetaInfo putAllAppData(Map<String, String> appData) {
        // Copies into the stored map directly. Keys and values are not checked until validate.
        getAppDataMap().putAll(appData);
        return this;
    }

    public NoteMetaInfo clearMoveToNotebookGuid() {
        // Does nothing unless hasMoveToNotebookGuid holds.
        if (!hasMoveToNotebookGuid()) {
            return this;
        }

        // Use the moveToNotebookGuid as the notebookGuid
        setNotebookGuid(getMoveToNotebookGuid(), isMoveToNotebookGuidLinked());

        // Clear the moveToNotebookGuid
        putField(Key.MOVE_TO_NOTEBOOK_GUID, null);
        putField(Key.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, false);
        return this;
    }

    public NoteMetaInfo putAppData(String key, String value) {
        getAppDataMap().put(key, value);
        return this;
    }

    private Map<String, String> getAppDataMap() {
        // Returns the stored map itself with an unchecked cast. Callers holding it can change app
        // data directly, unlike getAppData.
        return (Map<String, String>) getObject(Key.APP_DATA_MAP);
    }

    public void clearAppData() {
        getAppDataMap().clear();
    }

    public NoteMetaInfo setAddress(@NonNull Address address) {
        return (NoteMetaInfo) setField(Key.ADDRESS, address);
    }

    @Nullable
    public Account getAccount() {
        // Looks the account up by the USER_ID value that setUserId stored. Returns null when the
        // manager has no matching account.
        return AppServices.accountManager().getAccount(getInt(Key.USER_ID));
    }

    public NoteMetaInfo setAuthor(String s) {
        return (NoteMetaInfo) setField(Key.AUTHOR, s);
    }

    public NoteMetaInfo setSubtitle(String subtitle) {
        return (NoteMetaInfo) setField(Key.SUBTITLE, subtitle);
    }

    /** The place's name becomes the note's place name; its detail (the street address) is kept beside it. */
    public NoteMetaInfo setAddressNameAndDetail(String name, String detail) {
        setPlaceName(name);
        return (NoteMetaInfo) setField(Key.ADDRESS_DETAIL, detail);
    }

    @NonNull
    public Address getAddress() {
        // Falls back to Address.EMPTY, so callers never get null.
        return getObjectOrDefault(Key.ADDRESS, Address.EMPTY);
    }

    public NoteMetaInfo setConflictNoteGuid(String conflictNoteGuid) {
        return (NoteMetaInfo) setField(Key.CONFLICT_NOTE_GUID, conflictNoteGuid);
    }

    @Override
    public String toString() {
        // Public builds print only the guid, notebook guid, content length and conflict guid.
        // Other builds append the base object's full representation.
        if (Evernote.isPublicBuild()) {
            StringBuilder res = new StringBuilder();
            res.append("MetaInfo{mGuid='").append(guid).append("', ");
            res.append(Key.NOTEBOOK_GUID.toString()).append("=").append(getNotebookGuid()).append(",");
            res.append(Key.CONTENT_LENGTH.toString()).append("=").append(getContentLength()).append(",");
            res.append(Key.CONFLICT_NOTE_GUID.toString()).append("=").append(getConflictNoteGuid()).append(",");
            res.append('}');
            return res.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("MetaInfo{mGuid='").append(guid).append("', ");
            sb.append(super.toString()).append('}');
            return sb.toString();
        }
    }

    public Map<String, String> getAppData() {
        // A read-only view over the live map, so it reflects later putAppData or clearAppData
        // calls, and writes through it throw.
        return Collections.unmodifiableMap(getAppDataMap());
    }

    public NoteMetaInfo setContentClass(@NonNull ContentClass contentClass) {
        // Rejects null at runtime with NullPointerException, in addition to the annotation.
        Objects.requireNonNull(contentClass);
        return (NoteMetaInfo) setField(Key.CONTENT_CLASS, contentClass);
    }

    public NoteMetaInfo setContentHash(byte[] contentHash) {
        return (NoteMetaInfo) setField(Key.CONTENT_HASH, contentHash);
    }

    public String getAppDataValue(String key) {
        return getAppDataMap().get(key);
    }

    public NoteMetaInfo setContentLength(long contentLength) {
        return (NoteMetaInfo) setField(Key.CONTENT_LENGTH, contentLength);
    }

    public String getAuthor() {
        return (String) getObject(Key.AUTHOR);
    }

    public NoteMetaInfo setCreated(long created) {
        return (NoteMetaInfo) setField(Key.CREATED, created);
    }

    public String getConflictNoteGuid() {
        return (String) getObject(Key.CONFLICT_NOTE_GUID);
    }

    public NoteMetaInfo setGuid2(String guid) {
        // Non-null guids are trimmed, so " abc " is stored as "abc". Null is stored as null.
        if (guid != null) {
            guid = guid.trim();
        }
        StringBuilder builder = new StringBuilder("setGuid() ");
        builder.append(this.guid).append(" -> ").append(guid).append(" ");
        // Logs the old and new guid on every call, whatever the build type.
        LOG.log(3, builder.toString(), null);
        this.guid = guid;
        // Updates the plain field and Key.GUID together so getGuid and the map agree.
        setField(Key.GUID, guid);
        return this;
    }

    public ContentClass getContentClass() {
        return (ContentClass) getObject(Key.CONTENT_CLASS);
    }

    public NoteMetaInfo setHighestServiceLevel(int serviceLevel) {
        return (NoteMetaInfo) setField(Key.HIGHEST_SERVICE_LEVEL, serviceLevel);
    }

    public boolean hasAttributeChanges() {
        // Delegates to the base object's change tracking across all keys.
        return hasChanges();
    }

    public boolean isNotebookChanged() {
        return isFieldChanged(Key.NOTEBOOK_GUID);
    }

    public boolean isTitleChanged() {
        return isFieldChanged(Key.TITLE);
    }

    public boolean isReminderChanged() {
        return isFieldChanged(Key.REMINDER);
    }

    public boolean isStateMaskChanged() {
        return isFieldChanged(Key.NOTE_STATE_MASK);
    }

    public boolean isLocationChanged() {
        // Either a position change or an address change counts as a location change. Place name
        // changes are reported separately by isPlaceNameChanged.
        return isFieldChanged(Key.POSITION) || isFieldChanged(Key.ADDRESS);
    }

    public boolean isAuthorChanged() {
        return isFieldChanged(Key.AUTHOR);
    }

    public boolean isSourceUrlChanged() {
        return isFieldChanged(Key.SOURCE_URL);
    }

    public boolean isPlaceNameChanged() {
        return isFieldChanged(Key.PLACE_NAME);
    }

    public boolean isUsnChanged() {
        return isFieldChanged(Key.USN);
    }

    public boolean isHighestServiceLevelChanged() {
        return isFieldChanged(Key.HIGHEST_SERVICE_LEVEL);
    }

    @Override
    protected MapBasedObject self() {
        return this;
    }

}
