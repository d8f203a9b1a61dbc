/*
 * Decodes the reply of a Thrift call into one of two success shapes chosen by a mode set at
 * construction. Mode 0 stores a WorkspaceRecord from field 0, and mode 1 stores a
 * ClaimAlreadyLinkedException from field 2. The remaining struct fields fill firstValue and
 * secondValue, with ids that differ per mode. The static helpers cast payload to the shape the
 * caller expects, so the constructor's mode must match the helper used afterward.
 */
package app.promo;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import app.model.WorkspaceRecord;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class WorkspacePayloadUnion {
  /**
   * firstValue comes from id 1 in both modes. secondValue comes from id 2 in mode 0 but from id 3
   * in mode 1, because id 2 there carries the payload.
   */
  EdamUserException firstValue;
  EvernoteApiException secondValue;
  Object payload;
  public int kind;

  /**
   * 1 is kept; any other number becomes 0. A freshly built instance therefore always runs one of
   * read's two defined loops.
   */
  public WorkspacePayloadUnion(MessageHandler handler, int kind) {
    super();
    if (kind != 1) {
      this.kind = 0;
    } else {
      this.kind = kind;
    }
  }

  /**
   * Returns null when no field 2 was read, and throws ClassCastException if the instance was read
   * in mode 0.
   */
  static ClaimAlreadyLinkedException readClaimAlreadyLinkedException(WorkspacePayloadUnion union) {
    return (ClaimAlreadyLinkedException) union.payload;
  }

  static WorkspaceRecord readWorkspaceRecord(WorkspacePayloadUnion union) {
    return (WorkspaceRecord) union.payload;
  }

  // kind 0 reads a WorkspaceRecord as field 0, any other kind a ClaimAlreadyLinkedException as field 2
  public void read(TProtocol prot) throws TException {
    switch (kind) {
    case 0:
      while(true) {
        TField field = prot.readFieldBegin();
        if (field.type == TType.STOP) {
          return;
        }

        switch (field.id) {
        case 0:
          if (field.type == TType.STRUCT) {
            WorkspaceRecord workspaceRecord = new WorkspaceRecord();
            // payload is set before the nested read, so a failure midway leaves it holding the
            // partly read record; a repeated field 0 replaces it.
            this.payload = workspaceRecord;
            workspaceRecord.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT) {
            this.firstValue = new EdamUserException();
            this.firstValue.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            this.secondValue = new EvernoteApiException();
            this.secondValue.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        default:
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
      }
    // Id 0 has no case here and falls to default, so a struct sent in field 0 is skipped in this
    // mode.
    default:
      while(true) {
        TField field = prot.readFieldBegin();
        if (field.type == TType.STOP) {
          return;
        }

        switch (field.id) {
        case 1:
          if (field.type == TType.STRUCT) {
            this.firstValue = new EdamUserException();
            this.firstValue.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            ClaimAlreadyLinkedException claimException = new ClaimAlreadyLinkedException();
            // As in mode 0, payload is assigned before the nested read, and a later field 2
            // replaces it.
            this.payload = claimException;
            claimException.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        case 3:
          if (field.type == TType.STRUCT) {
            this.secondValue = new EvernoteApiException();
            this.secondValue.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        default:
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
      }
    }
  }
}
