/*
 * Writes an authentication token and a RatingFeedback as fields 1 and 2 of a Thrift struct,
 * skipping whichever is null, and closes it with a zero stop byte. write casts its protocol to
 * TBinaryProtocol for that byte, so any other protocol type fails with a ClassCastException.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class FeedbackRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken",
        (byte) 11, (short) 1);
    private static final TField appFeedbackField = new TField("appFeedback", TType.STRUCT, (short) 2);

    private String authenticationToken;

    private RatingFeedback appFeedback;

    public FeedbackRequest(String authenticationToken, RatingFeedback appFeedback) {
        this.authenticationToken = authenticationToken;
        this.appFeedback = appFeedback;
    }

    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenField);

            oprot.writeString(this.authenticationToken);
        }

        if (this.appFeedback != null) {
            oprot.writeFieldBegin(appFeedbackField);

            // Field 2 is declared as a struct, so the bytes after this header come from the nested
            // value's own write.
            this.appFeedback.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
