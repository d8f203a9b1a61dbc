/*
 * Holds the two optional arguments of a userAction call, a placement and a string blob, and moves
 * them to and from a Thrift protocol. The nested field enum maps wire ids 1 and 2 and their names
 * to constants, and the static metadata map registers both field types when the class loads. Each
 * field is unset exactly when it is null; write emits only set fields, placement before blob, then
 * a stop byte, and read loops until a stop field, keeping id 1 only as I32 and id 2 only as
 * STRING. equals, compareTo and toString check placement before blob.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.thrift.meta_data.EnumMetaData;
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
import java.util.Map;
import java.util.Objects;
import api.types.Placement;

public class UserActionArgs implements TBase<UserActionArgs>, Cloneable, Comparable<UserActionArgs> {
public enum UserActionFields implements TFieldIdEnum {
  PLACEMENT((short)1, "placement"),
  BLOB((short)2, "blob")
  ;
  
  /**
   * Built once from every constant by the static block below, so "placement" and "blob" resolve
   * and any other name returns null.
   */
  private static final Map<String, UserActionFields> BY_NAME = new HashMap<String, UserActionFields>();

  static {
	for (UserActionFields field : EnumSet.allOf(UserActionFields.class)) {
	    BY_NAME.put(field.getFieldName(), field);
	}
  }
  
  private final short _thriftId;
  private final String _fieldName;

  UserActionFields(short thriftId, String fieldName) {
    this._thriftId = thriftId;
    this._fieldName = fieldName;
  }

  /**
   * Find the field constant that matches fieldId, or null if its not found.
   */
  public static UserActionFields findByThriftId(int fieldId) {
    // Ids 1 and 2 map to the two constants; any other id, such as 3, returns null.
    switch(fieldId) {
      case 1: // PLACEMENT
        return PLACEMENT;
      case 2: // BLOB
        return BLOB;
      default:
        return null;
    }
  }
  
  /**
   * Find the field constant that matches fieldId, throwing an exception
   * if it is not found.
   */
  public static UserActionFields findByThriftIdOrThrow(int fieldId) {
	// Turns the null from findByThriftId into an IllegalArgumentException, e.g. "Field 3 doesn't
	// exist!".
	UserActionFields field = findByThriftId(fieldId);
    if (field == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
    }
    return field;
  }

  
  /**
   * Find the field constant that matches name, or null if its not found.
   */
  public static UserActionFields findByName(String name) {
    return BY_NAME.get(name);
  }


  public short getThriftFieldId() {
    return _thriftId;
  }

  public String getFieldName() {
    return _fieldName;
  }
}
  public static final Map<UserActionFields, FieldMetaData> metaDataMap;
  static { 
    Map<UserActionFields, FieldMetaData> tmpMap = new EnumMap<UserActionFields, FieldMetaData>(UserActionFields.class);
    // requirement type 3 is the default requirement
    tmpMap.put(UserActionFields.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData(TType.ENUM, Placement.class)));
    // The blob is described as a plain STRING value, while placement uses enum metadata tied to
    // the Placement class.
    tmpMap.put(UserActionFields.BLOB, new FieldMetaData("blob", (byte) 3, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(UserActionArgs.class, metaDataMap);
  }



  /**
   * Null in either field is the unset state; there are no separate isset flags.
   */
  private Placement placement;
  private String blob;

  public UserActionArgs() {
  }

  public UserActionArgs(Placement placement, String blob) {
    this();
    this.placement = placement;
    this.blob = blob;
  }


  /**
   * Performs a deep copy on <i>other</i>.
   */
  public UserActionArgs(UserActionArgs other) {
          // Each field is copied only if set, so unset fields stay null in the copy; both values
          // are shared by reference.
          if (other.isSetPlacement()) {
      this.placement = other.placement;
    }
          if (other.isSetBlob()) {
      this.blob = other.blob;
    }
  }

  public UserActionArgs deepCopy() {
    return new UserActionArgs(this);
  }

  public void clear() {
    this.placement = null;
    this.blob = null;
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

  public void setPlacementIsSet(boolean value) {
    if (!value) {
      this.placement = null;
    }
  }

  public String getBlob() {
    return this.blob;
  }

  public void setBlob(String blob) {
    this.blob = blob;
  }

  public void unsetBlob() {
    this.blob = null;
  }

  /** Returns true if field blob is set (has been assigned a value) and false otherwise */
  public boolean isSetBlob() {
    return this.blob != null;
  }

  /**
   * Only false has an effect, clearing blob; true cannot mark a null blob as set.
   */
  public void setBlobIsSet(boolean value) {
    if (!value) {
      this.blob = null;
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(UserActionFields field, Object value) {
    switch (field) {
    case PLACEMENT:
      if (value == null) {
        unsetPlacement();
      } else {
        setPlacement((Placement)value);
      }
      break;

    case BLOB:
      // A null value unsets blob; a non-String value throws ClassCastException from the cast.
      if (value == null) {
        unsetBlob();
      } else {
        setBlob((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(UserActionFields field) {
    switch (field) {
    case PLACEMENT:
      return getPlacement();

    case BLOB:
      return getBlob();

    }
    // Reached only if a constant has no case; a null field throws NullPointerException at the
    // switch instead.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(UserActionFields field) {
    // Rejects null up front with IllegalArgumentException before the switch dereferences it.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PLACEMENT:
      return isSetPlacement();
    case BLOB:
      return isSetBlob();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof UserActionArgs))
      return false;
    if (this == that)
      return true;
    UserActionArgs other = (UserActionArgs) that;

    boolean this_present_placement = true && this.isSetPlacement();
    boolean that_present_placement = true && other.isSetPlacement();
    // Placement is checked first; a mismatch there returns false before blob is looked at.
    if (this_present_placement || that_present_placement) {
      if (!(this_present_placement && that_present_placement))
        return false;
      if (!this.placement.equals(other.placement))
        return false;
    }

    boolean this_present_blob = true && this.isSetBlob();
    boolean that_present_blob = true && other.isSetBlob();
    // Both blobs null counts as a match; one null and one not returns false; otherwise
    // String.equals decides, so case matters.
    if (this_present_blob || that_present_blob) {
      if (!(this_present_blob && that_present_blob))
        return false;
      if (!this.blob.equals(other.blob))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash is consistent with equals, since equal objects always share it.
    return 0;
  }
  
  @Override
  public int compareTo(UserActionArgs other) {
    // Objects of different classes are ordered by their class names. A null other throws
    // NullPointerException.
    if (!UserActionArgs.class.equals(other.getClass())) {
      return UserActionArgs.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Placement decides first; blob is consulted only when placements tie, either both unset or
    // equal.
    lastComparison = Boolean.valueOf(isSetPlacement()).compareTo(other.isSetPlacement());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlacement()) {        lastComparison = this.placement.compareTo(other.placement);
        if (lastComparison != 0) {
          return lastComparison;
        }
    }
    // An unset blob sorts before a set one: with equal placements, blob null against blob "a"
    // gives -1.
    lastComparison = Boolean.valueOf(isSetBlob()).compareTo(other.isSetBlob());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Both blobs are set here, so String.compareTo orders them lexicographically, e.g. "abc"
    // before "abd".
    if (isSetBlob()) {        lastComparison = this.blob.compareTo(other.blob);
        if (lastComparison != 0) {
          return lastComparison;
        }
    }

    return 0;
  }

  public UserActionFields fieldForId(int fieldId) {
    return UserActionFields.findByThriftId(fieldId);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    Objects.requireNonNull(oprot);
    // Placement is written before blob; either is omitted when null, so an empty instance writes
    // only the stop byte.
    if (this.placement != null) {
      oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
      oprot.writeI32(this.placement.getValue());
    }
    if (this.blob != null) {
      oprot.writeFieldBegin(BLOB_FIELD_DESC);
      oprot.writeString(this.blob);
    }
    // field stop marker
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);

    // Stored fields are not reset before reading, so any field missing from the stream keeps its
    // earlier value.
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        return;
      }

      switch (field.id) {
      case 1: // PLACEMENT
        if (field.type == TType.I32) {
          this.placement = Placement.findByValue(iprot.readI32());
        } else { 
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;

      case 2: // BLOB
        // A blob arriving under any other type is skipped, not converted, and the stored blob is
        // left unchanged.
        if (field.type == TType.STRING) {
          this.blob = iprot.readString();
        } else { 
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;

      default:
        // Unrecognized ids are skipped whole so reading resumes at the next field header.
        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        break;
      }
    }
  }

  @Override
  public String toString() {
    // Both fields always appear, e.g. userAction_args(placement:null, blob:abc), with null printed
    // for an unset field.
    StringBuilder sb = new StringBuilder("userAction_args(");

    sb.append("placement:");
    if (this.placement == null) {
      sb.append("null");
    } else {
      sb.append(this.placement);
    }
    sb.append(", ");
    sb.append("blob:");
    if (this.blob == null) {
      sb.append("null");
    } else {
      sb.append(this.blob);
    }
    sb.append(")");
    return sb.toString();
  }


  private static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short)1);
  /**
   * Header written before the blob value, matched by read on id 2 and type STRING.
   */
  private static final TField BLOB_FIELD_DESC = new TField("blob", TType.STRING, (short)2);

}
