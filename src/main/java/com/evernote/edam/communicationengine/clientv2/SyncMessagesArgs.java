/*
 * Wraps the single MessageRequest argument of a syncMessages call as a Thrift struct with field id
 * 1. The nested enum maps between that field, its name and its wire id, and a static block
 * registers metadata for the class. Decoding loops over field headers until STOP, keeping id 1
 * only when its type is struct and skipping anything else. Encoding writes the field header and
 * request only when a request is present, then a zero stop byte. A null request is the unset
 * state, and copying, equality, ordering and toString all branch on it.
 */
package com.evernote.edam.communicationengine.clientv2;

import api.types.MessageRequest;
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

public class SyncMessagesArgs implements TBase<SyncMessagesArgs>, Cloneable, Comparable<SyncMessagesArgs> {
    /**
     * Field header for the request: name "request", struct type, id 1. read accepts only this id,
     * so the two must agree.
     */
    private static final TField requestField = new TField("request", TType.STRUCT, (short) 1);
    public static final Map<SyncMessagesArgs.SyncMessagesArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;
    /**
     * Set exactly when non-null. unsetRequest, clear and setRequestIsSet(false) all just assign
     * null.
     */
    MessageRequest request;

    public enum SyncMessagesArgsField implements TFieldIdEnum {
        REQUEST((short) 1, "request");
        
        /**
         * Built once in the static block from EnumSet.allOf, keyed by each constant's field name.
         * Lookups of unknown names return null.
         */
        private static final Map<String, SyncMessagesArgs.SyncMessagesArgsField> fieldsByName;
        private final String _fieldName;
        private final short _thriftId;

        static {
            SyncMessagesArgs.SyncMessagesArgsField field;
            fieldsByName = new HashMap();
            Iterator it = EnumSet.allOf(SyncMessagesArgs.SyncMessagesArgsField.class).iterator();
            while (it.hasNext()) {
                field = (SyncMessagesArgs.SyncMessagesArgsField) it.next();
                fieldsByName.put(field.getFieldName(), field);
            }
        }

        private SyncMessagesArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public static SyncMessagesArgs.SyncMessagesArgsField findByName(String name) {
            return (SyncMessagesArgs.SyncMessagesArgsField) fieldsByName.get(name);
        }

