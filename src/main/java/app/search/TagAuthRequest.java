/*
 * Writes an authentication token and a tag as Thrift binary struct fields 1 and 2, omitting null
 * ones, with the tag embedded as a nested struct.
 */
package app.search;

import app.account.Tag;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class TagAuthRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField tagField = new TField("tag", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private Tag tag;

    public TagAuthRequest(String authenticationToken, Tag tag) {
        this.authenticationToken = authenticationToken;
        this.tag = tag;
    }

    /**
     * The tag is serialized in place by Tag.write, after which this method adds the outer zero
     * stop byte; a null tag leaves just the token. A TBinaryProtocol is required by the final
     * cast.
     */
    public void write(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(authenticationTokenField);
            protocol.writeString(this.authenticationToken);
        }
        if (this.tag != null) {
            protocol.writeFieldBegin(tagField);
            this.tag.write(protocol);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
