/*
 * Holds one optional marketing email type and converts it to and from the Thrift binary format as
 * an I32 field with id 1. The field counts as set exactly when it is non-null. equals and write
 * depend on that rule, and read assigns the field only when it appears with the right type.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class Parameters
  implements TBase<Parameters>
{
  private static final TField marketingEmailTypeField = new TField("marketingEmailType", TType.I32, (short)1);
  private MarkupTool marketingEmailType;
  
  /**
   * Two instances are equal when neither has the type set, or when both have it set to equal
   * values; a set value never equals an unset one.
   */
  @Override
  public boolean equals(Object that)
  {
    if (!(that instanceof Parameters)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    boolean thisSet = isSetMarketingEmailType();
    boolean thatSet = ((Parameters)that).isSetMarketingEmailType();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!marketingEmailType.equals(((Parameters)that).marketingEmailType)) {
        return false;
      }
    }
    return true;
  }
  
  public MarkupTool getMarketingEmailType()
  {
    return marketingEmailType;
  }
  
  public boolean isSetMarketingEmailType()
  {
    return marketingEmailType != null;
  }
  
  /**
   * Reads field headers until STOP. Only id 1 with I32 type is decoded; every other id or type is
   * skipped, so unexpected fields do not break parsing. A missing field keeps whatever value the
   * object already had.
   */
  @Override
  public void read(TProtocol iprot)
    throws TException
  {
    Objects.requireNonNull(iprot);
    for (;;)
    {
      TField field = iprot.readFieldBegin();
      byte fieldType = field.type;
      if (fieldType == TType.STOP) {
        return;
      }
      if (field.id != 1)
      {
        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
      }
      else if (fieldType == TType.I32)
      {
        // MarkupTool.findByValue turns the wire integer into the enum value stored here.
        marketingEmailType = MarkupTool.findByValue(iprot.readI32());
      }
      else
      {
        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
      }
    }
  }
  
  public void setMarketingEmailType(MarkupTool marketingEmailType)
  {
    this.marketingEmailType = marketingEmailType;
  }
  
  /**
   * Passing true has no effect, since set state is just non-nullness; false clears the value.
   */
  public void setMarketingEmailTypeIsSet(boolean value)
  {
    if (!value) {
      marketingEmailType = null;
    }
  }
  
  /**
   * Writes the code via getValue only when the type is set, then one zero STOP byte through a
   * TBinaryProtocol cast, so oprot must be of that class.
   */
  @Override
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (isSetMarketingEmailType())
    {
      oprot.writeFieldBegin(marketingEmailTypeField);
      oprot.writeI32(marketingEmailType.getValue());
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
  
  /**
   * A constant hash of 0 keeps hashCode consistent with equals for every pair of instances.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }
}
