/*
 * Decodes a Thrift reply struct into a GcmRegistrationResult (field 0) or one of three error
 * structs (fields 1 to 3). read leaves each field null until its id arrives with struct type.
 * Which field is non-null after read shows what the reply carried.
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

class ServiceResponse
{
  GcmRegistrationResult primaryResult;
  ClaimAlreadyLinkedException quaternaryResult;
  EvernoteApiException secondaryResult;
  EdamUserException tertiaryResult;
  
  /**
   * Instances start with all four fields null and are filled only by read.
   */
  ServiceResponse() {}
  
  public void read(TProtocol protocol)
    throws TException
  {
    Objects.requireNonNull(protocol);
    for (;;)
    {
      // Reads field headers until STOP. For each known id the type must be STRUCT or the value is
      // skipped, and unknown ids are skipped too, keeping the reader aligned.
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
      else if (field.type == TType.STRUCT)
      {
        // A new GcmRegistrationResult is created for each occurrence, so a repeated field 0
        // replaces the earlier result.
        primaryResult = new GcmRegistrationResult();
        primaryResult.read(protocol);
      }
      else
      {
        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
      }
    }
  }
}
