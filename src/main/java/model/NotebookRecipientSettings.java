package model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A recipient's settings for a shared notebook.
 */
public class NotebookRecipientSettings implements TBase<NotebookRecipientSettings> {
    private static final TField RECIPIENT_STATUS_FIELD_DESC = new TField("recipientStatus", TType.I32, (short) 1);

    private RecipientStatus recipientStatus;

    public NotebookRecipientSettings() {
    }

    public RecipientStatus getRecipientStatus() {
        return this.recipientStatus;
    }

    public void setRecipientStatus(RecipientStatus recipientStatus) {
        this.recipientStatus = recipientStatus;
    }

    public boolean isSetRecipientStatus() {
        return this.recipientStatus != null;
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
                    if (field.type == TType.I32) {
                        this.recipientStatus = RecipientStatus.findByValue(iprot.readI32());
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
        if (isSetRecipientStatus()) {
            oprot.writeFieldBegin(RECIPIENT_STATUS_FIELD_DESC);
            oprot.writeI32(this.recipientStatus.getValue());
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NotebookRecipientSettings)) {
            return false;
        }
        NotebookRecipientSettings that = (NotebookRecipientSettings) other;
        if (isSetRecipientStatus() != that.isSetRecipientStatus() || isSetRecipientStatus() && !this.recipientStatus.equals(that.recipientStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
