/*
 * Writes an authentication token as Thrift field 1 of a struct, followed by the zero stop byte.
 * When the token is null, only the stop byte is written.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenHolder
{
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private String authenticationToken;
  
  public AuthTokenHolder(String authenticationToken)
  {
    this.authenticationToken = authenticationToken;
  }
  
  /**
   * Requires a non-null TBinaryProtocol. Null throws NullPointerException, and any other protocol
   * class fails the cast used for the stop byte.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      protocol.writeString(authenticationToken);
    }
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
