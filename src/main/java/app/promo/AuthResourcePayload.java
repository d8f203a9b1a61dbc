/*
 * Serializes an authentication token string and a Resource2 struct as fields 1 and 2 of one Thrift
 * binary struct. It is write-only: no code here reads the struct back.
 */
package app.promo;

import app.account.Resource2;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthResourcePayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField resourceField = new TField("resource", TType.STRUCT, (short)2);
  private String authenticationToken;
  private Resource2 resource;
  
  public AuthResourcePayload(String authenticationToken, Resource2 resource)
  {
    this.authenticationToken = authenticationToken;
    this.resource = resource;
  }
  
  /**
   * Writes each non-null field as a field header followed by its value, then a single zero byte as
   * the STOP marker. oprot must be a TBinaryProtocol; any other protocol fails the final cast with
   * ClassCastException after the fields are already written.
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
    if (resource != null)
    {
      oprot.writeFieldBegin(resourceField);
      resource.write(oprot);
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
