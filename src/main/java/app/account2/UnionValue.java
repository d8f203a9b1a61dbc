/*
 * Reads one of two Thrift binary result layouts, chosen by kind at construction. In layout 0,
 * field 0 holds AccountLimits and field 1 an EvernoteApiException. In layout 1, field 1 holds the
 * same exception type and field 2 an EdamUserException, while field 0 is skipped. The shared value
 * slot therefore holds a different type in each layout, and each static accessor casts it to the
 * type one layout stores. Checked exceptions raised while reading are rethrown unchecked.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class UnionValue {
    // Selects which field layout read() expects: 1 for the second layout, 0 otherwise.
    public int kind;
    errors.EvernoteApiException partOne;
    Object value;

    /**
     * Any argument other than 1 becomes 0, so new UnionValue(5) and new UnionValue(-1) both read
     * layout 0.
     */
    public UnionValue(int partOneKind) {
        this.kind = partOneKind;
        if (partOneKind != 1) {
            this.kind = 0;
        } else {
            this.kind = 1;
        }
    }

    static app.account.AccountLimits payloadOf(UnionValue unionValue) {
        // This cast only holds when a kind 0 read stored a AccountLimits in value.
        return (app.account.AccountLimits) unionValue.value;
    }

    /**
     * Matches kind 1 reads. On a kind 0 object holding AccountLimits the cast throws
     * ClassCastException, and if no field 2 was read it returns null.
     */
    static errors.EdamUserException edamUserExceptionOf(UnionValue unionValue) {
        return (errors.EdamUserException) unionValue.value;
    }

    /**
     * read declares no exceptions; a TException from the protocol calls is caught along with
     * everything else and rethrown unchanged through sneakyThrow.
     */
    public void read(TProtocol iprot) {
        try {
            // The kind 0 loop exits only by returning at the stop marker or by throwing, so it
            // never falls through into the default branch.
            switch (this.kind) {
                case 0:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
                        byte fieldType = field.type;
                        if (fieldType == TType.STOP) {
                            return;
                        }
                        switch (field.id) {
                            case 0:
                                if (fieldType != TType.STRUCT) {
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    app.account.AccountLimits payload2 = new app.account.AccountLimits();
                                    // value is stored before the payload is filled, and a repeated
                                    // field 0 replaces the earlier object.
                                    this.value = payload2;
                                    payload2.read(iprot);
                                    break;
                                }
                            case 1:
                                if (fieldType != TType.STRUCT) {
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    errors.EvernoteApiException evernoteApiException = new errors.EvernoteApiException();
                                    this.partOne = evernoteApiException;
                                    evernoteApiException.read(iprot);
                                    break;
                                }
                            default:
                                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                                break;
                        }
                    }
                default:
                    Objects.requireNonNull(iprot);
                    while (true) {
                        com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
                        byte fieldType = field.type;
                        if (fieldType == TType.STOP) {
                            return;
                        }
                        switch (field.id) {
                            // In layout 1, field 0 is not read at all; it shares the skip path
                            // with unknown ids.
                            case 0:
                            default:
                                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                                break;
                            case 1:
                                if (fieldType != TType.STRUCT) {
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    errors.EvernoteApiException evernoteApiException2 = new errors.EvernoteApiException();
                                    this.partOne = evernoteApiException2;
                                    evernoteApiException2.read(iprot);
                                    break;
                                }
                            case 2:
                                if (fieldType != TType.STRUCT) {
                                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                                    break;
                                } else {
                                    errors.EdamUserException edamUserException = new errors.EdamUserException();
                                    this.value = edamUserException;
                                    edamUserException.read(iprot);
                                    break;
                                }
                        }
                    }
            }
        } catch (Throwable thrown) {
            // The throw keyword here satisfies the compiler's flow check; sneakyThrow itself
            // always throws and never returns a value.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so this cast checks nothing and the original throwable, checked
        // or not, propagates as it is.
        throw (T) thrown;
    }
}
