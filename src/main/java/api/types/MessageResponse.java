/*
 * Carries an optional list of InAppMessage objects, an optional request guid string and an
 * optional CooldownConfig, and reads and writes them on a Thrift protocol. A field is set exactly
 * when it is non-null, and equality, ordering, printing and serialisation all treat null as
 * absent. Nested values delegate to their own types: the copy constructor builds new InAppMessage
 * and CooldownConfig instances, read calls read on freshly created objects, and write calls each
 * element's write after a list header. addToMessages creates the list lazily, so callers can build
 * a response one message at a time.
 */
package api.types;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.ListMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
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

public class MessageResponse implements com.evernote.thrift.TBase<MessageResponse>, Cloneable, Comparable<MessageResponse>  {
  /**
   * Field ids 1 to 3 here must match the cases in _Fields.findByThriftId and in the switch in
   * read.
   */
  private static final com.evernote.thrift.protocol.TField MESSAGES_FIELD_DESC = new com.evernote.thrift.protocol.TField("messages", (byte) 15, (short) 1);
  private static final com.evernote.thrift.protocol.TField MESSAGE_REQUEST_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("messageRequestGuid", (byte) 11, (short) 2);
  private static final com.evernote.thrift.protocol.TField CONFIG_FIELD_DESC = new com.evernote.thrift.protocol.TField("config", (byte) 12, (short) 3);

  /**
   * Null means unset. An empty list counts as set: it is serialised as a header with count 0 and
   * is unequal to an unset list.
   */
  private List<InAppMessage> messages; // optional
  private String messageRequestGuid; // optional
  /**
   * Null means unset. When set, it is written and read as a nested struct through CooldownConfig's
   * own write and read.
   */
  private CooldownConfig config; // optional

  public enum _Fields implements com.evernote.thrift.TFieldIdEnum {
    MESSAGES((short) 1, "messages"),
    MESSAGE_REQUEST_GUID((short) 2, "messageRequestGuid"),
    CONFIG((short) 3, "config");

