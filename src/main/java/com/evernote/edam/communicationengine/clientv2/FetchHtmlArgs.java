/*
 * Carries the one string argument of a fetchHtml call and serializes it to and from a Thrift
 * protocol. The uri is set exactly when it is non-null, and every copy, comparison, equality and
 * write step tests that first. write emits field 1 as a string and then a field stop. read loops
 * over headers until a stop, storing field 1 only if its type is string. The Fields enum ties id 1
 * and the name uri to the generic field-access methods.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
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

public class FetchHtmlArgs
implements TBase<FetchHtmlArgs>, Cloneable, Comparable<FetchHtmlArgs> {
    /**
     * Field header for uri: type STRING, id 1. read recognises the field by these two values.
     */
    private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short)1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Null stands for unset; isSetUri only tests for null.
     */
    String uri;

    static {
        // The metadata map becomes unmodifiable and is registered for this class through
        // addStructMetaDataMap.
        EnumMap<Fields, FieldMetaData> enumMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
        enumMap.put(Fields.URI, new FieldMetaData("uri", (byte)3, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(FetchHtmlArgs.class, metaDataMap);
    }

    public FetchHtmlArgs() {
    }

    /**
     * Strings are immutable, so sharing the source's reference is enough for deepCopy, which calls
     * this constructor.
     */
    public FetchHtmlArgs(FetchHtmlArgs fetchHtmlArgs) {
        if (fetchHtmlArgs.isSetUri()) {
            this.uri = fetchHtmlArgs.uri;
        }
    }

    public FetchHtmlArgs(String uri) {
        this();
        this.uri = uri;
    }

    public void clear() {
        this.uri = null;
    }

    /**
     * An unset uri orders before a set one (false sorts below true). Two set values use
     * String.compareTo, so "a" against "b" returns 'a' - 'b' = -1. Instances of another class are
     * ordered by class name.
     */
    @Override
    public int compareTo(FetchHtmlArgs fetchHtmlArgs) {
        // Objects of different classes are ordered by their class names.
        if (!FetchHtmlArgs.class.equals(fetchHtmlArgs.getClass())) {
            return FetchHtmlArgs.class.getName().compareTo(fetchHtmlArgs.getClass().getName());
        }
        int n = Boolean.valueOf(this.isSetUri()).compareTo(fetchHtmlArgs.isSetUri());
        if (n != 0) {
            return n;
        }
        if (this.isSetUri() && (n = this.uri.compareTo(fetchHtmlArgs.uri)) != 0) {
            return n;
        }
        return 0;
    }

    public FetchHtmlArgs deepCopy() {
        return new FetchHtmlArgs(this);
    }

    /**
     * Both unset counts as equal; exactly one set is unequal; both set compares the strings with
     * String.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FetchHtmlArgs)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        FetchHtmlArgs other = (FetchHtmlArgs)object;
        boolean thisIsSet = this.isSetUri();
        boolean otherIsSet = other.isSetUri();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) return false;
            if (!otherIsSet) {
                return false;
            }
            if (!this.uri.equals(other.uri)) return false;
        }
        return true;
    }

    public Fields fieldForId(int n) {
        return Fields.findByThriftId(n);
    }

    /**
     * The switch throws NullPointerException on null; the only constant, URI, reaches the getter.
     */
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            default: {
                throw new IllegalStateException();
            }
            case URI: 
        }
        return this.getUri();
    }

    public String getUri() {
        return this.uri;
    }

    /**
     * A constant 0 for all instances, so equal instances always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * A null argument is rejected with IllegalArgumentException before the switch runs.
     */
    public boolean isSet(Fields fields) {
        if (fields == null) {
            throw new IllegalArgumentException();
        }
        switch (fields) {
            default: {
                throw new IllegalStateException();
            }
            case URI: 
        }
        return this.isSetUri();
    }

    public boolean isSetUri() {
        if (this.uri != null) {
            return true;
        }
        return false;
    }

    /**
     * The uri is not reset before reading, so it keeps its earlier value if field 1 never appears.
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
                    if (tField.type == TType.STRING) {
                        this.uri = iPrimitive.readString();
                        break;
                    }
                    // Field 1 with a type other than STRING is skipped instead of read, leaving
                    // uri unchanged.
                    TProtocolUtil.skip((TProtocol)iPrimitive, (byte)tField.type, (int)Integer.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Null unsets the uri and a non-String value throws ClassCastException.
     */
    public void setFieldValue(Fields fields, Object object) {
        switch (fields) {
            default: {
                return;
            }
            case URI: 
        }
        if (object == null) {
            this.unsetUri();
            return;
        }
        this.setUri((String)object);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Only false has an effect: it clears the uri. true cannot set anything because no value is
     * supplied.
     */
    public void setUriIsSet(boolean value) {
        if (!value) {
            this.uri = null;
            return;
        }
    }

    /**
     * An unset field prints as fetchHtml_args(uri:null).
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("fetchHtml_args(");
        stringBuilder.append("uri:");
        String uri = this.uri;
        if (uri == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(uri);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public void unsetUri() {
        this.uri = null;
    }

    /**
     * An unset uri writes no field at all, so the struct on the wire is just the stop marker.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        if (this.uri != null) {
            tProtocol.writeFieldBegin(URI_FIELD_DESC);
            tProtocol.writeString(this.uri);
        }
        // field stop marker
        tProtocol.writeFieldStop();
    }

    /**
     * BY_NAME is filled in the static block from every constant, so findByName returns null for
     * any unknown name.
     */
    public static enum Fields implements TFieldIdEnum
    {
        URI((short)1, "uri");
        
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
         * Every id except 1 gives null; findByThriftIdOrThrow turns that null into
         * IllegalArgumentException.
         */
        public static Fields findByThriftId(int n) {
            if (n != 1) {
                return null;
            }
            return URI;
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
