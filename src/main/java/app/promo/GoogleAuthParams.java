/*
 * Holds an authentication token and an OAuth scope and serializes them as Thrift string fields 1
 * and 2. Whichever value is null is skipped, and the output always ends with a zero stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class GoogleAuthParams
{

    public GoogleAuthParams(String authenticationToken, String googleOAuthScope)
    {
        this.authenticationToken = authenticationToken;
        this.googleOAuthScope = googleOAuthScope;
    }

    /**
     * The protocol must be a TBinaryProtocol, because the closing stop byte is written through a
     * cast. Any other protocol type throws ClassCastException after the fields have already been
     * written.
     */
    public void write(TProtocol protocol)
        throws TException
    {
        Objects.requireNonNull(protocol);
        if(authenticationToken != null)
        {
            protocol.writeFieldBegin(authenticationTokenField);
            protocol.writeString(authenticationToken);
        }
        if(googleOAuthScope != null)
        {
            protocol.writeFieldBegin(googleOAuthScopeField);
            protocol.writeString(googleOAuthScope);
        }
        // field stop marker
        ((TBinaryProtocol)protocol).writeByte((byte)0);
    }

    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField googleOAuthScopeField = new TField("googleOAuthScope", TType.STRING, (short)2);
    private String authenticationToken;
    private String googleOAuthScope;

}
