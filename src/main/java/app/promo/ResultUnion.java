/*
 * Reads a reply struct that may carry any of three exception structs, choosing between two
 * field-id layouts according to a message version given at construction. The constructor maps the
 * version to unionCase, and read dispatches on that value. read stores each struct it finds in its
 * own field and skips everything else until the stop marker. A field stays null unless the reply
 * held it with STRUCT type.
 */
package app.promo;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class ResultUnion {
  EvernoteApiException evernoteApiException;

  ClaimAlreadyLinkedException claimAlreadyLinkedException;
  EdamUserException edamUserException;
  /**
   * 0 selects the first layout in read; any other value selects the second.
   */
  public int unionCase;

  /**
   * Version 1 yields unionCase 1 and so the second layout; any other version, such as 0 or 2,
   * yields 0.
   */
  public ResultUnion(MessageHandler handler, int readMessageVersion) {
    int n;
    n = 0;

    switch(readMessageVersion) {
      case 1:
        n = 1;
        this.unionCase = n;
        break;
      default:
        n = 0;

    }
    this.unionCase = n;
  }

  // both layouts read the same three structs; they differ in which field id holds which one
  public void read(TProtocol iprot) {
    try {
      switch(this.unionCase) {
        // In layout 0, id 1 fills claimAlreadyLinkedException, id 2 fills edamUserException and id
        // 3 fills evernoteApiException.
        case 0: {
          Objects.requireNonNull(iprot);
          TField _field = iprot.readFieldBegin();
          while (_field.type != TType.STOP) {
            switch (_field.id) {
              case 1:
                if (_field.type == TType.STRUCT) {
                  this.claimAlreadyLinkedException = new ClaimAlreadyLinkedException();
                  this.claimAlreadyLinkedException.read(iprot);
                  // Each matched struct reads itself, and then the loop fetches the next header
                  // and continues past the skip.
                  _field = iprot.readFieldBegin();
                  continue;
                }
                break;
              case 2:
                if (_field.type == TType.STRUCT) {
                  this.edamUserException = new EdamUserException();
                  this.edamUserException.read(iprot);
                  _field = iprot.readFieldBegin();
                  continue;
                }
                break;
              case 3:
                if (_field.type == TType.STRUCT) {
                  this.evernoteApiException = new EvernoteApiException();
                  this.evernoteApiException.read(iprot);
                  _field = iprot.readFieldBegin();
                  continue;
                }
            }
            TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            _field = iprot.readFieldBegin();
          }
          break;
        }
        // In the layout for unionCase 1, id 1 fills evernoteApiException, id 2 fills
        // claimAlreadyLinkedException and id 3 fills edamUserException.
        default: {
          Objects.requireNonNull(iprot);
          TField _field = iprot.readFieldBegin();
          while (_field.type != TType.STOP) {
            switch (_field.id) {
              case 1:
                if (_field.type == TType.STRUCT) {
                  this.evernoteApiException = new EvernoteApiException();
                  this.evernoteApiException.read(iprot);
                  _field = iprot.readFieldBegin();
                  continue;
                }
                break;
              case 2:
                if (_field.type == TType.STRUCT) {
                  this.claimAlreadyLinkedException = new ClaimAlreadyLinkedException();
                  this.claimAlreadyLinkedException.read(iprot);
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

            // Reached by unknown ids and by known ids whose type is not STRUCT.
            TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            _field = iprot.readFieldBegin();
          }
        }
      }
    } catch (Throwable throwable) {
      // Rethrows any failure, including a checked TException, without wrapping it, since read
      // declares no throws clause.
      throw sneakyThrow(throwable);
    }

  }

  /**
   * The unchecked cast to T is erased at runtime, so the original throwable propagates unchanged;
   * the return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
