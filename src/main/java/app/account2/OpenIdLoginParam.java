/*
 * Carries a username or email (field 1, a string) and an OpenID credential (field 2, an AuthToken
 * struct) as a Thrift struct. Both fields are optional. read fills whichever arrive without
 * validation, write emits only the non-null ones, and equals treats null as unset.
 */
package app.account2;

import app.account.AuthToken;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class OpenIdLoginParam
  implements TBase<OpenIdLoginParam>
{
  private static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", TType.STRUCT, (short)2);
  private static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", TType.STRING, (short)1);
  /**
   * Filled by delegating to AuthToken.read and written with AuthToken.write.
   */
  private AuthToken openIdCredential;
  private String usernameOrEmail;
  
  /**
   * usernameOrEmail is compared first, then openIdCredential via AuthToken.equals. Null on both
   * sides counts as a match for that field.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof OpenIdLoginParam)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    OpenIdLoginParam other = (OpenIdLoginParam)obj;
    boolean thisSet = isSetUsernameOrEmail();
    boolean otherSet = other.isSetUsernameOrEmail();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!usernameOrEmail.equals(other.usernameOrEmail)) {
        return false;
      }
    }
    thisSet = isSetOpenIdCredential();
    otherSet = other.isSetOpenIdCredential();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!openIdCredential.equals(other.openIdCredential)) {
        return false;
      }
    }
    return true;
  }
  
  public AuthToken getOpenIdCredential()
  {
    return openIdCredential;
  }
  
  public String getUsernameOrEmail()
  {
    return usernameOrEmail;
  }
  
  @Override
  public int hashCode()
  {
    // Fixed at 0 for every instance, so equal objects always share a hash code.
    return 0;
  }
  
  public boolean isSetOpenIdCredential()
  {
    return openIdCredential != null;
  }
  
  public boolean isSetUsernameOrEmail()
  {
    return usernameOrEmail != null;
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
      // Id 1 must be a string and id 2 a struct, checked before reading; other ids and mismatched
      // types are skipped. No check runs after the stop field, so an empty struct reads as two
      // null fields.
      if (id != 1)
      {
        if (id != 2)
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
        else if (field.type == TType.STRUCT)
        {
          // Each occurrence of field 2 builds a new AuthToken, replacing any earlier one.
          openIdCredential = new AuthToken();
          openIdCredential.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
      }
      else if (field.type == TType.STRING) {
        usernameOrEmail = protocol.readString();
      } else {
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
      }
    }
  }
  
  public void setOpenIdCredential(AuthToken openIdCredential)
  {
    this.openIdCredential = openIdCredential;
  }
  
  /**
   * Only clears the field on false; true leaves it as it is.
   */
  public void setOpenIdCredentialIsSet(boolean isSet)
  {
    if (!isSet) {
      openIdCredential = null;
    }
  }
  
  public void setUsernameOrEmail(String usernameOrEmail)
  {
    this.usernameOrEmail = usernameOrEmail;
  }
  
  public void setUsernameOrEmailIsSet(boolean isSet)
  {
    if (!isSet) {
      usernameOrEmail = null;
    }
  }
  
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    // Fields go out in id order, 1 then 2. A TBinaryProtocol is required for the cast that writes
    // the final stop byte.
    if (isSetUsernameOrEmail())
    {
      protocol.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
      protocol.writeString(usernameOrEmail);
    }
    if (isSetOpenIdCredential())
    {
      protocol.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
      openIdCredential.write(protocol);
    }
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
