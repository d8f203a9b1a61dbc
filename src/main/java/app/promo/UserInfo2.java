/*
 * A Thrift struct of eleven optional fields (strings, a byte array, ints, longs and a ContactType)
 * that it reads from and writes to a protocol by field ids 1 to 11. Reference-typed fields count
 * as set when non-null. The six primitive fields track presence in the boolean array
 * __isset_vector, which the typed setters and read raise and the isSet methods consult. equals and
 * write both go by that presence state, so a primitive value only counts once its flag is true.
 * read merges into the existing object rather than clearing it first.
 */
package app.promo;

import app.account.ContactType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class UserInfo2
    implements TBase<UserInfo2>
{

    /**
     * For each field in turn, both sides must agree on whether it is set, and values are compared
     * only when both are set. Two unset fields match whatever their stored values. For example, if
     * this has msgCount set to 0 and other has it unset (also 0), they differ; if both leave
     * threadId unset, holding 5 and 7, they still match. senderPhoto is compared byte by byte
     * through TBaseHelper.compareTo, not by array reference. A null or non-UserInfo2 argument
     * yields false before the identity check.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof UserInfo2))
            return false;
        if(this == obj)
            return true;
        UserInfo2 other = (UserInfo2)obj;
        boolean thisSetId = isSetId();
        boolean otherSetId = other.isSetId();
        if(thisSetId || otherSetId)
        {
            if(!thisSetId || !otherSetId)
                return false;
            // Both isSet checks have passed here, so id is non-null and calling equals on it
            // cannot hit a null.
            if(!id.equals(other.id))
                return false;
        }
        boolean thisSetSenderUserId = isSetSenderUserId();
        boolean otherSetSenderUserId = other.isSetSenderUserId();
        if(thisSetSenderUserId || otherSetSenderUserId)
        {
            if(!thisSetSenderUserId || !otherSetSenderUserId)
                return false;
            if(senderUserId != other.senderUserId)
                return false;
        }
        boolean thisSetSenderFullName = isSetSenderFullName();
        boolean otherSetSenderFullName = other.isSetSenderFullName();
        if(thisSetSenderFullName || otherSetSenderFullName)
        {
            if(!thisSetSenderFullName || !otherSetSenderFullName)
                return false;
            if(!senderFullName.equals(other.senderFullName))
                return false;
        }
        boolean thisSetSenderPhoto = isSetSenderPhoto();
        boolean otherSetSenderPhoto = other.isSetSenderPhoto();
        if(thisSetSenderPhoto || otherSetSenderPhoto)
        {
            if(!thisSetSenderPhoto || !otherSetSenderPhoto)
                return false;
            if(TBaseHelper.compareTo(senderPhoto, other.senderPhoto) != 0)
                return false;
        }
        boolean thisSetInvitedIdentityId = isSetInvitedIdentityId();
        boolean otherSetInvitedIdentityId = other.isSetInvitedIdentityId();
        if(thisSetInvitedIdentityId || otherSetInvitedIdentityId)
        {
            if(!thisSetInvitedIdentityId || !otherSetInvitedIdentityId)
                return false;
            if(invitedIdentityId != other.invitedIdentityId)
                return false;
        }
        boolean thisSetInvitedContactId = isSetInvitedContactId();
        boolean otherSetInvitedContactId = other.isSetInvitedContactId();
        if(thisSetInvitedContactId || otherSetInvitedContactId)
        {
            if(!thisSetInvitedContactId || !otherSetInvitedContactId)
                return false;
            if(!invitedContactId.equals(other.invitedContactId))
                return false;
        }
        boolean thisSetInvitedContactType = isSetInvitedContactType();
        boolean otherSetInvitedContactType = other.isSetInvitedContactType();
        if(thisSetInvitedContactType || otherSetInvitedContactType)
        {
            if(!thisSetInvitedContactType || !otherSetInvitedContactType)
                return false;
            if(!invitedContactType.equals(other.invitedContactType))
                return false;
        }
        boolean thisSetMsgCount = isSetMsgCount();
        boolean otherSetMsgCount = other.isSetMsgCount();
        if(thisSetMsgCount || otherSetMsgCount)
        {
            if(!thisSetMsgCount || !otherSetMsgCount)
                return false;
            if(msgCount != other.msgCount)
                return false;
        }
        boolean thisSetFirstMsgSentAt = isSetFirstMsgSentAt();
        boolean otherSetFirstMsgSentAt = other.isSetFirstMsgSentAt();
        if(thisSetFirstMsgSentAt || otherSetFirstMsgSentAt)
        {
            if(!thisSetFirstMsgSentAt || !otherSetFirstMsgSentAt)
                return false;
            if(firstMsgSentAt != other.firstMsgSentAt)
                return false;
        }
        boolean thisSetCreated = isSetCreated();
        boolean otherSetCreated = other.isSetCreated();
        if(thisSetCreated || otherSetCreated)
        {
            if(!thisSetCreated || !otherSetCreated)
                return false;
            if(created != other.created)
                return false;
        }
        boolean thisSetThreadId = isSetThreadId();
        boolean otherSetThreadId = other.isSetThreadId();
        if(thisSetThreadId || otherSetThreadId)
        {
            if(!thisSetThreadId || !otherSetThreadId)
                return false;
            if(threadId != other.threadId)
                return false;
        }
        return true;
    }

    /**
     * Getters return the raw stored value whether or not the field is set, so a primitive getter
     * gives 0 for a field never read or assigned. Check the matching isSet method first.
     */
    public long getCreated()
    {
        return created;
    }

    public long getFirstMsgSentAt()
    {
        return firstMsgSentAt;
    }

    public String getId()
    {
        return id;
    }

    public String getInvitedContactId()
    {
        return invitedContactId;
    }

    public ContactType getInvitedContactType()
    {
        return invitedContactType;
    }

    public long getInvitedIdentityId()
    {
        return invitedIdentityId;
    }

    public int getMsgCount()
    {
        return msgCount;
    }

    public String getSenderFullName()
    {
        return senderFullName;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its bytes changes what equals and
     * write see for this object.
     */
    public byte[] getSenderPhoto()
    {
        return senderPhoto;
    }

    public int getSenderUserId()
    {
        return senderUserId;
    }

    public long getThreadId()
    {
        return threadId;
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * Flag indices in __isset_vector are: 0 senderUserId, 1 invitedIdentityId, 2 msgCount, 3
     * firstMsgSentAt, 4 created and 5 threadId. Each isSet and setIsSet pair for a primitive field
     * must use the same index.
     */
    public boolean isSetCreated()
    {
        return __isset_vector[4];
    }

    public boolean isSetFirstMsgSentAt()
    {
        return __isset_vector[3];
    }

    /**
     * Reference fields have no flag, and null means unset, so passing null to setId also unsets
     * id.
     */
    public boolean isSetId()
    {
        return id != null;
    }

    public boolean isSetInvitedContactId()
    {
        return invitedContactId != null;
    }

    public boolean isSetInvitedContactType()
    {
        return invitedContactType != null;
    }

    public boolean isSetInvitedIdentityId()
    {
        return __isset_vector[1];
    }

    public boolean isSetMsgCount()
    {
        return __isset_vector[2];
    }

    public boolean isSetSenderFullName()
    {
        return senderFullName != null;
    }

    public boolean isSetSenderPhoto()
    {
        return senderPhoto != null;
    }

    public boolean isSetSenderUserId()
    {
        return __isset_vector[0];
    }

    public boolean isSetThreadId()
    {
        return __isset_vector[5];
    }

    /**
     * Reads fields until one of type STOP and assigns each recognised one. The object is not
     * cleared first, so fields missing from the stream keep whatever value and set state they had.
     * An unknown id, or a known id with an unexpected wire type, is skipped with
     * TProtocolUtil.skip at depth limit Integer.MAX_VALUE (0x7fffffff). A repeated id overwrites
     * the earlier value.
     */
    public void read(TProtocol protocol)
        throws TException
    {
        Objects.requireNonNull(protocol);
        do
        {
            TField field = protocol.readFieldBegin();
            if(field.type == TType.STOP)
            {
                break;
            }
            switch(field.id)
            {
            default:
                TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                break;

            case 1: // '\001'
                if(field.type == TType.STRING)
                {
                    id = protocol.readString();
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(field.type == TType.I32)
                {
                    senderUserId = protocol.readI32();
                    // A primitive field needs its flag raised after assignment; without it, write
                    // would omit the value and equals would treat the field as absent.
                    setSenderUserIdIsSet(true);
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 3: // '\003'
                if(field.type == TType.STRING)
                {
                    senderFullName = protocol.readString();
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 4: // '\004'
                if(field.type == TType.STRING)
                {
                    // Binary data travels with the Thrift STRING wire type, which is why this case
                    // checks for STRING but calls readBinary.
                    senderPhoto = protocol.readBinary();
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 5: // '\005'
                if(field.type == TType.I64)
                {
                    invitedIdentityId = protocol.readI64();
                    setInvitedIdentityIdIsSet(true);
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 6: // '\006'
                if(field.type == TType.STRING)
                {
                    invitedContactId = protocol.readString();
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 7: // '\007'
                if(field.type == TType.I32)
                {
                    // The wire carries the enum's int value. If findByValue yields null for it,
                    // the field stays unset, since its presence is a null check.
                    invitedContactType = ContactType.findByValue(protocol.readI32());
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 8: // '\b'
                if(field.type == TType.I32)
                {
                    msgCount = protocol.readI32();
                    setMsgCountIsSet(true);
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 9: // '\t'
                if(field.type == TType.I64)
                {
                    firstMsgSentAt = protocol.readI64();
                    setFirstMsgSentAtIsSet(true);
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 10: // '\n'
                if(field.type == TType.I64)
                {
                    created = protocol.readI64();
                    setCreatedIsSet(true);
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;

            case 11: // '\013'
                if(field.type == TType.I64)
                {
                    threadId = protocol.readI64();
                    setThreadIdIsSet(true);
                } else
                {
                    TProtocolUtil.skip(protocol, field.type, 0x7fffffff);
                }
                break;
            }
        } while(true);
    }

    public void setCreated(long created)
    {
        this.created = created;
        setCreatedIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored long in place; write and equals ignore the value until
     * the flag is raised again.
     */
    public void setCreatedIsSet(boolean flag)
    {
        __isset_vector[4] = flag;
    }

    public void setFirstMsgSentAt(long firstMsgSentAt)
    {
        this.firstMsgSentAt = firstMsgSentAt;
        setFirstMsgSentAtIsSet(true);
    }

    public void setFirstMsgSentAtIsSet(boolean flag)
    {
        __isset_vector[3] = flag;
    }

    /**
     * Passing null unsets id; any other string, empty included, makes id set, so write emits it.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Passing true does nothing, because a reference field only becomes set by assigning a
     * non-null value. Passing false drops the value by nulling it.
     */
    public void setIdIsSet(boolean flag)
    {
        if(!flag)
            id = null;
    }

    public void setInvitedContactId(String invitedContactId)
    {
        this.invitedContactId = invitedContactId;
    }

    public void setInvitedContactIdIsSet(boolean flag)
    {
        if(!flag)
            invitedContactId = null;
    }

    public void setInvitedContactType(ContactType invitedContactType)
    {
        this.invitedContactType = invitedContactType;
    }

    public void setInvitedContactTypeIsSet(boolean flag)
    {
        if(!flag)
            invitedContactType = null;
    }

    public void setInvitedIdentityId(long invitedIdentityId)
    {
        this.invitedIdentityId = invitedIdentityId;
        setInvitedIdentityIdIsSet(true);
    }

    public void setInvitedIdentityIdIsSet(boolean flag)
    {
        __isset_vector[1] = flag;
    }

    /**
     * The typed setters for primitive fields store the value and raise the flag together. A 0 set
     * here is therefore written and compared, unlike the 0 a field holds from construction.
     */
    public void setMsgCount(int msgCount)
    {
        this.msgCount = msgCount;
        setMsgCountIsSet(true);
    }

    public void setMsgCountIsSet(boolean flag)
    {
        __isset_vector[2] = flag;
    }

    public void setSenderFullName(String senderFullName)
    {
        this.senderFullName = senderFullName;
    }

    public void setSenderFullNameIsSet(boolean flag)
    {
        if(!flag)
            senderFullName = null;
    }

    /**
     * Stores the caller's array reference without copying, so later changes the caller makes to
     * that array show through in this object.
     */
    public void setSenderPhoto(byte senderPhoto[])
    {
        this.senderPhoto = senderPhoto;
    }

    public void setSenderPhotoIsSet(boolean flag)
    {
        if(!flag)
            senderPhoto = null;
    }

    public void setSenderUserId(int senderUserId)
    {
        this.senderUserId = senderUserId;
        setSenderUserIdIsSet(true);
    }

    public void setSenderUserIdIsSet(boolean flag)
    {
        __isset_vector[0] = flag;
    }

    public void setThreadId(long threadId)
    {
        this.threadId = threadId;
        setThreadIdIsSet(true);
    }

    public void setThreadIdIsSet(boolean flag)
    {
        __isset_vector[5] = flag;
    }

    /**
     * Emits only the set fields, in ascending id order 1 to 11, each as a field header followed by
     * its value, then the stop byte. The protocol must be a TBinaryProtocol, because that byte is
     * written through a cast that otherwise throws ClassCastException after the fields are already
     * out.
     */
    public void write(TProtocol protocol)
        throws TException
    {
        Objects.requireNonNull(protocol);
        if(isSetId())
        {
            protocol.writeFieldBegin(idField);
            protocol.writeString(id);
        }
        if(isSetSenderUserId())
        {
            protocol.writeFieldBegin(senderUserIdField);
            protocol.writeI32(senderUserId);
        }
        if(isSetSenderFullName())
        {
            protocol.writeFieldBegin(senderFullNameField);
            protocol.writeString(senderFullName);
        }
        if(isSetSenderPhoto())
        {
            protocol.writeFieldBegin(senderPhotoField);
            protocol.writeBinary(senderPhoto);
        }
        if(isSetInvitedIdentityId())
        {
            protocol.writeFieldBegin(invitedIdentityIdField);
            protocol.writeI64(invitedIdentityId);
        }
        if(isSetInvitedContactId())
        {
            protocol.writeFieldBegin(invitedContactIdField);
            protocol.writeString(invitedContactId);
        }
        if(isSetInvitedContactType())
        {
            protocol.writeFieldBegin(invitedContactTypeField);
            // The enum goes out as its int value, the same form that read passes to findByValue.
            protocol.writeI32(invitedContactType.getValue());
        }
        if(isSetMsgCount())
        {
            protocol.writeFieldBegin(msgCountField);
            protocol.writeI32(msgCount);
        }
        if(isSetFirstMsgSentAt())
        {
            protocol.writeFieldBegin(firstMsgSentAtField);
            protocol.writeI64(firstMsgSentAt);
        }
        if(isSetCreated())
        {
            protocol.writeFieldBegin(createdField);
            protocol.writeI64(created);
        }
        if(isSetThreadId())
        {
            protocol.writeFieldBegin(threadIdField);
            protocol.writeI64(threadId);
        }
        // field stop marker
        ((TBinaryProtocol)protocol).writeByte((byte)0);
    }

    /**
     * Each descriptor carries the name, wire type and id that write puts in a field header. The
     * ids must match the case labels in read for a written object to read back into the same
     * fields.
     */
    private static final TField createdField;
    private static final TField firstMsgSentAtField;
    private static final TField idField;
    private static final TField invitedContactIdField;
    private static final TField invitedContactTypeField = new TField("invitedContactType", TType.I32, (short)7);
    private static final TField invitedIdentityIdField = new TField("invitedIdentityId", TType.I64, (short)5);
    private static final TField msgCountField = new TField("msgCount", TType.I32, (short)8);
    private static final TField senderFullNameField = new TField("senderFullName", TType.STRING, (short)3);
    private static final TField senderPhotoField = new TField("senderPhoto", TType.STRING, (short)4);
    private static final TField senderUserIdField = new TField("senderUserId", TType.I32, (short)2);
    private static final TField threadIdField;
    private long created;
    private long firstMsgSentAt;
    private String id;
    private String invitedContactId;
    private ContactType invitedContactType;
    private long invitedIdentityId;
    private int msgCount;
    private String senderFullName;
    private byte senderPhoto[];
    private int senderUserId;
    private long threadId;
    /**
     * Holds one presence flag per primitive field, all false on construction; together with the
     * null reference fields, a new instance has every field unset.
     */
    private boolean __isset_vector[] = new boolean[6];

    /**
     * Runs once when the class is initialized and gives the five descriptors declared without
     * initializers their ids 1, 6, 9, 10 and 11.
     */
    static 
    {
        idField = new TField("id", TType.STRING, (short)1);
        invitedContactIdField = new TField("invitedContactId", TType.STRING, (short)6);
        firstMsgSentAtField = new TField("firstMsgSentAt", TType.I64, (short)9);
        createdField = new TField("created", TType.I64, (short)10);
        threadIdField = new TField("threadId", TType.I64, (short)11);
    }
}
