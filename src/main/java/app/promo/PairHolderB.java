/*
 * Reads the same two field ids as PairHolderA into its own pair of slots. A struct under id 1
 * becomes an EvernoteApiException, and a struct under id 2 becomes an EdamUserException. Any other
 * id, or a known id with another wire type, is skipped without error. Slots that the stream never
 * mentions keep their earlier contents.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;

class PairHolderB {
    EvernoteApiException primary;
    EdamUserException secondary;

    PairHolderB(Object client) {
    }

    public void readFields(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        // The loop ends only on a STOP field. A repeated id allocates a fresh object that
        // overwrites the slot instead of merging into it.
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == TType.STOP) {
                return;
            }
            short s = field.id;
            if (s != 1) {
                if (s != 2) {
                    // The whole unknown value is consumed, with no real nesting limit, so the next
                    // readFieldBegin starts on a field boundary.
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                } else if (fieldType == TType.STRUCT) {
                    this.secondary = new EdamUserException();
                    this.secondary.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == TType.STRUCT) {
                this.primary = new EvernoteApiException();
                this.primary.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }
}
