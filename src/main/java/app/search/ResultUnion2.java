/*
 * Decodes a Thrift method result whose success payload type depends on a selector fixed at
 * construction. Field 0 carries the success struct and fields 1 to 3 carry exception structs; the
 * selector decides whether field 0 becomes a SyncChunk, NoteViewState, SyncState or ResultPayload.
 * read loops over field headers until the stop marker, skipping unknown ids or mismatched types,
 * and rethrows any failure unchecked. Callers construct it with a selector, call read, then
 * inspect whichever fields were filled.
 */
package app.search;

import com.evernote.thrift.TException;
import app.message.SyncChunk;
import app.account.SyncState;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class ResultUnion2 {
  /**
   * Each exception payload stays null unless its field arrives; a repeated field replaces the
   * earlier value.
   */
  EvernoteApiException userExceptionValue;
  ClaimAlreadyLinkedException notFoundValue;
  EdamUserException thirdValue;
  /**
   * Typed Object because its class depends on type, so callers must cast according to the same
   * selector.
   */
  Object success;
  /**
   * Public and mutable, so it can bypass the constructor's mapping: setting 7 here sends read to
   * the default branch (ResultPayload), while passing 7 to the constructor yields SyncChunk.
   */
  public int type;

  @SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "JoinDeclarationAndAssignmentJava"})
  public ResultUnion2(Object marker, int type) {
    // marker is ignored. Example: type 7 is stored as 0, so field 0 decodes as SyncChunk; type 3
    // is kept and reaches the default branch, which decodes ResultPayload.
    this.type = type;
    // Any type other than 1, 2 or 3 is treated as 0
    if (type != 1 && type != 2 && type != 3) {
      this.type = 0;
    }

  }

  public void read(TProtocol iProtocol) {
    try {
      Objects.requireNonNull(iProtocol);

      // Each branch loops until the stop field and leaves only by return or an exception, so
      // control never falls into the next case label.
      switch(this.type) {
        case 0:
          while (true) {
            TField schemeField = iProtocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
              return;
            }

            switch(schemeField.id) {
              case 0:
                if (schemeField.type == TType.STRUCT) {
                  SyncChunk syncChunk = new SyncChunk();
                  // success is assigned before the nested read, so if that read throws it still
                  // refers to a partly filled object.
                  success = syncChunk;
                  syncChunk.read(iProtocol);
                  continue;
                }
                break;
              case 1:
                if (schemeField.type == TType.STRUCT) {
                  userExceptionValue = new EvernoteApiException();
                  userExceptionValue.read(iProtocol);
                  continue;
                }
                break;
              case 2:
                if (schemeField.type == TType.STRUCT) {
                  notFoundValue = new ClaimAlreadyLinkedException();
                  notFoundValue.read(iProtocol);
                  continue;
                }
                break;
              case 3:
                if (schemeField.type == TType.STRUCT) {
                  thirdValue = new EdamUserException();
                  thirdValue.read(iProtocol);
                  continue;
                }
                break;
              default:
                break;
            }

            // Reached for unknown ids and for known ids with a non-struct type; skipping with no
            // practical depth limit keeps the stream aligned with the next field header.
            TProtocolUtil.skip(iProtocol, schemeField.type, 2147483647);
          }
        case 1:
          while (true) {
            TField schemeField = iProtocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
              return;
            }

            switch(schemeField.id) {
              case 0:
                if (schemeField.type == TType.STRUCT) {
                  NoteViewState noteViewState = new NoteViewState();
                  success = noteViewState;
                  noteViewState.read(iProtocol);
                  continue;
                }
                break;
              case 1:
                if (schemeField.type == TType.STRUCT) {
                  userExceptionValue = new EvernoteApiException();
                  userExceptionValue.read(iProtocol);
                  continue;
                }
                break;
              case 2:
                if (schemeField.type == TType.STRUCT) {
                  notFoundValue = new ClaimAlreadyLinkedException();
                  notFoundValue.read(iProtocol);
                  continue;
                }
                break;
              case 3:
                if (schemeField.type == TType.STRUCT) {
                  thirdValue = new EdamUserException();
                  thirdValue.read(iProtocol);
                  continue;
                }
                break;
              default:
                break;
            }

            TProtocolUtil.skip(iProtocol, schemeField.type, 2147483647);
          }
        case 2:
          while (true) {
            TField schemeField = iProtocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
              return;
            }

            switch(schemeField.id) {
              case 0:
                if (schemeField.type == TType.STRUCT) {
                  SyncState syncState = new SyncState();
                  success = syncState;
                  syncState.read(iProtocol);
                  continue;
                }
                break;
              case 1:
                if (schemeField.type == TType.STRUCT) {
                  userExceptionValue = new EvernoteApiException();
                  userExceptionValue.read(iProtocol);
                  continue;
                }
                break;
              // In this branch ids 2 and 3 are swapped relative to the others: id 2 fills
              // thirdValue and id 3 fills notFoundValue.
              case 2:
                if (schemeField.type == TType.STRUCT) {
                  thirdValue = new EdamUserException();
                  thirdValue.read(iProtocol);
                  continue;
                }
                break;
              case 3:
                if (schemeField.type == TType.STRUCT) {
                  notFoundValue = new ClaimAlreadyLinkedException();
                  notFoundValue.read(iProtocol);
                  continue;
                }
                break;
              default:
                break;
            }

            TProtocolUtil.skip(iProtocol, schemeField.type, 2147483647);
          }
        default:
          // Reached for type 3, and for any value other than 0, 1 or 2 written directly to the
          // field.
          while (true) {
            TField schemeField = iProtocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
              return;
            }

            switch(schemeField.id) {
              case 0:
                if (schemeField.type == TType.STRUCT) {
                  ResultPayload resultPayload = new ResultPayload();
                  success = resultPayload;
                  resultPayload.read(iProtocol);
                  continue;
                }
                break;
              case 1:
                if (schemeField.type == TType.STRUCT) {
                  userExceptionValue = new EvernoteApiException();
                  userExceptionValue.read(iProtocol);
                  continue;
                }
                break;
              case 2:
                if (schemeField.type == TType.STRUCT) {
                  notFoundValue = new ClaimAlreadyLinkedException();
                  notFoundValue.read(iProtocol);
                  continue;
                }
                break;
              case 3:
                if (schemeField.type == TType.STRUCT) {
                  thirdValue = new EdamUserException();
                  thirdValue.read(iProtocol);
                  continue;
                }
                break;
              default:
                break;
            }

            TProtocolUtil.skip(iProtocol, schemeField.type, 2147483647);
          }
      }
    } catch (Throwable throwable) {
      // Checked TException from nested reads escapes undeclared, so a caller that wants to handle
      // it must catch Exception or Throwable, since the compiler rejects catching an undeclared
      // checked exception.
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to the erased type parameter performs no check, so the original throwable is thrown
    // unchanged; the RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
