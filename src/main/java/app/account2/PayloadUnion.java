/*
 * Decodes a Thrift reply struct whose field 0 holds either one ItemPayload or a list of
 * BusinessProfile structs, chosen by payloadKind. Fields 1 and 2 carry EvernoteApiException and
 * EdamUserException. The constructor fixes payloadKind, and read stores the result in the untyped
 * payload field, so users must cast payload according to the kind they asked for.
 */
package app.account2;

import app.account.BusinessProfile;
import errors.EdamUserException;
import errors.EvernoteApiException;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class PayloadUnion
{
  /**
   * Holds an ItemPayload for kind 0 or an ArrayList of BusinessProfile for kind 1. It is null if
   * field 0 never arrived.
   */
  Object payload;
  public int payloadKind;
  EvernoteApiException secondaryResult;
  EdamUserException tertiaryResult;
  
  /**
   * Normalizes kind to 0 or 1: 1 stays 1, and any other value, for example 5 or -1, becomes 0.
   */
  public PayloadUnion(int kind)
  {
    payloadKind = kind;
    if (kind != 1) {
      kind = 0;
    } else {
      kind = 1;
    }
    payloadKind = kind;
  }
  
  // kind 0 reads a single ItemPayload, kind 1 a list of BusinessProfile entries
  public void read(TProtocol protocol)
    throws TException
  {
    // payloadKind is public and can change after construction; any value other than 0 takes the
    // list branch.
    switch (payloadKind)
    {
    case 0: 
      Objects.requireNonNull(protocol);
      // The loop exits only by return at the stop field, so case 0 never falls through into the
      // list branch below.
      for (;;)
      {
        TField field = protocol.readFieldBegin();
        if (field.type == TType.STOP) {
          return;
        }
        switch (field.id)
        {
        default: 
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          break;
        case 2: 
          if (field.type == TType.STRUCT)
          {
            tertiaryResult = new EdamUserException();
            tertiaryResult.read(protocol);
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
          break;
        case 1: 
          if (field.type == TType.STRUCT)
          {
            secondaryResult = new EvernoteApiException();
            secondaryResult.read(protocol);
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
          break;
        case 0: 
          if (field.type == TType.STRUCT)
          {
            ItemPayload item = new ItemPayload();
            // payload is assigned before item.read, so if the read throws, payload still refers to
            // the partly filled item.
            payload = item;
            item.read(protocol);
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
          break;
        }
      }
    default: 
      Objects.requireNonNull(protocol);
      for (;;)
      {
        TField field = protocol.readFieldBegin();
        if (field.type == TType.STOP) {
          return;
        }
        switch (field.id)
        {
        default: 
          TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          break;
        case 2: 
          if (field.type == TType.STRUCT)
          {
            tertiaryResult = new EdamUserException();
            tertiaryResult.read(protocol);
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
          break;
        case 1: 
          if (field.type == TType.STRUCT)
          {
            secondaryResult = new EvernoteApiException();
            secondaryResult.read(protocol);
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
          break;
        case 0: 
          if (field.type == TType.LIST)
          {
            // The ArrayList is presized to list.size, and then that many elements are each read as
            // a BusinessProfile, whatever element type the list header gives.
            TList list = protocol.readListBegin();
            payload = new ArrayList<>(list.size);
            for (int i = 0; i < list.size; i++)
            {
              BusinessProfile profile = new BusinessProfile();
              profile.read(protocol);
              ((List)payload).add(profile);
            }
          }
          else
          {
            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
          }
          break;
        }
      }
    }
  }
}
