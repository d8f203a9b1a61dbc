/*
 * Holds one optional long, emailAddressLastConfirmed, as Thrift field 1. Because a long can't be
 * null, its presence lives in a one-slot flag array that read, write and equals all go by.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A user's optional attributes.
 */
public class UserAttributes implements TBase<UserAttributes> {
    private static final TField EMAIL_ADDRESS_LAST_CONFIRMED_FIELD_DESC = new TField("emailAddressLastConfirmed", TType.I64, (short) 1);

    private long emailAddressLastConfirmed;
    /**
     * Slot 0 starts false, so a fresh instance writes only the STOP marker.
     */
    private boolean[] __isset_vector = new boolean[1];

    public UserAttributes() {
    }

    /**
     * Returns 0 when unset, the same as an explicit 0; check the flag to tell them apart.
     */
    public long getEmailAddressLastConfirmed() {
        return this.emailAddressLastConfirmed;
    }

    public void setEmailAddressLastConfirmed(long emailAddressLastConfirmed) {
        this.emailAddressLastConfirmed = emailAddressLastConfirmed;
        setEmailAddressLastConfirmedIsSet(true);
    }

    public boolean isSetEmailAddressLastConfirmed() {
        return this.__isset_vector[0];
    }

    public void setEmailAddressLastConfirmedIsSet(boolean value) {
        // Clearing keeps the stored long but makes write skip it and equals ignore it.
        this.__isset_vector[0] = value;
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
                    // A field 1 of another type is skipped, leaving value and flag unchanged.
                    if (field.type == TType.I64) {
                        this.emailAddressLastConfirmed = iprot.readI64();
                        setEmailAddressLastConfirmedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Other ids are skipped so the read continues past them.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetEmailAddressLastConfirmed()) {
            oprot.writeFieldBegin(EMAIL_ADDRESS_LAST_CONFIRMED_FIELD_DESC);
            oprot.writeI64(this.emailAddressLastConfirmed);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserAttributes)) {
            return false;
        }
        UserAttributes that = (UserAttributes) other;
        // Two instances both lacking the value are equal even if their stored longs differ.
        if (isSetEmailAddressLastConfirmed() != that.isSetEmailAddressLastConfirmed() || isSetEmailAddressLastConfirmed() && this.emailAddressLastConfirmed != that.emailAddressLastConfirmed) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // One constant for every instance keeps equal instances hashing alike.
        return 0;
    }
}
