/*
 * Holds one message record as twelve optional fields and converts it to and from the Thrift binary
 * wire format, where each field is tagged by a numeric id and a type code. Presence is tracked in
 * two ways: reference fields count as set when they are non-null, while the seven primitive fields
 * use slots in __isset_vector that their setters turn on. write emits only the set fields, in id
 * order 1 to 12, and then a stop byte. read walks fields until it meets that stop byte, storing
 * known ids of the right type and skipping all others. equals uses the same presence rules, so an
 * unset field matches only another unset field.
 */
package app.message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Message2 implements com.evernote.thrift.TBase<Message2> {
    /**
     * Field descriptors used by write, each pairing a wire name with a Thrift type code (10 i64, 8
     * i32, 11 string, 15 list, 2 bool, 14 set) and a field id. read matches the same ids and type
     * codes as literal values in its switch, so changing one here needs the matching case changed
     * too.
     */
    private static final com.evernote.thrift.protocol.TField idField = new com.evernote.thrift.protocol.TField("id", (byte) 10, (short) 1);
    private static final com.evernote.thrift.protocol.TField senderIdField = new com.evernote.thrift.protocol.TField("senderId", (byte) 8, (short) 2);
    private static final com.evernote.thrift.protocol.TField messageThreadIdField = new com.evernote.thrift.protocol.TField("messageThreadId", (byte) 10, (short) 3);
    private static final com.evernote.thrift.protocol.TField sentAtField = new com.evernote.thrift.protocol.TField("sentAt", (byte) 10, (short) 4);
    private static final com.evernote.thrift.protocol.TField bodyField = new com.evernote.thrift.protocol.TField("body", (byte) 11, (short) 5);
    private static final com.evernote.thrift.protocol.TField attachmentsField = new com.evernote.thrift.protocol.TField("attachments", (byte) 15, (short) 6);
    private static final com.evernote.thrift.protocol.TField eventIdField = new com.evernote.thrift.protocol.TField("eventId", (byte) 10, (short) 7);
    private static final com.evernote.thrift.protocol.TField reshareMessageField = new com.evernote.thrift.protocol.TField("reshareMessage", (byte) 2, (short) 8);
    private static final com.evernote.thrift.protocol.TField destinationIdentityIdsField = new com.evernote.thrift.protocol.TField("destinationIdentityIds", (byte) 14, (short) 9);
    private static final com.evernote.thrift.protocol.TField sumIdField = new com.evernote.thrift.protocol.TField("sumId", (byte) 10, (short) 10);
    private static final com.evernote.thrift.protocol.TField specialTagField = new com.evernote.thrift.protocol.TField("specialTag", (byte) 8, (short) 11);
    private static final com.evernote.thrift.protocol.TField auditStatusField = new com.evernote.thrift.protocol.TField("auditStatus", (byte) 8, (short) 12);
    /**
     * The reference fields below have no flag slot, and null means unset.
     */
    private List<Attachment2> attachments;
    private AuditStatus auditStatus;
    private String body;
    private Set<Long> destinationIdentityIds;
    private long eventId;
    private long id;
    private long messageThreadId;
    private boolean reshareMessage;
    private int senderId;
    private long sentAt;
    private SpecialTag specialTag;
    private long sumId;
    /**
     * Presence flags for the primitive fields, which cannot be null: slot 0 id, 1 senderId, 2
     * messageThreadId, 3 sentAt, 4 eventId, 5 reshareMessage, 6 sumId. A primitive whose slot is
     * false is left out by write and ignored by equals, even when it holds a non-zero value.
     */
    private boolean[] __isset_vector = new boolean[7];

    /**
     * Creates the list on first use, so adding to an unset attachments field also marks it set;
     * elements are appended in call order and may repeat.
     */
    public void addToAttachments(Attachment2 elem) {
        if (this.attachments == null) {
            this.attachments = new ArrayList();
        }
        this.attachments.add(elem);
    }

    /**
     * Creates the set on first use and boxes the value; adding a value already present leaves the
     * set unchanged, so calling this with 7 twice yields one entry.
     */
    public void addToDestinationIdentityIds(long elem) {
        if (this.destinationIdentityIds == null) {
            this.destinationIdentityIds = new HashSet();
        }
        this.destinationIdentityIds.add(Long.valueOf(elem));
    }

    @Override
    public boolean equals(Object that) {
        // The type check comes first, so null or an object of another class returns false before
        // the identity shortcut is reached.
        if (!(that instanceof Message2)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        Message2 other = (Message2) that;
        boolean this_present_id = isSetId();
        boolean that_present_id = other.isSetId();
        // Each field check follows one rule: if either side has the field set, both must have it
        // set with equal values. For example, if this has id 5 set and other has id unset, the
        // first clause is true and the second false, so equals returns false. If both are unset,
        // the field is passed over whatever their stored primitives hold.
        if ((this_present_id || that_present_id) && !(this_present_id && that_present_id && this.id == other.id)) {
            return false;
        }
        boolean this_present_senderId = isSetSenderId();
        boolean that_present_senderId = other.isSetSenderId();
        if ((this_present_senderId || that_present_senderId) && !(this_present_senderId && that_present_senderId && this.senderId == other.senderId)) {
            return false;
        }
        boolean this_present_messageThreadId = isSetMessageThreadId();
        boolean that_present_messageThreadId = other.isSetMessageThreadId();
        if ((this_present_messageThreadId || that_present_messageThreadId) && !(this_present_messageThreadId && that_present_messageThreadId && this.messageThreadId == other.messageThreadId)) {
            return false;
        }
        boolean this_present_sentAt = isSetSentAt();
        boolean that_present_sentAt = other.isSetSentAt();
        if ((this_present_sentAt || that_present_sentAt) && !(this_present_sentAt && that_present_sentAt && this.sentAt == other.sentAt)) {
            return false;
        }
        boolean this_present_body = isSetBody();
        boolean that_present_body = other.isSetBody();
        // Reference fields are compared with equals only after both are known to be set, and for
        // them set means non-null, so the call cannot meet a null receiver.
        if ((this_present_body || that_present_body) && !(this_present_body && that_present_body && this.body.equals(other.body))) {
            return false;
        }
        boolean this_present_attachments = isSetAttachments();
        boolean that_present_attachments = other.isSetAttachments();
        if ((this_present_attachments || that_present_attachments) && !(this_present_attachments && that_present_attachments && this.attachments.equals(other.attachments))) {
            return false;
        }
        boolean this_present_eventId = isSetEventId();
        boolean that_present_eventId = other.isSetEventId();
        if ((this_present_eventId || that_present_eventId) && !(this_present_eventId && that_present_eventId && this.eventId == other.eventId)) {
            return false;
        }
        boolean this_present_reshareMessage = isSetReshareMessage();
        boolean that_present_reshareMessage = other.isSetReshareMessage();
        if ((this_present_reshareMessage || that_present_reshareMessage) && !(this_present_reshareMessage && that_present_reshareMessage && this.reshareMessage == other.reshareMessage)) {
            return false;
        }
        boolean this_present_destinationIdentityIds = isSetDestinationIdentityIds();
        boolean that_present_destinationIdentityIds = other.isSetDestinationIdentityIds();
        // Set equality ignores element order, so two messages whose identity ids were added in
        // different orders still match.
        if ((this_present_destinationIdentityIds || that_present_destinationIdentityIds) && !(this_present_destinationIdentityIds && that_present_destinationIdentityIds && this.destinationIdentityIds.equals(other.destinationIdentityIds))) {
            return false;
        }
        boolean this_present_sumId = isSetSumId();
        boolean that_present_sumId = other.isSetSumId();
        if ((this_present_sumId || that_present_sumId) && !(this_present_sumId && that_present_sumId && this.sumId == other.sumId)) {
            return false;
        }
        boolean this_present_specialTag = isSetSpecialTag();
        boolean that_present_specialTag = other.isSetSpecialTag();
        if ((this_present_specialTag || that_present_specialTag) && !(this_present_specialTag && that_present_specialTag && this.specialTag.equals(other.specialTag))) {
            return false;
        }
        boolean this_present_auditStatus = isSetAuditStatus();
        boolean that_present_auditStatus = other.isSetAuditStatus();
        // The last field returns the rule directly: true when both are unset, or when both are set
        // and equal.
        return !(this_present_auditStatus || that_present_auditStatus) || (this_present_auditStatus && that_present_auditStatus && this.auditStatus.equals(other.auditStatus));
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Collection getters return the stored instance itself, so changes made through the result
     * change this message; a null result means the field is unset.
     */
    public List<Attachment2> getAttachments() {
        return this.attachments;
    }

    public AuditStatus getAuditStatus() {
        return this.auditStatus;
    }

    public String getBody() {
        return this.body;
    }

    public Set<Long> getDestinationIdentityIds() {
        return this.destinationIdentityIds;
    }

    public long getEventId() {
        return this.eventId;
    }

    public long getId() {
        return this.id;
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public int getSenderId() {
        return this.senderId;
    }

    public long getSentAt() {
        return this.sentAt;
    }

    public SpecialTag getSpecialTag() {
        return this.specialTag;
    }

    public long getSumId() {
        return this.sumId;
    }

    public boolean isReshareMessage() {
        return this.reshareMessage;
    }

    /**
     * Presence of a reference field is only a null check, with no separate flag to keep in sync.
     */
    public boolean isSetAttachments() {
        return this.attachments != null;
    }

    public boolean isSetAuditStatus() {
        return this.auditStatus != null;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    public boolean isSetDestinationIdentityIds() {
        return this.destinationIdentityIds != null;
    }

    /**
     * Primitive presence reads this field's slot in __isset_vector; the slot number must match the
     * one the matching setXIsSet writes.
     */
    public boolean isSetEventId() {
        return this.__isset_vector[4];
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public boolean isSetMessageThreadId() {
        return this.__isset_vector[2];
    }

    public boolean isSetReshareMessage() {
        return this.__isset_vector[5];
    }

    public boolean isSetSenderId() {
        return this.__isset_vector[1];
    }

    public boolean isSetSentAt() {
        return this.__isset_vector[3];
    }

    public boolean isSetSpecialTag() {
        return this.specialTag != null;
    }

    public boolean isSetSumId() {
        return this.__isset_vector[6];
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        // Reads fields until a field of stop type 0 arrives, so the only other way out is an
        // exception from the protocol. Fields absent from the stream keep whatever value this
        // object already held, so reading into a reused instance can mix old and new data.
        while (true) {
            com.evernote.thrift.protocol.TField __field = iprot.readFieldBegin();
            if (__field.type == (byte) 0) {
                return;
            }
            switch (__field.id) {
                case (short) 1:
                    // A known id with an unexpected type code is skipped rather than read, so the
                    // field keeps its old value; skip is given Integer.MAX_VALUE as its nesting
                    // depth limit.
                    if (__field.type != (byte) 10) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // Primitive values need their flag turned on explicitly; without it, write
                        // and equals would treat the freshly read value as absent.
                        this.id = iprot.readI64();
                        setIdIsSet(true);
                        break;
                    }
                case (short) 2:
                    if (__field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.senderId = iprot.readI32();
                        setSenderIdIsSet(true);
                        break;
                    }
                case (short) 3:
                    if (__field.type != (byte) 10) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.messageThreadId = iprot.readI64();
                        setMessageThreadIdIsSet(true);
                        break;
                    }
                case (short) 4:
                    if (__field.type != (byte) 10) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sentAt = iprot.readI64();
                        setSentAtIsSet(true);
                        break;
                    }
                case (short) 5:
                    if (__field.type != (byte) 11) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // No flag call is needed here, because assigning a non-null string is what
                        // marks body as set.
                        this.body = iprot.readString();
                        break;
                    }
                case (short) 6:
                    if (__field.type != (byte) 15) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The list header gives the element count. Each element is a nested
                        // Attachment2 that reads its own fields from the same protocol, and the
                        // new list replaces any earlier one rather than extending it.
                        com.evernote.thrift.protocol.TList _list0 = iprot.readListBegin();
                        this.attachments = new ArrayList(_list0.size);
                        for (int _i1 = 0; _i1 < _list0.size; _i1++) {
                            Attachment2 _elem2 = new Attachment2();
                            _elem2.read(iprot);
                            this.attachments.add(_elem2);
                        }
                        break;
                    }
                case (short) 7:
                    if (__field.type != (byte) 10) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.eventId = iprot.readI64();
                        setEventIdIsSet(true);
                        break;
                    }
                case (short) 8:
                    if (__field.type != (byte) 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.reshareMessage = iprot.readBool();
                        setReshareMessageIsSet(true);
                        break;
                    }
                case (short) 9:
                    if (__field.type != (byte) 14) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        com.evernote.thrift.protocol.TSet _set3 = iprot.readSetBegin();
                        // Capacity is twice the announced count, so under the default 0.75 load
                        // factor the set holds every element without resizing; for example, 4
                        // elements give capacity 8 and a threshold of 6. Duplicate values in the
                        // stream collapse into one entry.
                        this.destinationIdentityIds = new HashSet(_set3.size * 2);
                        for (int _i4 = 0; _i4 < _set3.size; _i4++) {
                            this.destinationIdentityIds.add(Long.valueOf(iprot.readI64()));
                        }
                        break;
                    }
                case (short) 10:
                    if (__field.type != (byte) 10) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sumId = iprot.readI64();
                        setSumIdIsSet(true);
                        break;
                    }
                case (short) 11:
                    if (__field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The wire carries the enum's int value, which findByValue maps back.
                        // Whatever it returns is stored as is, and if that is null the field
                        // counts as unset.
                        this.specialTag = SpecialTag.findByValue(iprot.readI32());
                        break;
                    }
                case (short) 12:
                    if (__field.type != (byte) 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.auditStatus = AuditStatus.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    // Unknown field ids are skipped, so data that carries extra fields can still
                    // be read.
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Stores the caller's list itself, not a copy; passing null makes the field unset.
     */
    public void setAttachments(List<Attachment2> attachments) {
        this.attachments = attachments;
    }

    /**
     * Passing true does nothing for a reference field; only false has an effect, clearing the
     * value to null. To mark the field set, assign a non-null value through the setter.
     */
    public void setAttachmentsIsSet(boolean value) {
        if (!value) {
            this.attachments = null;
        }
    }

    public void setAuditStatus(AuditStatus auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuditStatusIsSet(boolean value) {
        if (!value) {
            this.auditStatus = null;
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyIsSet(boolean value) {
        if (!value) {
            this.body = null;
        }
    }

    public void setDestinationIdentityIds(Set<Long> destinationIdentityIds) {
        this.destinationIdentityIds = destinationIdentityIds;
    }

    public void setDestinationIdentityIdsIsSet(boolean value) {
        if (!value) {
            this.destinationIdentityIds = null;
        }
    }

    /**
     * Primitive setters store the value and turn its flag on together. Calling
     * setEventIdIsSet(false) afterwards hides the value from write and equals without resetting
     * it.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    public void setEventIdIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        setMessageThreadIdIsSet(true);
    }

    public void setMessageThreadIdIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setReshareMessage(boolean reshareMessage) {
        this.reshareMessage = reshareMessage;
        setReshareMessageIsSet(true);
    }

    public void setReshareMessageIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
        setSenderIdIsSet(true);
    }

    public void setSenderIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
        setSentAtIsSet(true);
    }

    public void setSentAtIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setSpecialTag(SpecialTag specialTag) {
        this.specialTag = specialTag;
    }

    public void setSpecialTagIsSet(boolean value) {
        if (!value) {
            this.specialTag = null;
        }
    }

    public void setSumId(long sumId) {
        this.sumId = sumId;
        setSumIdIsSet(true);
    }

    public void setSumIdIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if (isSetId()) {
            oprot.writeFieldBegin(idField);
            oprot.writeI64(this.id);
        }
        if (isSetSenderId()) {
            oprot.writeFieldBegin(senderIdField);
            oprot.writeI32(this.senderId);
        }
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(messageThreadIdField);
            oprot.writeI64(this.messageThreadId);
        }
        if (isSetSentAt()) {
            oprot.writeFieldBegin(sentAtField);
            oprot.writeI64(this.sentAt);
        }
        if (isSetBody()) {
            oprot.writeFieldBegin(bodyField);
            oprot.writeString(this.body);
        }
        if (isSetAttachments()) {
            oprot.writeFieldBegin(attachmentsField);
            // list header: element type (struct), then element count
            com.evernote.thrift.protocol.TBinaryProtocol binaryOprot = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
            binaryOprot.writeByte((byte) 12);
            binaryOprot.writeI32(this.attachments.size());
            // Each attachment writes its own fields to the same protocol right after the header,
            // so the count written above must equal the number of loop iterations.
            for (Attachment2 _iter6 : this.attachments) {
                _iter6.write(oprot);
            }
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(eventIdField);
            oprot.writeI64(this.eventId);
        }
        // The bool goes out as a single raw byte, 1 for true and 0 for false, which is the layout
        // readBool decodes for field 8 in read.
        if (isSetReshareMessage()) {
            oprot.writeFieldBegin(reshareMessageField);
            ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) (this.reshareMessage ? 1 : 0));
        }
        if (isSetDestinationIdentityIds()) {
            oprot.writeFieldBegin(destinationIdentityIdsField);
            // set header: element type (i64), then element count
            com.evernote.thrift.protocol.TBinaryProtocol binaryOprot = (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
            binaryOprot.writeByte((byte) 10);
            binaryOprot.writeI32(this.destinationIdentityIds.size());
            // Elements come out in the HashSet's iteration order, not insertion order; read
            // rebuilds a set, so the order has no effect on the result.
            for (Long _iter7 : this.destinationIdentityIds) {
                oprot.writeI64(_iter7.longValue());
            }
        }
        if (isSetSumId()) {
            oprot.writeFieldBegin(sumIdField);
            oprot.writeI64(this.sumId);
        }
        // Enum fields are written as the int from getValue under type code 8, which matches the
        // readI32 and findByValue path in read.
        if (isSetSpecialTag()) {
            oprot.writeFieldBegin(specialTagField);
            oprot.writeI32(this.specialTag.getValue());
        }
        if (isSetAuditStatus()) {
            oprot.writeFieldBegin(auditStatusField);
            oprot.writeI32(this.auditStatus.getValue());
        }
        // field stop marker
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
