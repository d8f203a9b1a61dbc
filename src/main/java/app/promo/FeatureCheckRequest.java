/*
 * Serializes a Thrift request holding an authentication token and a list of feature keys as binary
 * fields 1 and 2. A field is written only when its value is non-null, and the struct ends with a
 * stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.List;
import java.util.Objects;

class FeatureCheckRequest
{

    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);

    private static final TField FEATURE_KEYS_FIELD_DESC = new TField("featureKeysToCheck", TType.LIST, (short)2);

    private String authenticationToken;

    private List<FeatureKey> featureKeysToCheck;

    /**
     * Stores both arguments as given. Either one may be null, and write then leaves that field
     * out.
     */
    public FeatureCheckRequest(String authenticationToken, List<FeatureKey> featureKeysToCheck)
    {
        this.authenticationToken = authenticationToken;
        this.featureKeysToCheck = featureKeysToCheck;
    }

    public void write(TProtocol oprot)
        throws TException
    {
        Objects.requireNonNull(oprot);
        if (authenticationToken != null)
        {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(authenticationToken);
        }
        if (featureKeysToCheck != null)
        {
            oprot.writeFieldBegin(FEATURE_KEYS_FIELD_DESC);
            int size = featureKeysToCheck.size();
            // The cast needs oprot to be a TBinaryProtocol; any other protocol throws
            // ClassCastException here.
            TBinaryProtocol binaryProtocol = (TBinaryProtocol)oprot;
            // list header: element type i32, then the element count
            binaryProtocol.writeByte((byte)8);
            binaryProtocol.writeI32(size);
            for (FeatureKey activeNode : featureKeysToCheck)
            {
                // Each key goes out as the int from getValue, so three keys write a count of 3
                // followed by three i32 values.
                oprot.writeI32(activeNode.getValue());
            }

        }
        ((TBinaryProtocol)oprot).writeByte((byte)0);
    }
}
