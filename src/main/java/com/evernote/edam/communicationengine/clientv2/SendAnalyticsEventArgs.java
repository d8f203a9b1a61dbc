/*
 * Holds one optional nested AnalyticsEvent struct as Thrift field 1 and moves it to and from the
 * Thrift wire form. A null event means unset, and equals, compareTo, isSet and write all go by
 * that. The nested enum links id 1 and the name "event" to its constant so the generic accessors
 * can reach the field. When field 1 arrives as STRUCT, read builds a fresh AnalyticsEvent and lets
 * it read its own data from the same protocol; anything else is skipped until the stop marker.
 * write hands the protocol to the event's own write after the field header, then ends with the
 * stop byte through a TBinaryProtocol.
 */
package com.evernote.edam.communicationengine.clientv2;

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
import api.types.AnalyticsEvent;

public class SendAnalyticsEventArgs implements TBase<SendAnalyticsEventArgs>, Cloneable, Comparable<SendAnalyticsEventArgs> {
    /**
     * Header for field 1 with STRUCT type, written just before the nested event's own data.
     */
    private static final TField STRUCT_DESC = new TField("event", TType.STRUCT, (short) 1);
    /**
     * Null means unset; the constructor and the setter keep the caller's object rather than a
     * copy.
     */
    AnalyticsEvent event;
    public static final Map<SendAnalyticsEventArgsField, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;

    public enum SendAnalyticsEventArgsField implements TFieldIdEnum {
        EVENT((short) 1, "event");
        
        /**
         * Must be declared before the static block below, which fills it in declaration order of
         * the constants.
         */
        private static final Map<String, SendAnalyticsEventArgsField> byName = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            Iterator it = EnumSet.allOf(SendAnalyticsEventArgsField.class).iterator();
            while (it.hasNext()) {
                SendAnalyticsEventArgsField field = (SendAnalyticsEventArgsField) it.next();
                byName.put(field.getFieldName(), field);
            }
        }

        SendAnalyticsEventArgsField(short s, String fieldName) {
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
         * Only id 1 maps to a constant; any other id gives null.
         */
        public static SendAnalyticsEventArgsField findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return EVENT;
                default:
                    return null;
            }
        }

        public static SendAnalyticsEventArgsField findByThriftIdOrThrow(int fieldId) {
            SendAnalyticsEventArgsField fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static SendAnalyticsEventArgsField findByName(String name) {
            return byName.get(name);
        }
    }

    public SendAnalyticsEventArgs() {
    }

    public SendAnalyticsEventArgs(AnalyticsEvent event) {
        this();
        this.event = event;
    }

    /**
     * Builds a new event through AnalyticsEvent's copy constructor, so this object does not hold
     * the source's event reference; an unset source stays unset.
     */
    public SendAnalyticsEventArgs(SendAnalyticsEventArgs other) {
        if (other.isSetEvent()) {
            this.event = new AnalyticsEvent(other.event);
        }
    }

    public SendAnalyticsEventArgs deepCopy() {
        return new SendAnalyticsEventArgs(this);
    }

    public void clear() {
        this.event = null;
    }

    public AnalyticsEvent getEvent() {
        return this.event;
    }

    /**
     * Stores the given object, so changes made through the caller's reference are seen here.
     */
    public void setEvent(AnalyticsEvent event) {
        this.event = event;
    }

    public void unsetEvent() {
        this.event = null;
    }

    public boolean isSetEvent() {
        return this.event != null;
    }

    /**
     * Passing true has no effect, because set-ness is just non-null.
     */
    public void setEventIsSet(boolean value) {
        if (!value) {
            this.event = null;
        }
    }

    public SendAnalyticsEventArgsField fieldForId(int fieldId) {
        return SendAnalyticsEventArgsField.findByThriftId(fieldId);
    }

    public Object getFieldValue(SendAnalyticsEventArgsField field) {
        switch (field) {
            case EVENT:
                return getEvent();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null unsets the field; any other value is cast to AnalyticsEvent and throws
     * ClassCastException if it is not one.
     */
    public void setFieldValue(SendAnalyticsEventArgsField field, Object value) {
        switch (field) {
            case EVENT:
                if (value == null) {
                    unsetEvent();
                    return;
                } else {
                    setEvent((AnalyticsEvent) value);
                    return;
                }
            default:
                return;
        }
    }

    public boolean isSet(SendAnalyticsEventArgsField field) {
        if (field != null) {
            switch (field) {
                case EVENT:
                    return isSetEvent();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof SendAnalyticsEventArgs)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SendAnalyticsEventArgs other = (SendAnalyticsEventArgs) that;
        boolean this_present_event = isSetEvent();
        boolean that_present_event = other.isSetEvent();
        // Both unset counts as equal and exactly one set does not; two set events defer to
        // AnalyticsEvent.equals.
        if (!this_present_event && !that_present_event) {
            return true;
        }
        if (this_present_event && that_present_event && this.event.equals(other.event)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(SendAnalyticsEventArgs other) {
        if (SendAnalyticsEventArgs.class.equals(other.getClass())) {
            // Unset sorts before set, so an unset event against a set one gives -1. Two unset
            // events return 0 here, before event.compareTo could be reached with a null.
            int lastComparison = Boolean.valueOf(isSetEvent()).compareTo(Boolean.valueOf(other.isSetEvent()));
            if (lastComparison != 0 || !isSetEvent()) {
                return lastComparison;
            }
            // Both events are non-null here, and the order is whatever AnalyticsEvent.compareTo
            // returns.
            lastComparison = this.event.compareTo(other.event);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        // Objects of different classes are ordered by their class names.
        return SendAnalyticsEventArgs.class.getName().compareTo(other.getClass().getName());
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (b == TType.STRUCT) {
                        // A new instance is created each time field 1 appears, so a repeated field
                        // replaces the earlier event rather than merging into it. The nested read
                        // consumes the struct's data from the same protocol before this loop reads
                        // the next header.
                        this.event = new AnalyticsEvent();
                        this.event.read(iprot);
                        break;
                    }
                    // A field 1 of any type other than STRUCT is skipped, keeping the stream
                    // aligned.
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
                default:
                    // Unknown ids are skipped whole, so extra fields from a peer do not break
                    // reading.
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // An unset event writes no field, leaving only the stop byte, and the cast that writes
        // that byte requires oprot to be a TBinaryProtocol.
        if (this.event != null) {
            oprot.writeFieldBegin(STRUCT_DESC);
            // The event serialises itself right after the header, on the same protocol.
            this.event.write(oprot);
        }
        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("sendAnalyticsEvent_args(").append("event:");
        if (this.event == null) {
            sb.append("null");
        } else {
            // The event is printed through its own toString.
            sb.append(this.event);
        }
        sb.append(")");
        return sb.toString();
    }

    static {
        Map<SendAnalyticsEventArgsField, com.evernote.thrift.meta_data.FieldMetaData> e = new EnumMap(SendAnalyticsEventArgsField.class);
        // Describes field 1 as a struct of class AnalyticsEvent.
        e.put(SendAnalyticsEventArgsField.EVENT, new com.evernote.thrift.meta_data.FieldMetaData("event", (byte) 3, new com.evernote.thrift.meta_data.StructMetaData(TType.STRUCT, AnalyticsEvent.class)));
        metaDataMap = Collections.unmodifiableMap(e);
        // Registers the map under this class with FieldMetaData during class initialisation.
        com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(SendAnalyticsEventArgs.class, metaDataMap);
    }
}
