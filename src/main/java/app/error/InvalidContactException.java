/*
 * A Thrift-serialisable exception that carries one optional string, parameter, on the wire as
 * field 1. read fills parameter from a protocol stream, write emits it only when it is non-null,
 * and equals compares it by value. A null parameter counts as unset in every one of these paths.
 */
package app.error;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Thrown when a message names contacts the service cannot reach.
 */
public class InvalidContactException extends TException implements TBase<InvalidContactException> {
    private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 1);

    private String parameter;

    public InvalidContactException() {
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
        // Reads fields until the STOP marker. A field 1 of any type other than STRING is skipped,
        // as is any other id, so the stream stays aligned for whatever is read after this struct.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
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
        // An unset parameter is left off the wire entirely, so a reader of this output finds no
        // field 1 and keeps its own parameter null.
        if (isSetParameter()) {
            oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
            oprot.writeString(this.parameter);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof InvalidContactException)) {
            return false;
        }
        InvalidContactException that = (InvalidContactException) other;
        // Instances are equal when neither has a parameter, or when both have one with equal text.
        // A null parameter and an empty string are not equal, because only the null counts as
        // unset.
        if (isSetParameter() != that.isSetParameter() || isSetParameter() && !this.parameter.equals(that.parameter)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every instance, which stays consistent with equals because
        // equal instances always get equal codes.
        return 0;
    }
}
