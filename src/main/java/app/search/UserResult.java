/*
 * A Thrift result struct with three optional struct fields: a user identity (id 1) and two
 * exception payloads (ids 2 and 3), each unset when null. read fills a field for each matching id
 * with struct type and skips the rest until the stop field; write emits the set fields in id order
 * followed by a stop byte. equals compares presence first, then value, field by field, and the
 * IsSet setters can only clear a field.
 */
package app.search;

import app.account.ItemIdentifier;
import errors.ClaimAlreadyLinkedException;
import errors.EvernoteApiException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class UserResult implements TBase<UserResult> {
  @SuppressWarnings("unused")
  private static final TField USER_IDENTITY_DESC = new TField("userIdentity", TType.STRUCT, (short) 1);
  @SuppressWarnings("unused")
  private static final TField USER_EXCEPTION_DESC = new TField("userException", TType.STRUCT, (short) 2);
  @SuppressWarnings("unused")
  private static final TField NOT_FOUND_EXCEPTION_DESC = new TField("notFoundException", TType.STRUCT, (short) 3);
  /**
   * Declared in the reverse of their wire ids: notFoundException is id 3, userException id 2,
   * userIdentity id 1.
   */
  private ClaimAlreadyLinkedException notFoundException;
  private EvernoteApiException userException;
  private ItemIdentifier userIdentity;

  @SuppressWarnings({"unused", "WeakerAccess"})
  public UserResult() {
  }


  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UserResult)) return false;
    if (this == o) return true;

    UserResult other = (UserResult)o;
    boolean setUserIdentity = isSetUserIdentity();
    boolean setUserIdentity1 = other.isSetUserIdentity();

    // For each field, unset on both sides passes, set on one side fails, and set on both defers to
    // that type's own equals; the first mismatch returns false.
    if (setUserIdentity || setUserIdentity1) {
      if (!setUserIdentity || !setUserIdentity1) {
        return false;
      }

      if (!userIdentity.equals(other.userIdentity)) {
        return false;
      }
    }

    boolean setUserException = isSetUserException();
    boolean setUserException1 = other.isSetUserException();

    if (setUserException || setUserException1) {
      if (!setUserException || !setUserException1) {
        return false;
      }

      if (!userException.equals(other.userException)) {
        return false;
      }
    }

    boolean setNotFoundException = isSetNotFoundException();
    boolean setNotFoundException1 = other.isSetNotFoundException();

    if (setNotFoundException || setNotFoundException1) {
      if (!setNotFoundException || !setNotFoundException1) {
        return false;
      }

      if (!notFoundException.equals(other.notFoundException)) {
        return false;
      }
    }

    return true;
  }

  @SuppressWarnings("unused")
  public ClaimAlreadyLinkedException getNotFoundException() {
    return notFoundException;
  }

  @SuppressWarnings("unused")
  public EvernoteApiException getUserException() {
    return userException;
  }

  @SuppressWarnings("unused")
  public ItemIdentifier getUserIdentity() {
    return userIdentity;
  }

  @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
  public boolean isSetNotFoundException() {
    return notFoundException != null;
  }

  @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
  public boolean isSetUserException() {
    return userException != null;
  }

  @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
  public boolean isSetUserIdentity() {
    return userIdentity != null;
  }

  @Override
  public void read(TProtocol iProtocol) throws TException {
    Objects.requireNonNull(iProtocol);

    while (true) {
      TField schemeField = iProtocol.readFieldBegin();

      byte ttype = schemeField.type;
      if (ttype == TType.STOP) {
        return;
      }

      // A known id arriving with a non-STRUCT type breaks to the skip below instead of being
      // decoded, leaving the field as it was.
      switch (schemeField.id) {
        case 1:
          if (ttype == TType.STRUCT) {
            // A new object is made per occurrence, so a repeated id replaces the earlier value
            // rather than merging into it.
            userIdentity = new ItemIdentifier();
            userIdentity.read(iProtocol);
            continue;
          }
          break;
        case 2:
          if (ttype == TType.STRUCT) {
            userException = new EvernoteApiException();
            userException.read(iProtocol);
            continue;
          }
          break;
        case 3:
          if (ttype == TType.STRUCT) {
            notFoundException = new ClaimAlreadyLinkedException();
            notFoundException.read(iProtocol);
            continue;
          }
          break;
        default:
          break;
      }

      // Unknown ids are skipped with their nested content, with no practical depth limit, so
      // reading resumes at the next field header.
      TProtocolUtil.skip(iProtocol, ttype, 2147483647);
    }
  }

  @SuppressWarnings("UnusedReturnValue")
  public void setNotFoundException(ClaimAlreadyLinkedException notFoundException) {
    this.notFoundException = notFoundException;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public void setNotFoundExceptionIsSet(boolean value) {
    // Only false changes state; true does nothing because presence is derived from the reference
    // being non-null.
    if (!value) {
      this.notFoundException = null;
    }

  }

  @SuppressWarnings("UnusedReturnValue")
  public void setUserException(EvernoteApiException userException) {
    this.userException = userException;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public void setUserExceptionIsSet(boolean value) {
    if (!value) {
      this.userException = null;
    }

  }

  @SuppressWarnings("UnusedReturnValue")
  public void setUserIdentity(ItemIdentifier userIdentity) {
    this.userIdentity = userIdentity;
  }

  @SuppressWarnings({"WeakerAccess", "unused"})
  public void setUserIdentityIsSet(boolean value) {
    if (!value) {
      this.userIdentity = null;
    }

  }

  @Override
  public void write(TProtocol oProtocol) throws TException {
    Objects.requireNonNull(oProtocol);

    // Fields go out in ascending id order, each header followed by the nested struct's own write;
    // unset fields are left out, so an empty result writes only the stop byte, and the final cast
    // requires a TBinaryProtocol.
    if (isSetUserIdentity()) {
      oProtocol.writeFieldBegin(USER_IDENTITY_DESC);
      userIdentity.write(oProtocol);
    }

    if (isSetUserException()) {
      oProtocol.writeFieldBegin(USER_EXCEPTION_DESC);
      userException.write(oProtocol);
    }

    if (isSetNotFoundException()) {
      oProtocol.writeFieldBegin(NOT_FOUND_EXCEPTION_DESC);
      notFoundException.write(oProtocol);
    }

    ((TBinaryProtocol) oProtocol).writeByte((byte) 0); // Write stop field
  }

  @Override
  public int hashCode() {
    // Constant for every instance, so it never contradicts equals.
    return 0;
  }
}
