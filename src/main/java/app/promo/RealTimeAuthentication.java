/*
 * Carries one optional token string as field 1: read fills it from a STRING field, write emits it
 * only when it is set, and equality depends on whether it is set and on its value.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Authenticates the real-time channel.
 */
public class RealTimeAuthentication implements TBase<RealTimeAuthentication> {
    /**
     * Header written before the token, with type STRING and id 1, matching the case that read
     * handles.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);

    private String authenticationToken;

    public RealTimeAuthentication() {
    }

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * Null means unset; an empty string counts as set and is written.
     */
    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field 1 arriving with another type is skipped rather than parsed, so the
                    // token keeps its previous value.
                    if (field.type == TType.STRING) {
                        this.authenticationToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // When the token is null no field is written, and a reader sees only the stop marker.
        if (isSetAuthenticationToken()) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RealTimeAuthentication)) {
            return false;
        }
        RealTimeAuthentication that = (RealTimeAuthentication) other;
        // Two unset tokens compare equal, and a set token equals only another set token with the
        // same characters.
        if (isSetAuthenticationToken() != that.isSetAuthenticationToken() || isSetAuthenticationToken() && !this.authenticationToken.equals(that.authenticationToken)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same value, so objects that equals treats as equal always
        // share a hash.
        return 0;
    }
}
