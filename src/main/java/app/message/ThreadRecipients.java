/*
 * Pairs a message thread id with a list of Contact2 recipients and reads and writes them in Thrift
 * binary form. The id is a primitive long, so its presence lives in __isset_vector slot 0, while
 * the recipient list is present whenever it is non-null. read fills fields by id until the stop
 * marker, and write emits the id, then the list, then a stop byte. Neither field is required.
 */
package app.message;

import app.account.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ThreadRecipients implements TBase<ThreadRecipients> {
    private static final TField messageThreadIdFieldDesc = new TField("messageThreadId", TType.I64, (short) 1);
    private static final TField recipientsFieldDesc = new TField("recipients", TType.LIST, (short) 2);
    private long messageThreadId;
    private List<Contact2> recipients;
    /**
     * A fresh instance holds id 0 with this flag false, and write and equals treat that as absent
     * rather than as id 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ThreadRecipients() {

    }

    /**
     * Creates the list on first add, so an unset recipients field turns into a one-element list.
     */
    public void addToRecipients(Contact2 contact2) {
        if (this.recipients == null) {
            this.recipients = new ArrayList();
        }
        this.recipients.add(contact2);
    }

    /**
     * Presence is compared before value, so an instance whose id was explicitly set to 0 differs
     * from one whose id was never set. Recipient lists must match in order.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ThreadRecipients)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            ThreadRecipients other = (ThreadRecipients) that;
            boolean this_present_messageThreadId = isSetMessageThreadId();
            boolean that_present_messageThreadId = other.isSetMessageThreadId();
            if (this_present_messageThreadId || that_present_messageThreadId) {
                if (!this_present_messageThreadId || !that_present_messageThreadId) {
                    return false;
                } else if (this.messageThreadId != other.messageThreadId) {
                    return false;
                }
            }

            boolean this_present_recipients = isSetRecipients();
            boolean that_present_recipients = other.isSetRecipients();
            if (this_present_recipients || that_present_recipients) {
                if (!this_present_recipients || !that_present_recipients) {
                    return false;
                } else if (!this.recipients.equals(other.recipients)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to 0, consistent with equals but putting all instances in one hash
     * bucket.
     */
    public int hashCode() {
        return 0;
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        setMessageThreadIdIsSet(true);
    }

    /**
     * Only the flag changes; clearing it keeps the stored id but hides it from write and equals.
     */
    public void setMessageThreadIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isSetMessageThreadId() {
        return this.__isset_vector[0];
    }

    public List<Contact2> getRecipients() {
        return this.recipients;
    }

    public void setRecipients(List<Contact2> recipients) {
        this.recipients = recipients;
    }

    /**
     * Passing true does nothing; only false changes state, by dropping the list.
     */
    public void setRecipientsIsSet(boolean value) {
        if (!value) {
            this.recipients = null;
        }
    }

    public boolean isSetRecipients() {
        return this.recipients != null;
    }

    /**
     * Field 1 must arrive as I64 and field 2 as a LIST; anything else is skipped. No field is
     * required, and fields absent from the input keep their earlier values.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            if (type != TType.STOP) {
                short fieldId = field.id;
                if (fieldId == 1) {
                    if (type == TType.I64) {
                        this.messageThreadId = iprot.readI64();
                        setMessageThreadIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                } else if (fieldId != 2) {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                } else if (type == TType.LIST) {
                    TList list = iprot.readListBegin();
                    // The list is sized from the header count, and exactly that many Contact2
                    // structs are read in order.
                    this.recipients = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Contact2 contact2 = new Contact2();
                        contact2.read(iprot);
                        this.recipients.add(contact2);
                    }
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    /**
     * oprot must be a TBinaryProtocol because of the raw-byte casts below. With nothing set, only
     * the stop byte is written.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(messageThreadIdFieldDesc);
            oprot.writeI64(this.messageThreadId);
        }
        if (isSetRecipients()) {
            oprot.writeFieldBegin(recipientsFieldDesc);
            int size = this.recipients.size();
            // list header: element type, then size
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // 12 is TType.STRUCT, tagging the list elements as Contact2 structs.
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Contact2 recipient : this.recipients) {
                recipient.write(oprot);
            }
        }
        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
