/*
 * Holds an analytics event as a Thrift struct with three optional strings: category, action and
 * label. A field counts as set exactly when it is non-null, and every presence check, equality
 * test, ordering step and serialization step keys off that. read takes field headers from a
 * protocol until STOP and keeps only string values under ids 1 to 3. write emits the set fields in
 * id order and then a stop byte. Field2 ties the Thrift ids and names to those fields for the
 * generic accessors getFieldValue, setFieldValue and isSet.
 */
package api.types;

import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TProtocol;

public class AnalyticsEvent implements TBase<AnalyticsEvent>, Cloneable, Comparable<AnalyticsEvent> {
  /**
   * Field2 can be looked up by Thrift id or by name. byName is filled once in the static block
   * from getFieldName, so findByName("category") gives CATEGORY and an unknown name gives null.
   */
  public enum Field2 implements TFieldIdEnum {
    CATEGORY((short)1, "category"),
    ACTION((short)2, "action"),
    LABEL((short)3, "label");

    private static final Map<String, Field2> byName = new HashMap<String, Field2>();
    static {
      for (Field2 field2 : EnumSet.allOf(Field2.class)) {
        byName.put(field2.getFieldName(), field2);
      }
    }
    /**
     * An unknown id such as 4 yields null, which fieldForId passes straight back;
     * findByThriftIdOrThrow turns that null into an IllegalArgumentException.
     */
    public static Field2 findByThriftId(int i) {
      switch(i) {
        case 1: // CATEGORY
          return CATEGORY;
        case 2: // ACTION
          return ACTION;
        case 3: // LABEL
          return LABEL;
        default:
          return null;
      }
    }
    public static Field2 findByThriftIdOrThrow(int fieldId) {
      Field2 fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException(
          "Field " + fieldId + " doesn't exist!");
      return fields;
    }
    public static Field2 findByName(String name) { return byName.get(name); }
    private final short _thriftId;
    private final String _fieldName;
    Field2(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }
    public short getThriftFieldId() { return _thriftId; }
    public String getFieldName() { return _fieldName; }
  }
  /**
   * write sends these descriptors ahead of each value, so their ids must agree with Field2 and
   * with the case labels in read.
   */
  private static final TField CATEGORY_DESC = new TField("category", TType.STRING, (short)1);
  private static final TField ACTION_DESC = new TField("action", TType.STRING, (short)2);
  private static final TField LABEL_DESC = new TField("label", TType.STRING, (short)3);
  /**
   * metaDataMap is an EnumMap keyed by Field2, wrapped as unmodifiable and registered with
   * FieldMetaData when the class loads.
   */
  public static final Map<Field2, com.evernote.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    Map<Field2, com.evernote.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<Field2, com.evernote.thrift.meta_data.FieldMetaData>(Field2.class);
    tmpMap.put(Field2.CATEGORY, new com.evernote.thrift.meta_data.FieldMetaData("category", (byte)2, 
        new com.evernote.thrift.meta_data.FieldValueMetaData(TType.STRING)));
    tmpMap.put(Field2.ACTION, new com.evernote.thrift.meta_data.FieldMetaData("action", (byte)2, 
        new com.evernote.thrift.meta_data.FieldValueMetaData(TType.STRING)));
    tmpMap.put(Field2.LABEL, new com.evernote.thrift.meta_data.FieldMetaData("label", (byte)2, 
        new com.evernote.thrift.meta_data.FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    com.evernote.thrift.meta_data.FieldMetaData.addStructMetaDataMap(AnalyticsEvent.class, metaDataMap);
  }
  /**
   * A null value here means unset: isSetCategory, setCategoryIsSet(false), unsetCategory and clear
   * all act on that null.
   */
  private String category; // optional
  private String action; // optional
  private String label; // optional
  public AnalyticsEvent() {
  }
  /**
   * clear returns the object to the same all-unset state as the no-arg constructor.
   */
  public void clear() {
    this.category = null;
    this.action = null;
    this.label = null;
  }
  /**
   * deepCopy goes through the copy constructor. Java strings are immutable, so sharing the
   * references is enough for an independent copy.
   */
  public AnalyticsEvent deepCopy() {
    return new AnalyticsEvent(this);
  }
  /**
   * equals compares field by field: unset on both sides counts as equal, set on one side only
   * gives false, and set on both compares with String.equals. For example, {category:"a"} against
   * {category:"a", label:"x"} passes category and then fails at label.
   */
  public boolean equals(Object that) {
    if (!(that instanceof AnalyticsEvent)) return false;
    if (this == that) return true;
    AnalyticsEvent other = (AnalyticsEvent) that;
    boolean thisPresentCategory = isSetCategory();
    boolean thatPresentCategory = other.isSetCategory();
    if (thisPresentCategory || thatPresentCategory) {
      if (!(thisPresentCategory && thatPresentCategory))
        return false;
      if (!this.category.equals(other.category))
        return false;
    }
    boolean thisPresentAction = isSetAction();
    boolean thatPresentAction = other.isSetAction();
    if (thisPresentAction || thatPresentAction) {
      if (!(thisPresentAction && thatPresentAction))
        return false;
      if (!this.action.equals(other.action))
        return false;
    }
    boolean thisPresentLabel = isSetLabel();
    boolean thatPresentLabel = other.isSetLabel();
    if (thisPresentLabel || thatPresentLabel) {
      if (!(thisPresentLabel && thatPresentLabel))
        return false;
      if (!this.label.equals(other.label))
        return false;
    }
    return true;
  }
  public String getAction() {
    return this.action;
  }
  public String getCategory() {
    return this.category;
  }
  public String getLabel() {
    return this.label;
  }
  /**
   * hashCode returns 0 for every instance, so it agrees with equals whatever the fields hold.
   */
  @Override
  public int hashCode() {
    return 0;
  }
  public Field2 fieldForId(int fieldId) {
    return Field2.findByThriftId(fieldId);
  }
    /**
     * getFieldValue returns null for an unset field. A null argument throws NullPointerException
     * at the enum switch, before the trailing IllegalStateException is reached.
     */
    public java.lang.Object getFieldValue(AnalyticsEvent.Field2 field) {
    switch (field) {
    case CATEGORY:
      return getCategory();
    case ACTION:
      return getAction();
    case LABEL:
      return getLabel();
    }
    throw new java.lang.IllegalStateException();
  }
  /**
   * isSet rejects a null field with IllegalArgumentException before it switches on it.
   */
  public boolean isSet(AnalyticsEvent.Field2 field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case CATEGORY:
      return isSetCategory();
    case ACTION:
      return isSetAction();
    case LABEL:
      return isSetLabel();
    }
    throw new java.lang.IllegalStateException();
  }
  public boolean isSetAction() {
    return this.action != null;
  }
  public boolean isSetCategory() {
    return this.category != null;
  }
  public boolean isSetLabel() {
    return this.label != null;
  }
  /**
   * read never clears fields first, so a field that is absent from the input keeps its previous
   * value. Reusing an instance therefore mixes old and new values unless clear runs before read.
   */
  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);
    TField field;
    while (true)
      {
        // The STOP check runs before the id is examined, so the id of the terminating header is
        // never used.
        field = iprot.readFieldBegin();
        if (field.type == TType.STOP) {
          break;
        }
        // Wrong types and unknown ids are skipped with TProtocolUtil.skip instead of being stored, so these fields
        // stay untouched.
        switch (field.id) {
          case 1: // CATEGORY
            if (field.type == TType.STRING) {
              this.category = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: // ACTION
            if (field.type == TType.STRING) {
              this.action = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
          case 3: // LABEL
            if (field.type == TType.STRING) {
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
  public void setAction(String action) {
    this.action = action;
  }
  /**
   * setActionIsSet(true) does nothing, because presence is the value itself; only false clears the
   * field. setCategoryIsSet and setLabelIsSet behave the same way.
   */
  public void setActionIsSet(boolean setAction) {
    if (!setAction) {
      this.action = null;
    }
  }
  public void setCategory(String category) {
    this.category = category;
  }
  public void setCategoryIsSet(boolean setCategory) {
    if (!setCategory) {
      this.category = null;
    }
  }
  /**
   * A null value unsets the field, and any other value is cast to String, so a non-String value
   * throws ClassCastException.
   */
  public void setFieldValue(AnalyticsEvent.Field2 field, java.lang.Object object) {
    switch (field) {
    case CATEGORY:
      if (object == null) {
        unsetCategory();
      } else {
        setCategory((java.lang.String)object);
      }
      break;
    case ACTION:
      if (object == null) {
        unsetAction();
      } else {
        setAction((java.lang.String)object);
      }
      break;
    case LABEL:
      if (object == null) {
        unsetLabel();
      } else {
        setLabel((java.lang.String)object);
      }
      break;
    }
  }
  public void setLabel(String label) {
    this.label = label;
  }
  public void setLabelIsSet(boolean setLabel) {
    if (!setLabel) {
      this.label = null;
    }
  }
  /**
   * toString lists only the set fields, separated by commas. For example, category "a" with label
   * "b" prints AnalyticsEvent(category:a, label:b).
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("AnalyticsEvent(");
    boolean first = true;
    if (isSetCategory()) {
      if (!first) sb.append(", ");
      sb.append("category:");
      if (this.category == null) {
        sb.append("null");
      } else {
        sb.append(this.category);
      }
      first = false;
    }
    if (isSetAction()) {
      if (!first) sb.append(", ");
      sb.append("action:");
      if (this.action == null) {
        sb.append("null");
      } else {
        sb.append(this.action);
      }
      first = false;
    }
    if (isSetLabel()) {
      if (!first) sb.append(", ");
      sb.append("label:");
      if (this.label == null) {
        sb.append("null");
      } else {
        sb.append(this.label);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }
  public void unsetAction() {
    this.action = null;
  }
  public void unsetCategory() {
    this.category = null;
  }
  public void unsetLabel() {
    this.label = null;
  }
  /**
   * Writes only non-null fields, in id order 1, 2, 3. oprot must also be a TBinaryProtocol, or the final cast
   * throws ClassCastException.
   */
  public void write(TProtocol oprot) throws TException {
    Objects.requireNonNull(oprot);

    if (this.category != null) {
      if (isSetCategory()) {
        oprot.writeFieldBegin(CATEGORY_DESC);
        oprot.writeString(this.category);
      }
    }
    if (this.action != null) {
      if (isSetAction()) {
        oprot.writeFieldBegin(ACTION_DESC);
        oprot.writeString(this.action);
      }
    }
    if (this.label != null) {
      if (isSetLabel()) {
        oprot.writeFieldBegin(LABEL_DESC);
        oprot.writeString(this.label);
      }
    }
    // Field stop marker.
    ((TBinaryProtocol) oprot).writeByte((byte)0);
  }
  /**
   * The copy constructor copies only the fields that are set and leaves the rest null; passing
   * null for other throws NullPointerException at the first isSet call.
   */
  public AnalyticsEvent(AnalyticsEvent other) {
    if (other.isSetCategory()) {
      this.category = other.category;
    }
    if (other.isSetAction()) {
      this.action = other.action;
    }
    if (other.isSetLabel()) {
      this.label = other.label;
    }
  }
  /**
   * If other is a different class, the result orders by class name. Otherwise each field is
   * compared in id order: unset sorts before set because Boolean false is less than true, and then
   * String.compareTo decides. For example, an unset category against "a" gives a negative result.
   */
  public int compareTo(AnalyticsEvent other) {
    if (!AnalyticsEvent.class.equals(other.getClass())) {
      return AnalyticsEvent.class.getName().compareTo(other.getClass().getName());
    } else {
      int n0;
      n0=Boolean.valueOf(isSetCategory()).compareTo(Boolean.valueOf(other.isSetCategory()));
      if(n0!=0)
        return n0;
      if(isSetCategory()){
	n0=this.category.compareTo(other.category);
	if(n0!=0)
	  return n0;
      }
      n0=Boolean.valueOf(isSetAction()).compareTo(Boolean.valueOf(other.isSetAction()));
      if(n0!=0)
        return n0;
      if(isSetAction()){
	n0=this.action.compareTo(other.action);
	if(n0!=0)
	  return n0;
      }
      n0=Boolean.valueOf(isSetLabel()).compareTo(Boolean.valueOf(other.isSetLabel()));
      if(n0!=0)
        return n0;
      if(isSetLabel()){
	n0=this.label.compareTo(other.label);
	if(n0!=0)
	  return n0;
      }
      return 0;
    }
  }
}
