package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

/**
 * Thrift struct with one optional i32 enum field, marketingEmailType (id 1). Null means unset.
 */
public class Parameters
  implements TBase<Parameters>
{
  private static final TField marketingEmailTypeField = new TField("marketingEmailType", (byte)8, (short)1);
  private MarkupTool marketingEmailType;
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (!(paramObject instanceof Parameters)) {
      return false;
    }
    if (this == paramObject) {
      return true;
    }
    paramObject = (Parameters)paramObject;
    boolean bool1 = isSetMarketingEmailType();
    boolean bool2 = ((Parameters)paramObject).isSetMarketingEmailType();
    // If both sides are unset they compare equal; if only one is set, they are unequal.
    if ((bool1) || (bool2))
    {
      if (!bool1) {
        return false;
      }
      if (!bool2) {
        return false;
      }
      if (!marketingEmailType.equals(((Parameters)paramObject).marketingEmailType)) {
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
  
  @Override
  public void read(TProtocol paramTProtocol)
    throws TException
  {
    Objects.requireNonNull(paramTProtocol);
    // Reads until the stop marker. Other ids, and id 1 with a wrong type, are skipped. An absent
    // field keeps its previous value.
    for (;;)
    {
      TField localTField = paramTProtocol.readFieldBegin();
      byte b = localTField.type;
      if (b == 0) {
        return;
      }
      if (localTField.id != 1)
      {
        TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
      }
      else if (b == 8)
      {
        // Whatever MarkupTool.findByValue returns is stored; a null result leaves the field unset.
        marketingEmailType = MarkupTool.findByValue(paramTProtocol.readI32());
      }
      else
      {
        TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
      }
    }
  }
  
  public void setMarketingEmailType(MarkupTool marketingEmailType)
  {
    this.marketingEmailType = marketingEmailType;
  }
  
  /**
   * Passing true does nothing; only false clears the field.
   */
  public void setMarketingEmailTypeIsSet(boolean value)
  {
    if (!value) {
      marketingEmailType = null;
    }
  }
  
  @Override
  public void write(TProtocol paramTProtocol)
    throws TException
  {
    // The protocol must be a TBinaryProtocol, because the stop byte is written through a cast.
    Objects.requireNonNull(paramTProtocol);
    if (isSetMarketingEmailType())
    {
      paramTProtocol.writeFieldBegin(marketingEmailTypeField);
      paramTProtocol.writeI32(marketingEmailType.getValue());
    }
    ((TBinaryProtocol)paramTProtocol).writeByte((byte)0);
  }
  
  @Override
  public int hashCode()
  {
    // A constant keeps hashCode consistent with equals for any field value.
    return 0;
  }
}
