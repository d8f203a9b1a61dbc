/*
 * Decodes a Thrift reply struct into one of five struct-valued fields, chosen by field id 0 to 4.
 * read3 loops over incoming fields until the stop marker and builds the matching object for each
 * id it knows. Each object then reads its own bytes from the same protocol. The package-private
 * fields are left for other code in this package to inspect. Any field that never arrives stays
 * null.
 */
package app.search;

import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class ChoiceResult {

  /**
   * The marker argument is ignored, and all result fields start as null.
   */
  ChoiceResult(Object marker) {
  }

  NoteResult noteResult;
  errors.EvernoteApiException listResult;
  errors.ClaimAlreadyLinkedException searchResult;
  errors.EdamUserException errorResult;
  app.error.InvalidContactException statusResult;

  public void read3(TProtocol iprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(iprot);
    while(true) {
      TField field = iprot.readFieldBegin();
      // Returns on the stop marker, so the loop reads exactly one struct and leaves the protocol
      // just past its end.
      if(field.type == TType.STOP) {
        return;
      }

      switch(field.id) {
      case 0:
        // Type code 12 is Thrift's struct type, and only that type is decoded into noteResult. A
        // field with id 0 and any other type is skipped instead. A repeated id replaces the
        // earlier object.
        if(field.type == (byte)12) {
          this.noteResult = new NoteResult();
          this.noteResult.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1:
        if(field.type == (byte)12) {
          this.listResult = new errors.EvernoteApiException();
          this.listResult.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2:
        if(field.type == (byte)12) {
          this.searchResult = new errors.ClaimAlreadyLinkedException();
          this.searchResult.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 3:
        if(field.type == (byte)12) {
          this.errorResult = new errors.EdamUserException();
          this.errorResult.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 4:
        if(field.type == (byte)12) {
          this.statusResult = new app.error.InvalidContactException();
          this.statusResult.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      // Unknown ids are skipped whole, with an Integer.MAX_VALUE depth limit, so newer fields do
      // not break decoding.
      default:
        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }
}
