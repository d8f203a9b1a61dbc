/*
 * Serializes a token string as field 1 and a nested workspace struct as field 2, writing each only
 * when non-null and ending with the stop byte. Values are fixed at construction.
 */
package app.promo;

import app.model.WorkspaceRecord;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class WorkspaceRequest {
  private String authenticationToken;
  private WorkspaceRecord workspace;
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField workspaceField = new TField("workspace", TType.STRUCT, (short)2);

  public WorkspaceRequest(String authenticationToken, WorkspaceRecord workspace) {
    this.authenticationToken = authenticationToken;
    this.workspace = workspace;
  }

  public void write(TProtocol prot) throws TException {
    if (this.authenticationToken != null) {
      prot.writeFieldBegin(authenticationTokenField);
      prot.writeString(this.authenticationToken);
    }

    // The record encodes itself through its own write, directly after this field header.
    if (this.workspace != null) {
      prot.writeFieldBegin(workspaceField);
      this.workspace.write(prot);
    }

    // field stop marker
    prot.writeByte((byte)0);
  }
}
