/*
 * Holds the message string of a log call and converts it to and from a Thrift protocol. The
 * message counts as set exactly when it is non-null, and getters, equals, compareTo, toString and
 * write all branch on that test. write sends field 1 as a string and then a zero stop byte. read
 * loops until it meets a stop field, storing field 1 only when its type is string. The Fields enum
 * gives id 1 and the name message to the generic field-access methods.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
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

public class LogArgs
implements TBase<LogArgs>, Cloneable, Comparable<LogArgs> {
    /**
     * Header written ahead of the message: type STRING and id 1, the same pair read checks for.
     */
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)1);
    public static final Map<Fields, FieldMetaData> metaDataMap;
    /**
     * Null marks the field unset; there is no separate isSet flag.
     */
    String message;

    static {
        // After the single entry is added, the map is made unmodifiable and registered against
        // LogArgs.
        EnumMap<Fields, FieldMetaData> enumMap = new EnumMap<Fields, FieldMetaData>(Fields.class);
        enumMap.put(Fields.MESSAGE, new FieldMetaData("message", (byte)3, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(enumMap);
        FieldMetaData.addStructMetaDataMap(LogArgs.class, metaDataMap);
    }

    public LogArgs() {
    }

    /**
     * Copies the message only if the source has one; the shared reference is enough because String
     * is immutable.
     */
    public LogArgs(LogArgs logArgs) {
        if (logArgs.isSetMessage()) {
            this.message = logArgs.message;
        }
    }

    public LogArgs(String message) {
        this();
        this.message = message;
    }

    public void clear() {
        this.message = null;
    }

    /**
     * Objects of another class order by class name. Otherwise an unset message sorts before a set
     * one, and two set messages compare with String.compareTo: "abc" against "abd" gives 'c' - 'd'
     * = -1.
     */
    @Override
    public int compareTo(LogArgs logArgs) {
        // Objects of different classes are ordered by their class names.
        if (!LogArgs.class.equals(logArgs.getClass())) {
            return LogArgs.class.getName().compareTo(logArgs.getClass().getName());
        }
        int n = Boolean.valueOf(this.isSetMessage()).compareTo(logArgs.isSetMessage());
        if (n != 0) {
            return n;
        }
        if (this.isSetMessage() && (n = this.message.compareTo(logArgs.message)) != 0) {
            return n;
        }
        return 0;
    }

    public LogArgs deepCopy() {
        return new LogArgs(this);
    }

    /**
     * Both unset is equal; one set and one unset is not; both set compares the text with
     * String.equals. A null argument returns false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LogArgs)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        LogArgs other = (LogArgs)object;
        boolean thisIsSet = this.isSetMessage();
        boolean otherIsSet = other.isSetMessage();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) return false;
            if (!otherIsSet) {
                return false;
            }
            if (!this.message.equals(other.message)) return false;
        }
        return true;
    }

    public Fields fieldForId(int n) {
        return Fields.findByThriftId(n);
    }

    /**
     * With MESSAGE as the only constant, any non-null argument reaches the getter; null throws
     * NullPointerException at the switch.
     */
    public Object getFieldValue(Fields fields) {
        switch (fields) {
            default: {
                throw new IllegalStateException();
            }
            case MESSAGE: 
        }
        return this.getMessage();
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Returns 0 for every instance, which keeps hash codes consistent with equals.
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
            case MESSAGE: 
        }
        return this.isSetMessage();
    }

    public boolean isSetMessage() {
        if (this.message != null) {
            return true;
        }
        return false;
    }

    /**
     * Reading does not reset message first, so a stream lacking field 1 keeps the earlier value.
     * Other ids are skipped whole, whatever their type.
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
                        this.message = iPrimitive.readString();
                        break;
                    }
                    // Field 1 sent with a non-string type is skipped, leaving message untouched.
                    TProtocolUtil.skip((TProtocol)iPrimitive, (byte)tField.type, (int)Integer.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Null unsets the message; a value that is not a String throws ClassCastException; the default
     * branch returns without change.
     */
    public void setFieldValue(Fields fields, Object object) {
        switch (fields) {
            default: {
                return;
            }
            case MESSAGE: 
        }
        if (object == null) {
            this.unsetMessage();
            return;
        }
        this.setMessage((String)object);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * false clears the message; true has no effect.
     */
    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
            return;
        }
    }

    /**
     * For example, new LogArgs("hi") prints as log_args(message:hi).
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("log_args(");
        stringBuilder.append("message:");
        String message = this.message;
        if (message == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(message);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public void unsetMessage() {
        this.message = null;
    }

    /**
     * An unset message writes no field. The cast requires a TBinaryProtocol; the zero byte is the
     * stop type read's loop ends on.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        if (this.message != null) {
            tProtocol.writeFieldBegin(MESSAGE_FIELD_DESC);
            tProtocol.writeString(this.message);
        }
        // field stop marker
        ((TBinaryProtocol)tProtocol).writeByte((byte)0);
    }

    public static enum Fields implements TFieldIdEnum
    {
        MESSAGE((short)1, "message");
        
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
         * Returns MESSAGE only for id 1 and null for any other id, including 0.
         */
        public static Fields findByThriftId(int n) {
            if (n != 1) {
                return null;
            }
            return MESSAGE;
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
