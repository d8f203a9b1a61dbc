/*
 * Holds a note's rich-text content as raw bytes and moves it through a Thrift protocol as a binary
 * field with id 1. Null means absent: write then sends only the stop marker, and equals treats two
 * nulls as equal.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Arrays;

/**
 * A note's rich-text content.
 */
public class RteContentResponse implements TBase<RteContentResponse> {
    private static final TField RTE_CONTENT_FIELD_DESC = new TField("rteContent", TType.STRING, (short) 1);

    private byte[] rteContent;

    public RteContentResponse() {
    }

    /**
     * Returns the held array itself, so changes to it show in this object and in what write later
     * sends.
     */
    public byte[] getRteContent() {
        return this.rteContent;
    }

    public void setRteContent(byte[] rteContent) {
        this.rteContent = rteContent;
    }

    public boolean isSetRteContent() {
        return this.rteContent != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        // The content is read as binary rather than as text, so the bytes arrive
                        // without any character decoding.
                        this.rteContent = iprot.readBinary();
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
        if (isSetRteContent()) {
            oprot.writeFieldBegin(RTE_CONTENT_FIELD_DESC);
            oprot.writeBinary(this.rteContent);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RteContentResponse)) {
            return false;
        }
        RteContentResponse that = (RteContentResponse) other;
        // Compares array contents, not identity, so two separate arrays holding the same bytes are
        // equal.
        if (isSetRteContent() != that.isSetRteContent() || isSetRteContent() && !Arrays.equals(this.rteContent, that.rteContent)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
