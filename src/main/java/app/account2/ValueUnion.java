/*
 * Reads a Thrift struct with three struct fields. Id 0 goes into value, whose concrete type is
 * chosen by kind. Ids 1 and 2 go into an EvernoteApiException and an EdamUserException. The
 * constructor fixes kind to 0 or 1 before read runs, and the two static accessors then cast value
 * to the type that kind selected.
 */
package app.account2;

import com.evernote.thrift.TException;
import app.account.SubscriptionInfo;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;

class ValueUnion {

    /**
     * Holds only 0 or 1 after construction, and read consults it when field 0 arrives.
     */
    public int kind;
    /**
     * Null until field 0 is read, then an ItemPayload or a SubscriptionInfo.
     */
    Object value;
    EvernoteApiException firstStruct;
    EdamUserException secondStruct;

    /**
     * Any argument other than 1 maps to 0. For example, 2 or -1 gives kind 0, and read then
     * creates an ItemPayload.
     */
    public ValueUnion(int initialKind) {
        int kind2 = initialKind;
        if (kind2 == 1) {
            this.kind = 1;
        } else {
            this.kind = 0;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Loops until a STOP header. Wrong types and unknown ids are skipped, and a repeated id
     * replaces the earlier object.
     */
    public void read(TProtocol tProtocol) {
        TProtocol _iprot = tProtocol;
        while (true) {
            try {
                TField field = (TField) Objects.requireNonNull(_iprot).readFieldBegin();
                byte b = field.type;
                byte _ftype = b;
                if (b == TType.STOP) {
                    return;
                }
                switch (field.id) {
                    case 0:
                        if (_ftype == 12) {
                            // kind 0 carries an ItemPayload, any other kind a SubscriptionInfo
                            if (this.kind == 0) {
                                this.value = new ItemPayload();
                                ((ItemPayload) this.value).read(_iprot);
                            } else {
                                this.value = new SubscriptionInfo();
                                ((SubscriptionInfo) this.value).read(_iprot);
                            }
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 1:
                        if (_ftype == 12) {
                            this.firstStruct = new EvernoteApiException();
                            this.firstStruct.read(_iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (_ftype == 12) {
                            this.secondStruct = new EdamUserException();
                            this.secondStruct.read(_iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                        break;
                }
            } catch (Throwable error) {
                // Rethrows the caught error unwrapped, a checked TException included. The return
                // after it is never reached, because sneakyThrow always throws.
                sneakyThrow(error);
                return;
            }
        }
    }

    /**
     * Casts without checking kind. It returns null if field 0 never arrived, and throws
     * ClassCastException if value holds an ItemPayload.
     */
    static SubscriptionInfo accessSubscriptionInfo(ValueUnion union) {
        return (SubscriptionInfo) union.value;
    }

    /**
     * Counterpart of the accessor above, for kind 0. It throws ClassCastException if value holds a
     * SubscriptionInfo.
     */
    static ItemPayload accessItemPayload(ValueUnion union) {
        return (ItemPayload) union.value;
    }
}
