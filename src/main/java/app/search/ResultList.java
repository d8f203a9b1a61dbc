/*
 * Decodes a Thrift result struct in which field 0 carries a list of SharedNote and fields 1 to 4
 * each carry one error struct, storing whichever ones arrive in package-visible fields. The caller
 * constructs an instance, calls read(), then checks which field is non-null. Nothing is validated
 * after reading, so a stream with no fields leaves all five null.
 */
package app.search;

import app.account.SharedNote;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import app.error.InvalidContactException;
import errors.EvernoteApiException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.TException;

class ResultList {

    List<SharedNote> items;
    EvernoteApiException first;
    ClaimAlreadyLinkedException second;
    EdamUserException third;
    InvalidContactException fourth;

    /**
     * The argument is ignored; every field starts null.
     */
    ResultList(Object marker) {}

    /**
     * Loops until the stop marker. Each case ends with continue, which restarts the while loop
     * rather than just leaving the switch. A field sent twice replaces the object read the first
     * time.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 0: {
                    // A list of size 0 gives an empty list, which is distinct from the null left
                    // when field 0 is absent; each element is a fresh SharedNote filled by its own
                    // read.
                    if (field.type == TType.LIST) {
                        TList list = iprot.readListBegin();
                        this.items = new ArrayList<SharedNote>(list.size);
                        for (int i = 0; i < list.size; ++i) {
                            SharedNote elem;
                            elem = new SharedNote();
                            elem.read(iprot);
                            this.items.add(elem);
                        }
                    } else
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 1: {
                    // Fields 1 to 4 follow the same pattern: a fresh exception object, filled from
                    // the stream only when the wire type is a struct.
                    if (field.type == TType.STRUCT) {
                        this.first = new EvernoteApiException();
                        first.read(iprot);
                    } else
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 2: {
                    if (field.type == TType.STRUCT) {
                        this.second = new ClaimAlreadyLinkedException();
                        second.read(iprot);
                    } else
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 3: {
                    if (field.type == TType.STRUCT) {
                        this.third = new EdamUserException();
                        third.read(iprot);
                    } else
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    continue;
                }
                case 4: {
                    if (field.type == TType.STRUCT) {
                        this.fourth = new InvalidContactException();
                        fourth.read(iprot);
                    } else
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    continue;
                }
                // Unknown ids, like fields of the wrong type, are skipped and leave every field
                // untouched.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
