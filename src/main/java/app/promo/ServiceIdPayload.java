/*
 * Serializes an authentication token string and a 16-bit service id as fields 1 and 2 of a Thrift
 * binary struct, for outgoing calls only.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class ServiceIdPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField serviceIdField = new TField("serviceId", TType.I16, (short)2);
  private String authenticationToken;
  private short serviceId;
  
  public ServiceIdPayload(String authenticationToken, short serviceId)
  {
    this.authenticationToken = authenticationToken;
    this.serviceId = serviceId;
  }
  
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (authenticationToken != null)
    {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(authenticationToken);
    }
    // Unlike the token, the primitive short has no null state, so field 2 is always written; a
    // value of 0 still goes out. The struct then ends with a zero STOP byte through a
    // TBinaryProtocol cast.
    oprot.writeFieldBegin(serviceIdField);
    oprot.writeI16(serviceId);
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
