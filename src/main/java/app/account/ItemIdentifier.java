/*
 * Holds a Thrift struct that names an item by a type plus a string and a long identifier, and
 * reads and writes that struct field by field over a TProtocol. The type and string fields count
 * as present when they are non-null. The primitive long records its presence in a one-slot boolean
 * vector instead. equals, write and the copy constructor all decide presence through these checks,
 * so every setter keeps them in step. read loops over incoming fields until the stop marker, and
 * write emits only the present fields, in id order 1, 2, 3, then a zero byte.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class ItemIdentifier implements TBase<app.account.ItemIdentifier>
{
  /**
   * Descriptors used only by write; their ids 1 to 3 match the cases handled in read.
   */
  private static final TField typeDesc = new TField("type", TType.I32, (short) 1);
  private static final TField stringIdentifierDesc = new TField("stringIdentifier", TType.STRING, (short) 2);
  private static final TField longIdentifierDesc = new TField("longIdentifier", TType.I64, (short) 3);
  /**
   * Slot 0 flags longIdentifier as set, since a primitive long has no null and a value of 0 could
   * not otherwise be told apart from absence.
   */
  private boolean[] __isset_vector = new boolean[1];
  private long longIdentifier;
  private String stringIdentifier;
  private SyncCounter type;

  public ItemIdentifier()
  {
  }

  /**
   * Fields are compared only by presence first: both unset matches, one set and one unset fails,
   * both set compares values. For example, an instance with longIdentifier explicitly set to 0 is
   * not equal to a fresh instance, even though both hold 0.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ItemIdentifier))
      return false;
    if (this == obj)
      return true;
    ItemIdentifier other = (ItemIdentifier)obj;
    boolean thisHasType = isSetType();
    boolean otherHasType = other.isSetType();
    if ((thisHasType) || (otherHasType))
    {
      if (!thisHasType)
        return false;
      if (!otherHasType)
        return false;
      if (!this.type.equals(other.type))
        return false;
    }
    boolean thisHasStringIdentifier = isSetStringIdentifier();
    boolean otherHasStringIdentifier = other.isSetStringIdentifier();
    if ((thisHasStringIdentifier) || (otherHasStringIdentifier))
    {
      if (!thisHasStringIdentifier)
        return false;
      if (!otherHasStringIdentifier)
        return false;
      if (!this.stringIdentifier.equals(other.stringIdentifier))
        return false;
    }
    boolean thisHasLongIdentifier = isSetLongIdentifier();
    boolean otherHasLongIdentifier = other.isSetLongIdentifier();
    if ((thisHasLongIdentifier) || (otherHasLongIdentifier))
    {
      if (!thisHasLongIdentifier)
        return false;
      if (!otherHasLongIdentifier)
        return false;
      if (this.longIdentifier != other.longIdentifier)
        return false;
    }
    return true;
  }

  public long getLongIdentifier()
  {
    return this.longIdentifier;
  }

  public String getStringIdentifier()
  {
    return this.stringIdentifier;
  }

  public SyncCounter getType()
  {
    return this.type;
  }

  public boolean isSetLongIdentifier()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetStringIdentifier()
  {
    return this.stringIdentifier != null;
  }

  public boolean isSetType()
  {
    return this.type != null;
  }

  /**
   * Fills this instance in place, so fields missing from the input keep whatever values they held
   * before the call.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // a field type of 0 marks the end of the struct
      if (field.type == TType.STOP)
        break;
      // unknown fields and fields of an unexpected type are skipped
      switch (field.id)
      {
      default:
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      // The wire I32 is passed to SyncCounter.findByValue, and the type counts as set only if that
      // lookup returns a non-null object.
      case 1:
        if (field.type == TType.I32)
          this.type = SyncCounter.findByValue(protocol.readI32());
        else
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      case 2:
        if (field.type == TType.STRING)
          this.stringIdentifier = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      // This is the last case, so control leaves the switch without a break.
      case 3:
        if (field.type == TType.I64)
        {
          this.longIdentifier = protocol.readI64();
          // Without this flag the value just read would be ignored by write and treated as absent
          // by equals.
          setLongIdentifierIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
      }
    }
  }

  /**
   * setLongIdentifierIsSet(false) clears only the flag, so the old number stays in the field but
   * is no longer written or compared.
   */
  public void setLongIdentifier(long longIdentifier)
  {
    this.longIdentifier = longIdentifier;
    setLongIdentifierIsSet(true);
  }

  public void setLongIdentifierIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public void setStringIdentifier(String stringIdentifier)
  {
    this.stringIdentifier = stringIdentifier;
  }

  /**
   * Passing true has no effect, because the string's presence is its non-null value; only false
   * clears it.
   */
  public void setStringIdentifierIsSet(boolean value)
  {
    if (!value)
      this.stringIdentifier = null;
  }

  public void setType(SyncCounter type)
  {
    this.type = type;
  }

  /**
   * As with the string field, only false changes anything, by nulling the type.
   */
  public void setTypeIsSet(boolean value)
  {
    if (!value)
      this.type = null;
  }

  /**
   * No validation runs here, so any combination of fields, including none at all, is written.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    if (isSetType())
    {
      protocol.writeFieldBegin(typeDesc);
      // Writes the numeric code from getValue; read turns that number back into a type through
      // findByValue.
      protocol.writeI32(this.type.getValue());
    }
    if (isSetStringIdentifier())
    {
      protocol.writeFieldBegin(stringIdentifierDesc);
      protocol.writeString(this.stringIdentifier);
    }
    if (isSetLongIdentifier())
    {
      protocol.writeFieldBegin(longIdentifierDesc);
      protocol.writeI64(this.longIdentifier);
    }
    // stop marker that ends the struct
    protocol.writeByte((byte) 0);
  }

  /**
   * The flag array is copied first so that the long's set state carries over. The type and string
   * references are shared with the source rather than duplicated. longIdentifier is copied even
   * when it is unset.
   */
  public ItemIdentifier(ItemIdentifier other)
  {
    boolean[] sourceIsset = other.__isset_vector;
    boolean[] targetIsset = this.__isset_vector;
    System.arraycopy(sourceIsset, 0, targetIsset, 0, sourceIsset.length);
    if (other.isSetType())
      this.type = other.type;
    if (other.isSetStringIdentifier())
      this.stringIdentifier = other.stringIdentifier;
    this.longIdentifier = other.longIdentifier;
  }

  public int hashCode()
  {
    return 0;
  }
}
