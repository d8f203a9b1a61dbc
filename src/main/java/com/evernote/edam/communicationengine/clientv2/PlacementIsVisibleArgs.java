/*
 * Carries the single Placement enum argument of a placementIsVisible Thrift call and moves it to
 * and from a Thrift protocol stream. The enum travels on the wire as a 32-bit integer: write sends
 * the constant's getValue and read turns the integer back into a constant through
 * Placement.findByValue. Presence means a non-null placement, and the setters, isSet checks,
 * equals, compareTo and write all depend on that. The nested enum maps Thrift id 1 and the name
 * "placement" to the field for generic access.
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
import java.util.Map;
import java.util.Objects;
import api.types.Placement;

public class PlacementIsVisibleArgs implements TBase<PlacementIsVisibleArgs>, Cloneable, Comparable<PlacementIsVisibleArgs> {
    /**
     * Header used by write: Thrift id 1 with I32 type, because the enum is sent as its integer
     * value.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 1);
    public static final Map<PlacementIsVisibleArgsField, FieldMetaData> metaDataMap;
    private Placement placement;

    public enum PlacementIsVisibleArgsField implements TFieldIdEnum {
        PLACEMENT((short) 1, "placement");
        
        /**
         * Filled once from every constant, so findByName returns null for any name other than
         * "placement".
         */
        private static final Map<String, PlacementIsVisibleArgsField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (PlacementIsVisibleArgsField field : EnumSet.allOf(PlacementIsVisibleArgsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private PlacementIsVisibleArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static PlacementIsVisibleArgsField findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Only id 1 maps to a field; any other id gives null, which fieldForId returns as is.
         */
        public static PlacementIsVisibleArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENT;
                default:
                    return null;
            }
        }

        public static PlacementIsVisibleArgsField findByThriftIdOrThrow(int fieldId) {
            PlacementIsVisibleArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    static {
        Map<PlacementIsVisibleArgsField, FieldMetaData> tmpMap = new EnumMap<>(PlacementIsVisibleArgsField.class);
        // The field is described as an enum of type Placement; the map is made read-only before
        // being published and registered for this class.
        tmpMap.put(PlacementIsVisibleArgsField.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData(TType.ENUM, Placement.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(PlacementIsVisibleArgs.class, metaDataMap);
    }

    public PlacementIsVisibleArgs() {
    }

    public PlacementIsVisibleArgs(Placement placement) {
        this();
        this.placement = placement;
    }

    /**
     * Enum constants are single shared instances, so copying the reference is a full copy.
     */
    public PlacementIsVisibleArgs(PlacementIsVisibleArgs other) {
        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }
    }

    public PlacementIsVisibleArgs deepCopy() {
        return new PlacementIsVisibleArgs(this);
    }

    public void clear() {
        this.placement = null;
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

    /**
     * Passing true does nothing, since presence means a non-null placement; false clears it.
     */
    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    public Object getFieldValue(PlacementIsVisibleArgsField field) {
        switch (field) {
            case PLACEMENT:
                return getPlacement();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the placement; a non-null value must be a Placement or the cast throws
     * ClassCastException.
     */
    public void setFieldValue(PlacementIsVisibleArgsField field, Object value) {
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
     * A null field is rejected with IllegalArgumentException rather than reaching the switch.
     */
    public boolean isSet(PlacementIsVisibleArgsField field) {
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

    @Override
    public boolean equals(Object that) {
        // The instanceof test runs first, so null returns false.
        if (!(that instanceof PlacementIsVisibleArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementIsVisibleArgs other = (PlacementIsVisibleArgs) that;
        boolean this_present_placement = isSetPlacement();
        boolean that_present_placement = other.isSetPlacement();
        // If either side has a placement, both need one and the constants must be equal; two unset
        // placements count as equal.
        if (this_present_placement || that_present_placement) {
            return this_present_placement && that_present_placement && this.placement.equals(other.placement);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // One constant keeps hashing consistent with equals, while every instance shares one hash
        // bucket.
        return 0;
    }

    @Override
    public int compareTo(PlacementIsVisibleArgs other) {
        int placementComparison;
        if (!PlacementIsVisibleArgs.class.equals(other.getClass())) {
            // Objects of different classes are ordered by their class names.
            return PlacementIsVisibleArgs.class.getName().compareTo(other.getClass().getName());
        }
        // An unset placement sorts before a set one, because false compares below true.
        int placementSetComparison = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(other.isSetPlacement()));
        if (placementSetComparison != 0) {
            return placementSetComparison;
        }
        // Enum compareTo orders constants by declaration order, not by their wire values; both
        // unset gives 0.
        if (!isSetPlacement() || (placementComparison = this.placement.compareTo(other.placement)) == 0) {
            return 0;
        }
        return placementComparison;
    }

    public PlacementIsVisibleArgsField fieldForId(int fieldId) {
        return PlacementIsVisibleArgsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields are not cleared first, so a missing placement keeps its prior value and a
        // repeated id overwrites the earlier one.
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is Thrift's stop marker; any other type is a field to handle or skip.
            if (fieldType != 0) {
                if (field.id != 1) {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                } else if (fieldType == 8) {
                    this.placement = Placement.findByValue(iprot.readI32());
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // A null placement is left out of the output, and the trailing cast to TBinaryProtocol
        // throws ClassCastException for any other protocol implementation.
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // The placement prints through the enum's toString, or as null when unset.
        StringBuilder builder = new StringBuilder("placementIsVisible_args(").append("placement:");
        if (this.placement == null) {
            builder.append("null");
        } else {
            builder.append(this.placement);
        }
        builder.append(")");
        return builder.toString();
    }
}
