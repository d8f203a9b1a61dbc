/*
 * Serializes two optional strings in Thrift binary form, an authentication token as field 1 and a
 * workspace GUID as field 2, leaving out each null one and ending with a zero stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class WorkspaceGuidRequest {
  private static final TField AUTHENTICATION_TOKEN_FIELD =
          new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField WORKSPACE_GUID_FIELD =
          new TField("workspaceGuid", TType.STRING, (short) 2);
  private String authenticationToken;
  private String workspaceGuid;

  public WorkspaceGuidRequest(String authenticationToken, String workspaceGuid) {
    this.authenticationToken = authenticationToken;
    this.workspaceGuid = workspaceGuid;
  }

  /**
   * Field 1 always comes before field 2 when both are set; the final cast throws
   * ClassCastException unless the protocol is a TBinaryProtocol.
   */
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    if (this.authenticationToken != null) {
      _oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      _oprot.writeString(this.authenticationToken);
    }

    if (this.workspaceGuid != null) {
      _oprot.writeFieldBegin(WORKSPACE_GUID_FIELD);
      _oprot.writeString(this.workspaceGuid);
    }

    ((TBinaryProtocol) _oprot).writeByte((byte) 0);
  }
}
