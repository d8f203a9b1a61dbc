/*
 * Reads a Thrift response struct field by field until the stop marker. Id 0 fills a PublicUserInfo
 * and ids 1 to 3 fill the three exception-typed fields, so after read returns, each field is
 * either filled or still null.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

import errors.EvernoteApiException;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;

class AuthResponse {
  PublicUserInfo userInfo;

  ClaimAlreadyLinkedException authParams;

  EdamUserException authToken;

  EvernoteApiException errorInfo;

  /**
   * The call argument is not used. All fields start null and stay null until read meets their ids.
   */
  AuthResponse(final Object call) {
  }

  public void read(final TProtocol tprotocol) throws TException {
    Objects.requireNonNull(tprotocol);
    while (true) {
      final TField tfield = tprotocol.readFieldBegin();
      final byte fieldType = tfield.type;
      // type 0 marks the end of the struct
      if (fieldType == TType.STOP) {
        return;
      }
      // Each known id is accepted only when it is a STRUCT. A different wire type, or any unknown
      // id, is skipped whole so the stream stays aligned for the next field header.
      switch (tfield.id) {
        case 0:
          if (fieldType == TType.STRUCT) {
            userInfo = new PublicUserInfo();
            userInfo.read(tprotocol);
            break;
          }
          // A depth limit of 0x7fffffff lets skip descend through nesting of any practical depth.
          TProtocolUtil.skip(tprotocol, fieldType, 0x7fffffff);
          break;

        case 1:
          if (fieldType == TType.STRUCT) {
            authParams = new ClaimAlreadyLinkedException();
            authParams.read(tprotocol);
            break;
          }
          TProtocolUtil.skip(tprotocol, fieldType, 0x7fffffff);
          break;

        case 2:
          if (fieldType == TType.STRUCT) {
            authToken = new EdamUserException();
            authToken.read(tprotocol);
            break;
          }
          TProtocolUtil.skip(tprotocol, fieldType, 0x7fffffff);
          break;

        case 3:
          if (fieldType == TType.STRUCT) {
            errorInfo = new EvernoteApiException();
            errorInfo.read(tprotocol);
            break;
          }
          TProtocolUtil.skip(tprotocol, fieldType, 0x7fffffff);
          break;

        default:
          TProtocolUtil.skip(tprotocol, fieldType, 0x7fffffff);
          break;
      }
    }
  }

}
