/*
 * Holds three optional access fields, a viewed flag and two long timestamps, and moves them to and
 * from a Thrift protocol stream. The fields are primitives and cannot be null, so a boolean array
 * records which of them have been assigned. Setters and read mark a slot in that array, and write
 * and equals consult it, so an unset field is neither serialized nor compared. read consumes field
 * headers until the stop type, and write emits only the marked fields followed by a closing zero
 * byte.
 */
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class AccessInfo implements TBase<AccessInfo> {

  private static final TField VIEWED_FIELD = new TField("viewed", TType.BOOL, (short) 1);
  private static final TField VIEWED_TIMESTAMP_FIELD = new TField("viewedTimestamp", TType.I64, (short) 2);
  private static final TField ACCESS_REQUESTED_TIMESTAMP_FIELD = new TField("accessRequestedTimestamp", TType.I64, (short) 3);

  private boolean viewed;
  private long viewedTimestamp;
  private long accessRequestedTimestamp;
  /**
   * Presence flags for the primitive fields: slot 0 is viewed, 1 is viewedTimestamp and 2 is
   * accessRequestedTimestamp. A fresh instance has all three false.
   */
  private boolean[] __isset_vector = new boolean[3];

  public long getAccessRequestedTimestamp() {
    return this.accessRequestedTimestamp;
  }

  public long getViewedTimestamp() {
    return this.viewedTimestamp;
  }

  public boolean isSetAccessRequestedTimestamp() {
    return __isset_vector[2];
  }

  public boolean isSetViewed() {
    return __isset_vector[0];
  }

  public boolean isSetViewedTimestamp() {
    return __isset_vector[1];
  }

  public boolean isViewed() {
    return this.viewed;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);
    // Each pass reads one field header. A header of type 0, the Thrift stop type, ends the struct,
    // so read returns without requiring that any field arrived.
    while (true)
    {
      TField field = iprot.readFieldBegin();
      byte type = field.type;
      if (type == (byte) 0) {
        return;
      }
      // A known id is accepted only with its expected wire type, 2 for bool and 10 for i64. A
      // wrong type or an unknown id is passed to TProtocolUtil.skip, which consumes that field's
      // body so the next header is read from the right position.
      switch (field.id) {
        case (short) 1:
          if (type == (byte) 2) {
            this.viewed = iprot.readBool();
            setViewedIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 2:
          if (type == (byte) 10) {
            this.viewedTimestamp = iprot.readI64();
            setViewedTimestampIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        case (short) 3:
          if (type == (byte) 10) {
            this.accessRequestedTimestamp = iprot.readI64();
            setAccessRequestedTimestampIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
      }
    }
  }

  /**
   * Assigning through a setter also marks the field present, so it will be written and compared.
   */
  public void setAccessRequestedTimestamp(long accessRequestedTimestamp) {
    this.accessRequestedTimestamp = accessRequestedTimestamp;
    setAccessRequestedTimestampIsSet(true);
  }

  /**
   * Passing false only clears the presence slot. The stored value stays in the field but is
   * ignored by write and equals.
   */
  public void setAccessRequestedTimestampIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public void setViewed(boolean viewed) {
    this.viewed = viewed;
    setViewedIsSet(true);
  }

  public void setViewedIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public void setViewedTimestamp(long viewedTimestamp) {
    this.viewedTimestamp = viewedTimestamp;
    setViewedTimestampIsSet(true);
  }

  public void setViewedTimestampIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    Objects.requireNonNull(oprot);
    // Each field is emitted only if its presence slot is set. The boolean goes out as a single
    // byte, 1 or 0, right after its header. After the last field a zero byte closes the struct,
    // matching the stop check in read.
    if (isSetViewed())
    {
      oprot.writeFieldBegin(VIEWED_FIELD);
      ((TBinaryProtocol) oprot).writeByte((byte) (viewed ? 1 : 0));
    }
    if (isSetViewedTimestamp())
    {
      oprot.writeFieldBegin(VIEWED_TIMESTAMP_FIELD);
      oprot.writeI64(viewedTimestamp);
    }
    if (isSetAccessRequestedTimestamp())
    {
      oprot.writeFieldBegin(ACCESS_REQUESTED_TIMESTAMP_FIELD);
      oprot.writeI64(accessRequestedTimestamp);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }

  @Override
  public int hashCode()
  {
    // Every instance returns the same value, so equal objects always share a hash code, and
    // hash-based collections fall back entirely on equals.
    return 0;
  }

  @Override
  public boolean equals(Object that)
  {
    if (!(that instanceof AccessInfo)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    AccessInfo other = (AccessInfo)that;
    
    // Presence is compared before value. A field set on one side only makes the objects unequal,
    // while a field unset on both sides counts as equal whatever is stored. For example, two
    // instances with viewed unset, one holding true and one false, still match.
    boolean this_present_viewed = isSetViewed();
    boolean that_present_viewed = other.isSetViewed();
    if ((this_present_viewed) || (that_present_viewed)) {
      if ((!this_present_viewed) || (!that_present_viewed)) {
        return false;
      }
      if (this.viewed != other.viewed) {
        return false;
      }
    }
    boolean this_present_viewedTimestamp = isSetViewedTimestamp();
    boolean that_present_viewedTimestamp = other.isSetViewedTimestamp();
    if ((this_present_viewedTimestamp) || (that_present_viewedTimestamp)) {
      if ((!this_present_viewedTimestamp) || (!that_present_viewedTimestamp)) {
        return false;
      }
      if (this.viewedTimestamp != other.viewedTimestamp) {
        return false;
      }
    }
    boolean this_present_accessRequestedTimestamp = isSetAccessRequestedTimestamp();
    boolean that_present_accessRequestedTimestamp = other.isSetAccessRequestedTimestamp();
    if ((this_present_accessRequestedTimestamp) || (that_present_accessRequestedTimestamp)) {
      if ((!this_present_accessRequestedTimestamp) || (!that_present_accessRequestedTimestamp)) {
        return false;
      }
      if (this.accessRequestedTimestamp != other.accessRequestedTimestamp) {
        return false;
      }
    }
    return true;
  }
}
