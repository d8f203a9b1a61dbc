/*
 * Decodes a result struct: field 0 is a list of Promotion structs, and fields 1, 2 and 3 each
 * carry an exception struct stored in its own field. read loops over field headers until the stop
 * marker and skips anything with an unexpected type or id. After it returns, the caller checks
 * which fields are non-null to learn what the response held.
 */
package app.promo;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.ArrayList;
import java.util.List;

class ListResultReader {
    /**
     * Null until a field 0 list arrives; a second id 0 replaces the first list.
     */
    List<Promotion> items;

    EdamUserException sectionOne;

    /**
     * sectionThree holds the id 2 value and sectionTwo the id 3 value, so these names do not
     * follow the wire ids.
     */
    ClaimAlreadyLinkedException sectionThree;

    EvernoteApiException sectionTwo;

    /**
     * The handler argument is neither stored nor used.
     */
    ListResultReader(MessageHandler handler) {
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == (byte) 0) {
                return;
            }
            switch (schemeField.id) {
                case (short) 0:
                    if (schemeField.type == (byte) 15) {
                        TList list = iprot.readListBegin();
                        // Capacity comes from the header's count, and each element is read as a
                        // full Promotion struct. Example: a count of 3 consumes three nested
                        // structs, each up to its own stop marker.
                        this.items = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Promotion promotion = new Promotion();
                            promotion.read(iprot);
                            this.items.add(promotion);
                        }
                        break;
                    }
                    // A field 0 that is not a list is consumed and dropped, leaving items as it
                    // was.
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
                case (short) 1:
                    if (schemeField.type == (byte) 12) {
                        this.sectionOne = new EdamUserException();
                        this.sectionOne.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
                // Here id 2 is ClaimAlreadyLinkedException and id 3 is EvernoteApiException, the
                // reverse of ResultReader. Keep each reader matched to its own result layout.
                case (short) 2:
                    if (schemeField.type == (byte) 12) {
                        this.sectionThree = new ClaimAlreadyLinkedException();
                        this.sectionThree.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
                case (short) 3:
                    if (schemeField.type == (byte) 12) {
                        this.sectionTwo = new EvernoteApiException();
                        this.sectionTwo.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
                // Any other id is skipped whole, so extra fields do not stop the read.
                default:
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
