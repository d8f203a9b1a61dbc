/*
 * Decodes a Thrift reply struct. Field 0 carries the result, while fields 1 to 3 carry one of
 * three error structs, each kept in its own field for the caller to inspect. The constructor fixes
 * which result type field 0 holds. read then fills whichever fields arrive, leaving the others as
 * they were. Any exception thrown during decoding escapes read unchecked and unwrapped.
 */
package app.promo;

import app.account.Note;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;

class FeatureUnion
{
  EdamUserException notebookValue;
  ClaimAlreadyLinkedException workspaceValue;
  EvernoteApiException businessValue;
  Object unionValue;
  // 0 reads a Note result, anything else a ResultStruct result
  public int unionType;
  
  /**
   * handler is not used. Any type other than 1, including negatives, is stored as 0, so after
   * construction unionType is either 0 or 1.
   */
  public FeatureUnion(MessageHandler handler, int type)
  {
    unionType = type;
    if (type != 1) {
      unionType = 0;
    } else {
      unionType = type;
    }
  }
  
  /**
   * Loops over field headers until STOP, building a struct for each known id whose type is STRUCT
   * and skipping everything else.
   */
  public void read(TProtocol iprot)
  {
    try
    {
      int i = unionType;
      // In the type-1 path, id 2 fills workspaceValue and id 3 fills businessValue. The type-0
      // path below maps these two ids the other way round.
      if (i != 0)
      {
        Objects.requireNonNull(iprot);
        for (;;)
        {
          TField field = iprot.readFieldBegin();
          byte fieldType = field.type;
          if (fieldType == TType.STOP) {
            return;
          }
          short s = field.id;
          if (s != 0)
          {
            if (s != 1)
            {
              if (s != 2)
              {
                if (s != 3)
                {
                  TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
                else if (fieldType == TType.STRUCT)
                {
                  businessValue = new EvernoteApiException();
                  businessValue.read(iprot);
                }
                else
                {
                  TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
              }
              else if (fieldType == TType.STRUCT)
              {
                workspaceValue = new ClaimAlreadyLinkedException();
                workspaceValue.read(iprot);
              }
              else
              {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
              }
            }
            else if (fieldType == TType.STRUCT)
            {
              notebookValue = new EdamUserException();
              notebookValue.read(iprot);
            }
            else
            {
              TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
          }
          else if (fieldType == TType.STRUCT)
          {
            // The result is stored before it is read, so if its read throws, unionValue is left
            // holding a partly filled ResultStruct.
            ResultStruct resultStruct = new ResultStruct();
            unionValue = resultStruct;
            resultStruct.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
          }
        }
      }
      else
      {
        Objects.requireNonNull(iprot);
        for (;;)
        {
          TField field = iprot.readFieldBegin();
          byte fieldType = field.type;
          if (fieldType == TType.STOP) {
            return;
          }
          // In this path, id 2 yields an EvernoteApiException and id 3 yields a
          // ClaimAlreadyLinkedException.
          switch (field.id)
          {
          default: 
            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            break;
          case 3: 
            if (fieldType == TType.STRUCT)
            {
              workspaceValue = new ClaimAlreadyLinkedException();
              workspaceValue.read(iprot);
            }
            else
            {
              TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
            break;
          case 2: 
            if (fieldType == TType.STRUCT)
            {
              businessValue = new EvernoteApiException();
              businessValue.read(iprot);
            }
            else
            {
              TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
            break;
          case 1: 
            if (fieldType == TType.STRUCT)
            {
              notebookValue = new EdamUserException();
              notebookValue.read(iprot);
            }
            else
            {
              TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
            break;
          case 0: 
            if (fieldType == TType.STRUCT)
            {
              // As with the ResultStruct path, the Note is published before decoding, so a failure
              // inside note.read leaves a partial Note in unionValue.
              Note note = new Note();
              unionValue = note;
              note.read(iprot);
            }
            else
            {
              TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
            break;
          }
        }
      }
    }
    catch (Throwable error)
    {
      // The caught exception keeps its original type, including a checked TException. The call
      // never returns; the throw keyword only satisfies the compiler.
      throw rethrow(error);
    }
  }
  
  // Rethrows any exception unchecked, so read needs no throws clause
  private static <T extends Throwable> RuntimeException rethrow(Throwable error)
    throws T
  {
    // After erasure the cast is never checked, so no ClassCastException occurs. At the call site T
    // is inferred as RuntimeException, which lets checked exceptions pass without a throws clause.
    throw (T)error;
  }
}
