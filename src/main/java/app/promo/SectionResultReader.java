/*
 * Decodes the reply body shared by getRelatedContentSourcePreferences (kind 0) and
 * setRelatedContentSourceActivated (kind 1). read consumes fields until STOP. With kind 0 a list
 * in field 0 becomes sources, and for either kind fields 1 to 3 hold the declared exceptions.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of getRelatedContentSourcePreferences and setRelatedContentSourceActivated: the value in field 0, the declared exceptions in the fields after it.
 * kind selects what field 0 holds.
 */
class SectionResultReader {
    final int kind;
    List<WebClipSource> sources;
    EvernoteApiException apiException;
    EdamUserException userException;
    ClaimAlreadyLinkedException claimException;

    /**
     * The first argument is ignored.
     */
    SectionResultReader(Object marker, int kind) {
        this.kind = kind;
    }

    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // With kind 1 the list branch is never taken, so a field 0 sent to the void call is
            // skipped and sources stays null.
            if (field.id == 0 && field.type == TType.LIST && this.kind == 0) {
                TList listHeader = iprot.readListBegin();
                // The header size presizes the list and bounds the loop, and each element is a
                // fresh WebClipSource read in place, so a size of 3 reads three structs in order.
                List<WebClipSource> items = new ArrayList<>(listHeader.size);
                for (int i = 0; i < listHeader.size; i++) {
                    WebClipSource element = new WebClipSource();
                    element.read(iprot);
                    items.add(element);
                }
                this.sources = items;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                EvernoteApiException apiException = new EvernoteApiException();
                apiException.read(iprot);
                this.apiException = apiException;
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                EdamUserException userException = new EdamUserException();
                userException.read(iprot);
                this.userException = userException;
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                ClaimAlreadyLinkedException claimException = new ClaimAlreadyLinkedException();
                claimException.read(iprot);
                this.claimException = claimException;
            } else {
                // Any unmatched id or type is skipped by its wire type.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }
}
