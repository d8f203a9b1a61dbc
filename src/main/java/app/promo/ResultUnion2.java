/*
 * Decodes a Thrift reply that carries no result value, only one of three optional error structs
 * under ids 1 to 3. Each error is stored in its own field for the caller to inspect after read
 * returns.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;

class ResultUnion2
{
  EdamUserException notebookValue;
  EvernoteApiException businessValue;
  ClaimAlreadyLinkedException workspaceValue;
  
  /**
   * The handler argument is accepted but not stored or used.
   */
  ResultUnion2(MessageHandler handler) {}
  
  /**
   * Loops over field headers until STOP, and read may throw a TException. Ids 1 to 3 with STRUCT
   * type build their error object; anything else is skipped to any depth.
   */
  public void read(TProtocol iprot)
    throws TException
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
      // Id 1 gives an EdamUserException, id 2 an EvernoteApiException and id 3 a
      // ClaimAlreadyLinkedException. Fields absent from the stream stay as they were, null on a
      // fresh object.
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
        notebookValue = new EdamUserException();
        notebookValue.read(iprot);
      }
      else
      {
        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
      }
    }
  }
}
