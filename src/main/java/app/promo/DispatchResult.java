/*
 * Decodes a Thrift struct in which fields 1 to 3 may each carry one of three exception structs,
 * and stores each one in its own field. The constructor fixes which id maps to which type. Variant
 * 1 reads field 1 as EvernoteApiException, field 2 as EdamUserException and field 3 as
 * ClaimAlreadyLinkedException. Variant 0 reads 1 as EdamUserException, 2 as
 * ClaimAlreadyLinkedException and 3 as EvernoteApiException. read loops over fields until the STOP
 * marker, skips what it does not map, and rethrows any failure unchecked.
 */
package app.promo;

import com.evernote.thrift.TException;
import java.util.Objects;

class DispatchResult {

    // Selects which field id maps to which exception type when reading: 1 or 0.
    public int variant;
    /**
     * Each of these three stays null unless read meets its mapped id with type STRUCT. A repeated
     * id replaces the earlier object.
     */
    errors.EvernoteApiException firstVariant;
    errors.ClaimAlreadyLinkedException thirdVariant;
    errors.EdamUserException secondVariant;

    /**
     * Any value other than 1, such as 2 or -1, collapses to 0, so the switch in read only ever
     * sees 0 or 1.
     */
    public DispatchResult(MessageHandler messageHandler, int variant) {
        if (variant != 1) {
            this.variant = 0;
        } else {
            this.variant = 1;
        }
    }

    public void read(com.evernote.thrift.protocol.TProtocol tProtocol) {
        try {
            // Both branches share one loop shape and differ only in which exception type each of
            // ids 1, 2 and 3 decodes into.
            switch (this.variant) {
                // The loop exits only by returning at STOP or by an exception, so case 0 never
                // runs on into default.
                case 0:
                    Objects.requireNonNull(tProtocol);
                    while (true) {
                        com.evernote.thrift.protocol.TField field = tProtocol.readFieldBegin();
                        byte type = field.type;
                        if (type == com.evernote.thrift.protocol.TType.STOP) {
                            return;
                        }
                        short fieldId = field.id;
                        if (fieldId != 1) {
                            if (fieldId != 2) {
                                if (fieldId != 3) {
                                    // Ids outside 1 to 3 are skipped whole, with Integer.MAX_VALUE
                                    // as the nesting depth limit, so extra fields from the sender
                                    // do not stop decoding.
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                                } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                                    errors.EvernoteApiException apiException = new errors.EvernoteApiException();
                                    // The field is assigned before the nested read, so if that
                                    // read throws, the field keeps a partly filled object.
                                    this.firstVariant = apiException;
                                    apiException.read(tProtocol);
                                } else {
                                    // A known id with a non-STRUCT type is skipped rather than
                                    // rejected, and the field keeps its previous value.
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                                }
                            } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                                errors.ClaimAlreadyLinkedException claimException = new errors.ClaimAlreadyLinkedException();
                                this.thirdVariant = claimException;
                                claimException.read(tProtocol);
                            } else {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            }
                        } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                            errors.EdamUserException userException = new errors.EdamUserException();
                            this.secondVariant = userException;
                            userException.read(tProtocol);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        }
                    }
                default:
                    Objects.requireNonNull(tProtocol);
                    while (true) {
                        com.evernote.thrift.protocol.TField field = tProtocol.readFieldBegin();
                        byte type = field.type;
                        if (type == com.evernote.thrift.protocol.TType.STOP) {
                            return;
                        }
                        short fieldId = field.id;
                        if (fieldId != 1) {
                            if (fieldId != 2) {
                                if (fieldId != 3) {
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                                } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                                    errors.ClaimAlreadyLinkedException claimException = new errors.ClaimAlreadyLinkedException();
                                    this.thirdVariant = claimException;
                                    claimException.read(tProtocol);
                                } else {
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                                }
                            } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                                errors.EdamUserException userException = new errors.EdamUserException();
                                this.secondVariant = userException;
                                userException.read(tProtocol);
                            } else {
                                com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            }
                        } else if (type == com.evernote.thrift.protocol.TType.STRUCT) {
                            errors.EvernoteApiException apiException = new errors.EvernoteApiException();
                            this.firstVariant = apiException;
                            apiException.read(tProtocol);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        }
                    }
            }
        } catch (Throwable error) {
            // Any Throwable, including a checked TException from the protocol, leaves read with
            // its original type, and read itself declares no checked exceptions.
            throw rethrowUnchecked(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original throwable propagates unchanged. The RuntimeException return type only
        // lets the caller write throw.
        throw (T) thrown;
    }
}
