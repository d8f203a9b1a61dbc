/*
 * Writes the two getTsdEligibility arguments as Thrift fields 1 and 2, then ends the struct with
 * STOP.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/**
 * The arguments of getTsdEligibility.
 */
class AuthenticatedRequest2 {
    /**
     * The id and type here must match what the reading side expects for each argument.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField USER_ENGAGEMENT_STATS_FIELD_DESC = new TField("userEngagementStats", TType.STRUCT, (short) 2);
    private final String authenticationToken;
    private final UserEngagementStats userEngagementStats;

    AuthenticatedRequest2(String authenticationToken, UserEngagementStats userEngagementStats) {
        this.authenticationToken = authenticationToken;
        this.userEngagementStats = userEngagementStats;
    }

    public void write(TProtocol oprot) throws TException {
        // A null argument is left out of the message entirely, so the reader sees it as absent
        // rather than empty.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        if (this.userEngagementStats != null) {
            oprot.writeFieldBegin(USER_ENGAGEMENT_STATS_FIELD_DESC);
            // The stats struct writes its own contents through the same protocol.
            this.userEngagementStats.write(oprot);
        }
        // STOP is written even when both arguments are null, which yields an empty struct.
        oprot.writeFieldStop();
    }
}
