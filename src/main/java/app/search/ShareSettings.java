/*
 * Holds three optional boolean restrictions, with ids 1 to 3, as a Thrift struct. Because a
 * primitive boolean can't be null, each value has a matching slot in __isset_vector that records
 * whether it was given; the value setters and read mark the slot, write emits only marked fields,
 * and equals compares the marks before the values. Calling a setter with false still marks the
 * field, so it is sent as false rather than left out.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What a sharer may not grant.
 */
public class ShareSettings implements TBase<ShareSettings> {
    private static final TField NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC = new TField("noSetReadPlusActivity", TType.BOOL, (short) 1);
    private static final TField NO_SET_MODIFY_FIELD_DESC = new TField("noSetModify", TType.BOOL, (short) 2);
    private static final TField NO_SET_FULL_ACCESS_FIELD_DESC = new TField("noSetFullAccess", TType.BOOL, (short) 3);

    private boolean noSetReadPlusActivity;
    private boolean noSetModify;
    private boolean noSetFullAccess;
    /**
     * Slot 0 tracks noSetReadPlusActivity, slot 1 noSetModify and slot 2 noSetFullAccess; all
     * start false, so a new instance writes no fields.
     */
    private boolean[] __isset_vector = new boolean[3];

    public ShareSettings() {
    }

    /**
     * Returns false when unmarked, the same as an explicit false; use isSetNoSetReadPlusActivity
     * to tell the two apart.
     */
    public boolean isNoSetReadPlusActivity() {
        return this.noSetReadPlusActivity;
    }

    public void setNoSetReadPlusActivity(boolean noSetReadPlusActivity) {
        this.noSetReadPlusActivity = noSetReadPlusActivity;
        setNoSetReadPlusActivityIsSet(true);
    }

    public boolean isSetNoSetReadPlusActivity() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the mark with false leaves the stored value untouched but makes write skip the
     * field and equals ignore its value.
     */
    public void setNoSetReadPlusActivityIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isNoSetModify() {
        return this.noSetModify;
    }

    public void setNoSetModify(boolean noSetModify) {
        this.noSetModify = noSetModify;
        setNoSetModifyIsSet(true);
    }

    public boolean isSetNoSetModify() {
        return this.__isset_vector[1];
    }

    public void setNoSetModifyIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isNoSetFullAccess() {
        return this.noSetFullAccess;
    }

    public void setNoSetFullAccess(boolean noSetFullAccess) {
        this.noSetFullAccess = noSetFullAccess;
        setNoSetFullAccessIsSet(true);
    }

    public boolean isSetNoSetFullAccess() {
        return this.__isset_vector[2];
    }

    public void setNoSetFullAccessIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // The instance is not reset first, so reading into a reused object keeps any earlier
        // values and marks for fields the stream omits.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // Only a BOOL-typed field 1 sets the value and its mark; the same id with
                    // another type is skipped and the mark stays as it was.
                    if (field.type == TType.BOOL) {
                        this.noSetReadPlusActivity = iprot.readBool();
                        setNoSetReadPlusActivityIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.noSetModify = iprot.readBool();
                        setNoSetModifyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.noSetFullAccess = iprot.readBool();
                        setNoSetFullAccessIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Example: after setNoSetModify(true) alone, only field 2 with true is written, then the
        // stop marker.
        if (isSetNoSetReadPlusActivity()) {
            oprot.writeFieldBegin(NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC);
            oprot.writeBool(this.noSetReadPlusActivity);
        }
        if (isSetNoSetModify()) {
            oprot.writeFieldBegin(NO_SET_MODIFY_FIELD_DESC);
            oprot.writeBool(this.noSetModify);
        }
        if (isSetNoSetFullAccess()) {
            oprot.writeFieldBegin(NO_SET_FULL_ACCESS_FIELD_DESC);
            oprot.writeBool(this.noSetFullAccess);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ShareSettings)) {
            return false;
        }
        ShareSettings that = (ShareSettings) other;
        // Example: one side marked with false and the other unmarked (value also false) are
        // unequal, because the marks differ even though both fields read false.
        if (isSetNoSetReadPlusActivity() != that.isSetNoSetReadPlusActivity() || isSetNoSetReadPlusActivity() && this.noSetReadPlusActivity != that.noSetReadPlusActivity) {
            return false;
        }
        if (isSetNoSetModify() != that.isSetNoSetModify() || isSetNoSetModify() && this.noSetModify != that.noSetModify) {
            return false;
        }
        if (isSetNoSetFullAccess() != that.isSetNoSetFullAccess() || isSetNoSetFullAccess() && this.noSetFullAccess != that.noSetFullAccess) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns a constant, so equal instances always share a hash code.
        return 0;
    }
}