    /**
     * Filled once by the static block from every constant, keyed by wire name. Lookups of unknown
     * names return null.
     */
    private static final Map<String, _Fields> fieldsByName = new HashMap<>();
    static {
      Iterator fieldIterator = EnumSet.allOf(_Fields.class).iterator();

      while(fieldIterator.hasNext()) {
        _Fields field = (_Fields)fieldIterator.next();
        fieldsByName.put(field.getFieldName(), field);
      }

    }
    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    /**
     * Returns null for any id outside 1 to 3.
     */
    public static MessageResponse._Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return MESSAGES;
        case 2:
          return MESSAGE_REQUEST_GUID;
        case 3:
          return CONFIG;
        default:
          return null;
      }
    }

    public static MessageResponse._Fields findByThriftIdOrThrow(int fieldId) {
      MessageResponse._Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      } else {
        return fields;
      }
    }

    public static MessageResponse._Fields findByName(String name) {
      return fieldsByName.get(name);
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // The messages entry describes a list of InAppMessage structs, and the guid entry carries the
    // type name MessageRequestGuid alongside its string type. The finished map is read-only and
    // registered under this class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.MESSAGES, new FieldMetaData("messages", (byte) 2, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, InAppMessage.class))));
    tmpMap.put(_Fields.MESSAGE_REQUEST_GUID, new FieldMetaData("messageRequestGuid", (byte) 2, new FieldValueMetaData(TType.STRING, "MessageRequestGuid")));
    tmpMap.put(_Fields.CONFIG, new FieldMetaData("config", (byte) 2, new StructMetaData(TType.STRUCT, CooldownConfig.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MessageResponse.class, metaDataMap);
  }

  public MessageResponse() {
  }

  /**
   * Unlike the strings, the mutable members are copied. Each message passes through the
   * InAppMessage copy constructor into a new ArrayList, and config through CooldownConfig's, so
   * changing the copy's nested objects leaves other untouched. other must be non-null.
   */
  public MessageResponse(MessageResponse other) {
    if (other.isSetMessages()) {
      List<InAppMessage> copiedMessages = new ArrayList();
      Iterator messageIterator = other.messages.iterator();

      while(messageIterator.hasNext()) {
        InAppMessage otherMessage = (InAppMessage)messageIterator.next();
        copiedMessages.add(new InAppMessage(otherMessage));
      }

      this.messages = copiedMessages;
    }

    if (other.isSetMessageRequestGuid()) {
      this.messageRequestGuid = other.messageRequestGuid;
    }

    if (other.isSetConfig()) {
      this.config = new CooldownConfig(other.config);
    }

  }

  public MessageResponse deepCopy() {
    return new MessageResponse(this);
  }

  public void clear() {
    this.messages = null;
    this.messageRequestGuid = null;
    this.config = null;
  }

  /**
   * Returns 0 both for an unset list and for an empty one; use isSetMessages to tell them apart.
   */
  public int getMessagesSize() {
    return this.messages == null ? 0 : this.messages.size();
  }

  /**
   * Returns null, not an empty iterator, when the list is unset, so callers must check before
   * iterating.
   */
  public Iterator<InAppMessage> getMessagesIterator() {
    return this.messages == null ? null : this.messages.iterator();
  }

  /**
   * Creates the list on first use, which also makes messages count as set. Elements are appended
   * in order, and a null element is added as given.
   */
  public void addToMessages(InAppMessage elem) {
    if (this.messages == null) {
      this.messages = new ArrayList();
    }

    this.messages.add(elem);
  }

  /**
   * Returns the live list, so changes through it alter this object. setMessages likewise stores
   * the caller's list without copying it.
   */
  public List<InAppMessage> getMessages() {
    return this.messages;
  }

  public void setMessages(List<InAppMessage> messages) {
    this.messages = messages;
  }

  public void unsetMessages() {
    this.messages = null;
  }

  public boolean isSetMessages() {
    return this.messages != null;
  }

  public void setMessagesIsSet(boolean value) {
    if (!value) {
      this.messages = null;
    }

  }

  public String getMessageRequestGuid() {
    return this.messageRequestGuid;
  }

  public void setMessageRequestGuid(String messageRequestGuid) {
    this.messageRequestGuid = messageRequestGuid;
  }

  public void unsetMessageRequestGuid() {
    this.messageRequestGuid = null;
  }

  public boolean isSetMessageRequestGuid() {
    return this.messageRequestGuid != null;
  }

  public void setMessageRequestGuidIsSet(boolean value) {
    if (!value) {
      this.messageRequestGuid = null;
    }

  }

  public CooldownConfig getConfig() {
    return this.config;
  }

  public void setConfig(CooldownConfig config) {
    this.config = config;
  }

  public void unsetConfig() {
    this.config = null;
  }

  public boolean isSetConfig() {
    return this.config != null;
  }

  public void setConfigIsSet(boolean value) {
    if (!value) {
      this.config = null;
    }

  }

  /**
   * A null field throws NullPointerException from the switch. The list is returned live, not
   * copied.
   */
  public Object getFieldValue(MessageResponse._Fields field) {
    switch(field) {
      case MESSAGES:
        return this.getMessages();
      case MESSAGE_REQUEST_GUID:
        return this.getMessageRequestGuid();
      case CONFIG:
        return this.getConfig();
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * A null value unsets the field. A value of the wrong type fails its cast, and the List cast is
   * unchecked, so element types are not verified here.
   */
  public void setFieldValue(MessageResponse._Fields field, Object value) {
    switch(field) {
      case MESSAGES:
        if (value == null) {
          this.unsetMessages();
        } else {
          this.setMessages((List)value);
        }

        return;
      case MESSAGE_REQUEST_GUID:
        if (value == null) {
          this.unsetMessageRequestGuid();
        } else {
          this.setMessageRequestGuid((String)value);
        }

        return;
      case CONFIG:
        if (value == null) {
          this.unsetConfig();
        } else {
          this.setConfig((CooldownConfig)value);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Rejects a null field with IllegalArgumentException, unlike getFieldValue and setFieldValue.
   */
  public boolean isSet(MessageResponse._Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
        case MESSAGES:
          return this.isSetMessages();
        case MESSAGE_REQUEST_GUID:
          return this.isSetMessageRequestGuid();
        case CONFIG:
          return this.isSetConfig();
        default:
          throw new IllegalStateException();
      }
    }
  }

  public MessageResponse._Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MessageResponse)) {
      return false;
    } else {
      return this == that ? true : this.equals((MessageResponse)that);
    }
  }

  /**
   * Fields are checked in the order messages, guid, config. The lists are compared with
   * List.equals, which pairs elements by position using InAppMessage.equals; config uses
   * CooldownConfig.equals.
   */
  private boolean equals(MessageResponse that) {
    boolean this_present_messages = this.isSetMessages();
    boolean that_present_messages = that.isSetMessages();
    if (this_present_messages || that_present_messages) {
      if (!this_present_messages || !that_present_messages) {
        return false;
      }
      if (!this.messages.equals(that.messages)) {
        return false;
      }
    }

    boolean this_present_messageRequestGuid = this.isSetMessageRequestGuid();
    boolean that_present_messageRequestGuid = that.isSetMessageRequestGuid();
    if (this_present_messageRequestGuid || that_present_messageRequestGuid) {
      if (!this_present_messageRequestGuid || !that_present_messageRequestGuid) {
        return false;
      }
      if (!this.messageRequestGuid.equals(that.messageRequestGuid)) {
        return false;
      }
    }

    boolean this_present_config = this.isSetConfig();
    boolean that_present_config = that.isSetConfig();
    if (this_present_config || that_present_config) {
      if (!this_present_config || !that_present_config) {
        return false;
      }
      if (!this.config.equals(that.config)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(MessageResponse other) {
    // other.getClass() throws NullPointerException when other is null. Objects of different
    // classes are ordered by their class names.
    if (!MessageResponse.class.equals(other.getClass())) {
      return MessageResponse.class.getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      // Ordering goes field by field in declaration order, and within each field an unset value
      // sorts before a set one. For example, a response with no messages sorts before one with an
      // empty list, because false compares below true before any list comparison happens.
      lastComparison = Boolean.valueOf(this.isSetMessages()).compareTo(other.isSetMessages());
      if (lastComparison != 0) {
        return lastComparison;
      } else {
        if (this.isSetMessages()) {
          // Delegates list ordering to the library's TBaseHelper. Only a nonzero result ends the
          // comparison here.
          lastComparison = com.evernote.thrift.TBaseHelper.compareTo(this.messages, other.messages);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetMessageRequestGuid()).compareTo(other.isSetMessageRequestGuid());
        if (lastComparison != 0) {
          return lastComparison;
        } else {
          if (this.isSetMessageRequestGuid()) {
            lastComparison = this.messageRequestGuid.compareTo(other.messageRequestGuid);
            if (lastComparison != 0) {
              return lastComparison;
            }
          }

          lastComparison = Boolean.valueOf(this.isSetConfig()).compareTo(other.isSetConfig());
          if (lastComparison != 0) {
            return lastComparison;
          } else {
            if (this.isSetConfig()) {
              lastComparison = this.config.compareTo(other.config);
              if (lastComparison != 0) {
                return lastComparison;
              }
            }

            return 0;
          }
        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("MessageResponse(");
    // first controls the comma separator. Unset fields are omitted, so a response with only a guid
    // "g" prints MessageResponse(messageRequestGuid:g).
    boolean first = true;
    if (this.isSetMessages()) {
      buffer.append("messages:");
      if (this.messages == null) {
        buffer.append("null");
      } else {
        // The list is printed with List.toString, which uses each element's toString.
        buffer.append(this.messages);
      }

      first = false;
    }

    if (this.isSetMessageRequestGuid()) {
      if (!first) {
        buffer.append(", ");
      }

      buffer.append("messageRequestGuid:");
      if (this.messageRequestGuid == null) {
        buffer.append("null");
      } else {
        buffer.append(this.messageRequestGuid);
      }

      first = false;
    }

    if (this.isSetConfig()) {
      if (!first) {
        buffer.append(", ");
      }

      buffer.append("config:");
      if (this.config == null) {
        buffer.append("null");
      } else {
        buffer.append(this.config);
      }
    }

    buffer.append(")");
    return buffer.toString();
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(iprot);

    // As in MessageContent, fields absent from the stream keep their previous values, and a known
    // id with an unexpected type is skipped instead of raising an error.
    while(true) {
      com.evernote.thrift.protocol.TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        return;
      }
      switch (schemeField.id) {
        case 1: // MESSAGES
          if (schemeField.type == TType.LIST) {
            com.evernote.thrift.protocol.TList list = iprot.readListBegin();
            // The list is presized from the header count and replaces any earlier list, so
            // previously held messages are dropped. Elements are read as nested structs in stream
            // order.
            this.messages = new ArrayList(list.size);

            for (int i = 0; i < list.size; ++i) {
              InAppMessage message = new InAppMessage();
              message.read(iprot);
              this.messages.add(message);
            }
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // MESSAGE_REQUEST_GUID
          if (schemeField.type == TType.STRING) {
            this.messageRequestGuid = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // CONFIG
          if (schemeField.type == TType.STRUCT) {
            // A new CooldownConfig is created before reading, so incoming values never merge into
            // a config object held elsewhere.
            this.config = new CooldownConfig();
            this.config.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
      }
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(oprot);

    if (this.isSetMessages()) {
      oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
      // list header: element type, then element count
      oprot.writeByte((byte) 12);
      // The count written here is what read takes as list.size to know how many nested messages
      // follow.
      oprot.writeI32(this.messages.size());

      // Elements are written in list order, which read restores when it appends them.
      for (InAppMessage message : this.messages) {
        message.write(oprot);
      }
    }


    if (this.isSetMessageRequestGuid()) {
      oprot.writeFieldBegin(MESSAGE_REQUEST_GUID_FIELD_DESC);
      oprot.writeString(this.messageRequestGuid);
    }

    if (this.isSetConfig()) {
      oprot.writeFieldBegin(CONFIG_FIELD_DESC);
      // The nested config writes itself directly after its field header.
      this.config.write(oprot);
    }


    // field stop marker
    oprot.writeByte((byte)0);
  }
}