        /**
         * Only id 1 resolves, to REQUEST. Every other id yields null rather than throwing.
         */
        public static SyncMessagesArgs.SyncMessagesArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return REQUEST;
                default:
                    return null;
            }
        }

        /**
         * Throws IllegalArgumentException naming the id, e.g. "Field 7 doesn't exist!", when the
         * lookup returns null.
         */
        public static SyncMessagesArgs.SyncMessagesArgsField findByThriftIdOrThrow(int fieldId) {
            SyncMessagesArgs.SyncMessagesArgsField fields = findByThriftId(fieldId);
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
        Map<SyncMessagesArgs.SyncMessagesArgsField, com.evernote.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap(SyncMessagesArgs.SyncMessagesArgsField.class);
        tmpMap.put(SyncMessagesArgs.SyncMessagesArgsField.REQUEST, new com.evernote.thrift.meta_data.FieldMetaData("request", (byte) 3, new com.evernote.thrift.meta_data.StructMetaData(TType.STRUCT, MessageRequest.class)));
        // Wrapped read-only before it is exposed as metaDataMap and registered under
        // SyncMessagesArgs.class.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(SyncMessagesArgs.class, metaDataMap);
    }

    public SyncMessagesArgs() {
    }

    public SyncMessagesArgs(MessageRequest request) {
        this();
        this.request = request;
    }

    /**
     * Builds a new MessageRequest from other's through its copy constructor, so the top-level
     * request object is not shared. If other is unset, this copy stays unset.
     */
    public SyncMessagesArgs(SyncMessagesArgs other) {
        if (other.isSetRequest()) {
            this.request = new MessageRequest(other.request);
        }
    }

    public SyncMessagesArgs deepCopy() {
        return new SyncMessagesArgs(this);
    }

    public void clear() {
        this.request = null;
    }

    public MessageRequest getRequest() {
        return this.request;
    }

    public void setRequest(MessageRequest request) {
        this.request = request;
    }

    public void unsetRequest() {
        this.request = null;
    }

    public boolean isSetRequest() {
        return this.request != null;
    }

    /**
     * Passing true does nothing, because presence comes only from a non-null request. Passing
     * false clears it.
     */
    public void setRequestIsSet(boolean value) {
        if (!value) {
            this.request = null;
        }
    }

    /**
     * Dispatches on ordinal, where REQUEST is 0. Any other constant would end in
     * IllegalStateException.
     */
    public Object getFieldValue(SyncMessagesArgs.SyncMessagesArgsField field) {
        switch (field.ordinal()) {
            case 0:
                return getRequest();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field, and any non-null value is cast to MessageRequest, failing
     * with ClassCastException on another type. Unmatched ordinals are a no-op.
     */
    public void setFieldValue(SyncMessagesArgs.SyncMessagesArgsField field, Object value) {
        switch (field.ordinal()) {
            case 0:
                if (value == null) {
                    unsetRequest();
                    return;
                } else {
                    setRequest((MessageRequest) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the ordinal is read.
     */
    public boolean isSet(SyncMessagesArgs.SyncMessagesArgsField field) {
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
        // The instanceof check returns false for null and for unrelated types.
        if (!(that instanceof SyncMessagesArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SyncMessagesArgs that_syncMessages_args = (SyncMessagesArgs) that;
        boolean this_present_request = isSetRequest();
        boolean that_present_request = that_syncMessages_args.isSetRequest();
        // Equal when both requests are unset. When only one is set, control falls through to
        // false.
        if (!this_present_request && !that_present_request) {
            return true;
        }
        if (this_present_request && that_present_request && this.request.equals(that_syncMessages_args.request)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(SyncMessagesArgs other) {
        // Objects of different classes, including subclasses, are ordered by comparing their class
        // name strings.
        if (!SyncMessagesArgs.class.equals(other.getClass())) {
            return SyncMessagesArgs.class.getName().compareTo(other.getClass().getName());
        }
        int lastComparison;
        SyncMessagesArgs typedOther = other;
        // Unset orders before set, because Boolean false is less than true. For example, set
        // against unset returns 1.
        lastComparison = Boolean.valueOf(isSetRequest()).compareTo(Boolean.valueOf(typedOther.isSetRequest()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both sides are unset, so this returns 0 without dereferencing a null request.
        if (!isSetRequest()) {
            return lastComparison;
        }
        lastComparison = this.request.compareTo(typedOther.request);
        if (lastComparison != 0) {
            return lastComparison;
        }
        return 0;
    }

    public SyncMessagesArgs.SyncMessagesArgsField fieldForId(int fieldId) {
        return SyncMessagesArgs.SyncMessagesArgsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            // Each pass reads one field header. On STOP the method returns, keeping whatever was
            // read so far.
            TField schemeField = iprot.readFieldBegin();
            byte b = schemeField.type;
            if (b == TType.STOP) {
                return;
            }
            // Any other id, or id 1 with a non-struct type, is skipped entirely, keeping the
            // stream aligned on the next header.
            if (schemeField.id != (short) 1) {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            } else if (b == TType.STRUCT) {
                // A new MessageRequest replaces any previous value, so a repeated id 1 keeps the
                // last occurrence.
                this.request = new MessageRequest();
                this.request.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // With no request, the field header and body are both omitted and only the stop byte is
        // written.
        if (this.request != null) {
            oprot.writeFieldBegin(requestField);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // An unset request prints as syncMessages_args(request:null). Otherwise the request's own
        // toString is appended.
        StringBuilder sb = new StringBuilder("syncMessages_args(");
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
