/*
 * Decodes a Thrift reply whose field 0 is either a list of ListItem structs or a single
 * ResultStruct, chosen when the object is constructed. Fields 1 to 3 carry one of three error
 * structs, each kept in its own field. read assigns only the fields that arrive. Every exception
 * thrown while decoding is rethrown unchecked with its original type.
 */
package app.promo;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ListUnion
{
  EdamUserException notebookValue;
  EvernoteApiException businessValue;
  ClaimAlreadyLinkedException workspaceValue;
  Object listValue;
  // 0 reads a list of ListItem results, anything else a ResultStruct result
  public int listType;
  
  /**
   * handler is ignored. Only 1 survives as a type; every other value becomes 0, which selects the
   * list path.
   */
  public ListUnion(MessageHandler handler, int type)
  {
    listType = type;
    if (type != 1) {
      listType = 0;
    } else {
      listType = type;
    }
  }
  
  /**
   * Both paths loop until the STOP field. Unknown ids, and known ids carrying an unexpected wire
   * type, are skipped to any nesting depth.
   */
  public void read(TProtocol iprot)
  {
    try
    {
      int i = listType;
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
          // In this type-1 path, id 2 holds the EvernoteApiException and id 3 holds the
          // ClaimAlreadyLinkedException.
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
          else if (fieldType == TType.STRUCT)
          {
            // listValue points at the ResultStruct before it is read, so a failing read leaves a
            // partial result in it.
            ResultStruct resultStruct = new ResultStruct();
            listValue = resultStruct;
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
          // The list path swaps ids 2 and 3 relative to the type-1 path: here id 2 is the
          // ClaimAlreadyLinkedException and id 3 is the EvernoteApiException.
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
          else if (fieldType == TType.LIST)
          {
            // The element type in the list header is not checked; every element is read as a
            // ListItem struct.
            TList listHeader = iprot.readListBegin();
            // The declared count presizes the list. A count of 0 gives an empty list. A negative
            // count makes the ArrayList constructor throw IllegalArgumentException, which escapes
            // through rethrow.
            listValue = new ArrayList(listHeader.size);
            // The local that held the list type is reused as the element counter; the type was
            // already tested above.
            i = 0;
            while (i < listHeader.size)
            {
              ListItem item = new ListItem();
              item.read(iprot);
              ((List)listValue).add(item);
              i++;
            }
          }
          else
          {
            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
          }
        }
      }
    }
    catch (Throwable error)
    {
      // Propagates the original exception unchanged, checked ones included; the throw keyword only
      // satisfies the compiler.
      throw rethrow(error);
    }
  }
  
  // Rethrows any exception unchecked, so read needs no throws clause
  private static <T extends Throwable> RuntimeException rethrow(Throwable error)
    throws T
  {
    // The generic cast is erased and never checked. With T inferred as RuntimeException at the
    // call site, the compiler demands no throws clause.
    throw (T)error;
  }
}
