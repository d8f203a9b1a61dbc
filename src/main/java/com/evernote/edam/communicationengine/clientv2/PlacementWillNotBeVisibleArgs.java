/*
 * Wraps one optional Placement value for Thrift transport, reading and writing it as field 1 with
 * the 32-bit integer form returned by getValue(). The nested field enum translates that field
 * between id 1 and the name "placement", and the static block registers matching metadata with
 * FieldMetaData under this class. A null field counts as unset, and that nullness test drives the
 * copy constructor, equals, compareTo, read and write alike. Deserializing loops over field
 * headers until a stop marker, and serializing writes the field only when present before ending
 * with a zero stop byte, so an unset value round-trips as unset.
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

public class PlacementWillNotBeVisibleArgs implements TBase<PlacementWillNotBeVisibleArgs>, Cloneable, Comparable<PlacementWillNotBeVisibleArgs> {
    public static final Map<PlacementWillNotBeVisibleField, FieldMetaData> metaDataMap;
    /**
     * Field header used by write(): name "placement", type I32, id 1; read() applies the same id
     * and type check when decoding.
     */
    private static final TField STRUCT_DESC = new TField("placement", TType.I32, (short) 1);
    /**
     * Null means the field is absent; isSetPlacement, equals and compareTo all derive presence
     * from this reference alone.
     */
    private Placement placement;

    public enum PlacementWillNotBeVisibleField implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * Built once in the static block below, keyed by each constant's field name; findByName
         * returns null for any name not in it.
         */
        private static final Map<String, PlacementWillNotBeVisibleField> NAME_MAP;
        private final String _fieldName;
        private final short _thriftId;

        static {
            NAME_MAP = new HashMap();
            Iterator it = EnumSet.allOf(PlacementWillNotBeVisibleField.class).iterator();
            while (it.hasNext()) {
                PlacementWillNotBeVisibleField field = (PlacementWillNotBeVisibleField) it.next();
                NAME_MAP.put(field.getFieldName(), field);
            }
        }

        private PlacementWillNotBeVisibleField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static PlacementWillNotBeVisibleField findByName(String name) {
            return (PlacementWillNotBeVisibleField) NAME_MAP.get(name);
        }

        /**
         * Returns null for any id except 1; fieldForId forwards that null unchanged.
         */
        public static PlacementWillNotBeVisibleField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        /**
         * Throws instead of returning null; an id of 5 yields the message "Field 5 doesn't
         * exist!".
         */
        public static PlacementWillNotBeVisibleField findByThriftIdOrThrow(int fieldId) {
            PlacementWillNotBeVisibleField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    static {
        // Keyed by the field enum and wrapped unmodifiable before publishing, so callers of
        // metaDataMap cannot add or remove entries.
        Map<PlacementWillNotBeVisibleField, FieldMetaData> tmpMap = new EnumMap(PlacementWillNotBeVisibleField.class);
        tmpMap.put(PlacementWillNotBeVisibleField.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData(TType.ENUM, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Makes the metadata available from FieldMetaData under this class.
        FieldMetaData.addStructMetaDataMap(PlacementWillNotBeVisibleArgs.class, metaDataMap);
    }

    public PlacementWillNotBeVisibleArgs() {
    }

    public PlacementWillNotBeVisibleArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Copies the reference only, so both instances hold the same Placement value; an unset source
     * leaves this instance null as well.
     */
    public PlacementWillNotBeVisibleArgs(PlacementWillNotBeVisibleArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }

    /**
     * Relies on the copy constructor, so the copy shares the same Placement value with this
     * instance.
     */
    public PlacementWillNotBeVisibleArgs deepCopy() {
        return new PlacementWillNotBeVisibleArgs(this);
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
     * Set-ness is nullness, so true is a no-op and false clears the value.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    /**
     * Passing null makes the switch throw NullPointerException before the default case can throw
     * IllegalStateException.
     */
    public Object getFieldValue(PlacementWillNotBeVisibleField field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null unsets the field; a non-null value of any type other than Placement throws
     * ClassCastException at the cast.
     */
    public void setFieldValue(PlacementWillNotBeVisibleField field, Object value) {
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
     * Checks the argument for null first so the caller gets IllegalArgumentException rather than a
     * NullPointerException from the switch.
     */
    public boolean isSet(PlacementWillNotBeVisibleField field) {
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
     * Both unset counts as equal, exactly one set as unequal, and both set defers to the values'
     * own equals.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PlacementWillNotBeVisibleArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementWillNotBeVisibleArgs other = (PlacementWillNotBeVisibleArgs) that;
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
     * Every instance returns 0, so instances that are equal always hash alike, and all of them
     * share one hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Compares class names first when the classes differ, then presence, then the value; if only
     * other is set, false compared with true gives -1, placing this one first.
     */
    @Override
    public int compareTo(PlacementWillNotBeVisibleArgs other) {
        if (!PlacementWillNotBeVisibleArgs.class.equals(other.getClass())) {
            return PlacementWillNotBeVisibleArgs.class.getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Reached only when both are unset, which counts as equal and avoids calling compareTo on
        // a null value.
        if (!isSetPlacement()) {
            return 0;
        }
        // The cast lets the value's natural ordering decide once both sides are known to be set.
        lastComparison = ((Comparable) this.placement).compareTo(other.placement);
        if (lastComparison != 0) {
            return lastComparison;
        }
        return 0;
    }

    public PlacementWillNotBeVisibleField fieldForId(int fieldId) {
        return PlacementWillNotBeVisibleField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Each pass reads one field header and stops at type STOP; field 1 of type I32 is decoded
        // through Placement.findByValue, and a mismatched type or unknown id is skipped with
        // TProtocolUtil.skip so later headers are read from the right position.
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
        // When unset nothing but the stop byte is written, which read() takes as an immediate end;
        // the stop byte goes through a cast to TBinaryProtocol, so other protocol types throw
        // ClassCastException.
        if (this.placement != null) {
            oprot.writeFieldBegin(STRUCT_DESC);
            // Emits getValue()'s integer, the form read() maps back through findByValue.
            oprot.writeI32(this.placement.getValue());
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // An unset field prints as "placementWillNotBeVisible_args(placement:null)"; otherwise the
        // value's own toString appears after the colon.
        StringBuilder sb = new StringBuilder("placementWillNotBeVisible_args(");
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
