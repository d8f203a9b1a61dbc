/*
 * Decodes a Thrift reply struct whose field 0 is an access token string and whose fields 1 to 3
 * are three error structs. read fills whichever fields arrive and leaves the rest null. Which
 * fields are non-null after read shows what the reply carried.
 */
package app.account2;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthResultStruct
{
  /**
   * Set only from field 0 arriving with string type. It stays null when the reply has no such
   * field.
   */
  String accessToken;
  ClaimAlreadyLinkedException quaternaryResult;
  EvernoteApiException secondaryResult;
  EdamUserException tertiaryResult;
  
  AuthResultStruct() {}
  
  public void read(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    for (;;)
    {
      // Reads headers until the STOP field. An unknown id, or a known id with an unexpected type,
      // is skipped whole, so the stream stays aligned for the next header. A repeated id
      // overwrites the earlier value.
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      int id = field.id;
      if (id != 0)
      {
        if (id != 1)
        {
          if (id != 2)
          {
            if (id != 3)
            {
              // Integer.MAX_VALUE as the depth limit means skipped nested data is never cut short
              // by depth.
              TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
            else if (field.type == TType.STRUCT)
            {
              quaternaryResult = new ClaimAlreadyLinkedException();
              quaternaryResult.read(protocol);
            }
            else
            {
              TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
          }
          else if (field.type == TType.STRUCT)
          {
            tertiaryResult = new EdamUserException();
            tertiaryResult.read(protocol);
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
        }
        else if (field.type == TType.STRUCT)
        {
          secondaryResult = new EvernoteApiException();
          secondaryResult.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
        }
      }
      else if (field.type == TType.STRING)
      {
        accessToken = protocol.readString();
      }
      else
      {
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
      }
    }
  }
}
