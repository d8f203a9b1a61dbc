/*
 * Decodes one of two Thrift result layouts, chosen by kind at construction, putting the success
 * value in value and up to two error structs in first and second. Kind 0 maps field 0 to a
 * Payload, field 1 to EvernoteApiException and field 2 to EdamUserException. Kind 1 maps field 1
 * to EvernoteApiException, field 2 to a ClaimAlreadyLinkedException stored in value, and field 3
 * to EdamUserException. read() declares no checked exception but passes every failure on unchanged
 * through rethrow.
 */
package app.search;

import com.evernote.thrift.TException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TField;

class Variant {

    /**
     * Holds the kind-specific result: a Payload for kind 0, a ClaimAlreadyLinkedException for kind
     * 1, or null when that field never arrives.
     */
    Object value;
    EvernoteApiException first;
    EdamUserException second;
    /**
     * Public and mutable. Changing it after construction changes the layout read() uses, and any
     * non-zero value selects the kind-1 loop through the default branch.
     */
    public int kind;

    /**
     * The marker is ignored, and kind is normalized to 0 or 1: passing 1 gives kind 1, while
     * passing 5 or -1 gives kind 0.
     */
    public Variant(Object marker, int kind) {
        this.kind = kind;
        // Any kind other than 1 uses the layout of kind 0.
        if (kind != 1) {
            this.kind = 0;
        } else {
            this.kind = 1;
        }
    }

    /**
     * Each of the two field loops returns at the stop marker; fields that are absent stay null.
     */
    public void read(TProtocol iprot) {
        try {
            switch (this.kind) {
                case 0:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        if (field.type == TType.STOP) {
                            return;
                        }
                        switch (field.id) {
                            case 0: {
                                if (field.type == TType.STRUCT) {
                                    // value is assigned before payload.read runs, so if that read
                                    // throws, value still points at the partly filled Payload.
                                    Payload payload = new Payload();
                                    value = payload;
                                    payload.read(iprot);
                                } else
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                continue;
                            }
                            case 1: {
                                if (field.type == TType.STRUCT) {
                                    this.first = new EvernoteApiException();
                                    first.read(iprot);
                                } else
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                continue;
                            }
                            case 2: {
                                if (field.type == TType.STRUCT) {
                                    this.second = new EdamUserException();
                                    second.read(iprot);
                                } else
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                continue;
                            }
                            default:
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                    }
                // Reached only for kind 1. The kind-0 loop above exits only by return or by an
                // exception, so it never falls through into this case.
                default:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        TField field = iprot.readFieldBegin();
                        if (field.type == TType.STOP) {
                            return;
                        }
                        // Field 0 has no case here and is skipped, so a kind-1 reader ignores a
                        // Payload even if one is sent.
                        switch (field.id) {
                            case 1: {
                                if (field.type == TType.STRUCT) {
                                    this.first = new EvernoteApiException();
                                    first.read(iprot);
                                } else
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                continue;
                            }
                            case 2: {
                                if (field.type == TType.STRUCT) {
                                    ClaimAlreadyLinkedException claim = new ClaimAlreadyLinkedException();
                                    value = claim;
                                    claim.read(iprot);
                                } else
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                continue;
                            }
                            case 3: {
                                if (field.type == TType.STRUCT) {
                                    this.second = new EdamUserException();
                                    second.read(iprot);
                                } else
                                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                                continue;
                            }
                            default:
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                    }
            }
        } catch (Throwable e) {
            // Any Throwable, checked or unchecked, leaves as the same object, without wrapping.
            throw rethrow(e);
        }
    }

    /**
     * The cast to the type parameter T is unchecked, so the original throwable is thrown as itself
     * without read() having to declare it. The method never returns normally; the RuntimeException
     * return type only lets callers write throw rethrow(e) so that branch ends in a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
