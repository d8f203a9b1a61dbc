/*
 * Carries an event record of up to four optional parts and serializes it over a Thrift protocol: a
 * ClientType2 type, a time held in a long, a message key and a label. The three object fields
 * count as set when non-null, while the long keeps its own flag in a one-slot boolean vector. read
 * walks field headers by id, filling whichever fields arrive with the expected wire type. write
 * emits only the present ones, in id order, followed by a stop byte. equals and compareTo look at
 * presence first and values second, and the nested enum plus the static metadata map let generic
 * code address the four fields by id or name.
 */
package api.types;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class Event implements TBase<Event>, Cloneable, Comparable<Event> {
   /**
    * Read-only map from each field constant to its Thrift metadata, built by the static block near
    * the end of the class.
    */
   public static final Map<Event.EventField, FieldMetaData> metaDataMap;
   /**
    * Counts as set exactly when non-null; there is no separate flag for it.
    */
   private ClientType2 type;
   /**
    * Meaningful only while slot 0 of the flag vector is true.
    */
   private long timeOccurred;
   private String messageKey;
   private String label;
   /**
    * One slot, for timeOccurred, the only primitive field; the object fields signal absence with
    * null instead.
    */
   private boolean[] __isset_vector = new boolean[1];
   /**
    * Wire headers use ids 1 to 4, the same ids read switches on and findByThriftId maps.
    */
   private static final TField typeFieldDesc = new TField("type", TType.I32, (short)1);
   private static final TField timeOccurredFieldDesc = new TField("timeOccurred", TType.I64, (short)2);
   private static final TField messageKeyFieldDesc = new TField("messageKey", TType.STRING, (short)3);
   private static final TField labelFieldDesc = new TField("label", TType.STRING, (short)4);

   public Event() {
   }

   /**
    * Clones the flag vector so later flag changes on one instance do not reach the other; the
    * remaining fields are copied by reference.
    */
   public Event(Event other) {
      this.type = other.type;
      this.timeOccurred = other.timeOccurred;
      this.messageKey = other.messageKey;
      this.label = other.label;
      this.__isset_vector = other.__isset_vector.clone();
   }

   public Event deepCopy() {
      return new Event(this);
   }

   /**
    * Leaves every field unset: object fields null, the time flag down and the time zero.
    */
   public void clear() {
      this.type = null;
      this.setTimeOccurredIsSet(false);
      this.timeOccurred = 0L;
      this.messageKey = null;
      this.label = null;
   }

   public ClientType2 getType() {
      return this.type;
   }

   public void setType(ClientType2 type) {
      this.type = type;
   }

   public void unsetType() {
      this.type = null;
   }

   public boolean isSetType() {
      return this.type != null;
   }

   /**
    * Only false has an effect; true cannot mark the type present without a value, which setType
    * provides.
    */
   public void setTypeIsSet(boolean value) {
      if(!value) {
         this.type = null;
      }

   }

   public long getTimeOccurred() {
      return this.timeOccurred;
   }

   /**
    * Raising the flag here means a time of 0 still counts as present and is written.
    */
   public void setTimeOccurred(long timeOccurred) {
      this.timeOccurred = timeOccurred;
      this.setTimeOccurredIsSet(true);
   }

   /**
    * Drops only the flag; the stored number stays, and equals, compareTo and write ignore it.
    */
   public void unsetTimeOccurred() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetTimeOccurred() {
      return this.__isset_vector[0];
   }

   public void setTimeOccurredIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public String getMessageKey() {
      return this.messageKey;
   }

   /**
    * Passing null has the same effect as unsetMessageKey, since presence is judged by non-null.
    */
   public void setMessageKey(String messageKey) {
      this.messageKey = messageKey;
   }

   public void unsetMessageKey() {
      this.messageKey = null;
   }

   public boolean isSetMessageKey() {
      return this.messageKey != null;
   }

   public void setMessageKeyIsSet(boolean value) {
      if(!value) {
         this.messageKey = null;
      }

   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void unsetLabel() {
      this.label = null;
   }

   public boolean isSetLabel() {
      return this.label != null;
   }

   public void setLabelIsSet(boolean value) {
      if(!value) {
         this.label = null;
      }

   }

   /**
    * Returns the enum or strings directly, possibly null, and boxes the time even when its flag is
    * down; a null field throws NullPointerException from the switch.
    */
   public Object getFieldValue(Event.EventField field) {
      switch(field) {
      case TYPE:
         return this.getType();
      case TIME_OCCURRED:
         return new Long(this.getTimeOccurred());
      case MESSAGE_KEY:
         return this.getMessageKey();
      case LABEL:
         return this.getLabel();
      default:
         throw new IllegalStateException();
      }
   }

   /**
    * A null field gives IllegalArgumentException; each of the four constants maps to its own
    * presence test.
    */
   public boolean isSet(Event.EventField field) {
      if(field == null) {
         throw new IllegalArgumentException();
      } else {
         switch(field) {
         case TYPE:
            return this.isSetType();
         case TIME_OCCURRED:
            return this.isSetTimeOccurred();
         case MESSAGE_KEY:
            return this.isSetMessageKey();
         case LABEL:
            return this.isSetLabel();
         default:
            throw new IllegalStateException();
         }
      }
   }

   /**
    * Null means unset for every field, and a value of the wrong class throws ClassCastException.
    * The default branch does nothing.
    */
   public void setFieldValue(Event.EventField field, Object value) {
      switch(field) {
      case TYPE:
         if(value == null) {
            this.unsetType();
         } else {
            this.setType((ClientType2)value);
         }

         return;
      case TIME_OCCURRED:
         if(value == null) {
            this.unsetTimeOccurred();
         } else {
            this.setTimeOccurred(((Long)value).longValue());
         }

         return;
      case MESSAGE_KEY:
         if(value == null) {
            this.unsetMessageKey();
         } else {
            this.setMessageKey((String)value);
         }

         return;
      case LABEL:
         if(value == null) {
            this.unsetLabel();
         } else {
            this.setLabel((String)value);
         }

         return;
      default:
      }
   }

   @Override
   public boolean equals(Object that) {
      if(!(that instanceof Event)) {
         return false;
      } else if(this == that) {
         return true;
      } else {
         Event other = (Event)that;
         boolean this_present_type = this.isSetType();
         boolean that_present_type = other.isSetType();
         if(this_present_type || that_present_type) {
            if(!this_present_type || !that_present_type) {
               return false;
            }

            if(!this.type.equals(other.type)) {
               return false;
            }
         }

         boolean this_present_timeOccurred = this.isSetTimeOccurred();
         boolean that_present_timeOccurred = other.isSetTimeOccurred();
         if(this_present_timeOccurred || that_present_timeOccurred) {
            if(!this_present_timeOccurred || !that_present_timeOccurred) {
               return false;
            }

            if(this.timeOccurred != other.timeOccurred) {
               return false;
            }
         }

         boolean this_present_messageKey = this.isSetMessageKey();
         boolean that_present_messageKey = other.isSetMessageKey();
         if(this_present_messageKey || that_present_messageKey) {
            if(!this_present_messageKey || !that_present_messageKey) {
               return false;
            }

            if(!this.messageKey.equals(other.messageKey)) {
               return false;
            }
         }

         boolean this_present_label = this.isSetLabel();
         boolean that_present_label = other.isSetLabel();
         if(this_present_label || that_present_label) {
            if(!this_present_label || !that_present_label) {
               return false;
            }

            if(!this.label.equals(other.label)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public int compareTo(Event other) {
      if(!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         lastComparison = Boolean.valueOf(this.isSetType()).compareTo(Boolean.valueOf(other.isSetType()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.isSetType()) {
               lastComparison = ((Comparable)this.type).compareTo(other.type);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetTimeOccurred()).compareTo(Boolean.valueOf(other.isSetTimeOccurred()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetTimeOccurred()) {
                  lastComparison = TBaseHelper.compareTo(this.timeOccurred, other.timeOccurred);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetMessageKey()).compareTo(Boolean.valueOf(other.isSetMessageKey()));
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetMessageKey()) {
                     lastComparison = this.messageKey.compareTo(other.messageKey);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetLabel()).compareTo(Boolean.valueOf(other.isSetLabel()));
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.isSetLabel()) {
                        lastComparison = this.label.compareTo(other.label);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     return 0;
                  }
               }
            }
         }
      }
   }

   @Override
   public void read(TProtocol iprot) throws TException {
      TField field;
      Objects.requireNonNull(iprot);
      while(true) {
         field = iprot.readFieldBegin();
         // field type 0 marks the end of the struct
         if(field.type == TType.STOP) {
            return;
         }

         switch(field.id) {
         case 1:
            if(field.type == TType.I32) {
               // The wire carries an int code, and whatever ClientType2.findByValue returns is
               // stored; a null result leaves the type unset.
               this.type = ClientType2.findByValue(iprot.readI32());
            } else {
               TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if(field.type == TType.I64) {
               this.timeOccurred = iprot.readI64();
               // The flag must be raised here because the long itself cannot show presence.
               this.setTimeOccurredIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
         case 3:
            if(field.type == TType.STRING) {
               this.messageKey = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
         case 4:
            if(field.type == TType.STRING) {
               this.label = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
         }
      }
   }

   @Override
   public void write(TProtocol oprot) throws TException {
      if(this.isSetType()) {
         oprot.writeFieldBegin(typeFieldDesc);
         // The enum goes over the wire as its int code from getValue, the counterpart of
         // findByValue in read.
         oprot.writeI32(this.type.getValue());
      }

      if(this.isSetTimeOccurred()) {
         oprot.writeFieldBegin(timeOccurredFieldDesc);
         oprot.writeI64(this.timeOccurred);
      }

      if(this.messageKey != null) {
         oprot.writeFieldBegin(messageKeyFieldDesc);
         oprot.writeString(this.messageKey);
      }

      if(this.label != null && this.isSetLabel()) {
         oprot.writeFieldBegin(labelFieldDesc);
         oprot.writeString(this.label);
      }

      // field stop marker
      ((TBinaryProtocol)oprot).writeByte((byte)0);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("Event(");
      boolean first = true;
      if(this.isSetType()) {
         sb.append("type:");
         if(this.type == null) {
            sb.append("null");
         } else {
            sb.append(this.type);
         }

         first = false;
      }

      if(this.isSetTimeOccurred()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("timeOccurred:");
         sb.append(this.timeOccurred);
         first = false;
      }

      if(this.isSetMessageKey()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("messageKey:");
         if(this.messageKey == null) {
            sb.append("null");
         } else {
            sb.append(this.messageKey);
         }

         first = false;
      }

      if(this.isSetLabel()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("label:");
         if(this.label == null) {
            sb.append("null");
         } else {
            sb.append(this.label);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Returns null for any id outside 1 to 4.
    */
   public Event.EventField fieldForId(int fieldId) {
      return Event.EventField.findByThriftId(fieldId);
   }

   static {
      // Records the type as an enum of ClientType2 and tags messageKey's string with the name
      // MessageKey, then publishes the map read-only and registers it under Event.
      EnumMap fieldMap = new EnumMap(Event.EventField.class);
      // requirement type 2: optional field
      fieldMap.put(Event.EventField.TYPE, new FieldMetaData("type", (byte)2, new EnumMetaData(TType.ENUM, ClientType2.class)));
      fieldMap.put(Event.EventField.TIME_OCCURRED, new FieldMetaData("timeOccurred", (byte)2, new FieldValueMetaData(TType.I64)));
      fieldMap.put(Event.EventField.MESSAGE_KEY, new FieldMetaData("messageKey", (byte)2, new FieldValueMetaData(TType.STRING, "MessageKey")));
      fieldMap.put(Event.EventField.LABEL, new FieldMetaData("label", (byte)2, new FieldValueMetaData(TType.STRING)));
      metaDataMap = Collections.unmodifiableMap(fieldMap);
      FieldMetaData.addStructMetaDataMap(api.types.Event.class, metaDataMap);
   }

   /**
    * Maps the four fields between wire id, name and constant, for generic code that addresses
    * fields by id or name.
    */
   public static enum EventField implements TFieldIdEnum {
      TYPE((short)1, "type"),
      TIME_OCCURRED((short)2, "timeOccurred"),
      MESSAGE_KEY((short)3, "messageKey"),
      LABEL((short)4, "label");

      /**
       * Filled by the static block below after all constants exist; unknown names return null.
       */
      private static final Map<String, api.types.Event.EventField> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      /**
       * Unknown ids give null, which fieldForId passes straight through.
       */
      public static api.types.Event.EventField findByThriftId(int fieldId) {
         switch(fieldId) {
         case 1:
            return TYPE;
         case 2:
            return TIME_OCCURRED;
         case 3:
            return MESSAGE_KEY;
         case 4:
            return LABEL;
         default:
            return null;
         }
      }

      /**
       * Same lookup, but an unknown id raises IllegalArgumentException; for example, id 9 gives
       * "Field 9 doesn't exist!".
       */
      public static api.types.Event.EventField findByThriftIdOrThrow(int fieldId) {
         api.types.Event.EventField fields = findByThriftId(fieldId);
         if(fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
         } else {
            return fields;
         }
      }

      public static api.types.Event.EventField findByName(String name) {
         return byName.get(name);
      }

      private EventField(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public short getThriftFieldId() {
         return this._thriftId;
      }

      public String getFieldName() {
         return this._fieldName;
      }

      static {
         // Runs after all four constants exist and indexes each by its field name, so
         // findByName("timeOccurred") returns TIME_OCCURRED.
         Iterator iterator = EnumSet.<api.types.Event.EventField>allOf(api.types.Event.EventField.class).iterator();

         while(iterator.hasNext()) {
            api.types.Event.EventField field = (api.types.Event.EventField)iterator.next();
            byName.put(field.getFieldName(), field);
         }

      }
   }
}
