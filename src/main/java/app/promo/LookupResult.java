/*
 * Decodes a reply struct that holds up to three exception structs. Id 1 becomes an
 * EvernoteApiException, id 2 an EdamUserException and id 3 a ClaimAlreadyLinkedException, each
 * read in place from the same protocol. Any exception that does not arrive stays null.
 */
package app.promo;

import errors.EvernoteApiException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class LookupResult {
  EvernoteApiException primary;
  EdamUserException secondary;
  ClaimAlreadyLinkedException tertiary;

  /**
   * The marker argument is unused; all three fields start null.
   */
  LookupResult(MessageHandler marker) {}

  // Reads struct fields until the stop field; fields with an unexpected id or type are skipped.
  public void read(TProtocol iprot) throws TException {
    TField f;
    while (true) {
      f = iprot.readFieldBegin();
      if (f.type == 0) break;
      // Unlike AuthResult and ServiceResult, this reader has no case for id 0, so a value at id 0
      // is never stored. The same exception types also sit at different ids in ServiceResult, so
      // ids cannot be copied between the two readers.
      switch (f.id) {
        case 1:
          if (f.type == 12) {
            this.primary = new EvernoteApiException();
            this.primary.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 2:
          if (f.type == 12) {
            this.secondary = new EdamUserException();
            this.secondary.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 3:
          if (f.type == 12) {
            this.tertiary = new ClaimAlreadyLinkedException();
            this.tertiary.read(iprot);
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
