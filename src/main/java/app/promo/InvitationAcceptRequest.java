/*
 * Serialises a two-string Thrift request, with the authentication token as field 1 and the message
 * invitation id as field 2. Both use Thrift type 11 (STRING), and either one is left out when
 * null.
 */
package app.promo;

import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class InvitationAcceptRequest {
    private static final com.evernote.thrift.protocol.TField authenticationTokenField = new com.evernote.thrift.protocol.TField("authenticationToken", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TField messageInvitationIdField = new com.evernote.thrift.protocol.TField("messageInvitationId", (byte) 11, (short) 2);
    private String authenticationToken;
    private String messageInvitationId;

    public InvitationAcceptRequest(String authenticationToken, String messageInvitationId) {
        this.authenticationToken = authenticationToken;
        this.messageInvitationId = messageInvitationId;
    }

    /**
     * Writes the present fields in id order and then a zero byte through a TBinaryProtocol cast.
     * That byte matches TType.STOP for the reader, and any other protocol type fails with
     * ClassCastException.
     */
    public void write(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(authenticationTokenField);
            tProtocol.writeString(this.authenticationToken);
        }
        if (this.messageInvitationId != null) {
            tProtocol.writeFieldBegin(messageInvitationIdField);
            tProtocol.writeString(this.messageInvitationId);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
