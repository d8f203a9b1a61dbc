/*
 * Holds a request with three optional fields, a placement, an HTML string and a priority, and
 * moves it to and from a Thrift protocol stream. Each field counts as present exactly when it is
 * non-null; there are no separate presence flags. read fills the fields by wire id, and write
 * emits only the present ones using the static descriptors. equals, compareTo, toString and the
 * copy constructor all treat an absent field as missing, not as a null value.
 */
package api.types;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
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

public class ShowRequest implements TBase<ShowRequest>, Cloneable, Comparable<ShowRequest> {

  /**
   * Maps each field to its wire id and name. read, write and the descriptors must use the same
   * ids: 1 placement, 2 html, 3 priority.
   */
  public static enum _Fields implements TFieldIdEnum {
    PLACEMENT((short)1, "placement"),
    HTML((short)2, "html"),
    PRIORITY((short)3, "priority");

    /**
     * Built once from every constant when the enum is initialised. Lookups are exact and
     * case-sensitive, so "Html" finds nothing.
     */
    private static final Map<String, _Fields> byName;
    private final String _fieldName;
    private final short _thriftId;

    static {
      Map<String, _Fields> _byName = new HashMap<String, _Fields>();
      Iterator<_Fields> iter = EnumSet.allOf(_Fields.class).iterator();
      while (iter.hasNext()) {
        _Fields field = iter.next();
        _byName.put(field.getFieldName(), field);
      }
      byName = _byName;
    }

    /**
     * Returns null for a name that matches no field instead of throwing.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    /**
     * Returns null for an id outside 1 to 3, such as one from a newer schema, so callers can skip
     * the field.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return PLACEMENT;
        case 2:
          return HTML;
        case 3:
          return PRIORITY;
        default:
          return null;
      }
    }

    /**
     * Turns findByThriftId's null into an IllegalArgumentException, for callers that expect a
     * valid id.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }
  }

  /**
   * These descriptors give the name, wire type and id that write puts before each value. Placement
   * and priority travel as i32 values, and html travels as a string.
   */
  private static final TField placementDesc = new TField("placement", TType.I32, (short) 1);  private static final TField htmlDesc = new TField("html", TType.STRING, (short) 2);  private static final TField priorityDesc = new TField("priority", TType.I32, (short) 3);
  /**
   * An EnumMap in _Fields order, wrapped so it can't be changed, and registered for this class so
   * generic tools can look it up.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // requirement 2 = optional; value types 16 = enum, 11 = string
    final Map<_Fields, FieldMetaData> tmpMetaDataMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMetaDataMap.put(_Fields.PLACEMENT, new FieldMetaData("placement", (byte) 2,new EnumMetaData(TType.ENUM, Placement.class)));
    tmpMetaDataMap.put(_Fields.HTML, new FieldMetaData("html", (byte) 2,new FieldValueMetaData(TType.STRING)));
    tmpMetaDataMap.put(_Fields.PRIORITY, new FieldMetaData("priority", (byte) 2,new EnumMetaData(TType.ENUM, MessageCallback.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
    FieldMetaData.addStructMetaDataMap(ShowRequest.class, metaDataMap);
  }

  public ShowRequest() {
  }

  /**
   * Copies only the fields that are set. The references are shared, not cloned, and unset fields
   * stay null in the copy.
   */
  public ShowRequest(ShowRequest other) {
    if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
    if (other.isSetHtml()) {
      this.html = other.html;
    }
    if (other.isSetPriority()) {
      this.priority = other.priority;
    }
  }

  public ShowRequest deepCopy() {
    return new ShowRequest(this);
  }

  /**
   * Makes every field absent, so the object writes as an empty struct.
   */
  public void clear() {
    this.placement = null;
    this.html = null;
    this.priority = null;
  }

  public Placement getPlacement() {
    return this.placement;
  }

  public void setPlacement(Placement placement) {
    this.placement = placement;
  }

  public void unsetPlacement() {
    this.placement = null;
  }

  public boolean isSetPlacement() {
    return this.placement != null;
  }

  /**
   * Passing true does nothing. A field only becomes present when it is given a non-null value
   * through its setter.
   */
  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  public String getHtml() {
    return this.html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public void unsetHtml() {
    this.html = null;
  }

  public boolean isSetHtml() {
    return this.html != null;
  }

  public void setHtmlIsSet(boolean value) {
    if (!value) {
      this.html = null;
    }
  }

  public MessageCallback getPriority() {
    return this.priority;
  }

  public void setPriority(MessageCallback priority) {
    this.priority = priority;
  }

  public void unsetPriority() {
    this.priority = null;
  }

  public boolean isSetPriority() {
    return this.priority != null;
  }

  public void setPriorityIsSet(boolean value) {
    if (!value) {
      this.priority = null;
    }
  }

  /**
   * A null value unsets the field. A value of the wrong type fails the cast with a
   * ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case PLACEMENT:
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    case HTML:
      if (value == null) {
        unsetHtml();
      } else {
        setHtml((String)value);
      }
      break;

    case PRIORITY:
      if (value == null) {
        unsetPriority();
      } else {
        setPriority((MessageCallback)value);
      }
      break;

    }
  }

  /**
   * Returns null for an unset field, the same value isSet reports as absent. A null field argument
   * makes the switch throw a NullPointerException.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case PLACEMENT:
      return getPlacement();

    case HTML:
      return getHtml();

    case PRIORITY:
      return getPriority();

    }
    throw new IllegalStateException();
  }

  /**
   * Unlike getFieldValue, this rejects a null field with an IllegalArgumentException.
   */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    case HTML:
      return isSetHtml();
    case PRIORITY:
      return isSetPriority();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof ShowRequest))
      return false;
    if (this == that)
      return true;
    ShowRequest other = (ShowRequest) that;

