/*
 * Holds an event record, made of an optional event type string and two optional lists of
 * ContactManager elements, and converts it to and from a Thrift protocol. A field counts as set
 * exactly when it is non-null. The setXIsSet(false) methods clear a field, isSetX reports it, and
 * equals and write branch on that same test. read fills fields from a stream of tagged fields
 * until a STOP field. write emits only the set fields, in id order 1, 2, 3, so an unset field is
 * simply absent from the output.
 */
package app.search;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

            public class EventRecord implements com.evernote.thrift.TBase<EventRecord> {
                /**
                 * Each descriptor pairs a field name with its id, and ids 1 to 3 must match the
                 * case labels in read for a written record to read back into the same fields.
                 */
                private static final com.evernote.thrift.protocol.TField EVENT_TYPE_DESC =
                    new com.evernote.thrift.protocol.TField("eventType",
                        /* 11 */ (byte) 11, (short) 1);

                private static final com.evernote.thrift.protocol.TField PROPERTIES_DESC =
                    new com.evernote.thrift.protocol.TField("properties",
                        /* 15 */ (byte) 15, (short) 2);

                private static final com.evernote.thrift.protocol.TField SENSITIVE_PROPERTIES_DESC =
                    new com.evernote.thrift.protocol.TField("sensitiveProperties",
                        /* 15 */ (byte) 15, (short) 3);

                private String eventType;
                /**
                 * The setters store the caller's list reference as is, so later changes the caller
                 * makes to that list show up in equals and write.
                 */
                private List<ContactManager> properties;
                private List<ContactManager> sensitiveProperties;

                public void setEventType(final String eventType) {
                    this.eventType = eventType;
                }

                /**
                 * Passing true does nothing, since there is no default value to restore. Only
                 * false has an effect, and it clears the field to null.
                 */
                public void setEventTypeIsSet(final boolean value) {
                    if (!value) {
                        this.eventType = null;
                    }
                }

                public String getEventType() {
                    return this.eventType;
                }

                public boolean isSetEventType() {
                    return this.eventType != null;
                }

                public List<ContactManager> getProperties() {
                    return this.properties;
                }

                public void setProperties(final List<ContactManager> properties) {
                    this.properties = properties;
                }

                public void setPropertiesIsSet(final boolean value) {
                    if (!value) {
                        this.properties = null;
                    }
                }

                public boolean isSetProperties() {
                    return this.properties != null;
                }

                /**
                 * Creates an ArrayList on the first add, so getProperties returns null until then.
                 * A null elem is appended like any other element.
                 */
                public void addToProperties(final ContactManager elem) {
                    if (this.properties == null) {
                        this.properties = new ArrayList<ContactManager>();
                    }

                    this.properties.add(elem);
                }

                public List<ContactManager> getSensitiveProperties() {
                    return this.sensitiveProperties;
                }

                public void setSensitiveProperties(
                    final List<ContactManager> sensitiveProperties) {
                    this.sensitiveProperties = sensitiveProperties;
                }

                public void setSensitivePropertiesIsSet(final boolean value) {
                    if (!value) {
                        this.sensitiveProperties = null;
                    }
                }

                public boolean isSetSensitiveProperties() {
                    return this.sensitiveProperties != null;
                }

                public void addToSensitiveProperties(final ContactManager elem) {
                    if (this.sensitiveProperties == null) {
                        this.sensitiveProperties = new ArrayList<ContactManager>();
                    }

                    this.sensitiveProperties.add(elem);
                }

                /**
                 * Compares the records field by field. A field unset on both sides is skipped, a
                 * field set on only one side makes the records unequal, and a field set on both is
                 * compared with equals. Lists are compared element by element in order. For
                 * example, two records with no event type, equal properties lists and both
                 * sensitive lists null are equal.
                 */
                @Override
                public boolean equals(final Object that) {
                    if (!(that instanceof EventRecord)) {
                        return false;
                    }

                    if (this == that) {
                        return true;
                    }

                    final EventRecord other = (EventRecord) that;
                    // The leading true && does not change the result, so each flag is just
                    // isSetEventType.
                    boolean this_present_eventType = true && this.isSetEventType();
                    boolean that_present_eventType = true && other.isSetEventType();

                    if (this_present_eventType || that_present_eventType) {
                        if (!(this_present_eventType && that_present_eventType)) {
                            return false;
                        }

                        if (!this.eventType.equals(other.eventType)) {
                            return false;
                        }
                    }

                    boolean this_present_properties = true && this.isSetProperties();
                    boolean that_present_properties = true && other.isSetProperties();

                    if (this_present_properties || that_present_properties) {
                        if (!(this_present_properties && that_present_properties)) {
                            return false;
                        }

                        if (!this.properties.equals(other.properties)) {
                            return false;
                        }
                    }

                    boolean this_present_sensitiveProperties =
                        true && this.isSetSensitiveProperties();
                    boolean that_present_sensitiveProperties =
                        true && other.isSetSensitiveProperties();

                    if (this_present_sensitiveProperties ||
                            that_present_sensitiveProperties) {
                        if (!(this_present_sensitiveProperties &&
                                that_present_sensitiveProperties)) {
                            return false;
                        }

                        if (!this.sensitiveProperties.equals(other.sensitiveProperties)) {
                            return false;
                        }
                    }

                    return true;
                }

                /**
                 * Every instance hashes to 0. This stays consistent with equals, because equal
                 * records always have equal hash codes.
                 */
                @Override
                public int hashCode() {
                    return 0;
                }

                /**
                 * Loops over tagged fields until a STOP field. A known id with an unexpected type,
                 * or an unknown id, is passed over with TProtocolUtil.skip, so parsing continues.
                 * Fields missing from the stream keep their earlier values, because read never
                 * clears them first.
                 */
                @Override
                public void read(final com.evernote.thrift.protocol.TProtocol iprot)
                    throws com.evernote.thrift.TException {
                    Objects.requireNonNull(iprot);

                    while (true) {
                        com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();

                        if (field.type == TType.STOP) {
                            break;
                        }

                        switch (field.id) {
                        case 1:

                            if (field.type == TType.STRING) {
                                String val = (String) iprot.readString();
                                this.eventType = val;
                            } else {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,
                                    field.type, Integer.MAX_VALUE);
                            }

                            break;

                        case 2:

                            // A list field replaces any existing list with a new one sized to the
                            // list count, and then reads exactly that many elements.
                            if (field.type == TType.LIST) {
                                com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                                this.properties = new ArrayList<ContactManager>(
                                        list.size);

                                for (int i = 0; i < list.size; i++) {
                                    // Each element is a new ContactManager that reads its own
                                    // encoding from the same protocol, moving the stream past it
                                    // before the next element.
                                    ContactManager elem = new ContactManager();
                                    elem.read(iprot);
                                    this.properties.add(elem);
                                }
                            } else {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,
                                    field.type, Integer.MAX_VALUE);
                            }

                            break;

                        case 3:

                            if (field.type == TType.LIST) {
                                com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                                this.sensitiveProperties = new ArrayList<ContactManager>(
                                        list.size);

                                for (int i = 0; i < list.size; i++) {
                                    ContactManager elem = new ContactManager();
                                    elem.read(iprot);
                                    this.sensitiveProperties.add(elem);
                                }
                            } else {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,
                                    field.type, Integer.MAX_VALUE);
                            }

                            break;

                        default:
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot,
                                field.type, Integer.MAX_VALUE);
                        }
                    }
                }

                /**
                 * Writes only the set fields, in id order. Each list is written as one fixed byte
                 * and the element count as an int, followed by each element's own encoding. oprot
                 * must be a TBinaryProtocol at runtime, or the casts throw ClassCastException.
                 */
                @Override
                public void write(final com.evernote.thrift.protocol.TProtocol oprot)
                    throws com.evernote.thrift.TException {        Objects.requireNonNull(oprot);

                    if (this.isSetEventType()) {
                        oprot.writeFieldBegin(EVENT_TYPE_DESC);
                        oprot.writeString(this.eventType);
                    }

                    if (this.isSetProperties()) {
                        oprot.writeFieldBegin(PROPERTIES_DESC);

                        {
                            ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte(
                                (byte) 12);
                            ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeI32(this.properties.size());

                            // The count is taken from size() just before this loop, so the list
                            // must not change in between, or the written count and the written
                            // elements will disagree.
                            for (ContactManager _iter0 : this.properties) {
                                _iter0.write(oprot);
                            }
                        }
                    }

                    if (this.isSetSensitiveProperties()) {
                        oprot.writeFieldBegin(SENSITIVE_PROPERTIES_DESC);

                        {
                            ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte(
                                (byte) 12);
                            ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeI32(this.sensitiveProperties.size());

                            // Follows the same count-then-elements layout as properties, under
                            // field id 3.
                            for (ContactManager _iter1 : this.sensitiveProperties) {
                                _iter1.write(oprot);
                            }
                        }
                    }

                    ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte(
                        (byte) 0);
                }
            }
