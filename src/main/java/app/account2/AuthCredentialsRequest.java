/*
 * Serializes a Thrift struct with an authentication token as field 1 and a nested Credentials
 * struct as field 2. Null fields are left out, and the struct ends with a zero stop byte.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthCredentialsRequest
{
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField CREDENTIALS_FIELD_DESC = new TField("credentials", TType.STRUCT, (short)2);
  private String authenticationToken;
  private Credentials credentials;
  
  public AuthCredentialsRequest(String authenticationToken, Credentials credentials)
  {
    this.authenticationToken = authenticationToken;
    this.credentials = credentials;
  }
  
  /**
   * Writes field headers and values in id order without calling writeStructBegin. The protocol
   * must be a TBinaryProtocol, because the closing zero byte is written through a cast that throws
   * ClassCastException for any other class. The nested body comes from Credentials.write.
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
    if (credentials != null)
    {
      protocol.writeFieldBegin(CREDENTIALS_FIELD_DESC);
      credentials.write(protocol);
    }
    ((TBinaryProtocol)protocol).writeByte((byte)0);
  }
}
