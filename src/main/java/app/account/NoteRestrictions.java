/*
 * Holds five optional boolean note restrictions, each paired with a presence bit in one shared
 * array, and moves them through the Thrift protocol. Setters store a value and mark it present.
 * read sets the same bits as fields arrive, and write emits only flags whose bit is set, then the
 * stop marker. equals compares presence first and values only where present, so an unset flag
 * differs from one set to false.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What the user may not do with a note.
 */
public class NoteRestrictions implements TBase<NoteRestrictions> {
    /**
     * Wire ids 1 to 5 map to presence-bit indexes 0 to 4 and must match the case labels in read.
     */
    private static final TField NO_UPDATE_TITLE_FIELD_DESC = new TField("noUpdateTitle", TType.BOOL, (short) 1);
    private static final TField NO_UPDATE_CONTENT_FIELD_DESC = new TField("noUpdateContent", TType.BOOL, (short) 2);
    private static final TField NO_EMAIL_FIELD_DESC = new TField("noEmail", TType.BOOL, (short) 3);
    private static final TField NO_SHARE_FIELD_DESC = new TField("noShare", TType.BOOL, (short) 4);
    private static final TField NO_SHARE_PUBLICLY_FIELD_DESC = new TField("noSharePublicly", TType.BOOL, (short) 5);

    private boolean noUpdateTitle;
    private boolean noUpdateContent;
    private boolean noEmail;
    private boolean noShare;
    private boolean noSharePublicly;
    /**
     * A primitive boolean cannot show absence, because false is also its default, so each flag
     * gets its own bit here.
     */
    private boolean[] __isset_vector = new boolean[5];

    public NoteRestrictions() {
    }

    /**
     * This returns false both when the flag is unset and when it is set to false. Use
     * isSetNoUpdateTitle to tell the two apart.
     */
    public boolean isNoUpdateTitle() {
        return this.noUpdateTitle;
    }

    /**
     * Marking the flag present means write sends it even when the value is false.
     */
    public void setNoUpdateTitle(boolean noUpdateTitle) {
        this.noUpdateTitle = noUpdateTitle;
        setNoUpdateTitleIsSet(true);
    }

    public boolean isSetNoUpdateTitle() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the bit leaves the stored value in place, but write and equals then ignore it.
     */
    public void setNoUpdateTitleIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isNoUpdateContent() {
        return this.noUpdateContent;
    }

    public void setNoUpdateContent(boolean noUpdateContent) {
        this.noUpdateContent = noUpdateContent;
        setNoUpdateContentIsSet(true);
    }

    public boolean isSetNoUpdateContent() {
        return this.__isset_vector[1];
    }

    public void setNoUpdateContentIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isNoEmail() {
        return this.noEmail;
    }

    public void setNoEmail(boolean noEmail) {
        this.noEmail = noEmail;
        setNoEmailIsSet(true);
    }

    public boolean isSetNoEmail() {
        return this.__isset_vector[2];
    }

    public void setNoEmailIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isNoShare() {
        return this.noShare;
    }

    public void setNoShare(boolean noShare) {
        this.noShare = noShare;
        setNoShareIsSet(true);
    }

    public boolean isSetNoShare() {
        return this.__isset_vector[3];
    }

    public void setNoShareIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isNoSharePublicly() {
        return this.noSharePublicly;
    }

    public void setNoSharePublicly(boolean noSharePublicly) {
        this.noSharePublicly = noSharePublicly;
        setNoSharePubliclyIsSet(true);
    }

    public boolean isSetNoSharePublicly() {
        return this.__isset_vector[4];
    }

    public void setNoSharePubliclyIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Nothing is reset before the loop, so flags absent from the input keep their current
        // values and bits.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A matching id with a non-boolean type is skipped, which leaves the flag and
                    // its bit unchanged.
                    if (field.type == TType.BOOL) {
                        this.noUpdateTitle = iprot.readBool();
                        setNoUpdateTitleIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.noUpdateContent = iprot.readBool();
                        setNoUpdateContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.noEmail = iprot.readBool();
                        setNoEmailIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.noShare = iprot.readBool();
                        setNoShareIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.noSharePublicly = iprot.readBool();
                        setNoSharePubliclyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // An id outside 1 to 5, such as 6, is consumed by type and dropped.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // A new instance writes only the stop marker. After setNoEmail(false), the output is field
        // 3 with value false, followed by the stop marker.
        if (isSetNoUpdateTitle()) {
            oprot.writeFieldBegin(NO_UPDATE_TITLE_FIELD_DESC);
            oprot.writeBool(this.noUpdateTitle);
        }
        if (isSetNoUpdateContent()) {
            oprot.writeFieldBegin(NO_UPDATE_CONTENT_FIELD_DESC);
            oprot.writeBool(this.noUpdateContent);
        }
        if (isSetNoEmail()) {
            oprot.writeFieldBegin(NO_EMAIL_FIELD_DESC);
            oprot.writeBool(this.noEmail);
        }
        if (isSetNoShare()) {
            oprot.writeFieldBegin(NO_SHARE_FIELD_DESC);
            oprot.writeBool(this.noShare);
        }
        if (isSetNoSharePublicly()) {
            oprot.writeFieldBegin(NO_SHARE_PUBLICLY_FIELD_DESC);
            oprot.writeBool(this.noSharePublicly);
        }
        // The stop marker ends the struct and is what ends the loop in read.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteRestrictions)) {
            return false;
        }
        NoteRestrictions that = (NoteRestrictions) other;
        // If this has the flag unset and that has it set to false, the presence bits differ and
        // the result is false. If both are set, true against false fails the second clause. If
        // both are unset, the stored values are not compared.
        if (isSetNoUpdateTitle() != that.isSetNoUpdateTitle() || isSetNoUpdateTitle() && this.noUpdateTitle != that.noUpdateTitle) {
            return false;
        }
        if (isSetNoUpdateContent() != that.isSetNoUpdateContent() || isSetNoUpdateContent() && this.noUpdateContent != that.noUpdateContent) {
            return false;
        }
        if (isSetNoEmail() != that.isSetNoEmail() || isSetNoEmail() && this.noEmail != that.noEmail) {
            return false;
        }
        if (isSetNoShare() != that.isSetNoShare() || isSetNoShare() && this.noShare != that.noShare) {
            return false;
        }
        if (isSetNoSharePublicly() != that.isSetNoSharePublicly() || isSetNoSharePublicly() && this.noSharePublicly != that.noSharePublicly) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal objects hashing alike no matter which flags are set.
        return 0;
    }
}
