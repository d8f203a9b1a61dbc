/*
 * Holds a required guid and two optional booleans as a Thrift struct that serializes itself over a
 * TProtocol. guid counts as present when it is non-null. Each boolean has its own slot in a
 * two-element set-flag vector: 0 for includeContent and 1 for includeRteContent. equals, write and
 * the copy constructor rely on those flags. read consumes fields until the stop marker and then
 * calls validate. write calls validate before emitting anything, so a struct without a guid can be
 * neither read successfully nor written.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class PlacementWasDismissedArgs implements TBase<app.account.PlacementWasDismissedArgs>
{
  private static final TField guidDesc = new TField("guid", TType.STRING, (short) 1);
  private static final TField includeContentDesc = new TField("includeContent", TType.BOOL, (short) 2);
  private static final TField includeRteContentDesc = new TField("includeRteContent", TType.BOOL, (short) 3);
  /**
   * Primitive booleans default to false, so these flags are the only way to tell an explicit false
   * from a field that was never set.
   */
  private boolean[] __isset_vector = new boolean[2];
  private boolean includeContent;
  private boolean includeRteContent;
  private String guid;

  public PlacementWasDismissedArgs()
  {
  }

  /**
   * Presence is compared before values. An instance whose includeContent was explicitly set to
   * false does not equal one where that field was never set, even though both fields hold false.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof app.account.PlacementWasDismissedArgs))
      return false;
    if (this == obj)
      return true;
    app.account.PlacementWasDismissedArgs other = (app.account.PlacementWasDismissedArgs)obj;
    boolean thisHasGuid = isSetGuid();
    boolean otherHasGuid = other.isSetGuid();
    if ((thisHasGuid) || (otherHasGuid))
    {
      if (!thisHasGuid)
        return false;
      if (!otherHasGuid)
        return false;
      if (!this.guid.equals(other.guid))
        return false;
    }
    boolean thisHasIncludeContent = isSetIncludeContent();
    boolean otherHasIncludeContent = other.isSetIncludeContent();
    if ((thisHasIncludeContent) || (otherHasIncludeContent))
    {
      if (!thisHasIncludeContent)
        return false;
      if (!otherHasIncludeContent)
        return false;
      if (this.includeContent != other.includeContent)
        return false;
    }
    boolean thisHasIncludeRteContent = isSetIncludeRteContent();
    boolean otherHasIncludeRteContent = other.isSetIncludeRteContent();
    if ((thisHasIncludeRteContent) || (otherHasIncludeRteContent))
    {
      if (!thisHasIncludeRteContent)
        return false;
      if (!otherHasIncludeRteContent)
        return false;
      if (this.includeRteContent != other.includeRteContent)
        return false;
    }
    return true;
  }

  public String getGuid()
  {
    return this.guid;
  }

  public boolean isIncludeContent()
  {
    return this.includeContent;
  }

  public boolean isIncludeRteContent()
  {
    return this.includeRteContent;
  }

  public boolean isSetGuid()
  {
    return this.guid != null;
  }

  public boolean isSetIncludeContent()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetIncludeRteContent()
  {
    return this.__isset_vector[1];
  }

  /**
   * Overwrites fields in place; fields absent from the input keep their earlier values, and the
   * required-field check runs only after the whole struct has been consumed.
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
      case 1:
        if (field.type == TType.STRING)
          this.guid = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      case 2:
        if (field.type == TType.BOOL)
        {
          this.includeContent = protocol.readBool();
          setIncludeContentIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 3:
        if (field.type == TType.BOOL)
        {
          this.includeRteContent = protocol.readBool();
          setIncludeRteContentIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
      }
    }
    // Throws TProtocolException when no guid arrived, even though any boolean fields read have
    // already been stored on this instance.
    validate();
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * Only false has an effect; true cannot mark guid present without a string being assigned.
   */
  public void setGuidIsSet(boolean value)
  {
    if (!value)
      this.guid = null;
  }

  /**
   * Both boolean setters raise their flag, so a value set to false is still written and compared.
   */
  public void setIncludeContent(boolean includeContent)
  {
    this.includeContent = includeContent;
    setIncludeContentIsSet(true);
  }

  public void setIncludeContentIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public void setIncludeRteContent(boolean includeRteContent)
  {
    this.includeRteContent = includeRteContent;
    setIncludeRteContentIsSet(true);
  }

  public void setIncludeRteContentIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }

  /**
   * Only guid is required; either boolean may be unset. The exception text appends this object's
   * toString result.
   */
  public void validate()
    throws TException
  {
    if (!isSetGuid())
    {
      StringBuilder message = new StringBuilder("Required field 'guid' is unset! Struct:");
      message.append(toString());
      throw new TProtocolException(message.toString());
    }
  }

  public void write(TProtocol protocol)
    throws TException
  {
    // Runs first so that nothing reaches the protocol when guid is missing.
    validate();
    // Shared by both booleans, each of which goes out as a single byte: 1 for true and 0 for
    // false.
    byte value;
    // Checks guid directly rather than through isSetGuid; after validate has passed, it is
    // non-null here.
    if (this.guid != null)
    {
      protocol.writeFieldBegin(guidDesc);
      protocol.writeString(this.guid);
    }
    if (isSetIncludeContent())
    {
      protocol.writeFieldBegin(includeContentDesc);
      if (this.includeContent)
        value = 1;
      else
        value = 0;
      protocol.writeByte(value);
    }
    if (isSetIncludeRteContent())
    {
      protocol.writeFieldBegin(includeRteContentDesc);
      if (this.includeRteContent)
        value = 1;
      else
        value = 0;
      protocol.writeByte(value);
    }
    // stop marker that ends the struct
    protocol.writeByte((byte) 0);
  }

  /**
   * Sets only the required field; both booleans start unset and false.
   */
  public PlacementWasDismissedArgs(String guid)
  {
    this();
    this.guid = guid;
  }

  /**
   * Flags are copied first, then values. The booleans are copied whatever their flags say, so an
   * unset false stays an unset false. The guid reference is shared with the source.
   */
  public PlacementWasDismissedArgs(PlacementWasDismissedArgs other)
  {
    boolean[] sourceIsset = other.__isset_vector;
    boolean[] targetIsset = this.__isset_vector;
    System.arraycopy(sourceIsset, 0, targetIsset, 0, sourceIsset.length);
    if (other.isSetGuid())
      this.guid = other.guid;
    this.includeContent = other.includeContent;
    this.includeRteContent = other.includeRteContent;
  }

  public int hashCode()
  {
    return 0;
  }
}
