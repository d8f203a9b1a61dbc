/*
 * Decodes a Thrift reply struct that carries an i32 total in field 0 or one of three struct-valued
 * fields with ids 1 to 3. read2 loops until the stop marker and stores each recognized field. Each
 * nested struct reads its own bytes. Because the total is a primitive, an int field cannot show
 * whether it arrived, so the separate isSetTotal flag marks that.
 */
package app.search;

import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class ResponseData {

  /**
   * Slot 0 records whether field 0 was read. It stays false if the stream never carries it.
   */
  private boolean[] issetFlags = new boolean[1];

  /**
   * The marker argument is ignored. total starts at 0 with its flag false, and the three struct
   * fields start as null.
   */
  ResponseData(Object marker) {
  }

  public boolean isSetTotal() {
    return this.issetFlags[0];
  }

  int total;
  errors.EvernoteApiException firstPart;
  errors.EdamUserException secondPart;
  errors.ClaimAlreadyLinkedException thirdPart;

  public void read2(TProtocol iprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(iprot);
    while(true) {
      TField field = iprot.readFieldBegin();
      if(field.type == TType.STOP) {
        return;
      }

      switch(field.id) {
      case 0:
        // Type code 8 is Thrift's i32 type. Only then is total read and flagged, so a total of 0
        // is still distinguishable from an absent one.
        if(field.type == (byte)8) {
          this.total = iprot.readI32();
          this.issetFlags[0] = true;
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 1:
        // Type code 12 is Thrift's struct type. The nested object consumes its own fields,
        // including its own stop marker.
        if(field.type == (byte)12) {
          this.firstPart = new errors.EvernoteApiException();
          this.firstPart.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 2:
        if(field.type == (byte)12) {
          this.secondPart = new errors.EdamUserException();
          this.secondPart.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      case 3:
        if(field.type == (byte)12) {
          this.thirdPart = new errors.ClaimAlreadyLinkedException();
          this.thirdPart.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
      default:
        // Unknown ids are skipped whole, with an Integer.MAX_VALUE depth limit, so the loop stays
        // aligned on the next field header.
        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }
}