    boolean this_present_placement = true && this.isSetPlacement();
    boolean that_present_placement = true && other.isSetPlacement();
    // Both absent counts as equal. If only one side is present, the objects are unequal. If both
    // are present, the values must be equal.
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (!this.placement.equals(other.placement))
        return false;
    }

    boolean this_present_html = true && this.isSetHtml();
    boolean that_present_html = true && other.isSetHtml();
    if (this_present_html || that_present_html) {
      if (!(this_present_html && that_present_html))
        return false;
      if (!this.html.equals(other.html))
        return false;
    }

    boolean this_present_priority = true && this.isSetPriority();
    boolean that_present_priority = true && other.isSetPriority();
    if (this_present_priority || that_present_priority) {
      if (!(this_present_priority && that_present_priority))
        return false;
      if (!this.priority.equals(other.priority))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps equal objects in the same bucket, whatever their fields hold.
    return 0;
  }

  @Override
  public int compareTo(ShowRequest other) {
    // Objects of different classes are ordered by their class names.
    if (!ShowRequest.class.equals(other.getClass())) {
      // This only matters for subclasses: the class names decide the order before any field is
      // looked at.
      return ShowRequest.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ShowRequest typedOther = other;

    // Fields are compared in wire-id order. Boolean ordering puts an absent field first: if this
    // lacks a placement and other has one, false compared with true gives -1 at once.
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(typedOther.isSetPlacement());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {
      // The value is cast to the raw Comparable so the field can be compared through that
      // interface.
      lastComparison = ((Comparable) this.placement).compareTo(typedOther.placement);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetHtml()).compareTo(typedOther.isSetHtml());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetHtml()) {
      lastComparison = this.html.compareTo(typedOther.html);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPriority()).compareTo(typedOther.isSetPriority());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPriority()) {
      lastComparison = ((Comparable) this.priority).compareTo(typedOther.priority);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the STOP marker, in any order. Fields missing from the input keep whatever
   * value they held before the call, so a reused object can carry old values.
   */
  public void read(TProtocol iprot) throws TException {
    while (true)
    {
      TField field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // i32
          if (field.type == TType.I32) {
            // The i32 is turned into a value by findByValue.
            this.placement = Placement.findByValue(iprot.readI32());
          } else {
            // A known id with the wrong wire type is skipped rather than read, and the field stays
            // as it was.
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          // string
          if (field.type == TType.STRING) {
            this.html = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          // i32
          if (field.type == TType.I32) {
            this.priority = MessageCallback.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped so that data from a newer schema still parses.
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Writes each present field as its descriptor followed by its value, in id order, then a zero
   * byte that read sees as STOP. Absent fields produce nothing, so a cleared object writes just
   * the marker.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.placement != null) {
      if (isSetPlacement()) {
        oprot.writeFieldBegin(placementDesc);
        oprot.writeI32(this.placement.getValue());
      }
    }
    if (this.html != null) {
      if (isSetHtml()) {
        oprot.writeFieldBegin(htmlDesc);
        oprot.writeString(this.html);
      }
    }
    if (this.priority != null) {
      if (isSetPriority()) {
        oprot.writeFieldBegin(priorityDesc);
        oprot.writeI32(this.priority.getValue());
      }
    }
    // field stop marker
    oprot.writeByte((byte) 0);
  }

  @Override
  public String toString() {
    // Lists only the present fields, separated by commas, so an empty object prints as
    // ShowRequest().
    StringBuilder sb = new StringBuilder("ShowRequest(");
    boolean first = true;

    if (isSetPlacement()) {
      sb.append("placement:");
      if (this.placement == null) {
        sb.append("null");
      } else {
        sb.append(this.placement);
      }
      first = false;
    }
    if (isSetHtml()) {
      if (!first) sb.append(", ");
      sb.append("html:");
      if (this.html == null) {
        sb.append("null");
      } else {
        sb.append(this.html);
      }
      first = false;
    }
    if (isSetPriority()) {
      if (!first) sb.append(", ");
      sb.append("priority:");
      if (this.priority == null) {
        sb.append("null");
      } else {
        sb.append(this.priority);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * All three fields start as null, so a new object has no field set and is equal to any other
   * empty ShowRequest.
   */
  private Placement placement;
  private String html;
  private MessageCallback priority;
}
