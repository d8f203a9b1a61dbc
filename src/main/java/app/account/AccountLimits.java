/*
 * Holds twelve numeric limits and moves them to and from a Thrift stream. Every field is
 * primitive, so each has a flag in __isset_vector in the same order as the field ids: id 1 uses
 * index 0 and id 12 uses index 11. read fills a field and sets its flag only when the id and wire
 * type match, skipping everything else until STOP. write sends flagged fields in id order followed
 * by STOP, and equals compares flags before values. A limit that was never received reads as 0, so
 * check isSet before treating 0 as a real limit.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The limits of an account at a service level.
 */
public class AccountLimits implements TBase<AccountLimits> {
    /**
     * Three limits are 64-bit (I64): uploadLimit, noteSizeMax and resourceSizeMax. The other nine
     * are 32-bit (I32). Each descriptor's type must match the check in read and the write call
     * used, or the receiving side skips the field.
     */
    private static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", TType.I64, (short) 1);
    private static final TField USER_MAIL_LIMIT_DAILY_FIELD_DESC = new TField("userMailLimitDaily", TType.I32, (short) 2);
    private static final TField NOTE_SIZE_MAX_FIELD_DESC = new TField("noteSizeMax", TType.I64, (short) 3);
    private static final TField RESOURCE_SIZE_MAX_FIELD_DESC = new TField("resourceSizeMax", TType.I64, (short) 4);
    private static final TField USER_LINKED_NOTEBOOK_MAX_FIELD_DESC = new TField("userLinkedNotebookMax", TType.I32, (short) 5);
    private static final TField USER_NOTE_COUNT_MAX_FIELD_DESC = new TField("userNoteCountMax", TType.I32, (short) 6);
    private static final TField USER_NOTEBOOK_COUNT_MAX_FIELD_DESC = new TField("userNotebookCountMax", TType.I32, (short) 7);
    private static final TField USER_TAG_COUNT_MAX_FIELD_DESC = new TField("userTagCountMax", TType.I32, (short) 8);
    private static final TField NOTE_TAG_COUNT_MAX_FIELD_DESC = new TField("noteTagCountMax", TType.I32, (short) 9);
    /**
     * Ids run from 1 to 12 without gaps, which is what lets each flag index be its id minus one.
     */
    private static final TField USER_SAVED_SEARCHES_MAX_FIELD_DESC = new TField("userSavedSearchesMax", TType.I32, (short) 10);
    private static final TField NOTE_RESOURCE_COUNT_MAX_FIELD_DESC = new TField("noteResourceCountMax", TType.I32, (short) 11);
    private static final TField USER_ADVERTISED_DEVICE_LIMIT_FIELD_DESC = new TField("userAdvertisedDeviceLimit", TType.I32, (short) 12);

    /**
     * All twelve fields default to 0 and none can be null, so a value alone never shows whether it
     * was received.
     */
    private long uploadLimit;
    private int userMailLimitDaily;
    private long noteSizeMax;
    private long resourceSizeMax;
    private int userLinkedNotebookMax;
    private int userNoteCountMax;
    private int userNotebookCountMax;
    private int userTagCountMax;
    private int noteTagCountMax;
    private int userSavedSearchesMax;
    private int noteResourceCountMax;
    private int userAdvertisedDeviceLimit;
    /**
     * There are twelve flags, one per field, and the accessors below fix each index. Adding a
     * field means growing the array and giving the new field the next free index.
     */
    private boolean[] __isset_vector = new boolean[12];

    public AccountLimits() {
    }

    public long getUploadLimit() {
        return this.uploadLimit;
    }

