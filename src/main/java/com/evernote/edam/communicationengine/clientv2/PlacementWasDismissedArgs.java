/*
 * Carries one optional Placement value and converts it to and from a Thrift protocol stream, where
 * it travels as field 1, encoded as the 32-bit integer from the value's getValue(). The nested
 * field enum maps that field between its numeric id and its name, and the static block publishes
 * the field's metadata through FieldMetaData so generic Thrift code can inspect the struct by
 * class. Presence is decided only by whether the field is null, and the setters, equals,
 * compareTo, read and write all rely on that one test. read() consumes fields until a stop marker,
 * and write() emits the field only when present and then always ends with a zero stop byte.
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

public class PlacementWasDismissedArgs implements TBase<PlacementWasDismissedArgs>, Cloneable, Comparable<PlacementWasDismissedArgs> {
    public static final Map<PlacementField, FieldMetaData> metaDataMap;
    /**
     * Describes the only field write() emits: name "placement", type I32, id 1; read() accepts
     * field 1 only with that same type.
     */
    private static final TField STRUCT_DESC = new TField("placement", TType.I32, (short) 1);
    /**
     * Null means absent; there is no separate presence flag, so every isSet check compares this
     * reference with null.
     */
    private Placement placement;

    public enum PlacementField implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * Filled once in the enum's static block from each constant's field name, so findByName is
         * a single map lookup that yields null for unknown names.
         */
        private static final Map<String, PlacementField> NAME_MAP;
        private final String _fieldName;
        private final short _thriftId;

        static {
            NAME_MAP = new HashMap();
            Iterator it = EnumSet.allOf(PlacementField.class).iterator();
            while (it.hasNext()) {
                PlacementField field = (PlacementField) it.next();
                NAME_MAP.put(field.getFieldName(), field);
            }
        }

        private PlacementField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static PlacementField findByName(String name) {
            return (PlacementField) NAME_MAP.get(name);
        }

        /**
         * Any id other than 1 returns null, and fieldForId passes that null on to its caller.
         */
        public static PlacementField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId but fails fast; for id 7 the message reads "Field 7
         * doesn't exist!".
         */
        public static PlacementField findByThriftIdOrThrow(int fieldId) {
            PlacementField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    static {
        // EnumMap keyed by the field enum, then wrapped unmodifiable so the published metaDataMap
        // cannot change after class loading.
        Map<PlacementField, FieldMetaData> tmpMap = new EnumMap(PlacementField.class);
        tmpMap.put(PlacementField.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData(TType.ENUM, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class so FieldMetaData can return it for this type.
        FieldMetaData.addStructMetaDataMap(PlacementWasDismissedArgs.class, metaDataMap);
    }

    public PlacementWasDismissedArgs() {
    }

    public PlacementWasDismissedArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Only the reference is copied, so both instances then hold the same Placement value; an unset
     * source leaves this one null.
     */
    public PlacementWasDismissedArgs(PlacementWasDismissedArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }

    public PlacementWasDismissedArgs deepCopy() {
        return new PlacementWasDismissedArgs(this);
    }

    public void clear() {
        this.placement = null;
    }

    public Placement getPlacement() {
        return this.placement;
    }

    public boolean isSetPlacement() {
        return this.placement != null;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void unsetPlacement() {
        placement = null;
    }

    /**
     * Because presence is nullness, passing true changes nothing and passing false clears the
     * value.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    /**
     * A null argument makes the switch throw NullPointerException before any case is reached.
     */
    public Object getFieldValue(PlacementField field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value goes to unsetPlacement; any other value must be a Placement or the cast throws
     * ClassCastException.
     */
    public void setFieldValue(PlacementField field, Object value) {
        switch (field) {
            case PLACEMENT:
                if (value == null) {
                    unsetPlacement();
                    return;
                } else {
                    setPlacement((Placement) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException.
     */
    public boolean isSet(PlacementField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PLACEMENT:
                return isSetPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Equal when both lack the field or both hold equal values; one set and one unset makes them
     * unequal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PlacementWasDismissedArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementWasDismissedArgs other = (PlacementWasDismissedArgs) that;
        boolean this_present_placement = isSetPlacement();
        boolean that_present_placement = other.isSetPlacement();
        if (this_present_placement || that_present_placement) {
            if (!(this_present_placement && that_present_placement)) {
                return false;
            }
            if (!this.placement.equals(other.placement)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 for every instance, so equal objects always share a hash code, and all instances
     * land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Orders by class name when classes differ, then by presence, then by value; with this unset
     * and other set, false compared with true gives -1, so the unset one sorts first.
     */
    @Override
    public int compareTo(PlacementWasDismissedArgs other) {
        if (!PlacementWasDismissedArgs.class.equals(other.getClass())) {
            return PlacementWasDismissedArgs.class.getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both sides are unset at this point, so they compare equal and the value comparison,
        // which would dereference null, is skipped.
        if (!isSetPlacement()) {
            return 0;
        }
        lastComparison = ((Comparable) this.placement).compareTo(other.placement);
        if (lastComparison != 0) {
            return lastComparison;
        }
        return 0;
    }

    public PlacementField fieldForId(int fieldId) {
        return PlacementField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads field headers until one has type STOP; field 1 with type I32 becomes a Placement
        // through Placement.findByValue, while field 1 of any other type, or any other id, is
        // skipped whole with TProtocolUtil.skip so the stream stays aligned for the next header.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    } else {
                        this.placement = Placement.findByValue(iprot.readI32());
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // A null field is omitted entirely, so a reader sees only the stop byte and leaves
        // placement unset; the stop byte is written through a cast to TBinaryProtocol, so any
        // other protocol type fails with ClassCastException.
        if (this.placement != null) {
            oprot.writeFieldBegin(STRUCT_DESC);
            // Writes the numeric form from getValue(), which read() turns back through
            // findByValue.
            oprot.writeI32(this.placement.getValue());
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // Unset gives "placementWasDismissed_args(placement:null)"; when set, the value's own
        // toString follows the colon.
        StringBuilder sb = new StringBuilder("placementWasDismissed_args(");
        sb.append("placement:");
        if (this.placement == null) {
            sb.append("null");
        } else {
            sb.append(this.placement);
        }
        sb.append(")");
        return sb.toString();
    }
}
