/*
 * Holds a single optional binary field, state, as Thrift field 1, and reads and writes it in the
 * Thrift wire form. A null array means unset, which equals, compareTo, isSet and write all rely
 * on. An empty array counts as set. The nested enum maps id 1 and the name "state" to its constant
 * for the generic getFieldValue, setFieldValue and isSet accessors. read keeps field 1 only when
 * it arrives with the STRING type and skips everything else up to the stop marker. write sends the
 * bytes, when set, and then the stop byte through a TBinaryProtocol.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class SaveStateArgs implements TBase<SaveStateArgs>, Cloneable, Comparable<SaveStateArgs> {
    /**
     * Typed STRING because Thrift binary values travel with the string wire type.
     */
    private static final TField STRUCT_DESC = new TField("state", TType.STRING, (short) 1);
    /**
     * Null means unset; the array constructor and the setter keep the caller's array by reference.
     */
    byte[] state;
    public static final Map<SaveStateArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    public enum SaveStateArgsField implements TFieldIdEnum {
        STATE((short) 1, "state");
        
        /**
         * Must be declared before the static block below, which fills it after the constants
         * exist.
         */
        private static final Map<String, SaveStateArgsField> byName = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            Iterator it = EnumSet.allOf(SaveStateArgsField.class).iterator();
            while (it.hasNext()) {
                SaveStateArgsField field = (SaveStateArgsField) it.next();
                byName.put(field.getFieldName(), field);
            }
        }

        SaveStateArgsField(short s, String fieldName) {
            this._thriftId = s;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        /**
         * Only id 1 maps to a constant; any other id gives null.
         */
        public static SaveStateArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return STATE;
                default:
                    return null;
            }
        }

        public static SaveStateArgsField findByThriftIdOrThrow(int fieldId) {
            SaveStateArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static SaveStateArgsField findByName(String name) {
            return byName.get(name);
        }
    }

    public SaveStateArgs() {
    }

    /**
     * Keeps the caller's array, so later writes into that array change what this object holds and
     * sends.
     */
    public SaveStateArgs(byte[] state) {
        this();
        this.state = state;
    }

    /**
     * Allocates a new array and copies every byte, so, unlike the array constructor, the two
     * objects never share storage; a 4-byte state gives an independent 4-byte copy.
     */
    public SaveStateArgs(SaveStateArgs other) {
        if (other.isSetState()) {
            byte[] __this__state = new byte[other.state.length];
            System.arraycopy(other.state, 0, __this__state, 0, other.state.length);
            this.state = __this__state;
        }
    }

    public SaveStateArgs deepCopy() {
        return new SaveStateArgs(this);
    }

    public void clear() {
        this.state = null;
    }

    /**
     * Returns the held array itself, so changing its bytes changes this object.
     */
    public byte[] getState() {
        return this.state;
    }

    public void setState(byte[] state) {
        this.state = state;
    }

    public void unsetState() {
        this.state = null;
    }

    public boolean isSetState() {
        return this.state != null;
    }

    /**
     * Passing true has no effect, because set-ness is just non-null.
     */
    public void setStateIsSet(boolean value) {
        if (!value) {
            this.state = null;
        }
    }

    public SaveStateArgsField fieldForId(int fieldId) {
        return SaveStateArgsField.findByThriftId(fieldId);
    }

    public Object getFieldValue(SaveStateArgsField field) {
        switch (field) {
            case STATE:
                return getState();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null unsets the field; any other value is cast to byte[] and throws ClassCastException if it
     * is not one.
     */
    public void setFieldValue(SaveStateArgsField field, Object value) {
        switch (field) {
            case STATE:
                if (value == null) {
                    unsetState();
                    return;
                } else {
                    setState((byte[]) value);
                    return;
                }
            default:
                return;
        }
    }

    public boolean isSet(SaveStateArgsField field) {
        if (field != null) {
            switch (field) {
                case STATE:
                    return isSetState();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof SaveStateArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SaveStateArgs other = (SaveStateArgs) that;
        boolean this_present_state = isSetState();
        boolean that_present_state = other.isSetState();
        if (!this_present_state && !that_present_state) {
            return true;
        }
        // Compares contents through TBaseHelper rather than byte[].equals, which is true only for
        // the same array; two distinct arrays holding the same bytes are equal.
        if (this_present_state && that_present_state && TBaseHelper.compareTo(this.state, other.state) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(SaveStateArgs other) {
        if (SaveStateArgs.class.equals(other.getClass())) {
            // An unset state sorts before a set one (false before true), and two unset states give
            // 0 without touching the arrays.
            int lastComparison = Boolean.valueOf(isSetState()).compareTo(Boolean.valueOf(other.isSetState()));
            if (lastComparison != 0 || !isSetState()) {
                return lastComparison;
            }
            // Both arrays are non-null here, and their order comes from TBaseHelper's byte
            // comparison.
            lastComparison = TBaseHelper.compareTo(this.state, other.state);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        // Objects of different classes are ordered by their class names.
        return SaveStateArgs.class.getName().compareTo(other.getClass().getName());
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // Field 1 is read as binary only when it is typed STRING; any other type is
                    // skipped so that the next header is read from the right place.
                    if (b == TType.STRING) {
                        this.state = iprot.readBinary();
                        break;
                    }
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                // Fields with unknown ids are skipped, so extra fields from a peer do not break
                // reading.
                default:
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // An unset state leaves out the field, so the output is just the stop byte, which is
        // written through a TBinaryProtocol cast that requires oprot to be one.
        if (this.state != null) {
            oprot.writeFieldBegin(STRUCT_DESC);
            oprot.writeBinary(this.state);
        }
        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("saveState_args(").append("state:");
        if (this.state == null) {
            sb.append("null");
        } else {
            // TBaseHelper formats the bytes; appending the array directly would print only its
            // type and identity hash.
            TBaseHelper.toString(this.state, sb);
        }
        sb.append(")");
        return sb.toString();
    }

    static {
        Map<SaveStateArgsField, com.evernote.thrift.meta_data.FieldMetaData> e = new EnumMap(SaveStateArgsField.class);
        // Describes field 1 with plain STRING metadata, the binary field's wire type.
        e.put(SaveStateArgsField.STATE, new com.evernote.thrift.meta_data.FieldMetaData("state", (byte) 3, new com.evernote.thrift.meta_data.FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(e);
        // Registers the map under this class with FieldMetaData during class initialisation.
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(SaveStateArgs.class, metaDataMap);
    }
}
