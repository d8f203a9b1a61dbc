/*
 * Wraps the single InitializeRequest argument of an initialize Thrift call and moves it to and
 * from a Thrift protocol stream. Presence means a non-null request, and the setters, isSet checks,
 * equals, compareTo and write all hinge on that test. read builds a fresh InitializeRequest and
 * lets it parse its own nested fields, while write emits the field header and hands the stream to
 * the request's own write, ending with a stop byte. The nested enum maps Thrift id 1 and the name
 * "request" to the field for generic access.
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
import java.util.Map;
import java.util.Objects;
import api.types.InitializeRequest;

public class InitializeArgs implements TBase<InitializeArgs>, Cloneable, Comparable<InitializeArgs> {
    /**
     * Header used by write for the request field: Thrift id 1, struct type.
     */
    private static final TField REQUEST_FIELD_DESC = new TField("request", TType.STRUCT, (short) 1);
    public static final Map<InitializeArgsField, FieldMetaData> metaDataMap;
    private InitializeRequest request;

    public enum InitializeArgsField implements TFieldIdEnum {
        REQUEST((short) 1, "request");
        
        /**
         * Filled once from every constant in the static block, so findByName returns null for any
         * name other than "request".
         */
        private static final Map<String, InitializeArgsField> BY_NAME = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (InitializeArgsField field : EnumSet.allOf(InitializeArgsField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        private InitializeArgsField(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        public static InitializeArgsField findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * Only id 1 maps to a field; every other id yields null, which fieldForId returns
         * unchanged.
         */
        public static InitializeArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return REQUEST;
                default:
                    return null;
            }
        }

        public static InitializeArgsField findByThriftIdOrThrow(int fieldId) {
            InitializeArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }
    }

    static {
        // The field is described as a struct of InitializeRequest; the map is made unmodifiable
        // before it is published and registered for this class.
        Map<InitializeArgsField, FieldMetaData> tmpMap = new EnumMap<>(InitializeArgsField.class);
        tmpMap.put(InitializeArgsField.REQUEST, new FieldMetaData("request", (byte) 3, new StructMetaData(TType.STRUCT, InitializeRequest.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(InitializeArgs.class, metaDataMap);
    }

    public InitializeArgs() {
    }

    public InitializeArgs(InitializeRequest request) {
        this();
        this.request = request;
    }

    /**
     * Builds a new InitializeRequest through its copying constructor, so the two args objects do
     * not hold the same request instance; an unset request stays null.
     */
    public InitializeArgs(InitializeArgs other) {
        if (other.isSetRequest()) {
            this.request = new InitializeRequest(other.request);
        }
    }

    public InitializeArgs deepCopy() {
        return new InitializeArgs(this);
    }

    public void clear() {
        this.request = null;
    }

    public InitializeRequest getRequest() {
        return this.request;
    }

    public void setRequest(InitializeRequest request) {
        this.request = request;
    }

    public void unsetRequest() {
        this.request = null;
    }

    public boolean isSetRequest() {
        return this.request != null;
    }

    /**
     * Passing true does nothing, since only a non-null request counts as set; false clears it.
     */
    public void setRequestIsSet(boolean value) {
        if (!value) {
            this.request = null;
        }
    }

    public Object getFieldValue(InitializeArgsField field) {
        switch (field) {
            case REQUEST:
                return getRequest();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the request; a non-null value must be an InitializeRequest or the cast
     * throws ClassCastException.
     */
    public void setFieldValue(InitializeArgsField field, Object value) {
        switch (field) {
            case REQUEST:
                if (value == null) {
                    unsetRequest();
                    return;
                } else {
                    setRequest((InitializeRequest) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch would throw
     * NullPointerException.
     */
    public boolean isSet(InitializeArgsField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case REQUEST:
                return isSetRequest();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test runs first, so a null argument returns false.
        if (!(that instanceof InitializeArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        InitializeArgs other = (InitializeArgs) that;
        boolean this_present_request = isSetRequest();
        boolean that_present_request = other.isSetRequest();
        // If either side has a request, both must have one and InitializeRequest.equals must
        // agree; two unset requests count as equal.
        if (this_present_request || that_present_request) {
            return this_present_request && that_present_request && this.request.equals(other.request);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // One constant keeps hashing consistent with equals, though every instance shares a single
        // hash bucket.
        return 0;
    }

    @Override
    public int compareTo(InitializeArgs other) {
        int requestComparison;
        if (!InitializeArgs.class.equals(other.getClass())) {
            // Objects of different classes are ordered by their class names.
            return InitializeArgs.class.getName().compareTo(other.getClass().getName());
        }
        // An unset request sorts before a set one, because false compares below true; e.g. this
        // unset and other set gives -1.
        int requestSetComparison = Boolean.valueOf(isSetRequest()).compareTo(Boolean.valueOf(other.isSetRequest()));
        if (requestSetComparison != 0) {
            return requestSetComparison;
        }
        // Both unset gives 0; otherwise the order is whatever InitializeRequest.compareTo returns
        // for the two requests.
        if (!isSetRequest() || (requestComparison = this.request.compareTo(other.request)) == 0) {
            return 0;
        }
        return requestComparison;
    }

    public InitializeArgsField fieldForId(int fieldId) {
        return InitializeArgsField.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            // The loop runs until a stop field; fields are not cleared first, so a missing request
            // keeps its prior value and a repeated id replaces the earlier request.
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is Thrift's stop marker and ends the read.
            if (fieldType != 0) {
                if (field.id != 1) {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                } else if (fieldType == 12) {
                    this.request = new InitializeRequest();
                    this.request.read(iprot);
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
        // A null request writes nothing but the stop byte, and the trailing cast to
        // TBinaryProtocol throws ClassCastException for any other protocol implementation.
        if (this.request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD_DESC);
            this.request.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        // The request is printed through its own toString, or as null when unset.
        StringBuilder builder = new StringBuilder("initialize_args(").append("request:");
        if (this.request == null) {
            builder.append("null");
        } else {
            builder.append(this.request);
        }
        builder.append(")");
        return builder.toString();
    }
}
