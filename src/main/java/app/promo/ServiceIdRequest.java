/*
 * Serializes an optional authentication token as field 1 and a short service id as field 2 in
 * Thrift binary form, closing with a zero stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class ServiceIdRequest {
  private static final TField AUTHENTICATION_TOKEN_FIELD =
          new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField SERVICE_ID_FIELD =
          new TField("serviceId", TType.I16, (short) 2);
  private String authenticationToken;
  private short serviceId;

  public ServiceIdRequest(String authenticationToken, short serviceId) {
    this.authenticationToken = authenticationToken;
    this.serviceId = serviceId;
  }

  /**
   * The closing cast requires a TBinaryProtocol.
   */
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    if (this.authenticationToken != null) {
      _oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      _oprot.writeString(this.authenticationToken);
    }

    // The primitive id is always written, so 0 goes out as a real value rather than as an absent
    // field.
    _oprot.writeFieldBegin(SERVICE_ID_FIELD);
    _oprot.writeI16(this.serviceId);
    ((TBinaryProtocol) _oprot).writeByte((byte) 0);
  }
}
