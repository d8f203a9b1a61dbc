/*
 * Serializes one optional string, messageInvitationId, as field 1 of a Thrift struct.
 */
package app.promo;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TException;

class InvitationIdArgs {
  private static final TField messageInvitationIdField = new TField("messageInvitationId", TType.STRING, (short) 1);
  private String messageInvitationId;

  public InvitationIdArgs(String messageInvitationId) {
    this.messageInvitationId = messageInvitationId;
  }

  public void write(TProtocol oprot) throws TException {
    // A null id writes no field, which leaves an empty struct.
    if (this.messageInvitationId != null) {
      oprot.writeFieldBegin(messageInvitationIdField);
      oprot.writeString(this.messageInvitationId);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
