/*
 * Serializes a two-field argument struct: field 1 is the authentication token and field 2 a Tag,
 * each left out when null, followed by a zero stop byte. The values are fixed at construction and
 * can only be written, not read back.
 */
package app.search;

import app.account.Tag;
import java.util.Objects;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TException;

class TagRequest {

    private String authenticationToken;

    private Tag tag;

    public TagRequest(String authenticationToken, Tag tag) {
        this.authenticationToken = authenticationToken;
        this.tag = tag;
    }

    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);

    private static final TField tagDesc = new TField("tag", TType.STRUCT, (short) 2);

    /**
     * The closing stop byte is written through a cast, so oprot must be a TBinaryProtocol. With
     * both fields null, only that byte is written.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (authenticationToken != null) {
            (oprot).writeFieldBegin(authenticationTokenDesc);
            (oprot).writeString(authenticationToken);
        }
        if (tag != null) {
            (oprot).writeFieldBegin(tagDesc);
            // The Tag writes its own nested struct directly after the field header.
            tag.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

}
