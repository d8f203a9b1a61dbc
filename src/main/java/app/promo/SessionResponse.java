/*
 * Decodes a Thrift call result that carries either a string token in field 0 or one of two
 * exception structs in fields 1 and 2, reading field headers until the stop marker. Callers check
 * which of token, userInfo or settings became non-null, and fields absent from the input are left
 * as they were.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.util.Objects;

import errors.EdamUserException;
import errors.EvernoteApiException;

class SessionResponse {
    String token;
    EvernoteApiException userInfo;
    EdamUserException settings;

    SessionResponse(MessageHandler handler) {
    }

    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            if (type != (byte) 0) {
                switch (field.id) {
                    // Field id 0 holds the successful return value; type 11 is the Thrift string
                    // type, and any other type is skipped.
                    case (short) 0:
                        if (type != (byte) 11) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.token = tProtocol.readString();
                            break;
                        }
                    case (short) 1:
                        // Type 12 marks a struct, and each exception object reads its own fields
                        // from the same protocol.
                        if (type != (byte) 12) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.userInfo = new EvernoteApiException();
                            this.userInfo.read(tProtocol);
                            break;
                        }
                    case (short) 2:
                        if (type != (byte) 12) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.settings = new EdamUserException();
                            this.settings.read(tProtocol);
                            break;
                        }
                    // Unknown ids are skipped whole, so the reader stays aligned on the next
                    // header.
                    default:
                        TProtocolUtil.skip(tProtocol, type, 2147483647);
                        break;
                }
            } else {
                return;
            }
        }
    }
}
