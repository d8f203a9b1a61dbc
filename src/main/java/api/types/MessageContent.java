/*
 * Holds an optional template URI and an optional content-variables string, and converts them to
 * and from a Thrift protocol stream. A field counts as set exactly when it is non-null, so the
 * unset methods, clear and setXIsSet(false) all store null, and equals, compareTo, toString and
 * write all skip null fields. read consumes field headers until a stop type, stores values for the
 * two known string ids, and skips every other id or mismatched type. write emits only the set
 * fields and then a zero stop byte. The _Fields enum and metaDataMap give generic, id- or
 * name-keyed access through getFieldValue, setFieldValue and isSet.
 */
package api.types;

import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.protocol.TType;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class MessageContent implements com.evernote.thrift.TBase<MessageContent>, Cloneable, Comparable<MessageContent>  {
  /**
   * These descriptors are written before each value in write. The short is the field id that read
   * matches in its switch, so the ids here, in _Fields and in read must agree.
   */
  private static final com.evernote.thrift.protocol.TField TEMPLATE_URI_FIELD_DESC = new com.evernote.thrift.protocol.TField("templateUri", (byte) 11, (short) 1);
  private static final com.evernote.thrift.protocol.TField CONTENT_VARIABLES_JSON_FIELD_DESC = new com.evernote.thrift.protocol.TField("contentVariablesJson", (byte) 11, (short) 2);

  /**
   * Null means unset; no separate flag records set-ness for these fields.
   */
  private String templateUri; // optional
  private String contentVariablesJson; // optional

  public enum _Fields implements com.evernote.thrift.TFieldIdEnum {
    TEMPLATE_URI((short) 1, "templateUri"),
    CONTENT_VARIABLES_JSON((short) 2, "contentVariablesJson");

    /**
     * Filled once by the static block below from every constant, keyed by wire name. findByName
     * returns null for any name not in it.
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
     * Maps a numeric id to its constant through a hard-coded switch and returns null for unknown
     * ids such as 0 or 3. A new field needs a case here as well as in read and write.
     */
    public static MessageContent._Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return TEMPLATE_URI;
        case 2:
          return CONTENT_VARIABLES_JSON;
        default:
          return null;
      }
    }

    /**
     * An unknown id such as 7 raises IllegalArgumentException with the message "Field 7 doesn't
     * exist!" instead of returning null.
     */
    public static MessageContent._Fields findByThriftIdOrThrow(int fieldId) {
      MessageContent._Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      } else {
        return fields;
      }
    }

    public static MessageContent._Fields findByName(String name) {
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
    // Built as an EnumMap keyed by _Fields, then wrapped unmodifiable and registered with the
    // library's FieldMetaData registry under this class, so callers cannot alter the published
    // metadata.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.TEMPLATE_URI, new FieldMetaData("templateUri", (byte) 2, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CONTENT_VARIABLES_JSON, new FieldMetaData("contentVariablesJson", (byte) 2, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MessageContent.class, metaDataMap);
  }

  public MessageContent() {
  }

  /**
   * Copies only the set fields. Strings are immutable, so sharing the references still leaves the
   * copy independent. other must be non-null, because its isSet methods are called.
   */
  public MessageContent(MessageContent other) {
    if (other.isSetTemplateUri()) {
      this.templateUri = other.templateUri;
    }

    if (other.isSetContentVariablesJson()) {
      this.contentVariablesJson = other.contentVariablesJson;
    }

  }

  public MessageContent deepCopy() {
    return new MessageContent(this);
  }

  public void clear() {
    this.templateUri = null;
    this.contentVariablesJson = null;
  }

  public String getTemplateUri() {
    return this.templateUri;
  }

  public void setTemplateUri(String templateUri) {
    this.templateUri = templateUri;
  }

  public void unsetTemplateUri() {
    this.templateUri = null;
  }

  public boolean isSetTemplateUri() {
    return this.templateUri != null;
  }

  /**
   * Passing true has no effect, because set-ness follows from a non-null value; only false clears
   * the field.
   */
  public void setTemplateUriIsSet(boolean value) {
    if (!value) {
      this.templateUri = null;
    }

  }

  public String getContentVariablesJson() {
    return this.contentVariablesJson;
  }

  public void setContentVariablesJson(String contentVariablesJson) {
    this.contentVariablesJson = contentVariablesJson;
  }

  public void unsetContentVariablesJson() {
    this.contentVariablesJson = null;
  }

  public boolean isSetContentVariablesJson() {
    return this.contentVariablesJson != null;
  }

  public void setContentVariablesJsonIsSet(boolean value) {
    if (!value) {
      this.contentVariablesJson = null;
    }

  }

  /**
   * A null field throws NullPointerException from the switch itself. An unset field yields null.
   */
  public Object getFieldValue(MessageContent._Fields field) {
    switch(field) {
      case TEMPLATE_URI:
        return this.getTemplateUri();
      case CONTENT_VARIABLES_JSON:
        return this.getContentVariablesJson();
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * A null value goes through the unset method. A non-String value for a known field fails with
   * ClassCastException.
   */
  public void setFieldValue(MessageContent._Fields field, Object value) {
    switch(field) {
      case TEMPLATE_URI:
        if (value == null) {
          this.unsetTemplateUri();
        } else {
          this.setTemplateUri((String)value);
        }

        return;
      case CONTENT_VARIABLES_JSON:
        if (value == null) {
          this.unsetContentVariablesJson();
        } else {
          this.setContentVariablesJson((String)value);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Unlike getFieldValue, this rejects a null field with IllegalArgumentException before
   * switching.
   */
  public boolean isSet(MessageContent._Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
        case TEMPLATE_URI:
          return this.isSetTemplateUri();
        case CONTENT_VARIABLES_JSON:
          return this.isSetContentVariablesJson();
        default:
          throw new IllegalStateException();
      }
    }
  }

  public MessageContent._Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MessageContent)) {
      return false;
    } else {
      // Identity short-cuts the field walk. Any object that is not a MessageContent, including
      // null, is unequal.
      return this == that ? true : this.equals((MessageContent)that);
    }
  }

  /**
   * Each field must be unset on both sides or set to equal strings on both. For example,
   * templateUri "a" against an unset templateUri returns false at the presence check, before any
   * string comparison.
   */
  private boolean equals(MessageContent that) {
    boolean this_present_templateUri = this.isSetTemplateUri();
    boolean that_present_templateUri = that.isSetTemplateUri();
    if (this_present_templateUri || that_present_templateUri) {
      if (!this_present_templateUri || !that_present_templateUri) {
        return false;
      }
      if (!this.templateUri.equals(that.templateUri)) {
        return false;
      }
    }

    boolean this_present_contentVariablesJson = this.isSetContentVariablesJson();
    boolean that_present_contentVariablesJson = that.isSetContentVariablesJson();
    if (this_present_contentVariablesJson || that_present_contentVariablesJson) {
      if (!this_present_contentVariablesJson || !that_present_contentVariablesJson) {
        return false;
      }
      if (!this.contentVariablesJson.equals(that.contentVariablesJson)) {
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
  public int compareTo(MessageContent other) {
    // other.getClass() throws NullPointerException when other is null. Objects of different
    // classes are ordered by their class names.
    if (!MessageContent.class.equals(other.getClass())) {
      return MessageContent.class.getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      // Set-ness is compared first. Because false orders before true, an object without
      // templateUri sorts before one that has it, whatever the other field holds. The strings are
      // compared lexicographically only when both are set.
      lastComparison = Boolean.valueOf(this.isSetTemplateUri()).compareTo(other.isSetTemplateUri());
      if (lastComparison != 0) {
        return lastComparison;
      } else {
        if (this.isSetTemplateUri()) {
          lastComparison = this.templateUri.compareTo(other.templateUri);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetContentVariablesJson()).compareTo(other.isSetContentVariablesJson());
        if (lastComparison != 0) {
          return lastComparison;
        } else {
          if (this.isSetContentVariablesJson()) {
            lastComparison = this.contentVariablesJson.compareTo(other.contentVariablesJson);
            if (lastComparison != 0) {
              return lastComparison;
            }
          }

          // Reached only when both fields match in set-ness and value, which keeps the ordering
          // consistent with equals.
          return 0;
        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("MessageContent(");
    // first decides whether a comma separator is needed. Unset fields are left out, so an object
    // with only contentVariablesJson "x" prints MessageContent(contentVariablesJson:x), and an
    // empty one prints MessageContent().
    boolean first = true;
    if (this.isSetTemplateUri()) {
      buffer.append("templateUri:");
      if (this.templateUri == null) {
        buffer.append("null");
      } else {
        buffer.append(this.templateUri);
      }

      first = false;
    }

    if (this.isSetContentVariablesJson()) {
      if (!first) {
        buffer.append(", ");
      }

      buffer.append("contentVariablesJson:");
      if (this.contentVariablesJson == null) {
        buffer.append("null");
      } else {
        buffer.append(this.contentVariablesJson);
      }
    }

    buffer.append(")");
    return buffer.toString();
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Fields absent from the stream keep whatever value this object already had, so call clear
    // before reusing an instance. A known id that arrives with a non-string type is skipped rather
    // than rejected, the same as an unknown id.
    Objects.requireNonNull(iprot);

    while(true) {
      com.evernote.thrift.protocol.TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        return;
      }
      switch (schemeField.id) {
        case 1: // TEMPLATE_URI
          if (schemeField.type == TType.STRING) {
            this.templateUri = iprot.readString();
          } else {
            // Skipping consumes the unexpected value, so the next readFieldBegin starts at the
            // following field header.
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // CONTENT_VARIABLES_JSON
          if (schemeField.type == TType.STRING) {
            this.contentVariablesJson = iprot.readString();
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
    // Unset fields produce no bytes, and read on the other side leaves them null.
    Objects.requireNonNull(oprot);

    if (this.isSetTemplateUri()) {
      oprot.writeFieldBegin(TEMPLATE_URI_FIELD_DESC);
      oprot.writeString(this.templateUri);
    }

    if (this.isSetContentVariablesJson()) {
      oprot.writeFieldBegin(CONTENT_VARIABLES_JSON_FIELD_DESC);
      oprot.writeString(this.contentVariablesJson);
    }

    // field stop marker
    oprot.writeByte((byte)0);
  }
}
