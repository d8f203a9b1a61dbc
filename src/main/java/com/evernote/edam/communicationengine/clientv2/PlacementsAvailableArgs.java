/*
 * Holds the argument of a Thrift call: one optional list of Placement values, stored as field 1,
 * which it reads from and writes to the Thrift wire form. A null list means the field is unset,
 * and the set checks, equals, compareTo and write all treat null that way. An empty list counts as
 * set. The nested enum ties id 1 and the name "placements" to its constant, and fieldForId,
 * getFieldValue, setFieldValue and isSet use it for generic access. read consumes fields until the
 * stop marker and keeps field 1 only when it arrives as a list. write emits the list as 32-bit
 * values through a TBinaryProtocol and ends with the stop byte.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import api.types.Placement;

public class PlacementsAvailableArgs implements TBase<PlacementsAvailableArgs>, Cloneable, Comparable<PlacementsAvailableArgs> {
    /**
     * Header for field 1, which write emits before the list so a reader can match id 1 and the
     * LIST type.
     */
    private static final TField STRUCT_DESC = new TField("placements", TType.LIST, (short) 1);
    /**
     * Null stands for unset; an empty list is still set and is written as a zero-length list.
     */
    List<Placement> placements;
    /**
     * Filled once by the static block at the end of the class and wrapped as unmodifiable, so
     * callers can read it but not change it.
     */
    public static final Map<PlacementsAvailableArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    public enum PlacementsAvailableArgsField implements TFieldIdEnum {
        PLACEMENTS((short) 1, "placements");
        
        /**
         * Declared before the static block below because static initialisers run in textual order
         * after the constants exist; placed after it, the block would call put on a null map.
         */
        private static final Map<String, PlacementsAvailableArgsField> byName = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // EnumSet.allOf walks the constants in declaration order; with one constant the map
            // ends up holding only "placements".
            Iterator it = EnumSet.allOf(PlacementsAvailableArgsField.class).iterator();
            while (it.hasNext()) {
                PlacementsAvailableArgsField field = (PlacementsAvailableArgsField) it.next();
                byName.put(field.getFieldName(), field);
            }
        }

        PlacementsAvailableArgsField(short s, String fieldName) {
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
         * Only id 1 is known; any other id, such as 2 from a peer with more fields, gives null
         * rather than an exception.
         */
        public static PlacementsAvailableArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PLACEMENTS;
                default:
                    return null;
            }
        }

        /**
         * For callers that treat an unknown id as an error: id 5 raises IllegalArgumentException
         * with 5 in the message.
         */
        public static PlacementsAvailableArgsField findByThriftIdOrThrow(int fieldId) {
            PlacementsAvailableArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        /**
         * Exact, case-sensitive HashMap lookup; "Placements" or null both return null.
         */
        public static PlacementsAvailableArgsField findByName(String name) {
            return byName.get(name);
        }
    }

    public PlacementsAvailableArgs() {
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this object and in
     * what write sends.
     */
    public PlacementsAvailableArgs(List<Placement> placements) {
        this();
        this.placements = placements;
    }

    /**
     * Copies the elements into a fresh ArrayList, so adding or removing elements on one object
     * does not affect the other, though the elements are the same references; an unset source
     * leaves this copy unset.
     */
    public PlacementsAvailableArgs(PlacementsAvailableArgs other) {
        if (other.isSetPlacements()) {
            List<Placement> __this__placements = new ArrayList();
            Iterator it = other.placements.iterator();
            while (it.hasNext()) {
                __this__placements.add((Placement) it.next());
            }
            this.placements = __this__placements;
        }
    }

    public PlacementsAvailableArgs deepCopy() {
        return new PlacementsAvailableArgs(this);
    }

    public void clear() {
        this.placements = null;
    }

    /**
     * Gives 0 for an unset list, so size alone cannot tell unset from empty; isSetPlacements makes
     * that distinction.
     */
    public int getPlacementsSize() {
        return this.placements == null ? 0 : this.placements.size();
    }

    /**
     * Unlike getPlacementsSize, this returns null rather than an empty iterator when the list is
     * unset, so callers must check.
     */
    public Iterator<Placement> getPlacementsIterator() {
        return this.placements == null ? null : this.placements.iterator();
    }

    /**
     * Creates the list on first use, which also makes the field set; on a fresh object, one call
     * leaves a one-element ArrayList.
     */
    public void addToPlacements(Placement elem) {
        if (this.placements == null) {
            this.placements = new ArrayList();
        }
        this.placements.add(elem);
    }

    public List<Placement> getPlacements() {
        return this.placements;
    }

    public void setPlacements(List<Placement> placements) {
        this.placements = placements;
    }

    public void unsetPlacements() {
        this.placements = null;
    }

    public boolean isSetPlacements() {
        return this.placements != null;
    }

    /**
     * Set-ness is only non-null, so passing true does nothing and creates no list; only false
     * clears the field.
     */
    public void setPlacementsIsSet(boolean value) {
        if (!value) {
            this.placements = null;
        }
    }

    public PlacementsAvailableArgsField fieldForId(int fieldId) {
        return PlacementsAvailableArgsField.findByThriftId(fieldId);
    }

    public Object getFieldValue(PlacementsAvailableArgsField field) {
        switch (field) {
            case PLACEMENTS:
                return getPlacements();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field. The List cast is unchecked, so elements of another type are
     * not caught here and only fail later, when write treats each element as a Placement.
     */
    public void setFieldValue(PlacementsAvailableArgsField field, Object value) {
        switch (field) {
            case PLACEMENTS:
                if (value == null) {
                    unsetPlacements();
                    return;
                } else {
                    setPlacements((List) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Unlike getFieldValue, which fails on a null field while switching, this rejects null
     * explicitly with IllegalArgumentException.
     */
    public boolean isSet(PlacementsAvailableArgsField field) {
        if (field != null) {
            switch (field) {
                case PLACEMENTS:
                    return isSetPlacements();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test also returns false for null. Two objects with unset lists are equal,
        // one set and one unset are not, and two set lists defer to List.equals, which compares
        // elements in order.
        if (!(that instanceof PlacementsAvailableArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PlacementsAvailableArgs other = (PlacementsAvailableArgs) that;
        boolean this_present_placements = isSetPlacements();
        boolean that_present_placements = other.isSetPlacements();
        if (!this_present_placements && !that_present_placements) {
            return true;
        }
        if (this_present_placements && that_present_placements && this.placements.equals(other.placements)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(PlacementsAvailableArgs other) {
        // In the fallback, objects of different classes are ordered by their class names.
        if (PlacementsAvailableArgs.class.equals(other.getClass())) {
            // Boolean orders false before true, so an unset list sorts first: unset against set
            // gives false.compareTo(true) = -1. When both are unset the result is 0 and neither
            // list is touched.
            int lastComparison = Boolean.valueOf(isSetPlacements()).compareTo(Boolean.valueOf(other.isSetPlacements()));
            if (lastComparison != 0 || !isSetPlacements()) {
                return lastComparison;
            }
            // Both lists are non-null here, and TBaseHelper decides their element-wise order.
            lastComparison = TBaseHelper.compareTo(this.placements, other.placements);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return PlacementsAvailableArgs.class.getName().compareTo(other.getClass().getName());
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            // Field headers are read until one has type STOP; fields may arrive in any order.
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // Field 1 is accepted only with LIST type, and any other type is skipped so
                    // the stream stays aligned. A repeated field 1 replaces the earlier list
                    // rather than appending to it.
                    if (b == TType.LIST) {
                        TList list = iprot.readListBegin();
                        // Preallocates the size taken from the list header.
                        this.placements = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            // Each element arrives as a 32-bit int and is turned back into a
                            // Placement through findByValue.
                            this.placements.add(Placement.findByValue(iprot.readI32()));
                        }
                        break;
                    }
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                default:
                    // Unknown ids are skipped whole, which lets this read messages that carry
                    // extra fields.
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // An unset list writes no field, so the output is just the stop byte.
        if (this.placements != null) {
            oprot.writeFieldBegin(STRUCT_DESC);
            int size = this.placements.size();
            // The list header and the stop byte are written as raw bytes through TBinaryProtocol,
            // so oprot must be a TBinaryProtocol; any other protocol fails here with
            // ClassCastException.
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // list header: element type, then element count
            binaryProtocol.writeByte((byte) 8);
            binaryProtocol.writeI32(size);
            for (Placement placement : this.placements) {
                oprot.writeI32(placement.getValue());
            }
        }
        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("placementsAvailable_args(").append("placements:");
        if (this.placements == null) {
            sb.append("null");
        } else {
            sb.append(this.placements);
        }
        sb.append(")");
        return sb.toString();
    }

    static {
        Map<PlacementsAvailableArgsField, com.evernote.thrift.meta_data.FieldMetaData> e = new EnumMap(PlacementsAvailableArgsField.class);
        // Describes field 1 as a list (type code 15) of Placement enum values.
        e.put(PlacementsAvailableArgsField.PLACEMENTS, new com.evernote.thrift.meta_data.FieldMetaData("placements", (byte) 3, new com.evernote.thrift.meta_data.ListMetaData((byte) 15, new com.evernote.thrift.meta_data.EnumMetaData(TType.ENUM, Placement.class))));
        metaDataMap = Collections.unmodifiableMap(e);
        // Registers the map under this class with FieldMetaData once the class is initialised.
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(PlacementsAvailableArgs.class, metaDataMap);
    }
}