    /**
     * Every setter stores the value and raises its flag in one step, so any value set this way is
     * written.
     */
    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        setUploadLimitIsSet(true);
    }

    public boolean isSetUploadLimit() {
        return this.__isset_vector[0];
    }

    /**
     * Lowering a flag hides the value from write and equals but leaves it in the field, so
     * getUploadLimit still returns the old number.
     */
    public void setUploadLimitIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getUserMailLimitDaily() {
        return this.userMailLimitDaily;
    }

    public void setUserMailLimitDaily(int userMailLimitDaily) {
        this.userMailLimitDaily = userMailLimitDaily;
        setUserMailLimitDailyIsSet(true);
    }

    public boolean isSetUserMailLimitDaily() {
        // Index 1 pairs with id 2. Every isSet and setIsSet pair below reads and writes the index
        // equal to its id minus one.
        return this.__isset_vector[1];
    }

    public void setUserMailLimitDailyIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getNoteSizeMax() {
        return this.noteSizeMax;
    }

    /**
     * A long holds values beyond int range, matching the readI64 and writeI64 calls used for id 3.
     */
    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        setNoteSizeMaxIsSet(true);
    }

    public boolean isSetNoteSizeMax() {
        return this.__isset_vector[2];
    }

    public void setNoteSizeMaxIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getResourceSizeMax() {
        return this.resourceSizeMax;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        setResourceSizeMaxIsSet(true);
    }

    public boolean isSetResourceSizeMax() {
        return this.__isset_vector[3];
    }

    public void setResourceSizeMaxIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public int getUserLinkedNotebookMax() {
        return this.userLinkedNotebookMax;
    }

    /**
     * Besides read and setUserLinkedNotebookMaxIsSet, this setter is the way to mark the field
     * present.
     */
    public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
        this.userLinkedNotebookMax = userLinkedNotebookMax;
        setUserLinkedNotebookMaxIsSet(true);
    }

    public boolean isSetUserLinkedNotebookMax() {
        return this.__isset_vector[4];
    }

    public void setUserLinkedNotebookMaxIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public int getUserNoteCountMax() {
        return this.userNoteCountMax;
    }

    public void setUserNoteCountMax(int userNoteCountMax) {
        this.userNoteCountMax = userNoteCountMax;
        setUserNoteCountMaxIsSet(true);
    }

    public boolean isSetUserNoteCountMax() {
        return this.__isset_vector[5];
    }

    public void setUserNoteCountMaxIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public int getUserNotebookCountMax() {
        return this.userNotebookCountMax;
    }

    public void setUserNotebookCountMax(int userNotebookCountMax) {
        this.userNotebookCountMax = userNotebookCountMax;
        setUserNotebookCountMaxIsSet(true);
    }

    public boolean isSetUserNotebookCountMax() {
        return this.__isset_vector[6];
    }

    public void setUserNotebookCountMaxIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public int getUserTagCountMax() {
        return this.userTagCountMax;
    }

    public void setUserTagCountMax(int userTagCountMax) {
        this.userTagCountMax = userTagCountMax;
        setUserTagCountMaxIsSet(true);
    }

    public boolean isSetUserTagCountMax() {
        return this.__isset_vector[7];
    }

    public void setUserTagCountMaxIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public int getNoteTagCountMax() {
        return this.noteTagCountMax;
    }

    public void setNoteTagCountMax(int noteTagCountMax) {
        this.noteTagCountMax = noteTagCountMax;
        setNoteTagCountMaxIsSet(true);
    }

    public boolean isSetNoteTagCountMax() {
        return this.__isset_vector[8];
    }

    public void setNoteTagCountMaxIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public int getUserSavedSearchesMax() {
        return this.userSavedSearchesMax;
    }

    public void setUserSavedSearchesMax(int userSavedSearchesMax) {
        this.userSavedSearchesMax = userSavedSearchesMax;
        setUserSavedSearchesMaxIsSet(true);
    }

    public boolean isSetUserSavedSearchesMax() {
        return this.__isset_vector[9];
    }

    public void setUserSavedSearchesMaxIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public int getNoteResourceCountMax() {
        return this.noteResourceCountMax;
    }

    public void setNoteResourceCountMax(int noteResourceCountMax) {
        this.noteResourceCountMax = noteResourceCountMax;
        setNoteResourceCountMaxIsSet(true);
    }

    public boolean isSetNoteResourceCountMax() {
        return this.__isset_vector[10];
    }

    public void setNoteResourceCountMaxIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    /**
     * As with the other int limits, a 0 returned here is ambiguous until
     * isSetUserAdvertisedDeviceLimit is checked.
     */
    public int getUserAdvertisedDeviceLimit() {
        return this.userAdvertisedDeviceLimit;
    }

    public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
        this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
        setUserAdvertisedDeviceLimitIsSet(true);
    }

    public boolean isSetUserAdvertisedDeviceLimit() {
        return this.__isset_vector[11];
    }

    public void setUserAdvertisedDeviceLimitIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Field order in the stream does not matter, because each case is picked by id and the
        // loop ends only at STOP. Fields absent from the stream keep their current values and
        // flags, so reading into an object that already holds limits can leave stale ones.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // The type test guards against a sender with a different definition. An I32
                    // arriving under id 1 is skipped and leaves uploadLimit and its flag as they
                    // were, instead of being read as a long and misaligning the stream.
                    if (field.type == TType.I64) {
                        this.uploadLimit = iprot.readI64();
                        // Each case sets its flag after the direct assignment because that
                        // assignment bypasses the setter. Dropping one of these calls would make
                        // the received limit vanish from write and equals.
                        setUploadLimitIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // Example: id 2 arriving as I32 with value 200 sets userMailLimitDaily to 200
                    // and flag index 1 to true. The same id arriving as STRING is skipped, and the
                    // flag stays false.
                    if (field.type == TType.I32) {
                        this.userMailLimitDaily = iprot.readI32();
                        setUserMailLimitDailyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.noteSizeMax = iprot.readI64();
                        setNoteSizeMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.resourceSizeMax = iprot.readI64();
                        setResourceSizeMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.userLinkedNotebookMax = iprot.readI32();
                        setUserLinkedNotebookMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I32) {
                        this.userNoteCountMax = iprot.readI32();
                        setUserNoteCountMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I32) {
                        this.userNotebookCountMax = iprot.readI32();
                        setUserNotebookCountMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I32) {
                        this.userTagCountMax = iprot.readI32();
                        setUserTagCountMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.I32) {
                        this.noteTagCountMax = iprot.readI32();
                        setNoteTagCountMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.I32) {
                        this.userSavedSearchesMax = iprot.readI32();
                        setUserSavedSearchesMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.I32) {
                        this.noteResourceCountMax = iprot.readI32();
                        setNoteResourceCountMaxIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // This is the last id. Its value 12 is also the flag array's length, which is why
                // the highest flag index is 11.
                case 12:
                    if (field.type == TType.I32) {
                        this.userAdvertisedDeviceLimit = iprot.readI32();
                        setUserAdvertisedDeviceLimitIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids above 12, and 0 or negative ids, are skipped in full, so a stream carrying
                // extra limits still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Only flagged limits are written. A limit explicitly set to 0 is sent as 0, while one
        // never set produces no bytes and arrives at the reader as absent.
        if (isSetUploadLimit()) {
            // Each write call must match its descriptor's type: writeI64 for the three long fields
            // and writeI32 for the rest.
            oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
            oprot.writeI64(this.uploadLimit);
        }
        if (isSetUserMailLimitDaily()) {
            oprot.writeFieldBegin(USER_MAIL_LIMIT_DAILY_FIELD_DESC);
            oprot.writeI32(this.userMailLimitDaily);
        }
        if (isSetNoteSizeMax()) {
            oprot.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
            oprot.writeI64(this.noteSizeMax);
        }
        if (isSetResourceSizeMax()) {
            oprot.writeFieldBegin(RESOURCE_SIZE_MAX_FIELD_DESC);
            oprot.writeI64(this.resourceSizeMax);
        }
        if (isSetUserLinkedNotebookMax()) {
            oprot.writeFieldBegin(USER_LINKED_NOTEBOOK_MAX_FIELD_DESC);
            oprot.writeI32(this.userLinkedNotebookMax);
        }
        if (isSetUserNoteCountMax()) {
            oprot.writeFieldBegin(USER_NOTE_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userNoteCountMax);
        }
        if (isSetUserNotebookCountMax()) {
            oprot.writeFieldBegin(USER_NOTEBOOK_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userNotebookCountMax);
        }
        if (isSetUserTagCountMax()) {
            oprot.writeFieldBegin(USER_TAG_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.userTagCountMax);
        }
        if (isSetNoteTagCountMax()) {
            oprot.writeFieldBegin(NOTE_TAG_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.noteTagCountMax);
        }
        if (isSetUserSavedSearchesMax()) {
            oprot.writeFieldBegin(USER_SAVED_SEARCHES_MAX_FIELD_DESC);
            oprot.writeI32(this.userSavedSearchesMax);
        }
        if (isSetNoteResourceCountMax()) {
            oprot.writeFieldBegin(NOTE_RESOURCE_COUNT_MAX_FIELD_DESC);
            oprot.writeI32(this.noteResourceCountMax);
        }
        if (isSetUserAdvertisedDeviceLimit()) {
            oprot.writeFieldBegin(USER_ADVERTISED_DEVICE_LIMIT_FIELD_DESC);
            oprot.writeI32(this.userAdvertisedDeviceLimit);
        }
        // The STOP marker closes the struct; without it, a reader's loop would run past the end of
        // this struct.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        // A null or an object of another type gives false. The same reference still goes through
        // all twelve checks and ends true.
        if (!(other instanceof AccountLimits)) {
            return false;
        }
        AccountLimits that = (AccountLimits) other;
        // Each test returns false when presence differs and compares values only when both are
        // present. Example: both objects have uploadLimit unflagged, one holding 10 and the other
        // 0 internally. The flags are both false, the value comparison is skipped, and this field
        // does not make them unequal.
        if (isSetUploadLimit() != that.isSetUploadLimit() || isSetUploadLimit() && this.uploadLimit != that.uploadLimit) {
            return false;
        }
        if (isSetUserMailLimitDaily() != that.isSetUserMailLimitDaily() || isSetUserMailLimitDaily() && this.userMailLimitDaily != that.userMailLimitDaily) {
            return false;
        }
        if (isSetNoteSizeMax() != that.isSetNoteSizeMax() || isSetNoteSizeMax() && this.noteSizeMax != that.noteSizeMax) {
            return false;
        }
        if (isSetResourceSizeMax() != that.isSetResourceSizeMax() || isSetResourceSizeMax() && this.resourceSizeMax != that.resourceSizeMax) {
            return false;
        }
        if (isSetUserLinkedNotebookMax() != that.isSetUserLinkedNotebookMax() || isSetUserLinkedNotebookMax() && this.userLinkedNotebookMax != that.userLinkedNotebookMax) {
            return false;
        }
        if (isSetUserNoteCountMax() != that.isSetUserNoteCountMax() || isSetUserNoteCountMax() && this.userNoteCountMax != that.userNoteCountMax) {
            return false;
        }
        if (isSetUserNotebookCountMax() != that.isSetUserNotebookCountMax() || isSetUserNotebookCountMax() && this.userNotebookCountMax != that.userNotebookCountMax) {
            return false;
        }
        if (isSetUserTagCountMax() != that.isSetUserTagCountMax() || isSetUserTagCountMax() && this.userTagCountMax != that.userTagCountMax) {
            return false;
        }
        if (isSetNoteTagCountMax() != that.isSetNoteTagCountMax() || isSetNoteTagCountMax() && this.noteTagCountMax != that.noteTagCountMax) {
            return false;
        }
        if (isSetUserSavedSearchesMax() != that.isSetUserSavedSearchesMax() || isSetUserSavedSearchesMax() && this.userSavedSearchesMax != that.userSavedSearchesMax) {
            return false;
        }
        if (isSetNoteResourceCountMax() != that.isSetNoteResourceCountMax() || isSetNoteResourceCountMax() && this.noteResourceCountMax != that.noteResourceCountMax) {
            return false;
        }
        if (isSetUserAdvertisedDeviceLimit() != that.isSetUserAdvertisedDeviceLimit() || isSetUserAdvertisedDeviceLimit() && this.userAdvertisedDeviceLimit != that.userAdvertisedDeviceLimit) {
            return false;
        }
        // Reached only when all twelve fields matched in presence and, where present, in value.
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0. This agrees with equals, since equal objects share the hash,
        // though it puts all instances in one bucket.
        return 0;
    }
}
