/*
 * Serializes a Thrift struct with an authentication token as field 1 and an IdentityOtpParam as
 * field 2. Either field is skipped when null, and the struct ends with a stop byte.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenParamRequest
{
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField PARA_FIELD_DESC = new TField("para", TType.STRUCT, (short)2);
  private String authenticationToken;
  private IdentityOtpParam para;
  
  public AuthTokenParamRequest(String authenticationToken, IdentityOtpParam para)
  {
    this.authenticationToken = authenticationToken;
    this.para = para;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      protocol.writeString(authenticationToken);
    }
    // IdentityOtpParam.write runs validate first. So a non-null para lacking identity or
    // identityType throws TProtocolException after the token header and value have already gone to
    // the protocol.
    if (para != null)
    {
      protocol.writeFieldBegin(PARA_FIELD_DESC);
      para.write(protocol);
    }
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
