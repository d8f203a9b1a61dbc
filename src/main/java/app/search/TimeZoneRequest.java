/*
 * Serializes a three-field argument struct: an authentication token in field 1, a TimeZoneInfo in
 * field 2 and an int limit in field 3, followed by a zero stop byte. The values are fixed at
 * construction, and write() is the only operation.
 */
package app.search;

import java.util.Objects;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TException;

class TimeZoneRequest {

    private String authenticationToken;

    private TimeZoneInfo timeZoneSpec;

    /**
     * A primitive has no null state, so this field is always written; a value of 0 goes out as an
     * explicit 0, not as an absent field.
     */
    private int maxTimeZones;

    public TimeZoneRequest(String authenticationToken, TimeZoneInfo timeZoneSpec, int maxTimeZones) {
        this.authenticationToken = authenticationToken;
        this.timeZoneSpec = timeZoneSpec;
        this.maxTimeZones = maxTimeZones;
    }

    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);

    private static final TField timeZoneSpecDesc = new TField("timeZoneSpec", TType.STRUCT, (short) 2);

    private static final TField maxTimeZonesDesc = new TField("maxTimeZones", TType.I32, (short) 3);


    /**
     * The token and spec are skipped when null, but field 3 is always emitted, so the shortest
     * output is the maxTimeZones field plus the stop byte. The final cast requires oprot to be a
     * TBinaryProtocol.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (authenticationToken != null) {
            (oprot).writeFieldBegin(authenticationTokenDesc);
            (oprot).writeString(authenticationToken);
        }
        if (timeZoneSpec != null) {
            (oprot).writeFieldBegin(timeZoneSpecDesc);
            // TimeZoneInfo writes its own nested struct right after the field header.
            timeZoneSpec.write(oprot);
        }
        (oprot).writeFieldBegin(maxTimeZonesDesc);
        (oprot).writeI32(maxTimeZones);
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

}
