/*
 * Carries one batch of sync results: two 64-bit event ids and four lists (threads, contact
 * connections, messages and message changes) as Thrift fields 1 to 6. read walks the incoming
 * fields until a stop marker and builds each list by creating one element per announced entry,
 * letting each element read itself. write does the reverse and emits only present fields, in id
 * order. The two longs track presence in a flag array and the lists by being non-null; equals
 * compares presence before values.
 */
package app.message;

import app.account.ContactConnection;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of message changes since an event id.
 */
public class SyncChunk implements TBase<SyncChunk> {
    private static final TField CHUNK_MAX_EVENT_ID_FIELD_DESC = new TField("chunkMaxEventId", TType.I64, (short) 1);
    private static final TField USER_MAX_EVENT_ID_FIELD_DESC = new TField("userMaxEventId", TType.I64, (short) 2);
    private static final TField THREADS_FIELD_DESC = new TField("threads", TType.LIST, (short) 3);
    private static final TField IDENTITIES_FIELD_DESC = new TField("identities", TType.LIST, (short) 4);
    private static final TField MESSAGES_FIELD_DESC = new TField("messages", TType.LIST, (short) 5);
    private static final TField THREAD_CHANGES_FIELD_DESC = new TField("threadChanges", TType.LIST, (short) 6);

    private long chunkMaxEventId;
    private long userMaxEventId;
    private List<MessageThread> threads;
    private List<ContactConnection> identities;
    private List<Message2> messages;
    private List<MessageChange> threadChanges;
    /**
     * Flag 0 marks chunkMaxEventId as set and flag 1 marks userMaxEventId; the lists need no flag
     * because null already means absent.
     */
    private boolean[] __isset_vector = new boolean[2];

    public SyncChunk() {
    }

    public long getChunkMaxEventId() {
        return this.chunkMaxEventId;
    }

    public void setChunkMaxEventId(long chunkMaxEventId) {
        this.chunkMaxEventId = chunkMaxEventId;
        setChunkMaxEventIdIsSet(true);
    }

    public boolean isSetChunkMaxEventId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing leaves the number stored; write and equals just stop looking at it.
     */
    public void setChunkMaxEventIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getUserMaxEventId() {
        return this.userMaxEventId;
    }

    public void setUserMaxEventId(long userMaxEventId) {
        this.userMaxEventId = userMaxEventId;
        setUserMaxEventIdIsSet(true);
    }

    public boolean isSetUserMaxEventId() {
        return this.__isset_vector[1];
    }

