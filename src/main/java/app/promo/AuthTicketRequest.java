/*
 * Writes an authentication token and a BugReport as fields 1 and 2 of a Thrift struct and leaves
 * out either one when it is null. It then ends the struct with a zero stop byte, so write needs a
 * TBinaryProtocol because that byte goes through a cast.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class AuthTicketRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken",
        (byte) 11, (short) 1);
    private static final TField ticketField = new TField("ticket", TType.STRUCT, (short) 2);

    private String authenticationToken;

    private BugReport ticket;

    public AuthTicketRequest(String authenticationToken, BugReport ticket) {
        this.authenticationToken = authenticationToken;
        this.ticket = ticket;
    }

    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenField);

            oprot.writeString(this.authenticationToken);
        }

        if (this.ticket != null) {
            oprot.writeFieldBegin(ticketField);

            // BugReport.write emits its own fields and its own stop byte, so the nested struct is
            // complete before this struct's terminator.
            this.ticket.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
