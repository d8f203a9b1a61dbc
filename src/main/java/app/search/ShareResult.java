/*
 * Holds an optional list of ShareError values under Thrift field id 1. addToErrors creates the
 * list on first use, write emits a binary list header then each element's own write, and read
 * rebuilds the list from the stream.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Result with an optional list of ShareError. Null means unset, so an empty list still counts as
 * set and is written.
 */
public class ShareResult implements TBase<ShareResult> {
  @SuppressWarnings({"unused", "FieldCanBeLocal"})
  private static final TField ERRORS_DESC = new TField("errors", TType.LIST, (short) 1);
  private List<ShareError> errors;

  @SuppressWarnings({"unused", "WeakerAccess"})
  public ShareResult() {
  }

  /**
   * Creating the list lazily means the first call turns the field from unset to set.
   */
  public void addToErrors(ShareError errorDetail) {
    if (errors == null) {
      errors = new ArrayList<>();
    }
    errors.add(errorDetail);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ShareResult)) return false;

    if (this == o) return true;

    ShareResult other = (ShareResult)o;
    boolean setErrors = isSetErrors();
    boolean setErrors1 = other.isSetErrors();

    // Unset on both sides counts as equal, set on exactly one side as unequal; otherwise
    // List.equals compares element by element.
    if (setErrors || setErrors1) {
      if (!setErrors || !setErrors1) {
        return false;
      }

      if (!errors.equals(other.errors)) {
        return false;
      }
    }

    return true;
  }

  public List<ShareError> getErrors() {
    return errors;
  }

  @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
  public boolean isSetErrors() {
    return errors != null;
  }

  @Override
  public void read(TProtocol iProtocol) throws TException {
    Objects.requireNonNull(iProtocol);

    while (true) {
      TField schemeField = iProtocol.readFieldBegin();
      byte ttype = schemeField.type;

      // Dispatch is on the wire type first: 0 is the stop field and 15 is LIST; a LIST whose id is
      // not 1 falls through into the default skip.
      switch(ttype) {
        case 0:
          return;

        case 15:
          if (schemeField.id == 1) {
            TList list = iProtocol.readListBegin();
            // Each occurrence replaces the list, so a repeated field 1 keeps only the last; the
            // header's element type is not checked and every element is read as a ShareError.
            this.errors = new ArrayList<>(list.size);


            for(int i = 0; i < list.size; ++i) {
              ShareError errorDetail = new ShareError();
              errorDetail.read(iProtocol);
              this.errors.add(errorDetail);
            }

            continue;
          }

        default:
          TProtocolUtil.skip(iProtocol, ttype, 2147483647);
          break;
      }
    }
  }

  @SuppressWarnings("UnusedReturnValue")
  public void setErrors(List<ShareError> errors) {
    this.errors = errors;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public void setErrorsIsSet(boolean value) {
    // true does nothing, since presence is derived from errors being non-null.
    if (!value) {
      this.errors = null;
    }

  }

  @Override
  public void write(TProtocol oProtocol) throws TException {
    Objects.requireNonNull(oProtocol);

    if (isSetErrors()) {
      oProtocol.writeFieldBegin(ERRORS_DESC);
      int size = this.errors.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol) oProtocol;
      // Element type 12 is Thrift's STRUCT code; the cast requires a TBinaryProtocol.
      binaryProtocol.writeByte((byte) 12);
      binaryProtocol.writeI32(size);

      for (ShareError errorDetail : this.errors) {
        errorDetail.write(oProtocol);
      }
    }

    ((TBinaryProtocol) oProtocol).writeByte((byte) 0); // Write stop field
  }

  @Override
  public int hashCode() {
    // Same value for every instance, which stays consistent with equals.
    return 0;
  }
}
