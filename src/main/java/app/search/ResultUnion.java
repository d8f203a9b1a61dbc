/*
 * Decodes a Thrift reply into one of two shapes chosen by variant: variant 0 expects a
 * SyncedNotebook result under field 0, the other variant a ClaimAlreadyLinkedException under field
 * 3. Both shapes also accept an EvernoteApiException under field 1 and an EdamUserException under
 * field 2. Callers build the union, call read, then pull the result through the static accessor
 * whose cast matches their variant.
 */
package app.search;

import com.evernote.thrift.TException;
import app.account.SyncedNotebook;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

class ResultUnion {
    /**
     * The client argument is not stored; variant stays 1 only when passed 1, and any other input
     * becomes 0, so the read switch sees just these two values.
     */
    public ResultUnion(Object client, int variant) {
        if (variant == 1) {
            this.variant = variant;
            return;
        }
        this.variant = 0;
    }

    /**
     * Casts the stored result; it throws ClassCastException when the union holds a
     * ClaimAlreadyLinkedException, and returns null when no result was read.
     */
    static SyncedNotebook accessSyncedNotebook(ResultUnion union) {
        return (SyncedNotebook) union.resultField;
    }

    /**
     * Counterpart for variant 1; yields null if field 3 was absent.
     */
    static ClaimAlreadyLinkedException accessClaimAlreadyLinked(ResultUnion union) {
        return (ClaimAlreadyLinkedException) union.resultField;
    }

    /**
     * Each loop returns on the STOP header, so the variant 0 branch never falls into the default
     * branch despite having no break.
     */
    public void read(TProtocol iprot) {
        try {
            switch (this.variant) {
                case 0:
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        if (field.type == TType.STOP) {
                            return;
                        }
                        switch (field.id) {
                            case 0:
                                if (field.type == TType.STRUCT) {
                                    SyncedNotebook syncedNotebook = new SyncedNotebook();
                                    // The result is stored before its body is read, so a failure
                                    // mid-read leaves a partly filled object in resultField.
                                    this.resultField = syncedNotebook;
                                    syncedNotebook.read(iprot);
                                } else {
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                }
                                break;
                            case 1:
                                if (field.type == TType.STRUCT) {
                                    this.userErrorField = new EvernoteApiException();
                                    this.userErrorField.read(iprot);
                                } else {
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                }
                                break;
                            case 2:
                                if (field.type == TType.STRUCT) {
                                    this.systemErrorField = new EdamUserException();
                                    this.systemErrorField.read(iprot);
                                } else {
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                }
                                break;
                            default:
                                // Field 3 is not recognized in this shape and is skipped like any
                                // unknown id.
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
                default:
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        if (field.type == TType.STOP) {
                            return;
                        }
                        switch (field.id) {
                            case 1:
                                if (field.type == TType.STRUCT) {
                                    this.userErrorField = new EvernoteApiException();
                                    this.userErrorField.read(iprot);
                                } else {
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                }
                                break;
                            case 2:
                                if (field.type == TType.STRUCT) {
                                    this.systemErrorField = new EdamUserException();
                                    this.systemErrorField.read(iprot);
                                } else {
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                }
                                break;
                            case 3:
                                if (field.type == TType.STRUCT) {
                                    ClaimAlreadyLinkedException claimAlreadyLinkedException = new ClaimAlreadyLinkedException();
                                    this.resultField = claimAlreadyLinkedException;
                                    claimAlreadyLinkedException.read(iprot);
                                } else {
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                }
                                break;
                            default:
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                break;
                        }
                    }
            }
        } catch (Throwable thrown) {
            // Any Throwable, including a checked TException, leaves read unwrapped through rethrow
            // even though read declares no exceptions.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need not declare the
        // checked type; the cast is erased and the original throwable propagates unchanged, while
        // the return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Either 0 or 1, fixed by the constructor.
     */
    public int variant;
    EvernoteApiException userErrorField;
    EdamUserException systemErrorField;
    /**
     * Holds a SyncedNotebook or a ClaimAlreadyLinkedException depending on variant; null if no
     * result field was read.
     */
    Object resultField;
}
