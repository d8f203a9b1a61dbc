/*
 * Decodes a reply whose field 0 holds a BootstrapInfo struct, which is read into result. Every
 * other field, and field 0 with a non-struct type, is skipped until the stop marker.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class PageCardResponse {
    /**
     * Stays null when the reply has no struct at field 0.
     */
    BootstrapInfo result;

    PageCardResponse(Object service){

    }

    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id != 0) {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            } else if (field.type == TType.STRUCT) {
                result = new BootstrapInfo();
                result.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
