/*
 * Holds the decoded reply of a Thrift call whose success value depends on a mode fixed at
 * construction. Mode 0 expects a Note in field 0 and mode 1 a SearchSpec. In both modes read fills
 * payload from field 0 and three error structs from fields 1 to 3. The static readNote and
 * readSearchSpec helpers then cast payload, so the mode passed to the constructor must match the
 * helper the caller uses afterward.
 */
package app.promo;

import app.account.Note;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import app.search.SearchSpec;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class PayloadUnion {
  /**
   * Each of these stays null unless read meets a struct-typed field with id 1, 2 or 3
   * respectively.
   */
  EdamUserException firstValue;
  EvernoteApiException secondValue;
  ClaimAlreadyLinkedException thirdValue;
  Object payload;
  public int kind;

  /**
   * Only 1 is kept as given; any other value becomes 0. For example, kind 1 selects the SearchSpec
   * loop in read, while 0, 2 or -1 all select the Note loop.
   */
  public PayloadUnion(MessageHandler handler, int kind) {
    if (kind != 1) {
      this.kind = 0;
    } else {
      this.kind = kind;
    }
  }

  /**
   * Returns null if no field 0 arrived, and throws ClassCastException if read ran in the Note
   * mode.
   */
  static SearchSpec readSearchSpec(PayloadUnion union) {
    return (SearchSpec) union.payload;
  }

  static Note readNote(PayloadUnion union) {
    return (Note) union.payload;
  }

  // kind 0 reads a Note as field 0, any other kind a SearchSpec
  public void read(TProtocol prot) throws TException {
    // Each loop exits only through return at the stop field, so the case 0 loop never falls
    // through into default.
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
            Note note = new Note();
            // payload is assigned before the nested read. If that read throws, payload still holds
            // the partly filled Note, and a repeated field 0 replaces the earlier one.
            this.payload = note;
            note.read(prot);
          } else {
            // A known id with the wrong wire type is skipped whole, with the nesting depth set to
            // Integer.MAX_VALUE. This keeps the stream aligned for the next field header.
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
        case 3:
          if (field.type == TType.STRUCT) {
            this.thirdValue = new ClaimAlreadyLinkedException();
            this.thirdValue.read(prot);
          } else {
            TProtocolUtil.skip(prot, field.type, 2147483647);
          }
          break;
        default:
          // Unknown ids are skipped the same way, so extra fields in the input do not stop the
          // read.
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
      }
    default:
      while(true) {
        TField field = prot.readFieldBegin();
        if (field.type == TType.STOP) {
          return;
        }

        switch (field.id) {
        case 0:
          if (field.type == TType.STRUCT) {
            SearchSpec searchSpec = new SearchSpec();
            this.payload = searchSpec;
            searchSpec.read(prot);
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
        case 3:
          if (field.type == TType.STRUCT) {
            this.thirdValue = new ClaimAlreadyLinkedException();
            this.thirdValue.read(prot);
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
