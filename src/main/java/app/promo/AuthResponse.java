/*
 * Decodes a Thrift struct whose only known fields are two optional exception structs, reading
 * field headers from the protocol until the stop marker. Field 1 fills userInfo with an
 * EvernoteApiException and field 2 fills settings with an EdamUserException, and each decodes
 * itself from the same protocol.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

import java.util.Objects;

import errors.EdamUserException;
import errors.EvernoteApiException;

class AuthResponse {
    EvernoteApiException userInfo;
    EdamUserException settings;

    AuthResponse(MessageHandler handler) {
    }

    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            // Type byte 0 is the Thrift stop marker that ends the struct; any other type means
            // another field header follows.
            if (type != (byte) 0) {
                switch (field.id) {
                    case (short) 1:
                        // A known id with a non-struct type (12 is struct) is skipped rather than
                        // parsed, which keeps the reader aligned on the next field header.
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
                    // Unknown ids are skipped whole, so extra fields in the input do not break
                    // decoding.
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
