package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.Objects;

/**
 * Result of a call with no success value. Only the exceptions in fields 1 to 3 are read; field 0
 * and any other id are skipped.
 */
class ResultUnion2
{
  EdamUserException notebookValue;
  EvernoteApiException businessValue;
  ClaimAlreadyLinkedException workspaceValue;
  
  ResultUnion2(MessageHandler paramMessageHandler) {}
  
  public void read(TProtocol paramTProtocol)
    throws TException
  {
    Objects.requireNonNull(paramTProtocol);
    for (;;)
    {
      TField localTField = paramTProtocol.readFieldBegin();
      // Reading stops at type 0. If an id repeats, the later value replaces the earlier one.
      byte b = localTField.type;
      if (b == 0) {
        return;
      }
      short s = localTField.id;
      // Id 1 is an EdamUserException, 2 an EvernoteApiException, 3 a ClaimAlreadyLinkedException.
      // Each is read only when its wire type is 12 (struct).
      if (s != 1)
      {
        if (s != 2)
        {
          if (s != 3)
          {
            TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
          }
          else if (b == 12)
          {
            workspaceValue = new ClaimAlreadyLinkedException();
            workspaceValue.read(paramTProtocol);
          }
          else
          {
            TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
          }
        }
        else if (b == 12)
        {
          businessValue = new EvernoteApiException();
          businessValue.read(paramTProtocol);
        }
        else
        {
          TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
        }
      }
      else if (b == 12)
      {
        notebookValue = new EdamUserException();
        notebookValue.read(paramTProtocol);
      }
      else
      {
        TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
      }
    }
  }
}
