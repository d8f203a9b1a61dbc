/*
 * Serializes two optional strings in Thrift binary form, an authentication token as field 1 and a
 * notebook GUID as field 2; write leaves out whichever is null and always ends with a zero stop
 * byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class NotebookGuidRequest {
  private static final TField AUTHENTICATION_TOKEN_FIELD =
          new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField NOTEBOOK_GUID_FIELD =
          new TField("notebookGuid", TType.STRING, (short) 2);
  private String authenticationToken;
  private String notebookGuid;

  public NotebookGuidRequest(String authenticationToken, String notebookGuid) {
    this.authenticationToken = authenticationToken;
    this.notebookGuid = notebookGuid;
  }

  /**
   * Needs a TBinaryProtocol, because the closing cast fails for any other protocol.
   */
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    if (this.authenticationToken != null) {
      _oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      _oprot.writeString(this.authenticationToken);
    }

    // A null GUID leaves only the token field, so a reader sees field 2 as absent.
    if (this.notebookGuid != null) {
      _oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD);
      _oprot.writeString(this.notebookGuid);
    }

    ((TBinaryProtocol) _oprot).writeByte((byte) 0);
  }
}
