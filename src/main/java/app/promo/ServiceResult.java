/*
 * Decodes a reply struct with up to four struct-valued fields. Id 0 becomes a UserInfo2, and ids
 * 1, 2 and 3 become an EdamUserException, a ClaimAlreadyLinkedException and an
 * EvernoteApiException. Each object is created fresh and reads its own contents from the same
 * protocol. Fields that do not appear in the stream stay null.
 */
package app.promo;

import errors.EvernoteApiException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

class ServiceResult {
  UserInfo2 userInfo;
  EdamUserException secondPart;
  ClaimAlreadyLinkedException thirdPart;
  EvernoteApiException fourthPart;

  /**
   * The marker argument is not kept, so all four fields start null.
   */
  ServiceResult(MessageHandler marker) {}

  // Reads struct fields until the stop field; fields with an unexpected id or type are skipped.
  public void read(TProtocol iprot) throws TException {
    TField f;
    while (true) {
      f = iprot.readFieldBegin();
      if (f.type == 0) break;
      // The exception ids here differ from LookupResult, where EvernoteApiException is id 1 and
      // ClaimAlreadyLinkedException is id 3, so matching ids between the two readers gives
      // different types. Type 12 is TType.STRUCT, the only type each case accepts.
      switch (f.id) {
        case 0:
          if (f.type == 12) {
            this.userInfo = new UserInfo2();
            this.userInfo.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 1:
          if (f.type == 12) {
            this.secondPart = new EdamUserException();
            this.secondPart.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 2:
          if (f.type == 12) {
            this.thirdPart = new ClaimAlreadyLinkedException();
            this.thirdPart.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
          }
          break;

        case 3:
          if (f.type == 12) {
            this.fourthPart = new EvernoteApiException();
            this.fourthPart.read(iprot);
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