    public void setUserMaxEventIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public List<MessageThread> getThreads() {
        return this.threads;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made by the caller show up in
     * what getThreads returns and what write sends.
     */
    public void setThreads(List<MessageThread> threads) {
        this.threads = threads;
    }

    /**
     * An empty list still counts as set: write then sends field 3 with a size of 0, while null
     * omits the field.
     */
    public boolean isSetThreads() {
        return this.threads != null;
    }

    public List<ContactConnection> getIdentities() {
        return this.identities;
    }

    public void setIdentities(List<ContactConnection> identities) {
        this.identities = identities;
    }

    public boolean isSetIdentities() {
        return this.identities != null;
    }

    public List<Message2> getMessages() {
        return this.messages;
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }

    public boolean isSetMessages() {
        return this.messages != null;
    }

    public List<MessageChange> getThreadChanges() {
        return this.threadChanges;
    }

    public void setThreadChanges(List<MessageChange> threadChanges) {
        this.threadChanges = threadChanges;
    }

    public boolean isSetThreadChanges() {
        return this.threadChanges != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields already on this object that are absent from the input keep their previous values;
        // nothing is cleared before reading.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Each case reads only when the wire type matches the expected one; a mismatched type
            // is skipped and leaves the field as it was.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.chunkMaxEventId = iprot.readI64();
                        setChunkMaxEventIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.userMaxEventId = iprot.readI64();
                        setUserMaxEventIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        // The header's size sets both the list capacity and how many elements are
                        // read; for a size of 3, three MessageThread objects are created and each
                        // consumes its own nested fields in turn.
                        TList listHeader = iprot.readListBegin();
                        List<MessageThread> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            MessageThread element = new MessageThread();
                            element.read(iprot);
                            items.add(element);
                        }
                        // The new list is assigned only after every element has been read, so an
                        // exception partway through leaves the old list in place.
                        this.threads = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        // Same pattern as field 3: the header count decides how many
                        // ContactConnection objects are read in sequence.
                        TList listHeader = iprot.readListBegin();
                        List<ContactConnection> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            ContactConnection element = new ContactConnection();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.identities = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.LIST) {
                        // Messages follow the same count-driven read, and each Message2 element
                        // parses itself before it is appended.
                        TList listHeader = iprot.readListBegin();
                        List<Message2> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            Message2 element = new Message2();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.messages = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.LIST) {
                        // An announced size of 0 yields an empty, non-null list, so
                        // isSetThreadChanges becomes true.
                        TList listHeader = iprot.readListBegin();
                        List<MessageChange> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            MessageChange element = new MessageChange();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.threadChanges = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids other than 1 to 6 are skipped, so extra fields in the input do not stop
                // parsing.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Output order is by field id, 1 through 6, and each field is written only when present.
        if (isSetChunkMaxEventId()) {
            oprot.writeFieldBegin(CHUNK_MAX_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.chunkMaxEventId);
        }
        if (isSetUserMaxEventId()) {
            oprot.writeFieldBegin(USER_MAX_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.userMaxEventId);
        }
        if (isSetThreads()) {
            oprot.writeFieldBegin(THREADS_FIELD_DESC);
            // The announced count is taken from size() before the loop, which then writes one
            // element per entry, each serialising its own fields.
            oprot.writeListBegin(new TList(TType.STRUCT, this.threads.size()));
            for (MessageThread element : this.threads) {
                element.write(oprot);
            }
        }
        if (isSetIdentities()) {
            oprot.writeFieldBegin(IDENTITIES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.identities.size()));
            for (ContactConnection element : this.identities) {
                element.write(oprot);
            }
        }
        if (isSetMessages()) {
            oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.messages.size()));
            for (Message2 element : this.messages) {
                element.write(oprot);
            }
        }
        if (isSetThreadChanges()) {
            oprot.writeFieldBegin(THREAD_CHANGES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.threadChanges.size()));
            for (MessageChange element : this.threadChanges) {
                element.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SyncChunk)) {
            return false;
        }
        SyncChunk that = (SyncChunk) other;
        // Presence must match on both sides; values are compared only where both have the field.
        if (isSetChunkMaxEventId() != that.isSetChunkMaxEventId() || isSetChunkMaxEventId() && this.chunkMaxEventId != that.chunkMaxEventId) {
            return false;
        }
        if (isSetUserMaxEventId() != that.isSetUserMaxEventId() || isSetUserMaxEventId() && this.userMaxEventId != that.userMaxEventId) {
            return false;
        }
        // Lists compare with List.equals, so the same elements in a different order make two
        // chunks unequal; element comparison rests on each element type's own equals.
        if (isSetThreads() != that.isSetThreads() || isSetThreads() && !this.threads.equals(that.threads)) {
            return false;
        }
        if (isSetIdentities() != that.isSetIdentities() || isSetIdentities() && !this.identities.equals(that.identities)) {
            return false;
        }
        if (isSetMessages() != that.isSetMessages() || isSetMessages() && !this.messages.equals(that.messages)) {
            return false;
        }
        if (isSetThreadChanges() != that.isSetThreadChanges() || isSetThreadChanges() && !this.threadChanges.equals(that.threadChanges)) {
            return false;
        }
        return true;
    }

    /**
     * Every chunk hashes to 0, which agrees with equals regardless of contents.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
