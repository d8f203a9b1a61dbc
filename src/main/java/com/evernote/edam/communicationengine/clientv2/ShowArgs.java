/*
 * Wraps the single request argument of a show call as a Thrift struct with field id 1, and moves
 * it to and from a protocol. The nested enum names the field and resolves it by name or wire id,
 * and a static block registers the field's metadata for the class. read consumes fields until a
 * STOP header, keeping id 1 only when it arrives as a struct. write emits the field only when it
 * is set, then a zero stop byte. A null request means unset, and this drives copying, equality,
 * ordering and toString.
 */
package com.evernote.edam.communicationengine.clientv2;

import api.types.ShowRequest;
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
import java.util.Objects;

public class ShowArgs implements TBase<ShowArgs>, Cloneable, Comparable<ShowArgs> {
    /**
     * The header written before the request: name "request", struct type, id 1. It has to match
     * the id that read accepts.
     */
    private static final TField requestField = new TField("request", TType.STRUCT, (short) 1);
    public static final Map<ShowArgs.ShowArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;
    /**
     * Presence is tested by comparing this reference to null. No separate flag is kept.
     */
    ShowRequest request;

    public enum ShowArgsField implements TFieldIdEnum {
        REQUEST((short) 1, "request");
        
        /**
         * Filled once by the static block below from all enum constants, keyed by field name.
         * findByName returns null for any other name.
         */
        private static final Map<String, ShowArgs.ShowArgsField> fieldsByName;
        private final String _fieldName;
        private final short _thriftId;

        static {
            ShowArgs.ShowArgsField field;
            fieldsByName = new HashMap();
            Iterator it = EnumSet.allOf(ShowArgs.ShowArgsField.class).iterator();
            while (it.hasNext()) {
                field = (ShowArgs.ShowArgsField) it.next();
                fieldsByName.put(field.getFieldName(), field);
            }
        }

        private ShowArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static ShowArgs.ShowArgsField findByName(String name) {
            return (ShowArgs.ShowArgsField) fieldsByName.get(name);
        }

        /**
         * Any id other than 1 gives null, which fieldForId passes on unchanged.
         * findByThriftIdOrThrow turns that null into an IllegalArgumentException.
         */
        public static ShowArgs.ShowArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return REQUEST;
                default:
                    return null;
            }
        }

        public static ShowArgs.ShowArgsField findByThriftIdOrThrow(int fieldId) {
            ShowArgs.ShowArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    static {
        Map<ShowArgs.ShowArgsField, com.evernote.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap(ShowArgs.ShowArgsField.class);
        tmpMap.put(ShowArgs.ShowArgsField.REQUEST, new com.evernote.thrift.meta_data.FieldMetaData("request", (byte) 3, new com.evernote.thrift.meta_data.StructMetaData(TType.STRUCT, ShowRequest.class)));
        // The map is made read-only before being published and registered under ShowArgs.class.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(ShowArgs.class, metaDataMap);
    }

    public ShowArgs() {
    }

    public ShowArgs(ShowRequest request) {
        this();
        this.request = request;
    }

    /**
     * The request is rebuilt through ShowRequest's copy constructor, so the copy does not share
     * other's top-level request object. An unset request stays null.
     */
    public ShowArgs(ShowArgs other) {
        if (other.isSetRequest()) {
            this.request = new ShowRequest(other.request);
        }
    }

    public ShowArgs deepCopy() {
        return new ShowArgs(this);
    }

    public void clear() {
        this.request = null;
    }

    public ShowRequest getRequest() {
        return this.request;
    }

    public void setRequest(ShowRequest request) {
        this.request = request;
    }

    public void unsetRequest() {
        this.request = null;
    }

    public boolean isSetRequest() {
        return this.request != null;
    }

    /**
     * Only false has an effect, clearing the request. True changes nothing, since a field is set
     * only by assigning a non-null value.
     */
    public void setRequestIsSet(boolean value) {
        if (!value) {
            this.request = null;
        }
    }

    /**
     * REQUEST is ordinal 0. Any added constant needs its own case here, or it reaches
     * IllegalStateException.
     */
    public Object getFieldValue(ShowArgs.ShowArgsField field) {
        switch (field.ordinal()) {
            case 0:
                return getRequest();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field, and a value that is not a ShowRequest fails the cast with
     * ClassCastException. Ordinals with no case are silently ignored.
     */
    public void setFieldValue(ShowArgs.ShowArgsField field, Object value) {
        switch (field.ordinal()) {
            case 0:
                if (value == null) {
                    unsetRequest();
                    return;
                } else {
                    setRequest((ShowRequest) value);
                    return;
                }
            default:
                return;
        }
    }

    public boolean isSet(ShowArgs.ShowArgsField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field.ordinal()) {
            case 0:
                return isSetRequest();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test also rejects null before the cast below.
        if (!(that instanceof ShowArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ShowArgs that_show_args = (ShowArgs) that;
        boolean this_present_request = isSetRequest();
        boolean that_present_request = that_show_args.isSetRequest();
        // Two unset requests count as equal. If only one side is set, the last return gives false.
        if (!this_present_request && !that_present_request) {
            return true;
        }
        if (this_present_request && that_present_request && this.request.equals(that_show_args.request)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(ShowArgs other) {
        // Objects of different classes are ordered by their class names.
        if (!ShowArgs.class.equals(other.getClass())) {
            return ShowArgs.class.getName().compareTo(other.getClass().getName());
        }
        int lastComparison;
        ShowArgs typedOther = other;
        // Boolean false orders below true, so an unset request sorts first. For example, unset
        // against set gives -1.
        lastComparison = Boolean.valueOf(isSetRequest()).compareTo(Boolean.valueOf(typedOther.isSetRequest()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both sides are unset here, so they are equal, and this return avoids calling compareTo
        // on a null request.
        if (!isSetRequest()) {
            return lastComparison;
        }
        lastComparison = this.request.compareTo(typedOther.request);
        if (lastComparison != 0) {
            return lastComparison;
        }
        return 0;
    }

    public ShowArgs.ShowArgsField fieldForId(int fieldId) {
        return ShowArgs.ShowArgsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            // Each pass reads one field header. A STOP type ends the struct and leaves any fields
            // already read in place.
            TField schemeField = iprot.readFieldBegin();
            byte b = schemeField.type;
            if (b == TType.STOP) {
                return;
            }
            // Unknown ids, and id 1 arriving with a non-struct type, are skipped whole so the next
            // header lines up. Integer.MAX_VALUE is passed as the depth limit for nested skipping.
            if (schemeField.id != (short) 1) {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            } else if (b == TType.STRUCT) {
                // A fresh ShowRequest replaces any earlier one, so if id 1 arrives twice, the last
                // occurrence wins.
                this.request = new ShowRequest();
                this.request.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // An unset request writes no field header at all, so only the stop byte follows.
        if (this.request != null) {
            oprot.writeFieldBegin(requestField);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // An unset request renders as show_args(request:null). A set one appends the request's own
        // toString.
        StringBuilder sb = new StringBuilder("show_args(");
        sb.append("request:");
        if (this.request == null) {
            sb.append("null");
        } else {
            sb.append(this.request);
        }
        sb.append(")");
        return sb.toString();
    }
}
