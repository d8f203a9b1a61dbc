/*
 * Holds the eleven descriptive fields of a linked notebook, nine strings and two ints, and
 * converts them to and from a Thrift protocol stream. Strings count as set when non-null.
 * updateSequenceNum and businessId are ints, so each has a flag in a two-element boolean array
 * that its setter and read raise. read loops over field headers until the stop marker, assigning a
 * field only when both its id and its wire type match and skipping everything else. write emits
 * set fields in ascending id order, then the stop marker, and equals compares field by field under
 * the same set/unset rule.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A notebook shared with the user and joined into the account.
 */
public class LinkedNotebook implements TBase<LinkedNotebook> {
    /**
     * Ids 1 to 11 and their wire types fix the encoding. read recognises a field only by this
     * pair, so renumbering one would send older data into the default skip branch.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField SHARE_NAME_FIELD_DESC = new TField("shareName", TType.STRING, (short) 2);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 3);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 4);
    private static final TField SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC = new TField("sharedNotebookGlobalId", TType.STRING, (short) 5);
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 6);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 7);
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 8);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 9);
    private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 10);
    private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 11);

    /**
     * Each string field below is unset while null, and its setter accepts null to clear it.
     */
    private String guid;
    private String shareName;
    private String username;
    private String shardId;
    private String sharedNotebookGlobalId;
    private String uri;
    /**
     * This field is primitive, so whether it is present is tracked by __isset_vector[0], not by
     * its value.
     */
    private int updateSequenceNum;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private String stack;
    /**
     * Whether this field is present is tracked by __isset_vector[1].
     */
    private int businessId;
    /**
     * Slot 0 flags updateSequenceNum and slot 1 flags businessId. Both start false, so a new
     * instance writes neither.
     */
    private boolean[] __isset_vector = new boolean[2];

    public LinkedNotebook() {
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Stores the reference as given. Null makes guid unset and drops it from write and equals.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getShareName() {
        return this.shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public boolean isSetShareName() {
        return this.shareName != null;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
    }

    public String getSharedNotebookGlobalId() {
        return this.sharedNotebookGlobalId;
    }

    public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
        this.sharedNotebookGlobalId = sharedNotebookGlobalId;
    }

    public boolean isSetSharedNotebookGlobalId() {
        return this.sharedNotebookGlobalId != null;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Raises the flag even for 0, so an explicit zero is written while a value that was never set
     * is omitted.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing keeps the stored number. getUpdateSequenceNum still returns it while write and
     * equals skip it.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public String getStack() {
        return this.stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isSetStack() {
        return this.stack != null;
    }

    public int getBusinessId() {
        return this.businessId;
    }

    /**
     * Like setUpdateSequenceNum, this raises its flag for any value, including 0 and negative
     * numbers.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        setBusinessIdIsSet(true);
    }

    public boolean isSetBusinessId() {
        return this.__isset_vector[1];
    }

    /**
     * Clearing keeps the stored number but hides it from write and equals.
     */
    public void setBusinessIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // read does not reset anything first, so reading into a used instance merges: fields
        // absent from the stream keep their earlier values and flags.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A string field arriving with another type, e.g. guid as I32, is skipped
                    // whole so that the next header is read from the right place.
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.shareName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.sharedNotebookGlobalId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.uri = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    // The flag is raised only after readI32 returns. If the field's type does not
                    // match, both the value and the flag stay as they were.
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.noteStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.webApiUrlPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRING) {
                        this.stack = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.I32) {
                        this.businessId = iprot.readI32();
                        setBusinessIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids outside 1 to 11 are skipped, so data carrying extra fields still reads.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Each field is written only when set, in id order. A notebook with only guid and
        // businessId set produces guid, then businessId, then the stop marker.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        if (isSetShareName()) {
            oprot.writeFieldBegin(SHARE_NAME_FIELD_DESC);
            oprot.writeString(this.shareName);
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
        }
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
            oprot.writeString(this.shardId);
        }
        if (isSetSharedNotebookGlobalId()) {
            oprot.writeFieldBegin(SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC);
            oprot.writeString(this.sharedNotebookGlobalId);
        }
        if (isSetUri()) {
            oprot.writeFieldBegin(URI_FIELD_DESC);
            oprot.writeString(this.uri);
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
        }
        if (isSetNoteStoreUrl()) {
            oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            oprot.writeString(this.noteStoreUrl);
        }
        if (isSetWebApiUrlPrefix()) {
            oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            oprot.writeString(this.webApiUrlPrefix);
        }
        if (isSetStack()) {
            oprot.writeFieldBegin(STACK_FIELD_DESC);
            oprot.writeString(this.stack);
        }
        // businessId is written as an I32 only when its flag is set, whatever number is stored.
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
            oprot.writeI32(this.businessId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LinkedNotebook)) {
            return false;
        }
        LinkedNotebook that = (LinkedNotebook) other;
        // Two notebooks are equal when every field is unset on both or set on both with equal
        // values. For example, an updateSequenceNum set to 0 differs from an unset one.
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !this.guid.equals(that.guid)) {
            return false;
        }
        if (isSetShareName() != that.isSetShareName() || isSetShareName() && !this.shareName.equals(that.shareName)) {
            return false;
        }
        if (isSetUsername() != that.isSetUsername() || isSetUsername() && !this.username.equals(that.username)) {
            return false;
        }
        if (isSetShardId() != that.isSetShardId() || isSetShardId() && !this.shardId.equals(that.shardId)) {
            return false;
        }
        if (isSetSharedNotebookGlobalId() != that.isSetSharedNotebookGlobalId() || isSetSharedNotebookGlobalId() && !this.sharedNotebookGlobalId.equals(that.sharedNotebookGlobalId)) {
            return false;
        }
        if (isSetUri() != that.isSetUri() || isSetUri() && !this.uri.equals(that.uri)) {
            return false;
        }
        // For the int fields the flags are compared first, so numbers stored behind cleared flags
        // never affect the result.
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum) {
            return false;
        }
        if (isSetNoteStoreUrl() != that.isSetNoteStoreUrl() || isSetNoteStoreUrl() && !this.noteStoreUrl.equals(that.noteStoreUrl)) {
            return false;
        }
        if (isSetWebApiUrlPrefix() != that.isSetWebApiUrlPrefix() || isSetWebApiUrlPrefix() && !this.webApiUrlPrefix.equals(that.webApiUrlPrefix)) {
            return false;
        }
        if (isSetStack() != that.isSetStack() || isSetStack() && !this.stack.equals(that.stack)) {
            return false;
        }
        if (isSetBusinessId() != that.isSetBusinessId() || isSetBusinessId() && this.businessId != that.businessId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
