/*
 * Wraps a single optional string key as a Thrift struct and moves it to and from a Thrift
 * protocol. Presence of the key is its non-null state, and equals, compareTo, write and toString
 * all branch on that. read consumes field headers until the stop marker and keeps only a string at
 * id 1; write emits the key when present, followed by a stop byte. The nested field enum maps id 1
 * and the name "key" to the one field for the generic accessors.
 */
package api.types;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.TBase;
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

public class InAppMessageIdentifier implements TBase<InAppMessageIdentifier>, Cloneable, Comparable<InAppMessageIdentifier> {
    private static final TField keyField = new TField("key", TType.STRING, (short) 1);
    /**
     * Unmodifiable metadata map, filled and registered with FieldMetaData in the static block
     * below.
     */
    public static final Map<InAppMessageIdentifierField, FieldMetaData> metaDataMap;
    private String key;

    /**
     * Only id 1 and the name "key" exist; findByThriftId returns null for every other id, and
     * findByThriftIdOrThrow throws IllegalArgumentException instead.
     */
    public enum InAppMessageIdentifierField implements TFieldIdEnum {
        KEY((short) 1, "key");
        
        /**
         * Name index built from every constant in the static block; findByName("key") returns KEY
         * and any other name returns null.
         */
        private static final Map<String, InAppMessageIdentifierField> fieldNameMap = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (InAppMessageIdentifierField field : EnumSet.allOf(InAppMessageIdentifierField.class)) {
                fieldNameMap.put(field.getFieldName(), field);
            }
        }

        private InAppMessageIdentifierField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static InAppMessageIdentifierField findByName(String className) {
            return fieldNameMap.get(className);
        }

        public static InAppMessageIdentifierField findByThriftId(int thriftFieldId) {
            switch (thriftFieldId) {
                case 1:
                    return KEY;
                default:
                    return null;
            }
        }

        public static InAppMessageIdentifierField findByThriftIdOrThrow(int fieldId) {
            InAppMessageIdentifierField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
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
     * False clears the key; true does nothing, because presence comes from non-null.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    static {
        Map<InAppMessageIdentifierField, FieldMetaData> mdm = new EnumMap(InAppMessageIdentifierField.class);
        // The key is recorded as an optional string (requirement code 2) with no typedef name,
        // unlike the key in InAppMessage.
        mdm.put(InAppMessageIdentifierField.KEY, new FieldMetaData("key", (byte) 2, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(mdm);
        FieldMetaData.addStructMetaDataMap(InAppMessageIdentifier.class, metaDataMap);
    }

    public InAppMessageIdentifier() {
    }

    /**
     * The string reference is shared; an unset source leaves the copy's key null.
     */
    public InAppMessageIdentifier(InAppMessageIdentifier other) {
        if (other.isSetKey()) {
            this.key = other.key;
        }
    }

    public InAppMessageIdentifier deepCopy() {
        return new InAppMessageIdentifier(this);
    }

    /**
     * Leaves the identifier in the same state as a new instance.
     */
    public void clear() {
        this.key = null;
    }

    public InAppMessageIdentifierField fieldForId(int fieldId) {
        return InAppMessageIdentifierField.findByThriftId(fieldId);
    }

    /**
     * A null field throws NullPointerException at the switch.
     */
    public Object getFieldValue(InAppMessageIdentifierField field) {
        switch (field) {
            case KEY:
                return getKey();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(InAppMessageIdentifierField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case KEY:
                return isSetKey();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null unsets the key; a non-String value throws ClassCastException.
     */
    public void setFieldValue(InAppMessageIdentifierField field, Object value) {
        switch (field) {
            case KEY:
                if (value == null) {
                    unsetKey();
                    return;
                } else {
                    setKey((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Null and other types return false before the identity check. Two identifiers are equal when
     * both keys are unset, or both are set and equal by String.equals.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof InAppMessageIdentifier)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        InAppMessageIdentifier identifier = (InAppMessageIdentifier) that;
        boolean this_present_key = isSetKey();
        boolean that_present_key = identifier.isSetKey();
        if (!this_present_key && !that_present_key) {
            return true;
        }
        if (this_present_key && that_present_key && this.key.equals(identifier.key)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Unset keys sort before set ones because Boolean false is below true, and set keys compare
     * with String.compareTo. Example: an unset key against "k" gives -1.
     */
    @Override
    public int compareTo(InAppMessageIdentifier other) {
        if (!InAppMessageIdentifier.class.equals(other.getClass())) {
            // Objects of different classes are ordered by their class names.
            return InAppMessageIdentifier.class.getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetKey()).compareTo(Boolean.valueOf(other.isSetKey()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKey()) {
            lastComparison = this.key.compareTo(other.key);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Loops until the stop header; only a string at id 1 is kept, and any other id or type is
     * skipped at unlimited depth. If no key field arrives, the key keeps its previous value.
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
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.key = iprot.readString();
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
     * Emits the key header and string only when present, then a stop byte written through a
     * TBinaryProtocol cast, so every call needs a TBinaryProtocol.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetKey()) {
            oprot.writeFieldBegin(keyField);
            oprot.writeString(this.key);
        }
        // stop byte ending the struct
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Example: key "k" gives InAppMessageIdentifier(key:k), and an unset key gives
     * InAppMessageIdentifier().
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InAppMessageIdentifier(");
        if (isSetKey()) {
            sb.append("key:");
            if (this.key == null) {
                sb.append("null");
            } else {
                sb.append(this.key);
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
