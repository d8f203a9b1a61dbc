/*
 * Decodes a Thrift result struct into one of four slots: field 0 as an OAuthCredential, and fields
 * 1, 2 and 3 as EdamUserException, ClaimAlreadyLinkedException and EvernoteApiException. read
 * walks the fields until STOP, builds each nested struct with that struct's own read, and skips
 * unknown ids and unexpected types.
 */
package app.promo;

import java.util.Objects;

class LinkedAccountResult {
    /**
     * A slot stays null unless its id arrives with type STRUCT. A repeated id overwrites the
     * earlier object, and several slots can be filled if the input carries several ids.
     */
    OAuthCredential oAuthCredentials;
    errors.EdamUserException noteStoreResult;
    errors.ClaimAlreadyLinkedException userStoreResult;
    errors.EvernoteApiException sessionResult;

    LinkedAccountResult(MessageHandler messageHandler) {
    }

    public void read(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            com.evernote.thrift.protocol.TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            // Type STOP ends the struct. Apart from an exception from the protocol, the loop has
            // no other exit.
            if (type != com.evernote.thrift.protocol.TType.STOP) {
                short fieldId = field.id;
                if (fieldId != 0) {
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                // Ids other than 0 to 3 are skipped whole, with Integer.MAX_VALUE
                                // as the depth limit.
                                com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                                errors.EvernoteApiException apiException = new errors.EvernoteApiException();
                                this.sessionResult = apiException;
                                apiException.read(tProtocol);
                            } else {
                                // A mapped id that arrives with a non-STRUCT type is skipped, and
                                // its slot keeps the value it had.
                                com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            }
                        } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                            errors.ClaimAlreadyLinkedException claimException = new errors.ClaimAlreadyLinkedException();
                            this.userStoreResult = claimException;
                            claimException.read(tProtocol);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        }
                    } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                        errors.EdamUserException userException = new errors.EdamUserException();
                        this.noteStoreResult = userException;
                        userException.read(tProtocol);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                    }
                } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                    OAuthCredential oAuthCredential = new OAuthCredential();
                    // The slot is assigned before the nested read, so a failure there leaves a
                    // partly filled credential in it.
                    this.oAuthCredentials = oAuthCredential;
                    oAuthCredential.read(tProtocol);
                } else {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }
}
