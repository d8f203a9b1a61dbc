/*
 * An exception that is also a Thrift struct: an ErrorCode sent as a 32-bit integer in field 1 and
 * a message string in field 2, both optional. read decodes them from a TProtocol, and write emits
 * only the non-null ones before the stop marker. getMessage reports the decoded message field.
 */
package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Thrown when the service fails on its side; the error code tells why, the message describes it.
 */
public class EdamUserException extends Exception implements TBase<EdamUserException> {
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);

    private ErrorCode errorCode;
    /**
     * Shadows Throwable's own message. No constructor passes text to super, so getMessage below is
     * the only source of the exception's message.
     */
    private String message;

    public EdamUserException() {
    }

    public EdamUserException(ErrorCode errorCode) {
        this();
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSetErrorCode() {
        return this.errorCode != null;
    }

    /**
     * Overrides Throwable.getMessage, so toString and printStackTrace, which go through it, show
     * the message read from the wire, or null when it is unset.
     */
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return this.message != null;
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
                    if (field.type == TType.I32) {
                        // The wire carries the code's integer, and ErrorCode.findByValue turns it
                        // back into a constant.
                        this.errorCode = ErrorCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.message = iprot.readString();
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
        if (isSetErrorCode()) {
            oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
            // The inverse of read: getValue gives the integer that findByValue maps back.
            oprot.writeI32(this.errorCode.getValue());
        }
        if (isSetMessage()) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EdamUserException)) {
            return false;
        }
        EdamUserException that = (EdamUserException) other;
        // Codes compare with equals and messages with String.equals. A field that is unset on one
        // side only makes the two unequal.
        if (isSetErrorCode() != that.isSetErrorCode() || isSetErrorCode() && !this.errorCode.equals(that.errorCode)) {
            return false;
        }
        if (isSetMessage() != that.isSetMessage() || isSetMessage() && !this.message.equals(that.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant for all instances, which keeps it consistent with equals.
        return 0;
    }
}
