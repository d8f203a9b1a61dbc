/*
 * Carries a note id and a flag that asks for the note's rich-text content over a Thrift protocol.
 * read fills fields by id until a stop marker, write sends only the fields that are set, and
 * equals compares whether each field is set before comparing values. The guid counts as set when
 * it is non-null. The boolean has its own flag because false is also a real answer.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Asks for a note with or without its rich-text content.
 */
public class RteContentRequest implements TBase<RteContentRequest> {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField INCLUDE_RTE_CONTENT_FIELD_DESC = new TField("includeRteContent", TType.BOOL, (short) 2);

    private String guid;
    private boolean includeRteContent;
    /**
     * A single set-flag, for includeRteContent.
     */
    private boolean[] __isset_vector = new boolean[1];

    public RteContentRequest() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public boolean isIncludeRteContent() {
        return this.includeRteContent;
    }

    public void setIncludeRteContent(boolean includeRteContent) {
        this.includeRteContent = includeRteContent;
        // Marking the flag here is what makes an explicit false get sent. Without a call to this
        // setter, or a value read from a stream, write leaves the field out.
        setIncludeRteContentIsSet(true);
    }

    public boolean isSetIncludeRteContent() {
        return this.__isset_vector[0];
    }

    public void setIncludeRteContentIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // An id with an unexpected type, or an unknown id, is skipped, so the guid or the flag
            // keeps its earlier value.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.includeRteContent = iprot.readBool();
                        setIncludeRteContentIsSet(true);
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
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        // A request with only the guid set sends the guid alone, with no boolean field.
        if (isSetIncludeRteContent()) {
            oprot.writeFieldBegin(INCLUDE_RTE_CONTENT_FIELD_DESC);
            oprot.writeBool(this.includeRteContent);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RteContentRequest)) {
            return false;
        }
        RteContentRequest that = (RteContentRequest) other;
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !this.guid.equals(that.guid)) {
            return false;
        }
        // Two requests that both leave the flag unset are equal, whatever their stored booleans
        // hold.
        if (isSetIncludeRteContent() != that.isSetIncludeRteContent() || isSetIncludeRteContent() && this.includeRteContent != that.includeRteContent) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
