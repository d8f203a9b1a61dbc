/*
 * Emits a single-field Thrift struct: field 1 is the authentication token string when present,
 * followed by the zero byte that ends the struct.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenPayload
{
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private String authenticationToken;
  
  public AuthTokenPayload(String authenticationToken)
  {
    this.authenticationToken = authenticationToken;
  }
  
  /**
   * The stop byte is written directly through a cast, so the argument must be a TBinaryProtocol or
   * ClassCastException is thrown at the final step.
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
