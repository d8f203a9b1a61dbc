/*
 * Holds the single enum argument of a dismissMessage call and moves it to and from a Thrift
 * protocol. The value counts as set exactly when it is non-null, and the accessors, equals,
 * compareTo, toString and write all branch on that null check. write sends field 1 as an i32
 * followed by a zero stop byte. read loops over incoming field headers until a stop, keeping field
 * 1 only when it arrives as an i32. The nested Fields enum links the field's id and name to the
 * generic fieldForId, getFieldValue, setFieldValue and isSet calls.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.TBase;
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
import api.types.Placement;

public class DismissMessageArgs
implements TBase<DismissMessageArgs>, Cloneable, Comparable<DismissMessageArgs> {
    /**
     * Header written before the value: wire type i32 and id 1; read matches incoming fields on id
     * and type, never on the name.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short)1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * No separate isSet flag exists; null is the only unset state, so clear, unsetPlacement and
     * setPlacementIsSet(false) all do the same thing.
     */
    Placement placement;

    static {
        // The finished map is wrapped unmodifiable and registered under this class, so metadata
        // lookups by class find this entry.
        EnumMap<Fields, FieldMetaData> enumMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
        enumMap.put(Fields.PLACEMENT, new FieldMetaData("placement", (byte)3, new EnumMetaData(TType.ENUM, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(DismissMessageArgs.class, metaDataMap);
    }

    public DismissMessageArgs() {
    }

    /**
     * The reference is copied only when the source holds one, so an unset source gives an unset
     * copy.
     */
    public DismissMessageArgs(DismissMessageArgs dismissMessageArgs) {
        if (dismissMessageArgs.isSetPlacement()) {
            this.placement = dismissMessageArgs.placement;
        }
    }

    public DismissMessageArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    public void clear() {
        this.placement = null;
    }

    /**
     * Among instances, an unset placement sorts first because Boolean false is less than true:
     * unset versus set gives false.compareTo(true) = -1. With both set, the result is Placement's
     * own compareTo. A null argument throws NullPointerException at getClass.
     */
    @Override
    public int compareTo(DismissMessageArgs dismissMessageArgs) {
        // Objects of different classes are ordered by their class names.
        if (!DismissMessageArgs.class.equals(dismissMessageArgs.getClass())) {
            return DismissMessageArgs.class.getName().compareTo(dismissMessageArgs.getClass().getName());
        }
        int n = Boolean.valueOf(this.isSetPlacement()).compareTo(dismissMessageArgs.isSetPlacement());
        if (n != 0) {
            return n;
        }
        if (this.isSetPlacement() && (n = ((Comparable)this.placement).compareTo(dismissMessageArgs.placement)) != 0) {
            return n;
        }
        return 0;
    }

    public DismissMessageArgs deepCopy() {
        return new DismissMessageArgs(this);
    }

    /**
     * Equal when both leave placement unset or both hold equal values; null fails the instanceof
     * test and gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DismissMessageArgs)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        DismissMessageArgs other = (DismissMessageArgs)object;
        boolean thisIsSet = this.isSetPlacement();
        boolean otherIsSet = other.isSetPlacement();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) return false;
            if (!otherIsSet) {
                return false;
            }
            if (!this.placement.equals(other.placement)) return false;
        }
        return true;
    }

    public Fields fieldForId(int n) {
        return Fields.findByThriftId(n);
    }

    /**
     * A null argument throws NullPointerException at the switch; since PLACEMENT is the only
     * constant, any other argument falls through to the getter.
     */
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            default: {
                throw new IllegalStateException();
            }
            case PLACEMENT: 
        }
        return this.getPlacement();
    }

    public Placement getPlacement() {
        return this.placement;
    }

    /**
     * Every instance hashes to 0, so instances that equals treats as equal always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSet(Fields fields) {
        if (fields == null) {
            throw new IllegalArgumentException();
        }
        switch (fields) {
            default: {
                throw new IllegalStateException();
            }
            case PLACEMENT: 
        }
        return this.isSetPlacement();
    }

    public boolean isSetPlacement() {
        if (this.placement != null) {
            return true;
        }
        return false;
    }

    /**
     * Existing values are not cleared first, so a stream without field 1 leaves placement
     * unchanged. Unknown ids, and id 1 with a non-i32 type, are skipped so reading resumes at the
     * next field header.
     */
    @Override
    public void read(TProtocol iPrimitive) throws TException {
        while (true) {
            TField tField;
            // a field of type 0 (stop) ends the struct
            if ((tField = iPrimitive.readFieldBegin()).type == TType.STOP) {
                return;
            }
            switch (tField.id) {
                default: {
                    TProtocolUtil.skip((TProtocol)iPrimitive, (byte)tField.type, (int)Integer.MAX_VALUE);
                    break;
                }
                case 1: {
                    if (tField.type == TType.I32) {
                        this.placement = Placement.findByValue((int)iPrimitive.readI32());
                        break;
                    }
                    TProtocolUtil.skip((TProtocol)iPrimitive, (byte)tField.type, (int)Integer.MAX_VALUE);
                }
            }
        }
    }

    /**
     * A null value unsets the field; any other value must be a Placement or the cast throws
     * ClassCastException.
     */
    public void setFieldValue(Fields fields, Object object) {
        switch (fields) {
            default: {
                return;
            }
            case PLACEMENT: 
        }
        if (object == null) {
            this.unsetPlacement();
            return;
        }
        this.setPlacement((Placement) object);
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    /**
     * true does nothing, because being set depends only on the value being non-null; false clears
     * it.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
            return;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("dismissMessage_args(");
        stringBuilder.append("placement:");
        Placement placement = this.placement;
        if (placement == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(placement);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public void unsetPlacement() {
        this.placement = null;
    }

    /**
     * An unset placement is left out rather than written. The cast requires tProtocol to be a
     * TBinaryProtocol; the zero byte is the stop type that ends read's loop.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        if (this.placement != null) {
            tProtocol.writeFieldBegin(PLACEMENT_FIELD_DESC);
            // The enum goes out as its number from getValue, which read turns back into a constant
            // with findByValue.
            tProtocol.writeI32(this.placement.getValue());
        }
        // field stop marker
        ((TBinaryProtocol)tProtocol).writeByte((byte)0);
    }

    public static enum Fields implements TFieldIdEnum
    {
        PLACEMENT((short)1, "placement");
        
        private static final Map<String, Fields> BY_NAME;
        private final String _fieldName;
        private final short _thriftId;

        static {
            BY_NAME = new HashMap<String, Fields>();
            Iterator iterator = EnumSet.allOf(Fields.class).iterator();
            while (iterator.hasNext()) {
                Fields fields = (Fields)iterator.next();
                BY_NAME.put(fields.getFieldName(), fields);
            }
        }

        private Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static Fields findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Only id 1 is known; every other id returns null, which findByThriftIdOrThrow turns into
         * IllegalArgumentException.
         */
        public static Fields findByThriftId(int n) {
            if (n != 1) {
                return null;
            }
            return PLACEMENT;
        }

        public static Fields findByThriftIdOrThrow(int n) {
            Fields fields = Fields.findByThriftId(n);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + n + " doesn't exist!");
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

}
