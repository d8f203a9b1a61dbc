/*
 * Empty Thrift struct: reading skips every field up to the stop marker and writing produces just
 * the stop marker, so a decoded instance keeps nothing from its input.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A log attached to a bug report.
 */
public class LogFile implements TBase<LogFile> {

    public LogFile() {
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LogFile)) {
            return false;
        }
        LogFile that = (LogFile) other;
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance is equal to every other by equals, so the same constant hash for all
        // keeps the two consistent.
        return 0;
    }
}
