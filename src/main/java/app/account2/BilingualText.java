/*
 * Holds a text in two languages as a Thrift struct, with zh as field 1 and en as field 2. read and
 * write move both strings to and from the binary protocol. A null string counts as unset: write
 * omits it, and equals treats two unset values as equal.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class BilingualText
  implements TBase<BilingualText>
{
  private static final TField EN_FIELD_DESC = new TField("en", TType.STRING, (short)2);
  private static final TField ZH_FIELD_DESC = new TField("zh", TType.STRING, (short)1);
  private String en;
  private String zh;
  
  /**
   * Compares zh, then en. Each pair matches if both are unset, or both are set and equal; one set
   * and one null gives false.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof BilingualText)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    BilingualText other = (BilingualText)obj;
    boolean thisSet = isSetZh();
    boolean otherSet = other.isSetZh();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!zh.equals(other.zh)) {
        return false;
      }
    }
    thisSet = isSetEn();
    otherSet = other.isSetEn();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!en.equals(other.en)) {
        return false;
      }
    }
    return true;
  }
  
  public String getEn()
  {
    return en;
  }
  
  public String getZh()
  {
    return zh;
  }
  
  @Override
  public int hashCode()
  {
    // Every instance returns 0, which keeps hashCode consistent with equals for any field values.
    return 0;
  }
  
  public boolean isSetEn()
  {
    return en != null;
  }
  
  public boolean isSetZh()
  {
    return zh != null;
  }
  
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      int id = field.id;
      // Field 1 with string type becomes zh and field 2 becomes en. Any other id or a type
      // mismatch is skipped, and a later duplicate id overwrites the earlier value.
      if (id != 1)
      {
        if (id != 2)
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        else if (field.type == TType.STRING)
        {
          en = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
      }
      else if (field.type == TType.STRING) {
        zh = protocol.readString();
      } else {
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
      }
    }
  }
  
  public void setEn(String en)
  {
    this.en = en;
  }
  
  /**
   * Passing true has no effect; only false clears en to null.
   */
  public void setEnIsSet(boolean isSet)
  {
    if (!isSet) {
      en = null;
    }
  }
  
  public void setZh(String zh)
  {
    this.zh = zh;
  }
  
  /**
   * As with setEnIsSet, true leaves zh unchanged and false clears it.
   */
  public void setZhIsSet(boolean isSet)
  {
    if (!isSet) {
      zh = null;
    }
  }
  
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    // zh is written before en, so fields appear in ascending id order, 1 then 2.
    if (isSetZh())
    {
      protocol.writeFieldBegin(ZH_FIELD_DESC);
      protocol.writeString(zh);
    }
    if (isSetEn())
    {
      protocol.writeFieldBegin(EN_FIELD_DESC);
      protocol.writeString(en);
    }
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
