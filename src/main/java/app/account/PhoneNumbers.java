/*
 * Carries two optional strings, phoneNumber and etPhoneNumber, and serialises them to and from a
 * Thrift protocol stream. Each string counts as present only when non-null, so there is no
 * presence array, and equals, write and the copy constructor all test presence through the null
 * checks. read stores each string that arrives with the string type and skips anything else until
 * the stop marker. write emits only the non-null strings, followed by a zero stop byte that needs
 * a binary protocol.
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

public class PhoneNumbers implements TBase<PhoneNumbers> {
    private static final TField PHONE_NUMBER_DESC = new TField("phoneNumber", TType.STRING,
            (short) 1);
    private static final TField ET_PHONE_NUMBER_DESC = new TField("etPhoneNumber", TType.STRING,
            (short) 2);
    private String phoneNumber;
    private String etPhoneNumber;

    public PhoneNumbers() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PhoneNumbers)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        PhoneNumbers other = (PhoneNumbers) obj;
        boolean setPhoneNumber = isSetPhoneNumber();
        boolean otherSetPhoneNumber = other.isSetPhoneNumber();
        if ((setPhoneNumber || otherSetPhoneNumber) && !(setPhoneNumber && otherSetPhoneNumber && this.phoneNumber.equals(other.phoneNumber))) {
            return false;
        }
        boolean setEtPhoneNumber = isSetEtPhoneNumber();
        boolean otherSetEtPhoneNumber = other.isSetEtPhoneNumber();
        if (!(setEtPhoneNumber || otherSetEtPhoneNumber)) {
            return true;
        }
        return setEtPhoneNumber && otherSetEtPhoneNumber && this.etPhoneNumber.equals(other.etPhoneNumber);
    }

    public String getEtPhoneNumber() {
        return this.etPhoneNumber;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * A constant result keeps hashing consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetEtPhoneNumber() {
        return this.etPhoneNumber != null;
    }

    public boolean isSetPhoneNumber() {
        return this.phoneNumber != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            byte b = schemeField.type;
            if (b == TType.STOP) {
                return;
            }
            short s = schemeField.id;
            if (s != 1) {
                if (s != 2) {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                } else if (b != TType.STRING) {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                } else {
                    this.etPhoneNumber = iprot.readString();
                }
            } else if (b != TType.STRING) {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            } else {
                this.phoneNumber = iprot.readString();
            }
        }
    }

    public void setEtPhoneNumber(String etPhoneNumber) {
        this.etPhoneNumber = etPhoneNumber;
    }

    /**
     * Only false does anything, clearing the string to null.
     */
    public void setEtPhoneNumberIsSet(boolean value) {
        if (!value) {
            this.etPhoneNumber = null;
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumberIsSet(boolean value) {
        if (!value) {
            this.phoneNumber = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (isSetPhoneNumber()) {
            oprot.writeFieldBegin(PHONE_NUMBER_DESC);
            oprot.writeString(this.phoneNumber);
        }
        if (isSetEtPhoneNumber()) {
            oprot.writeFieldBegin(ET_PHONE_NUMBER_DESC);
            oprot.writeString(this.etPhoneNumber);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Copies both string references; a null source field leaves the copy's field null.
     */
    public PhoneNumbers(PhoneNumbers other) {
        if (other.isSetPhoneNumber()) {
            this.phoneNumber = other.phoneNumber;
        }
        if (other.isSetEtPhoneNumber()) {
            this.etPhoneNumber = other.etPhoneNumber;
        }
    }
}
