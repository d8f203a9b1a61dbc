/*
 * Holds one in-app message as a Thrift struct with six optional fields (key, priority, content,
 * placement, offline flag and expiry) and moves it to and from a Thrift protocol. Reference-typed
 * fields count as present when non-null. The two primitives, offline and expires, keep their
 * presence in a two-slot boolean vector, so the setters, unset methods, equals, compareTo, write
 * and toString all go through the isSet methods rather than raw values. read fills fields from
 * field headers until a stop marker, and write emits only present fields in ascending id order
 * followed by a stop byte. The nested field enum maps Thrift ids and names to fields for the
 * generic accessors getFieldValue, setFieldValue and isSet.
 */
package api.types;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class InAppMessage implements TBase<InAppMessage>, Cloneable, Comparable<InAppMessage> {
    /**
     * Header descriptors used by write; each pairs a name with the wire type and Thrift id that
     * read expects for the same field, so changing an id here without changing the matching case
     * in read breaks round trips.
     */
    private static final TField contentField = new TField("content", TType.STRUCT, (short) 3);
    private static final TField expiresField = new TField("expires", TType.I64, (short) 6);
    private static final TField keyField = new TField("key", TType.STRING, (short) 1);
    private static final TField offlineField = new TField("offline", TType.BOOL, (short) 5);
    private static final TField placementField = new TField("placement", TType.I32, (short) 4);
    private static final TField priorityField = new TField("priority", TType.I32, (short) 2);
    /**
     * Unmodifiable per-field metadata, keyed by the field enum and filled in the static block
     * below.
     */
    public static final Map<InAppMessageField, FieldMetaData> metaDataMap;
    /**
     * Presence flags for the primitive fields, which cannot signal absence with null: slot 0 is
     * offline and slot 1 is expires.
     */
    private boolean[] __isset_vector = new boolean[2];
    private MessageContent content;
    private long expires;
    private String key;
    private boolean offline;
    private Placement placement;
    private MessageCallback priority;

    /**
     * Identifies each field by its Thrift id and name; ids 1 to 6 must match the cases in read and
     * the TField constants used by write.
     */
    public enum InAppMessageField implements TFieldIdEnum {
        KEY((short) 1, "key"),
        PRIORITY((short) 2, "priority"),
        CONTENT((short) 3, "content"),
        PLACEMENT((short) 4, "placement"),
        OFFLINE((short) 5, "offline"),
        EXPIRES((short) 6, "expires");
        
        /**
         * Name-to-field index built once from every constant in the static block, e.g. "expires"
         * maps to EXPIRES.
         */
        private static final Map<String, InAppMessageField> fieldNameMap = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (InAppMessageField field : EnumSet.allOf(InAppMessageField.class)) {
                fieldNameMap.put(field.getFieldName(), field);
            }
        }

        private InAppMessageField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        /**
         * Returns the field whose name equals the argument, or null for any name not in the enum.
         */
        public static InAppMessageField findByName(String className) {
            return fieldNameMap.get(className);
        }

        /**
         * Maps a wire id to its field; ids outside 1 to 6 give null, which fieldForId passes on to
         * its caller.
         */
        public static InAppMessageField findByThriftId(int thriftFieldId) {
            switch (thriftFieldId) {
                case 1:
                    return KEY;
                case 2:
                    return PRIORITY;
                case 3:
                    return CONTENT;
                case 4:
                    return PLACEMENT;
                case 5:
                    return OFFLINE;
                case 6:
                    return EXPIRES;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 7 raises IllegalArgumentException with that id in
         * the message instead of returning null.
         */
        public static InAppMessageField findByThriftIdOrThrow(int fieldId) {
            InAppMessageField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    public MessageContent getContent() {
        return this.content;
    }

    /**
     * Presence of content is its non-null state, so passing null here has the same effect as
     * unsetContent.
     */
    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void unsetContent() {
        this.content = null;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    /**
     * Only false has an effect, clearing content; true cannot mark a null field present, because
     * presence is derived from non-null.
     */
    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public long getExpires() {
        return this.expires;
    }

    /**
     * Stores the value and raises presence slot 1, so write, equals and compareTo start treating
     * expires as present.
     */
    public void setExpires(long expires) {
        this.expires = expires;
        setExpiresIsSet(true);
    }

    /**
     * Clears only the presence flag; the old value stays in the field, and getExpires still
     * returns it until the next set or clear.
     */
    public void unsetExpires() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetExpires() {
        return this.__isset_vector[1];
    }

    public void setExpiresIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * As with content, true is ignored and false drops the key.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Sets the value and presence slot 0 together; a stored false still counts as present and is
     * written.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
        setOfflineIsSet(true);
    }

    public void unsetOffline() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetOffline() {
        return this.__isset_vector[0];
    }

    public void setOfflineIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public Placement getPlacement() {
        return this.placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void unsetPlacement() {
        this.placement = null;
    }

    public boolean isSetPlacement() {
        return this.placement != null;
    }

    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    public MessageCallback getPriority() {
        return this.priority;
    }

    public void setPriority(MessageCallback priority) {
        this.priority = priority;
    }

    public void unsetPriority() {
        this.priority = null;
    }

    public boolean isSetPriority() {
        return this.priority != null;
    }

    public void setPriorityIsSet(boolean value) {
        if (!value) {
            this.priority = null;
        }
    }

    static {
        // Records each field as optional (requirement code 2 in Thrift's field requirement types)
        // with its wire type; key keeps the typedef name MessageKey, and the two enum fields carry
        // their enum classes.
        Map<InAppMessageField, FieldMetaData> mdm = new EnumMap(InAppMessageField.class);
        mdm.put(InAppMessageField.KEY, new FieldMetaData("key", (byte) 2, new FieldValueMetaData(TType.STRING, "MessageKey")));
        mdm.put(InAppMessageField.PRIORITY, new FieldMetaData("priority", (byte) 2, new EnumMetaData(TType.ENUM, MessageCallback.class)));
        mdm.put(InAppMessageField.CONTENT, new FieldMetaData("content", (byte) 2, new StructMetaData(TType.STRUCT, MessageContent.class)));
        mdm.put(InAppMessageField.PLACEMENT, new FieldMetaData("placement", (byte) 2, new EnumMetaData(TType.ENUM, Placement.class)));
        mdm.put(InAppMessageField.OFFLINE, new FieldMetaData("offline", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        mdm.put(InAppMessageField.EXPIRES, new FieldMetaData("expires", (byte) 2, new FieldValueMetaData(TType.I64)));
        metaDataMap = Collections.unmodifiableMap(mdm);
        // Registers the map in FieldMetaData's class-keyed registry so this struct's metadata can
        // be looked up by class.
        FieldMetaData.addStructMetaDataMap(InAppMessage.class, metaDataMap);
    }

    public InAppMessage() {
    }

    /**
     * Copies the presence flags first so the primitive fields keep their set or unset state. Key
     * and the two enum references are shared, while content is rebuilt through MessageContent's
     * copy constructor, so edits to the copy's content do not reach the source.
     */
    public InAppMessage(InAppMessage other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetKey()) {
            this.key = other.key;
        }
        if (other.isSetPriority()) {
            this.priority = other.priority;
        }
        if (other.isSetContent()) {
            this.content = new MessageContent(other.content);
        }
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
        // Primitive values are copied unconditionally; the flags copied above decide whether they
        // count as present.
        this.offline = other.offline;
        this.expires = other.expires;
    }

    public InAppMessage deepCopy() {
        return new InAppMessage(this);
    }

    /**
     * Returns every field to the state of a new instance: references null, both primitive flags
     * false, and the primitive values reset to false and 0.
     */
    public void clear() {
        this.key = null;
        this.priority = null;
        this.content = null;
        this.placement = null;
        setOfflineIsSet(false);
        this.offline = false;
        setExpiresIsSet(false);
        this.expires = 0;
    }

    /**
     * Delegates to the enum lookup, so an unknown id returns null rather than throwing.
     */
    public InAppMessageField fieldForId(int fieldId) {
        return InAppMessageField.findByThriftId(fieldId);
    }

    /**
     * Returns the raw value and boxes offline and expires; for those two the stored value is
     * returned even when unset. A null field fails at the switch with NullPointerException.
     */
    public Object getFieldValue(InAppMessageField field) {
        switch (field) {
            case KEY:
                return getKey();
            case PRIORITY:
                return getPriority();
            case CONTENT:
                return getContent();
            case PLACEMENT:
                return getPlacement();
            case OFFLINE:
                return new Boolean(isOffline());
            case EXPIRES:
                return new Long(getExpires());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null is rejected explicitly; any other field dispatches to its own isSet method.
     */
    public boolean isSet(InAppMessageField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case KEY:
                return isSetKey();
            case PRIORITY:
                return isSetPriority();
            case CONTENT:
                return isSetContent();
            case PLACEMENT:
                return isSetPlacement();
            case OFFLINE:
                return isSetOffline();
            case EXPIRES:
                return isSetExpires();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null unsets the field. Any other value is cast to the field's type, so a wrong type such as
     * a String for EXPIRES throws ClassCastException. A null field argument throws
     * NullPointerException at the switch.
     */
    public void setFieldValue(InAppMessageField field, Object value) {
        switch (field) {
            case KEY:
                if (value == null) {
                    unsetKey();
                    return;
                } else {
                    setKey((String) value);
                    return;
                }
            case PRIORITY:
                if (value == null) {
                    unsetPriority();
                    return;
                } else {
                    setPriority((MessageCallback) value);
                    return;
                }
            case CONTENT:
                if (value == null) {
                    unsetContent();
                    return;
                } else {
                    setContent((MessageContent) value);
                    return;
                }
            case PLACEMENT:
                if (value == null) {
                    unsetPlacement();
                    return;
                } else {
                    setPlacement((Placement) value);
                    return;
                }
            case OFFLINE:
                if (value == null) {
                    unsetOffline();
                    return;
                } else {
                    setOffline(((Boolean) value).booleanValue());
                    return;
                }
            case EXPIRES:
                if (value == null) {
                    unsetExpires();
                    return;
                } else {
                    setExpires(((Long) value).longValue());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Rejects null and non-InAppMessage arguments before the identity check. Fields are then
     * compared in id order: two unset fields match, one set and one unset fails, and two set
     * fields compare by value.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof InAppMessage)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        InAppMessage message = (InAppMessage) that;
        boolean this_present_key = isSetKey();
        boolean that_present_key = message.isSetKey();
        // Example: key "a" on both sides passes; key "a" on one side and unset on the other
        // returns false here before any values are compared.
        if ((this_present_key || that_present_key) && (!this_present_key || !that_present_key || !this.key.equals(message.key))) {
            return false;
        }
        boolean this_present_priority = isSetPriority();
        boolean that_present_priority = message.isSetPriority();
        if ((this_present_priority || that_present_priority) && (!this_present_priority || !that_present_priority || !this.priority.equals(message.priority))) {
            return false;
        }
        boolean this_present_content = isSetContent();
        boolean that_present_content = message.isSetContent();
        if ((this_present_content || that_present_content) && (!this_present_content || !that_present_content || !this.content.equals(message.content))) {
            return false;
        }
        boolean this_present_placement = isSetPlacement();
        boolean that_present_placement = message.isSetPlacement();
        if ((this_present_placement || that_present_placement) && (!this_present_placement || !that_present_placement || !this.placement.equals(message.placement))) {
            return false;
        }
        boolean this_present_offline = isSetOffline();
        boolean that_present_offline = message.isSetOffline();
        // Presence decides first for the primitives as well, so two messages with offline unset
        // are equal even if their stored booleans differ.
        if ((this_present_offline || that_present_offline) && (!this_present_offline || !that_present_offline || this.offline != message.offline)) {
            return false;
        }
        boolean this_present_expires = isSetExpires();
        boolean that_present_expires = message.isSetExpires();
        if ((this_present_expires || that_present_expires) && (!this_present_expires || !that_present_expires || this.expires != message.expires)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Compares fields in id order, each first by presence and then by value, and returns the first
     * nonzero result. An unset field sorts before a set one because Boolean false compares below
     * true: this without a key against other with a key gives -1.
     */
    @Override
    public int compareTo(InAppMessage other) {
        if (!getClass().equals(other.getClass())) {
            // Objects of different classes are ordered by their class names.
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetKey()).compareTo(Boolean.valueOf(other.isSetKey()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKey()) {
            // Plain String.compareTo, so ordering is case-sensitive by UTF-16 code units; for
            // example "B" sorts before "a".
            lastComparison = this.key.compareTo(other.key);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPriority()).compareTo(Boolean.valueOf(other.isSetPriority()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPriority()) {
            // The enum fields are compared through a raw Comparable cast, using their own
            // compareTo.
            lastComparison = ((Comparable) this.priority).compareTo(other.priority);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetContent()).compareTo(Boolean.valueOf(other.isSetContent()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetContent()) {
            lastComparison = this.content.compareTo(other.content);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPlacement()) {
            lastComparison = ((Comparable) this.placement).compareTo(other.placement);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOffline()).compareTo(Boolean.valueOf(other.isSetOffline()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOffline()) {
            // TBaseHelper compares the two booleans; the presence check above guarantees both
            // sides are set here.
            lastComparison = TBaseHelper.compareTo(this.offline, other.offline);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetExpires()).compareTo(Boolean.valueOf(other.isSetExpires()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExpires()) {
            lastComparison = TBaseHelper.compareTo(this.expires, other.expires);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads field headers in a loop until the stop header. Each known id is accepted only with its
     * expected wire type; a mismatched type or an unknown id is skipped so the stream stays
     * aligned. Fields absent from the input keep whatever value they held before the call.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            // field type 0 marks the end of the struct
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRING) {
                            // The skip depth limit is Integer.MAX_VALUE, so skipped values nested
                            // to any depth are fully consumed.
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.key = iprot.readString();
                            break;
                        }
                    case 2:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // The i32 becomes an enum through MessageCallback.findByValue; what an
                            // unlisted number yields is up to that method.
                            this.priority = MessageCallback.findByValue(iprot.readI32());
                            break;
                        }
                    case 3:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // A fresh MessageContent is created each time, so a repeated content
                            // field replaces the earlier one rather than merging into it.
                            this.content = new MessageContent();
                            this.content.read(iprot);
                            break;
                        }
                    case 4:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.placement = Placement.findByValue(iprot.readI32());
                            break;
                        }
                    case 5:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // Primitive reads must also raise their presence flag; without it,
                            // write, equals and compareTo would treat the field as absent.
                            this.offline = iprot.readBool();
                            setOfflineIsSet(true);
                            break;
                        }
                    case 6:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.expires = iprot.readI64();
                            setExpiresIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes only present fields, in ascending id order 1 to 6, then ends with one stop byte. The
     * offline value and the stop byte are written through a cast to TBinaryProtocol, so every call
     * needs a TBinaryProtocol; any other protocol fails with ClassCastException.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetKey()) {
            oprot.writeFieldBegin(keyField);
            oprot.writeString(this.key);
        }
        if (isSetPriority()) {
            oprot.writeFieldBegin(priorityField);
            // Enums travel as the i32 from getValue, which read maps back with findByValue.
            oprot.writeI32(this.priority.getValue());
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(contentField);
            this.content.write(oprot);
        }
        if (isSetPlacement()) {
            oprot.writeFieldBegin(placementField);
            oprot.writeI32(this.placement.getValue());
        }
        // When present, offline is written as a raw byte: 1 for true, 0 for false.
        if (isSetOffline()) {
            oprot.writeFieldBegin(offlineField);
            ((TBinaryProtocol) oprot).writeByte(this.offline ? (byte) 1 : (byte) 0);
        }
        if (isSetExpires()) {
            oprot.writeFieldBegin(expiresField);
            oprot.writeI64(this.expires);
        }
        // stop byte ending the struct
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Lists only present fields as name:value pairs, with first tracking whether a ", " separator
     * is needed. Example: key "a" and expires 5 with the rest unset give InAppMessage(key:a,
     * expires:5).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InAppMessage(");
        boolean first = true;
        if (isSetKey()) {
            sb.append("key:");
            if (this.key == null) {
                sb.append("null");
            } else {
                sb.append(this.key);
            }
            first = false;
        }
        if (isSetPriority()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("priority:");
            if (this.priority == null) {
                sb.append("null");
            } else {
                sb.append(this.priority);
            }
            first = false;
        }
        if (isSetContent()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("content:");
            if (this.content == null) {
                sb.append("null");
            } else {
                sb.append(this.content);
            }
            first = false;
        }
        if (isSetPlacement()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("placement:");
            if (this.placement == null) {
                sb.append("null");
            } else {
                sb.append(this.placement);
            }
            first = false;
        }
        if (isSetOffline()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("offline:");
            sb.append(this.offline);
            first = false;
        }
        if (isSetExpires()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("expires:");
            // Expires is the last field, so first needs no update here.
            sb.append(this.expires);
        }
        sb.append(")");
        return sb.toString();
    }
}
