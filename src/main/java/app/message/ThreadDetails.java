/*
 * Carries an optional Message2, a list of Contact2 participants, a thread name and a group flag,
 * and converts them to and from Thrift's binary wire form. read consumes field headers until the
 * stop marker, fills each field by id and skips anything unexpected. write emits each present
 * field in ascending id order, then a stop byte. Object fields count as present when non-null,
 * while the boolean keeps a separate flag in __isset_vector, which both setGroupThread and read
 * raise.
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

public class ThreadDetails implements TBase<ThreadDetails> {
    /**
     * The descriptors are declared out of id order, but write emits fields by id: message 1,
     * participants 2, thread name 3, group flag 4.
     */
    private static final TField messageFieldDesc = new TField("message", TType.STRUCT, (short) 1);
    private static final TField messageThreadNameFieldDesc = new TField("messageThreadName", TType.STRING, (short) 3);
    private static final TField participantsFieldDesc = new TField("participants", TType.LIST, (short) 2);
    private static final TField groupThreadFieldDesc = new TField("groupThread", TType.BOOL, (short) 4);
    private boolean groupThread;
    private Message2 message;
    private String messageThreadName;
    private List<Contact2> participants;
    /**
     * Slot 0 records whether groupThread was set, because a primitive boolean has no null to mark
     * absence; it starts false, so a new instance treats the flag as absent.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ThreadDetails() {

    }

    /**
     * Creates the list on first use, so adding to an unset (null) participants field yields a
     * one-element list instead of throwing.
     */
    public void addToParticipants(Contact2 contact2) {
        if (this.participants == null) {
            this.participants = new ArrayList();
        }
        this.participants.add(contact2);
    }

    /**
     * Equal only when each field is present in both or absent in both, and present values match;
     * two instances with nothing set are equal.
     */
    public boolean equals(Object that) {
        if (!(that instanceof ThreadDetails)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            ThreadDetails other = (ThreadDetails) that;
            boolean this_present_message = isSetMessage();
            boolean that_present_message = other.isSetMessage();
            if (this_present_message || that_present_message) {
                if (!this_present_message || !that_present_message) {
                    return false;
                } else if (!this.message.equals(other.message)) {
                    return false;
                }
            }

            boolean this_present_participants = isSetParticipants();
            boolean that_present_participants = other.isSetParticipants();
            if (this_present_participants || that_present_participants) {
                if (!this_present_participants || !that_present_participants) {
                    return false;
                } else if (!this.participants.equals(other.participants)) {
                    return false;
                }
            }

            boolean this_present_messageThreadName = isSetMessageThreadName();
            boolean that_present_messageThreadName = other.isSetMessageThreadName();
            if (this_present_messageThreadName || that_present_messageThreadName) {
                if (!this_present_messageThreadName || !that_present_messageThreadName) {
                    return false;
                } else if (!this.messageThreadName.equals(other.messageThreadName)) {
                    return false;
                }
            }

            boolean this_present_groupThread = isSetGroupThread();
            boolean that_present_groupThread = other.isSetGroupThread();
            if (this_present_groupThread || that_present_groupThread) {
                if (!this_present_groupThread || !that_present_groupThread) {
                    return false;
                } else if (this.groupThread != other.groupThread) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals; in hash-based collections
     * all instances share one bucket and lookups rely on equals.
     */
    public int hashCode() {
        return 0;
    }

    public Message2 getMessage() {
        return this.message;
    }

    public void setMessage(Message2 message2) {
        this.message = message2;
    }

    /**
     * Passing true changes nothing, since a non-null message already counts as set; only false
     * changes state, by dropping the message.
     */
    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public String getMessageThreadName() {
        return this.messageThreadName;
    }

    public void setMessageThreadName(String messageThreadName) {
        this.messageThreadName = messageThreadName;
    }

    public void setMessageThreadNameIsSet(boolean value) {
        if (!value) {
            this.messageThreadName = null;
        }
    }

    public boolean isSetMessageThreadName() {
        return this.messageThreadName != null;
    }

    public List<Contact2> getParticipants() {
        return this.participants;
    }

    public void setParticipants(List<Contact2> participants) {
        this.participants = participants;
    }

    public void setParticipantsIsSet(boolean value) {
        if (!value) {
            this.participants = null;
        }
    }

    public boolean isSetParticipants() {
        return this.participants != null;
    }

    public boolean isGroupThread() {
        return this.groupThread;
    }

    /**
     * Also raises the presence flag, so even setGroupThread(false) makes the field present and it
     * will be written.
     */
    public void setGroupThread(boolean groupThread) {
        this.groupThread = groupThread;
        setGroupThreadIsSet(true);
    }

    /**
     * Changes only the flag, not the stored value; after clearing it, groupThread keeps its value
     * but write and equals ignore it.
     */
    public void setGroupThreadIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isSetGroupThread() {
        return this.__isset_vector[0];
    }

    /**
     * No field is required here, and nothing validates at the stop marker. Fields missing from the
     * input keep whatever value this instance already held.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            if (type != TType.STOP) {
                short fieldId = field.id;
                if (fieldId == 1) {
                    if (type == TType.STRUCT) {
                        this.message = new Message2();
                        this.message.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                } else if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        } else if (type == TType.BOOL) {
                            this.groupThread = iprot.readBool();
                            setGroupThreadIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        }
                    } else if (type == TType.STRING) {
                        this.messageThreadName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                } else if (type == TType.LIST) {
                    TList list = iprot.readListBegin();
                    // Pre-sizes the list from the header count, then reads exactly that many
                    // Contact2 structs in sequence; a count of 0 yields an empty list that still
                    // counts as present.
                    this.participants = new ArrayList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Contact2 contact2 = new Contact2();
                        contact2.read(iprot);
                        this.participants.add(contact2);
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
     * oprot must be a TBinaryProtocol, because the list header, the boolean and the stop marker
     * are written as raw bytes through a cast; any other protocol fails with ClassCastException at
     * the stop byte at the latest.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (isSetMessage()) {
            oprot.writeFieldBegin(messageFieldDesc);
            this.message.write(oprot);
        }
        if (isSetParticipants()) {
            oprot.writeFieldBegin(participantsFieldDesc);
            int size = this.participants.size();
            // list header: element type, then size
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // 12 is TType.STRUCT, the element type tag for the Contact2 entries that follow back
            // to back.
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            for (Contact2 participant : this.participants) {
                participant.write(oprot);
            }
        }
        if (isSetMessageThreadName()) {
            oprot.writeFieldBegin(messageThreadNameFieldDesc);
            oprot.writeString(this.messageThreadName);
        }
        if (isSetGroupThread()) {
            // The boolean goes out as a single byte, 1 for true and 0 for false, the form
            // TBinaryProtocol's readBool decodes.
            oprot.writeFieldBegin(groupThreadFieldDesc);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.groupThread ? 1 : 0));
        }
        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
