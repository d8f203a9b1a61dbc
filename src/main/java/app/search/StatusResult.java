/*
 * Decodes a Thrift result with an i32 count in field 0 and three optional exception structs in
 * fields 1 to 3, looping until the stop field and skipping unknown ids or wrong types.
 */
package app.search;

import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class StatusResult {
  int count;
  EvernoteApiException first;
  EdamUserException second;
  ClaimAlreadyLinkedException third;
  /**
   * Slot 0 records whether count was read, because an int cannot be null: a count of 0 and a
   * missing count differ only by this flag.
   */
  private boolean[] __isset_vector = new boolean[1];

  /**
   * marker is ignored; every field starts unset.
   */
  @SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "JoinDeclarationAndAssignmentJava"})
  StatusResult(Object marker) {}

  public boolean isCountSet() {
    return this.__isset_vector[0];
  }

  public void read(TProtocol iProtocol) throws TException {
    Objects.requireNonNull(iProtocol);

    while (true) {
      TField schemeField = iProtocol.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        return;
      }

      switch(schemeField.id) {
        case 0:
          // A field 0 with a non-I32 type goes to the skip below, leaving count and its flag
          // untouched.
          if (schemeField.type != TType.I32) {
            break;
          }

          this.count = iProtocol.readI32();
          this.__isset_vector[0] = true;
          continue;
        case 1:
          if (schemeField.type != TType.STRUCT) {
            break;
          }

          this.first = new EvernoteApiException();
          this.first.read(iProtocol);
          continue;
        case 2:
          if (schemeField.type != TType.STRUCT) {
            break;
          }

          // Id 2 maps to EdamUserException and id 3 to ClaimAlreadyLinkedException, the reverse of
          // the field declaration order.
          this.second = new EdamUserException();
          this.second.read(iProtocol);
          continue;
        case 3:
          if (schemeField.type != TType.STRUCT) {
            break;
          }

          this.third = new ClaimAlreadyLinkedException();
          this.third.read(iProtocol);
          continue;
        default:
          break;
      }

      TProtocolUtil.skip(iProtocol, schemeField.type, 2147483647);
    }
  }
}
