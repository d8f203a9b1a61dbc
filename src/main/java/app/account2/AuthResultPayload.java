/*
 * Decodes a Thrift struct holding a boolean at field id 0 and up to three exception structs at ids
 * 1 to 3. read pulls field headers until the STOP marker and dispatches on the id. A known id
 * arriving with an unexpected type, and any unknown id, is skipped so the stream stays aligned.
 * Each exception field stays null unless its struct was present, while the boolean's presence is
 * tracked in setFlags because false is both its default and a legal value.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;

class AuthResultPayload {
    EvernoteApiException primary;
    EdamUserException secondary;
    ClaimAlreadyLinkedException tertiary;
    boolean enabled;
    /**
     * Single slot: index 0 becomes true only when read decodes a BOOL at id 0, and nothing here
     * resets it.
     */
    private boolean[] setFlags;

    AuthResultPayload() {
        super();
        this.setFlags = new boolean[1];
    }

    public boolean isSetEnabled() {
        return this.setFlags[0];
    }

    /**
     * Fields absent from the input keep whatever value they held before, so reading into a reused
     * instance does not clear earlier results.
     */
    public void read(TProtocol inputProtocol) throws TException {
        Objects.requireNonNull(inputProtocol);
        while(true) {
            TField field = inputProtocol.readFieldBegin();
            if(field.type == TType.STOP) {
                break;
            }

            switch(field.id) {
                case 0: {
                    if(field.type == TType.BOOL) {
                        this.enabled = inputProtocol.readBool();
                        this.setFlags[0] = true;
                        break;
                    }

                    // The depth limit 2147483647 is Integer.MAX_VALUE, so a skipped value is
                    // consumed whole however deeply it nests.
                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 1: {
                    if(field.type == TType.STRUCT) {
                        EvernoteApiException apiException = new EvernoteApiException();
                        // Assigned before the nested read, so if that read throws, primary still
                        // points at the partly filled object.
                        this.primary = apiException;
                        apiException.read(inputProtocol);
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 2: {
                    if(field.type == TType.STRUCT) {
                        EdamUserException userException = new EdamUserException();
                        this.secondary = userException;
                        userException.read(inputProtocol);
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                case 3: {
                    if(field.type == TType.STRUCT) {
                        ClaimAlreadyLinkedException linkedException = new ClaimAlreadyLinkedException();
                        this.tertiary = linkedException;
                        linkedException.read(inputProtocol);
                        break;
                    }

                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                    break;
                }
                default: {
                    TProtocolUtil.skip(inputProtocol, field.type, 2147483647);
                }
            }
        }
    }
}
