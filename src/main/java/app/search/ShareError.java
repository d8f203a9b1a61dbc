/*
 * Carries up to two nested error structs in a Thrift struct that read and write move to and from a
 * protocol, each optional and written only when non-null. Field id 1 holds an EvernoteApiException
 * and id 2 a ClaimAlreadyLinkedException; the static TField descriptors give the name, wire type
 * and id that write announces before each value. Equality treats a missing error and a present one
 * as different, and compares present ones with their own equals.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EvernoteApiException;

/**
 * Why one sharing change was refused.
 */
public class ShareError implements TBase<ShareError> {
    /**
     * These descriptors announce each field as a struct; read matches on the same ids and type, so
     * changing either breaks round trips.
     */
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short) 1);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short) 2);

    /**
     * Null means unset: isSetUserException tests exactly this, and write omits the field.
     */
    private EvernoteApiException userException;
    private ClaimAlreadyLinkedException notFoundException;

    public ShareError() {
    }

    public EvernoteApiException getUserException() {
        return this.userException;
    }

    public void setUserException(EvernoteApiException userException) {
        this.userException = userException;
    }

    public boolean isSetUserException() {
        return this.userException != null;
    }

    public ClaimAlreadyLinkedException getNotFoundException() {
        return this.notFoundException;
    }

    public void setNotFoundException(ClaimAlreadyLinkedException notFoundException) {
        this.notFoundException = notFoundException;
    }

    public boolean isSetNotFoundException() {
        return this.notFoundException != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields may arrive in any order; the loop dispatches on id until the stop marker, and an
        // id seen twice keeps the later value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field with id 1 but a non-struct type is skipped, leaving userException at
                    // whatever it held before this read.
                    if (field.type == TType.STRUCT) {
                        EvernoteApiException userException = new EvernoteApiException();
                        userException.read(iprot);
                        this.userException = userException;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        ClaimAlreadyLinkedException notFoundException = new ClaimAlreadyLinkedException();
                        notFoundException.read(iprot);
                        this.notFoundException = notFoundException;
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
        // Fields go out in id order, 1 then 2, followed by the stop marker that ends read's loop
        // on the other side.
        if (isSetUserException()) {
            oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
            this.userException.write(oprot);
        }
        if (isSetNotFoundException()) {
            oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
            this.notFoundException.write(oprot);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ShareError)) {
            return false;
        }
        ShareError that = (ShareError) other;
        // Example: this has userException set and that has it null, so the presence checks differ
        // and equals returns false without calling the nested equals.
        if (isSetUserException() != that.isSetUserException() || isSetUserException() && !this.userException.equals(that.userException)) {
            return false;
        }
        if (isSetNotFoundException() != that.isSetNotFoundException() || isSetNotFoundException() && !this.notFoundException.equals(that.notFoundException)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
