/*
 * Holds the single optional placement argument of a requestPlacement call and moves it to and from
 * a Thrift protocol. The nested field enum maps wire id 1 and the name "placement" to one
 * constant. The static metadata map registers that field's type with the Thrift metadata registry
 * when the class loads. A null placement means unset: write emits the field only when it is set
 * and then a stop byte, while read loops over incoming fields until a stop field and keeps only an
 * I32 under id 1.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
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
import api.types.Placement;

public class RequestPlacementArgs implements TBase<RequestPlacementArgs>, Cloneable, Comparable<RequestPlacementArgs> {
public enum RequestPlacementFields implements TFieldIdEnum {
  PLACEMENT((short)1, "placement")
  ;
  
  /**
   * Filled once by the static block below from every constant, so findByName("placement") returns
   * PLACEMENT and any other name returns null.
   */
  private static final Map<String, RequestPlacementFields> BY_NAME = new HashMap<String, RequestPlacementFields>();

  static {
	for (RequestPlacementFields field : EnumSet.allOf(RequestPlacementFields.class)) {
	    BY_NAME.put(field.getFieldName(), field);
	}
  }
  
  private final short _thriftId;
  private final String _fieldName;

  RequestPlacementFields(short thriftId, String fieldName) {
    this._thriftId = thriftId;
    this._fieldName = fieldName;
  }

  /**
   * Find the field constant that matches fieldId, or null if its not found.
   */
  public static RequestPlacementFields findByThriftId(int fieldId) {
    // Any id but 1, such as 0 or 2, falls to the default and yields null.
    switch(fieldId) {
      case 1: // PLACEMENT
        return PLACEMENT;
      default:
        return null;
    }
  }
  
  /**
   * Find the field constant that matches fieldId, throwing an exception
   * if it is not found.
   */
  public static RequestPlacementFields findByThriftIdOrThrow(int fieldId) {
	// An unknown id such as 7 throws IllegalArgumentException naming that id instead of returning
	// null.
	RequestPlacementFields field = findByThriftId(fieldId);
    if (field == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    }
    return field;
  }

  
  /**
   * Find the field constant that matches name, or null if its not found.
   */
  public static RequestPlacementFields findByName(String name) {
    return BY_NAME.get(name);
  }


  public short getThriftFieldId() {
    return _thriftId;
  }

  public String getFieldName() {
    return _fieldName;
  }
}
  public static final Map<RequestPlacementFields, FieldMetaData> metaDataMap;
  static { 
    Map<RequestPlacementFields, FieldMetaData> tmpMap = new EnumMap<RequestPlacementFields, FieldMetaData>(RequestPlacementFields.class);
    // requirement type 3 is the default requirement
    tmpMap.put(RequestPlacementFields.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData(TType.ENUM, Placement.class)));
    // Wrapped read-only so callers of the public field cannot alter the published metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(RequestPlacementArgs.class, metaDataMap);
  }



  /**
   * The only state; null doubles as the unset flag, so there is no separate isset bit to keep in
   * step.
   */
  private Placement placement;

  public RequestPlacementArgs() {
  }

  public RequestPlacementArgs(Placement placement) {
    this();
    this.placement = placement;
  }


  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RequestPlacementArgs(RequestPlacementArgs other) {
          if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
  }

  public RequestPlacementArgs deepCopy() {
    return new RequestPlacementArgs(this);
  }

  public void clear() {
    this.placement = null;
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

  /** Returns true if field placement is set (has been assigned a value) and false otherwise */
  public boolean isSetPlacement() {
    return this.placement != null;
  }

  /**
   * Passing true does nothing, since a field becomes set only by assigning a value; false clears
   * it.
   */
  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(RequestPlacementFields field, Object value) {
    switch (field) {
    case PLACEMENT:
      // A null value unsets the field; a value of any other type fails the cast with
      // ClassCastException.
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    }
  }

  public Object getFieldValue(RequestPlacementFields field) {
    switch (field) {
    case PLACEMENT:
      return getPlacement();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(RequestPlacementFields field) {
    // Checked first so a null field gives IllegalArgumentException rather than the
    // NullPointerException a switch on null would throw.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof RequestPlacementArgs))
      return false;
    if (this == that)
      return true;
    RequestPlacementArgs other = (RequestPlacementArgs) that;

    boolean this_present_placement = true && this.isSetPlacement();
    boolean that_present_placement = true && other.isSetPlacement();
    // Both unset counts as equal, exactly one set returns false, and only when both are set are
    // the values compared.
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (!this.placement.equals(other.placement))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
  
  @Override
  public int compareTo(RequestPlacementArgs other) {
    // Objects of different classes are ordered by their class names. A null other throws
    // NullPointerException here.
    if (!RequestPlacementArgs.class.equals(other.getClass())) {
      return RequestPlacementArgs.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean order puts unset (false) before set (true), so an instance with a null placement
    // compares below one holding any placement, giving -1.
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {        lastComparison = this.placement.compareTo(other.placement);
        if (lastComparison != 0) {
          return lastComparison;
        }
    }

    return 0;
  }

  public RequestPlacementFields fieldForId(int fieldId) {
    return RequestPlacementFields.findByThriftId(fieldId);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    Objects.requireNonNull(oprot);
    // An unset placement produces only the stop byte; that byte is written through a cast, so
    // oprot must be a TBinaryProtocol or a ClassCastException follows.
    if (this.placement != null) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      oprot.writeI32(this.placement.getValue());
    }
    // field stop marker
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);

    // Fields already held are not cleared first, so a placement absent from the stream keeps its
    // previous value.
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        return;
      }

      switch (field.id) {
      case 1: // PLACEMENT
        // A placement sent with any type other than I32 is skipped rather than misread, leaving
        // the field unchanged.
        if (field.type == TType.I32) {
          this.placement = Placement.findByValue(iprot.readI32());
        } else { 
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;

      default:
        // Unknown ids are skipped whole so the next readFieldBegin lands on a field header.
        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        break;
      }
    }
  }

  @Override
  public String toString() {
    // Gives requestPlacement_args(placement:null) when unset, otherwise the placement's toString
    // in place of null.
    StringBuilder sb = new StringBuilder("requestPlacement_args(");

    sb.append("placement:");
    if (this.placement == null) {
      sb.append("null");
    } else {
      sb.append(this.placement);
    }
    sb.append(")");
    return sb.toString();
  }


  private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short)1);

}
