/*
 * Reads a reply struct holding up to three exception structs with a fixed field-id layout. It
 * stores each struct it finds and skips everything else until the stop marker. A field stays null
 * when it is absent or arrives with a non-STRUCT type.
 */
package app.promo;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class ResultUnionReply {

  EdamUserException edamUserException;

  EvernoteApiException evernoteApiException;
  ClaimAlreadyLinkedException claimAlreadyLinkedException;

  ResultUnionReply(MessageHandler handler) {
  }

  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);

    TField _field = iprot.readFieldBegin();
    while(_field.type != TType.STOP) {
      // Id 1 fills claimAlreadyLinkedException, id 2 fills evernoteApiException and id 3 fills
      // edamUserException; this mapping differs from both layouts in ResultUnion.
      switch(_field.id) {
        case 1:
          if (_field.type == TType.STRUCT) {
            this.claimAlreadyLinkedException = new ClaimAlreadyLinkedException();
            this.claimAlreadyLinkedException.read(iprot);
            _field = iprot.readFieldBegin();
            continue;
          }
          break;
        case 2:
          if (_field.type == TType.STRUCT) {
            this.evernoteApiException = new EvernoteApiException();
            this.evernoteApiException.read(iprot);
            _field = iprot.readFieldBegin();
            continue;
          }
          break;
        case 3:
          if (_field.type == TType.STRUCT) {
            this.edamUserException = new EdamUserException();
            this.edamUserException.read(iprot);
            _field = iprot.readFieldBegin();
            continue;
          }
      }

      // Unknown ids, and known ids with a non-STRUCT type, are skipped here so the loop stays
      // aligned on the next field header.
      TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
      _field = iprot.readFieldBegin();
    }

  }
}
