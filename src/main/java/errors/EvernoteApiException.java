/*
 * Carries the error code and parameter of a refused call as a Thrift struct that read and write
 * move across the wire: field 1 is the code as an i32 and field 2 the parameter as a string. A
 * null field counts as unset, so write leaves it out and equals treats two unset fields as
 * matching.
 */
package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Thrown when a call's input is refused: the error code tells why, the parameter names the offending field.
 */
public class EvernoteApiException extends Exception implements TBase<EvernoteApiException> {
    /**
     * These ids and types must match what read expects: id 1 as I32 and id 2 as STRING.
     */
    private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
    private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 2);

    private ErrorCode errorCode;
    private String parameter;

    public EvernoteApiException() {
    }

    public EvernoteApiException(ErrorCode errorCode) {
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

    public String getParameter() {
        return this.parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public boolean isSetParameter() {
        return this.parameter != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Fields may come in any order until STOP. An unknown id, or a known id with the wrong
            // type, is skipped so the rest of the struct still parses.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        // An i32 with no matching constant leaves errorCode null, so the exception
                        // reads as if field 1 never came.
                        this.errorCode = ErrorCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.parameter = iprot.readString();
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
            oprot.writeI32(this.errorCode.getValue());
        }
        if (isSetParameter()) {
            oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
            oprot.writeString(this.parameter);
        }
        // The stop marker ends the struct, and read's loop breaks only on it.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EvernoteApiException)) {
            return false;
        }
        EvernoteApiException that = (EvernoteApiException) other;
        // A set field against an unset one is a mismatch, while two unset fields match, so two
        // exceptions made with the no-argument constructor are equal.
        if (isSetErrorCode() != that.isSetErrorCode() || isSetErrorCode() && !this.errorCode.equals(that.errorCode)) {
            return false;
        }
        if (isSetParameter() != that.isSetParameter() || isSetParameter() && !this.parameter.equals(that.parameter)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
