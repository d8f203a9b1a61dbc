/*
 * Carries one optional MessageResponse as a nested Thrift struct in field 1, converting it to and
 * from a protocol stream by delegating to the response's own read and write. The nested field enum
 * maps field id 1 to the name "response", and the static block publishes struct-typed metadata for
 * it through FieldMetaData. A null response counts as unset, and equals, compareTo, read and write
 * each branch on that nullness. Unlike a shared reference, the copy constructor builds a separate
 * MessageResponse from the source's response, so deepCopy yields a separate nested object.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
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
import api.types.MessageResponse;

public class ProcessServerResponseArgs implements TBase<ProcessServerResponseArgs>, Cloneable, Comparable<ProcessServerResponseArgs> {
    public static final Map<ResponseField, FieldMetaData> metaDataMap;
    /**
     * Field header for write(): name "response", type STRUCT, id 1; read() decodes field 1 only
     * when its type is STRUCT.
     */
    private static final TField STRUCT_DESC = new TField("response", TType.STRUCT, (short) 1);
    /**
     * Null means absent; getResponse returns this same object, so changes made through it show up
     * in this instance.
     */
    private MessageResponse response;

    public enum ResponseField implements TFieldIdEnum {
        RESPONSE((short) 1, "response");
        
        /**
         * Populated once from each constant's field name in the static block; findByName yields
         * null for unknown names.
         */
        private static final Map<String, ResponseField> NAME_MAP;
        private final String _fieldName;
        private final short _thriftId;

        static {
            NAME_MAP = new HashMap();
            Iterator it = EnumSet.allOf(ResponseField.class).iterator();
            while (it.hasNext()) {
                ResponseField field = (ResponseField) it.next();
                NAME_MAP.put(field.getFieldName(), field);
            }
        }

        private ResponseField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static ResponseField findByName(String name) {
            return (ResponseField) NAME_MAP.get(name);
        }

        /**
         * Any id other than 1 gives null, which fieldForId returns unchanged.
         */
        public static ResponseField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Fails fast on unknown ids; id 2 produces "Field 2 doesn't exist!".
         */
        public static ResponseField findByThriftIdOrThrow(int fieldId) {
            ResponseField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    static {
        Map<ResponseField, FieldMetaData> tmpMap = new EnumMap(ResponseField.class);
        // Uses StructMetaData with MessageResponse as the nested type, so metadata consumers see a
        // struct field.
        tmpMap.put(ResponseField.RESPONSE, new FieldMetaData("response", (byte) 3, new StructMetaData(TType.STRUCT, MessageResponse.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the unmodifiable map with FieldMetaData under this class.
        FieldMetaData.addStructMetaDataMap(ProcessServerResponseArgs.class, metaDataMap);
    }

    public ProcessServerResponseArgs() {
    }

    public ProcessServerResponseArgs(MessageResponse response) {
        this();
        this.response = response;
    }

    public ProcessServerResponseArgs(ProcessServerResponseArgs other) {
        if (other.isSetResponse()) {
            // Passes the source response to MessageResponse's constructor, so the new instance
            // does not hold the same response object as the source.
            this.response = new MessageResponse(other.response);
        }
    }

    public ProcessServerResponseArgs deepCopy() {
        return new ProcessServerResponseArgs(this);
    }

    public void clear() {
        this.response = null;
    }

    public MessageResponse getResponse() {
        return this.response;
    }

    public boolean isSetResponse() {
        return this.response != null;
    }

    public void setResponse(MessageResponse response) {
        this.response = response;
    }

    public void unsetResponse() {
        response = null;
    }

    /**
     * Since presence is nullness, true leaves the field as it is and false clears it.
     */
    public void setResponseIsSet(boolean value) {
        if (!value) {
            this.response = null;
        }
    }

    /**
     * A null argument throws NullPointerException from the switch itself.
     */
    public Object getFieldValue(ResponseField field) {
        switch (field) {
            case RESPONSE:
                return getResponse();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null unsets the response; a non-null value that is not a MessageResponse throws
     * ClassCastException at the cast.
     */
    public void setFieldValue(ResponseField field, Object value) {
        switch (field) {
            case RESPONSE:
                if (value == null) {
                    unsetResponse();
                    return;
                } else {
                    setResponse((MessageResponse) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Rejects a null field with IllegalArgumentException before the switch can throw.
     */
    public boolean isSet(ResponseField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case RESPONSE:
                return isSetResponse();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Both unset is equal, exactly one set is unequal, and both set defers to
     * MessageResponse.equals.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ProcessServerResponseArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ProcessServerResponseArgs other = (ProcessServerResponseArgs) that;
        boolean this_present_response = isSetResponse();
        boolean that_present_response = other.isSetResponse();
        if (this_present_response || that_present_response) {
            if (!(this_present_response && that_present_response)) {
                return false;
            }
            if (!this.response.equals(other.response)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 for every instance, so equal instances always share a hash code and all fall into
     * one bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Class names decide when the classes differ, then presence, then the response's own ordering;
     * if this is unset and other is set, false compared with true gives -1.
     */
    @Override
    public int compareTo(ProcessServerResponseArgs other) {
        if (!ProcessServerResponseArgs.class.equals(other.getClass())) {
            return ProcessServerResponseArgs.class.getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetResponse()).compareTo(Boolean.valueOf(other.isSetResponse()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Only both-unset reaches here, which is treated as equal so compareTo is never called on
        // a null response.
        if (!isSetResponse()) {
            return 0;
        }
        lastComparison = this.response.compareTo(other.response);
        if (lastComparison != 0) {
            return lastComparison;
        }
        return 0;
    }

    public ResponseField fieldForId(int fieldId) {
        return ResponseField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops over field headers until type STOP; field 1 of type STRUCT gets a fresh
        // MessageResponse whose read() consumes the nested fields up to the nested struct's end,
        // while any other type or id is skipped whole with TProtocolUtil.skip so the next header
        // lines up.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    } else {
                        this.response = new MessageResponse();
                        this.response.read(iprot);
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
        // An unset response is left out, so read() sees only the stop byte; that byte is written
        // through a cast to TBinaryProtocol, so other protocol types throw ClassCastException.
        if (this.response != null) {
            oprot.writeFieldBegin(STRUCT_DESC);
            // Delegates the nested fields to MessageResponse.write, which read() matches by
            // handing the stream to a new MessageResponse.
            this.response.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // Unset prints "processServerResponse_args(response:null)"; when set, the response's own
        // toString follows the colon.
        StringBuilder sb = new StringBuilder("processServerResponse_args(");
        sb.append("response:");
        if (this.response == null) {
            sb.append("null");
        } else {
            sb.append(this.response);
        }
        sb.append(")");
        return sb.toString();
    }
}
