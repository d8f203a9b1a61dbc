/*
 * Carries an id, a list of participant ids, a snippet, two maximum message ids, a last-sent time,
 * a name and a group flag, and converts them to and from Thrift binary form. id and participantIds
 * are mandatory: validate throws TProtocolException unless both are present, and it runs at the
 * end of read and at the start of write. Primitive fields record presence in __isset_vector slots
 * 0 to 4, while the strings and the list count as present when non-null. Field ids run 1 to 6,
 * then 8 and 9; id 7 has no field here and is skipped on read.
 */
package app.message;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ThreadSummary implements TBase<ThreadSummary> {
    private static final TField idFieldDesc = new TField("id", TType.I64, (short) 1);
    /**
     * The descriptors are listed out of id order; write emits them in ascending order 1, 2, 3, 4,
     * 5, 6, 8, 9.
     */
    private static final TField nameFieldDesc = new TField("name", TType.STRING, (short) 6);
    private static final TField participantIdsFieldDesc = new TField("participantIds", TType.LIST, (short) 2);
    private static final TField groupThreadFieldDesc = new TField("groupThread", TType.BOOL, (short) 8);
    private static final TField lastMessageSentAtFieldDesc = new TField("lastMessageSentAt", TType.I64, (short) 5);
    private static final TField snippetFieldDesc = new TField("snippet", TType.STRING, (short) 3);
    private static final TField threadMaxMessageIdFieldDesc = new TField("threadMaxMessageId", TType.I64, (short) 4);
    private static final TField threadMaxUserMessageIdFieldDesc = new TField("threadMaxUserMessageId", TType.I64, (short) 9);
    private boolean groupThread;
    private long id;
    private long lastMessageSentAt;
    private String name;
    private List<Long> participantIds;
    private String snippet;
    private long threadMaxMessageId;
    private long threadMaxUserMessageId;
    /**
     * Slots: 0 id, 1 threadMaxMessageId, 2 lastMessageSentAt, 3 groupThread, 4
     * threadMaxUserMessageId. validate uses slot 0, but equals compares the id value alone.
     */
    private boolean[] __isset_vector = new boolean[5];

    /**
     * Leaves id and participantIds unset, so validate, and therefore write, throws until both are
     * supplied.
     */
    public ThreadSummary() {
    }

    /**
     * Boxes the value with Long.valueOf into a list created on first use; one call is enough to
     * make participantIds present for validate.
     */
    public void addToParticipantIds(long participantIds2) {
        if (this.participantIds == null) {
            this.participantIds = new ArrayList();
        }
        this.participantIds.add(Long.valueOf(participantIds2));
    }

    public boolean equals(Object that) {
        if (!(that instanceof ThreadSummary)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            ThreadSummary other = (ThreadSummary) that;
            // id is required, so it is compared without a presence check
            if (this.id != other.id) {
                return false;
            }

            boolean this_present_participantIds = isSetParticipantIds();
            boolean that_present_participantIds = other.isSetParticipantIds();
            if (this_present_participantIds || that_present_participantIds) {
                if (!this_present_participantIds || !that_present_participantIds) {
                    return false;
                } else if (!this.participantIds.equals(other.participantIds)) {
                    return false;
                }
            }

            boolean this_present_snippet = isSetSnippet();
            boolean that_present_snippet = other.isSetSnippet();
            if (this_present_snippet || that_present_snippet) {
                if (!this_present_snippet || !that_present_snippet) {
                    return false;
                } else if (!this.snippet.equals(other.snippet)) {
                    return false;
                }
            }

            // The remaining fields use the same rule: present in both with matching values, or
            // absent in both.
            boolean this_present_threadMaxMessageId = isSetThreadMaxMessageId();
            boolean that_present_threadMaxMessageId = other.isSetThreadMaxMessageId();
            if (this_present_threadMaxMessageId || that_present_threadMaxMessageId) {
                if (!this_present_threadMaxMessageId || !that_present_threadMaxMessageId) {
                    return false;
                } else if (this.threadMaxMessageId != other.threadMaxMessageId) {
                    return false;
                }
            }

            boolean this_present_lastMessageSentAt = isSetLastMessageSentAt();
            boolean that_present_lastMessageSentAt = other.isSetLastMessageSentAt();
            if (this_present_lastMessageSentAt || that_present_lastMessageSentAt) {
                if (!this_present_lastMessageSentAt || !that_present_lastMessageSentAt) {
                    return false;
                } else if (this.lastMessageSentAt != other.lastMessageSentAt) {
                    return false;
                }
            }

            boolean this_present_name = isSetName();
            boolean that_present_name = other.isSetName();
            if (this_present_name || that_present_name) {
                if (!this_present_name || !that_present_name) {
                    return false;
                } else if (!this.name.equals(other.name)) {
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

            boolean this_present_threadMaxUserMessageId = isSetThreadMaxUserMessageId();
            boolean that_present_threadMaxUserMessageId = other.isSetThreadMaxUserMessageId();
            if (this_present_threadMaxUserMessageId || that_present_threadMaxUserMessageId) {
                if (!this_present_threadMaxUserMessageId || !that_present_threadMaxUserMessageId) {
                    return false;
                } else if (this.threadMaxUserMessageId != other.threadMaxUserMessageId) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to 0, consistent with equals but placing all instances in one hash
     * bucket.
     */
    public int hashCode() {
        return 0;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        // Raises slot 0 as well, which is what satisfies the id check in validate.
        this.id = id;
        setIdIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored id but makes validate, and so write, throw.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public List<Long> getParticipantIds() {
        return this.participantIds;
    }

    /**
     * The reference is stored as given; passing null makes the field unset, and validate then
     * rejects the struct.
     */
    public void setParticipantIds(List<Long> participantIds) {
        this.participantIds = participantIds;
    }

    /**
     * Passing true changes nothing; false drops the list and makes validate fail.
     */
    public void setParticipantIdsIsSet(boolean value) {
        if (!value) {
            this.participantIds = null;
        }
    }

    public boolean isSetParticipantIds() {
        return this.participantIds != null;
    }

    public String getSnippet() {
        return this.snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Only false has an effect, setting the snippet to null so write omits it.
     */
    public void setSnippetIsSet(boolean value) {
        if (!value) {
            this.snippet = null;
        }
    }

    public boolean isSetSnippet() {
        return this.snippet != null;
    }

    public long getThreadMaxMessageId() {
        return this.threadMaxMessageId;
    }

    public void setThreadMaxMessageId(long threadMaxMessageId) {
        // Raises slot 1, so even a value of 0 counts as present and is written.
        this.threadMaxMessageId = threadMaxMessageId;
        setThreadMaxMessageIdIsSet(true);
    }

    public void setThreadMaxMessageIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isSetThreadMaxMessageId() {
        return this.__isset_vector[1];
    }

    public long getLastMessageSentAt() {
        return this.lastMessageSentAt;
    }

    public void setLastMessageSentAt(long lastMessageSentAt) {
        // Raises slot 2, so the time is written and compared from then on, including 0.
        this.lastMessageSentAt = lastMessageSentAt;
        setLastMessageSentAtIsSet(true);
    }

    public void setLastMessageSentAtIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isSetLastMessageSentAt() {
        return this.__isset_vector[2];
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only false has an effect, dropping the name so write omits it.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public boolean isGroupThread() {
        return this.groupThread;
    }

    public void setGroupThread(boolean groupThread) {
        // Raises slot 3, so false is still present and goes out as a 0 byte.
        this.groupThread = groupThread;
        setGroupThreadIsSet(true);
    }

    public void setGroupThreadIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isSetGroupThread() {
        return this.__isset_vector[3];
    }

    public long getThreadMaxUserMessageId() {
        return this.threadMaxUserMessageId;
    }

    public void setThreadMaxUserMessageId(long threadMaxUserMessageId) {
        // Raises slot 4, so this id is written and compared from then on.
        this.threadMaxUserMessageId = threadMaxUserMessageId;
        setThreadMaxUserMessageIdIsSet(true);
    }

    public void setThreadMaxUserMessageIdIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public boolean isSetThreadMaxUserMessageId() {
        return this.__isset_vector[4];
    }

    /**
     * Each field is dispatched by id through the switch; a type mismatch or an unknown id,
     * including 7, is skipped. Fields absent from the input keep their earlier values.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            if (type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (type == TType.I64) {
                            this.id = iprot.readI64();
                            setIdIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (type == TType.LIST) {
                            TList list = iprot.readListBegin();
                            // An empty list in the input still produces a non-null list, which
                            // satisfies validate.
                            this.participantIds = new ArrayList(list.size);
                            for (int i = 0; i < list.size; i++) {
                                // Each element is read as a bare I64 and boxed before being added.
                                this.participantIds.add(Long.valueOf(iprot.readI64()));
                            }
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 3:
                        if (type == TType.STRING) {
                            this.snippet = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (type == TType.I64) {
                            this.threadMaxMessageId = iprot.readI64();
                            setThreadMaxMessageIdIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 5:
                        if (type == TType.I64) {
                            this.lastMessageSentAt = iprot.readI64();
                            setLastMessageSentAtIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 6:
                        if (type == TType.STRING) {
                            this.name = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 8:
                        if (type == TType.BOOL) {
                            this.groupThread = iprot.readBool();
                            setGroupThreadIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    case 9:
                        if (type == TType.I64) {
                            this.threadMaxUserMessageId = iprot.readI64();
                            setThreadMaxUserMessageIdIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                // validate checks this instance's state rather than what was just read, so input
                // lacking id 1 or 2 throws TProtocolException after the other fields have already
                // been filled. On a reused instance, values left from an earlier read can satisfy
                // it.
                validate();
                return;
            }
        }
    }

    /**
     * id is checked before participantIds, so when both are missing the exception names only id.
     * The message ends with this object's toString().
     */
    public void validate() throws TException {
        if (!isSetId()) {
            StringBuilder builder = new StringBuilder("Required field 'id' is unset! Struct:");
            builder.append(toString());
            throw new TProtocolException(builder.toString());
        } else if (!isSetParticipantIds()) {
            StringBuilder builder = new StringBuilder("Required field 'participantIds' is unset! Struct:");
            builder.append(toString());
            throw new TProtocolException(builder.toString());
        }
    }

    public void write(TProtocol oprot) throws TException {
        // validate runs before the null check on oprot, so an incomplete struct throws
        // TProtocolException before anything is written. id then goes out unconditionally as field
        // 1.
        validate();
        Objects.requireNonNull(oprot);
        oprot.writeFieldBegin(idFieldDesc);
        oprot.writeI64(this.id);
        // Always true once validate has passed; the list is written as field 2.
        if (this.participantIds != null) {
            oprot.writeFieldBegin(participantIdsFieldDesc);
            int size = this.participantIds.size();
            // list header: element type, then size
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // 10 is TType.I64, the element type tag, and each element follows as a plain I64.
            // oprot must be a TBinaryProtocol for these raw-byte writes and the ones below.
            binaryProtocol.writeByte((byte) 10);
            binaryProtocol.writeI32(size);
            for (Long longValue : this.participantIds) {
                oprot.writeI64(longValue.longValue());
            }
        }
        if (isSetSnippet()) {
            oprot.writeFieldBegin(snippetFieldDesc);
            oprot.writeString(this.snippet);
        }
        if (isSetThreadMaxMessageId()) {
            oprot.writeFieldBegin(threadMaxMessageIdFieldDesc);
            oprot.writeI64(this.threadMaxMessageId);
        }
        if (isSetLastMessageSentAt()) {
            oprot.writeFieldBegin(lastMessageSentAtFieldDesc);
            oprot.writeI64(this.lastMessageSentAt);
        }
        if (isSetName()) {
            oprot.writeFieldBegin(nameFieldDesc);
            oprot.writeString(this.name);
        }
        if (isSetGroupThread()) {
            // The boolean is written as one byte, 1 for true and 0 for false, the form
            // TBinaryProtocol's readBool decodes.
            oprot.writeFieldBegin(groupThreadFieldDesc);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.groupThread ? 1 : 0));
        }
        if (isSetThreadMaxUserMessageId()) {
            oprot.writeFieldBegin(threadMaxUserMessageIdFieldDesc);
            oprot.writeI64(this.threadMaxUserMessageId);
        }
        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Sets both required fields and raises id's flag, so a non-null list yields a struct that
     * passes validate. A null list leaves participantIds unset, and write would still throw.
     */
    public ThreadSummary(
            long id,
            List<Long> participantIds) {
        this();
        this.id = id;
        setIdIsSet(true);
        this.participantIds = participantIds;
    }
}
