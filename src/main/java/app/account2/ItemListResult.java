/*
 * Reads the same layout as a reply: field 0 is a list of PageCard, field 1 an EvernoteApiException
 * and field 2 an EdamUserException. The loop ends at the STOP header. Mismatched types and unknown
 * ids are skipped rather than rejected. Any field absent from the stream keeps its null default,
 * which tells the caller which of the three outcomes arrived.
 */
package app.account2;

import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ItemListResult {
  List<PageCard> items;

  EdamUserException summary;
  EvernoteApiException metadata;

  // the enclosing client is passed in but not kept
  ItemListResult(Object client) {
  }

  public void read(TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    while (true) {
      TField field = tProtocol.readFieldBegin();
      byte type = field.type;
      if (type == TType.STOP) {
        return;
      }
      short fieldId = field.id;
      if (fieldId != 0) {
        if (fieldId != 1) {
          if (fieldId != 2) {
            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
          } else if (type == TType.STRUCT) {
            summary = new EdamUserException();
            summary.read(tProtocol);
          } else {
            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
          }
        } else if (type == TType.STRUCT) {
          metadata = new EvernoteApiException();
          metadata.read(tProtocol);
        } else {
          TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
        }
      } else if (type == TType.LIST) {
        TList list = tProtocol.readListBegin();
        // Capacity comes from the list header; each PageCard reads its own struct from the same
        // protocol, so elements are consumed in order.
        items = new ArrayList(list.size);
        for (int i = 0; i < list.size; i++) {
          PageCard view = new PageCard();
          view.read(tProtocol);
          items.add(view);
        }
      } else {
        TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
      }
    }
  }
}
