/*
 * Serializes an authentication token and a name, both strings, as fields 1 and 2 of a Thrift
 * binary struct for outgoing calls.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class NamedAuthPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField nameField = new TField("name", TType.STRING, (short)2);
  private String authenticationToken;
  private String name;
  
  public NamedAuthPayload(String authenticationToken, String name)
  {
    this.authenticationToken = authenticationToken;
    this.name = name;
  }
  
  /**
   * Writes each non-null string as a field header plus a length-prefixed value, then one zero STOP
   * byte. A null name is omitted rather than sent empty. oprot must be a TBinaryProtocol, or the
   * final cast throws.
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
    if (name != null)
    {
      oprot.writeFieldBegin(nameField);
      oprot.writeString(name);
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
