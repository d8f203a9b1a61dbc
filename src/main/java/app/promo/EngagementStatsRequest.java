/*
 * Serialises a request struct that holds an authentication token as string field 1 and a
 * UserEngagementStats as struct field 2, leaving out either one when it is null.
 */
package app.promo;

import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class EngagementStatsRequest {
    private static final com.evernote.thrift.protocol.TField authenticationTokenField = new com.evernote.thrift.protocol.TField("authenticationToken", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TField requestField = new com.evernote.thrift.protocol.TField("request", (byte) 12, (short) 2);
    private String authenticationToken;
    private UserEngagementStats request;

    public EngagementStatsRequest(String authenticationToken, UserEngagementStats userEngagementStats) {
        this.authenticationToken = authenticationToken;
        this.request = userEngagementStats;
    }

    /**
     * Needs a TBinaryProtocol, because the closing zero byte is written through a cast to that
     * class; with any other protocol this fails with ClassCastException after the fields are
     * written. The zero byte equals TType.STOP and ends the field list for a reader.
     */
    public void write(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(authenticationTokenField);
            tProtocol.writeString(this.authenticationToken);
        }
        if (this.request != null) {
            tProtocol.writeFieldBegin(requestField);
            // The nested struct writes its own fields through the same protocol.
            this.request.write(tProtocol);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
