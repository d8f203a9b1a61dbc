/*
 * Holds a token string and a ServiceProvider value and converts them to and from the Thrift wire
 * format through a TProtocol. read loops over incoming fields until the stop marker, keeping
 * fields 1 and 2 when their types match and skipping anything else. write emits only the non-null
 * fields, in id order, and then the stop marker. Presence of each field is tracked by nullness
 * alone, which the isSet methods, the clearing setters, equals and write all rely on.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class AuthToken implements TBase<AuthToken> {
    /**
     * Wire descriptors used by write; the ids 1 and 2 here must match the case labels in read, or
     * a written token would not read back into the same fields.
     */
    private static final TField tokenPayloadField = new TField("tokenPayload", TType.STRING, (short)1);
    private static final TField serviceProviderField = new TField("serviceProvider", TType.I32, (short)2);
    private String tokenPayload;
    private ServiceProvider serviceProvider;

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public String getTokenPayload() {
        return tokenPayload;
    }

    public boolean isSetServiceProvider() {
        return serviceProvider != null;
    }

    public boolean isSetTokenPayload() {
        return tokenPayload != null;
    }

    public AuthToken() {
    }

    /**
     * Fields absent from the input keep whatever value this object already had, because nothing is
     * reset before the loop. A field whose id is known but whose type differs is skipped rather
     * than failing the read.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);

        while(true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            if (type == TType.STOP) {
                return;
            }

            switch(field.id) {
            case 1:
                if (type == TType.STRING) {
                    this.tokenPayload = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 2:
                if (type == TType.I32) {
                    this.serviceProvider = ServiceProvider.findByValue(iprot.readI32());
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            default:
                TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
            }
        }
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Passing true changes nothing, because presence is just non-null; only false has an effect,
     * and it clears the provider.
     */
    public void setServiceProviderIsSet(boolean value) {
        if (!value) {
            this.serviceProvider = null;
        }

    }

    public void setTokenPayload(String tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    public void setTokenPayloadIsSet(boolean value) {
        if (!value) {
            this.tokenPayload = null;
        }

    }

    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.tokenPayload != null) {
            oprot.writeFieldBegin(tokenPayloadField);
            oprot.writeString(this.tokenPayload);
        }

        if (this.serviceProvider != null) {
            oprot.writeFieldBegin(serviceProviderField);
            oprot.writeI32(this.serviceProvider.getValue());
        }

        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

    /**
     * Two tokens are equal when each field is either absent on both or present on both with equal
     * values. For example, payload "a" with no provider equals another payload "a" with no
     * provider, but not one that has a provider set.
     */
    public boolean equals(Object that) {
        if (!(that instanceof AuthToken)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            AuthToken that0 = (AuthToken) that;
            boolean thisExists0 = this.isSetTokenPayload();
            boolean thatExists0 = that0.isSetTokenPayload();
            if (thisExists0 || thatExists0) {
                if (!thisExists0 || !thatExists0) {
                    return false;
                }

                if (!this.tokenPayload.equals(that0.tokenPayload)) {
                    return false;
                }
            }

            boolean thisExists1 = this.isSetServiceProvider();
            boolean thatExists1 = that0.isSetServiceProvider();
            if (thisExists1 || thatExists1) {
                if (!thisExists1 || !thatExists1) {
                    return false;
                }

                if (!this.serviceProvider.equals(that0.serviceProvider)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns 0 for every instance, so any two tokens that equals treats as equal also share a
     * hash code.
     */
    public int hashCode() {
        return 0;
    }

    public AuthToken(String tokenPayload, ServiceProvider serviceProvider) {
        this();
        this.tokenPayload = tokenPayload;
        this.serviceProvider = serviceProvider;
    }
}
