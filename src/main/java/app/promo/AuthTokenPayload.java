/*
 * Serializes one authentication token as field 1 of a Thrift binary struct; with a null token only
 * the zero STOP byte is written.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthTokenPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private String authenticationToken;
  
  public AuthTokenPayload(String authenticationToken)
  {
    this.authenticationToken = authenticationToken;
  }
  
  /**
   * oprot must be a TBinaryProtocol, because the closing STOP byte is written through a cast to
   * that class.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (authenticationToken != null)
    {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(authenticationToken);
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
