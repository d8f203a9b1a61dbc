/*
 * Wraps one ClientAuth as field 1 of a Thrift struct for sending; write emits the nested struct
 * only when it is non-null and then a stop byte, which needs a TBinaryProtocol because of the
 * cast.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class RequestEnvelope {
  private static final TField requestField = new TField("request", TType.STRUCT, (short) 1);
  private ClientAuth request;

  /**
   * A null argument gives a struct holding only the stop byte.
   */
  public RequestEnvelope(ClientAuth clientAuth) {
    request = clientAuth;
  }

  public void write(TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    if (request != null) {
      tProtocol.writeFieldBegin(requestField);
      request.write(tProtocol);
    }
    // field stop marker
    ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
  }
}
