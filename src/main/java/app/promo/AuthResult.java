/*
 * Decodes a reply struct into up to three struct-valued fields. Field id 0 becomes a ProductUsage,
 * id 1 an EvernoteApiException and id 2 an EdamUserException. Each object is created fresh and
 * then reads its own contents from the same protocol. Any field that never arrives stays null, so
 * callers can tell which of the three came back.
 */
package app.promo;

import errors.EvernoteApiException;
import errors.EdamUserException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class AuthResult {
  ProductUsage payload;
  EvernoteApiException firstPart;
  EdamUserException secondPart;

  /**
   * The marker argument is not stored; every field starts null until read fills it.
   */
  AuthResult(MessageHandler marker) {}

  // Reads struct fields until the stop field; fields with an unexpected id or type are skipped.
  public void read(TProtocol iprot) throws TException {
    TField f;
    while (true) {
      f = iprot.readFieldBegin();
      if (f.type == 0) break;
      switch (f.id) {
        case 0:
          if (f.type == 12) {
            this.payload = new ProductUsage();
            // If an id repeats in the stream, a new object replaces the earlier one, so the last
            // occurrence wins.
            this.payload.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 1:
          if (f.type == 12) {
            this.firstPart = new EvernoteApiException();
            this.firstPart.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 2:
          if (f.type == 12) {
            this.secondPart = new EdamUserException();
            this.secondPart.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        default:
          TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
      }
    }
  }
}
