/*
 * Models an identity, its identity type and an optional OtpParam as a Thrift struct with ids 1, 2
 * and 3. identity and identityType are required: validate throws TProtocolException when either is
 * null. read calls validate after the stop field, and write calls it before any output. Null
 * fields count as unset throughout equals, the isSet methods and write.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class IdentityOtpParam
  implements TBase<IdentityOtpParam>
{
  private static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRING, (short)1);
  private static final TField IDENTITY_TYPE_FIELD_DESC = new TField("identityType", TType.STRING, (short)2);
  private static final TField OTP_PARAM_FIELD_DESC = new TField("otpParam", TType.STRUCT, (short)3);
  private String identity;
  private String identityType;
  private OtpParam otpParam;
  
  public IdentityOtpParam() {}
  
  /**
   * Sets the two required fields; otpParam stays null until setOtpParam is called.
   */
  public IdentityOtpParam(String identity, String identityType)
  {
    this();
    this.identity = identity;
    this.identityType = identityType;
  }
  
  /**
   * Walks identity, identityType and otpParam in order. A field where exactly one side is null
   * makes the objects unequal. Set values are compared with equals, which for otpParam is
   * OtpParam's own equals.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof IdentityOtpParam)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    IdentityOtpParam other = (IdentityOtpParam)obj;
    boolean thisSet = isSetIdentity();
    boolean otherSet = other.isSetIdentity();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!identity.equals(other.identity)) {
        return false;
      }
    }
    thisSet = isSetIdentityType();
    otherSet = other.isSetIdentityType();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!identityType.equals(other.identityType)) {
        return false;
      }
    }
    thisSet = isSetOtpParam();
    otherSet = other.isSetOtpParam();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!otpParam.equals(other.otpParam)) {
        return false;
      }
    }
    return true;
  }
  
  public String getIdentity()
  {
    return identity;
  }
  
  public String getIdentityType()
  {
    return identityType;
  }
  
  public OtpParam getOtpParam()
  {
    return otpParam;
  }
  
  @Override
  public int hashCode()
  {
    // A constant 0 for all instances, so the inherited toString used in validate ends in "@0".
    return 0;
  }
  
  public boolean isSetIdentity()
  {
    return identity != null;
  }
  
  public boolean isSetIdentityType()
  {
    return identityType != null;
  }
  
  public boolean isSetOtpParam()
  {
    return otpParam != null;
  }
  
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      // Ids 1 and 2 must be strings and id 3 a struct. Anything else, including an unknown id, is
      // skipped without failing, so a required field sent with the wrong type stays unset and then
      // trips validate.
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        break;
      case 3: 
        if (field.type == TType.STRUCT)
        {
          // A fresh OtpParam is made for each field-3 occurrence, so a repeated field replaces the
          // earlier object instead of merging into it.
          otpParam = new OtpParam();
          otpParam.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (field.type == TType.STRING) {
          identityType = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (field.type == TType.STRING) {
          identity = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        break;
      }
    }
    // Runs only after the whole struct has been consumed, so a missing required field throws with
    // the stream already past this struct.
    validate();
  }
  
  public void setIdentity(String identity)
  {
    this.identity = identity;
  }
  
  /**
   * Only false has an effect, clearing identity; true cannot mark a null field as set.
   */
  public void setIdentityIsSet(boolean isSet)
  {
    if (!isSet) {
      identity = null;
    }
  }
  
  public void setIdentityType(String identityType)
  {
    this.identityType = identityType;
  }
  
  public void setIdentityTypeIsSet(boolean isSet)
  {
    if (!isSet) {
      identityType = null;
    }
  }
  
  public void setOtpParam(OtpParam otpParam)
  {
    this.otpParam = otpParam;
  }
  
  public void setOtpParamIsSet(boolean isSet)
  {
    if (!isSet) {
      otpParam = null;
    }
  }
  
  /**
   * identity is checked before identityType, so when both are null the message names identity. The
   * message appends Object's toString, for example app.account2.IdentityOtpParam@0, since hashCode
   * is 0.
   */
  public void validate()
    throws TException
  {
    if (!isSetIdentity())
    {
      StringBuilder message = new StringBuilder();
      message.append("Required field 'identity' is unset! Struct:");
      message.append(toString());
      throw new TProtocolException(message.toString());
    }
    if (!isSetIdentityType())
    {
      StringBuilder message = new StringBuilder();
      message.append("Required field 'identityType' is unset! Struct:");
      message.append(toString());
      throw new TProtocolException(message.toString());
    }
  }
  
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    // Validation runs before the null check on protocol, so an invalid object throws
    // TProtocolException even when protocol is null.
    validate();
    Objects.requireNonNull(protocol);
    if (identity != null)
    {
      protocol.writeFieldBegin(IDENTITY_FIELD_DESC);
      protocol.writeString(identity);
    }
    if (identityType != null)
    {
      protocol.writeFieldBegin(IDENTITY_TYPE_FIELD_DESC);
      protocol.writeString(identityType);
    }
    if (isSetOtpParam())
    {
      protocol.writeFieldBegin(OTP_PARAM_FIELD_DESC);
      otpParam.write(protocol);
    }
    // field stop marker
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
