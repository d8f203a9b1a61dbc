/*
 * Serializes an authentication token and a GUID as a Thrift struct body: each non-null string
 * becomes a field (ids 1 and 2), followed by a zero stop byte.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class GuidRequest {
  @SuppressWarnings("unused")
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
  @SuppressWarnings("unused")
  private static final TField GUID_DESC = new TField("guid", TType.STRING, (short) 2);
  private String authenticationToken;
  private String guid;

  public GuidRequest(String authenticationToken, String guid) {
    this.authenticationToken = authenticationToken;
    this.guid = guid;
  }

  public void write(TProtocol oProtocol) throws TException {
    Objects.requireNonNull(oProtocol);

    // A null value leaves its field out, so with both null only the stop byte is written; the
    // final cast requires a TBinaryProtocol.
    if (this.authenticationToken != null) {
      oProtocol.writeFieldBegin(AUTH_TOKEN_DESC);
      oProtocol.writeString(this.authenticationToken);
    }

    if (this.guid != null) {
      oProtocol.writeFieldBegin(GUID_DESC);
      oProtocol.writeString(this.guid);
    }

    ((TBinaryProtocol) oProtocol).writeByte((byte) 0); // Write stop field
  }
}
