/*
 * Holds a device's push credentials, an iOS device token kept as raw bytes and a GCM registration
 * id kept as a string, and moves them to and from a Thrift protocol. read takes field headers
 * until STOP and keeps only ids 1 and 2 when they carry STRING type. write emits only the non-null
 * fields and then one stop byte. A null field counts as unset everywhere, so equals, the isSet
 * checks and write agree on which fields are present.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.TException;
import java.util.Objects;

public class Credentials implements TBase<Credentials> {
  /**
   * These ids must match the ones read() checks: 2 for the registration id and 1 for the token.
   */
  private static final TField gcmRegistrationIdField = new TField("gcmRegistrationId", TType.STRING, (short) 2);
  private static final TField iosDeviceTokenField = new TField("iosDeviceToken", TType.STRING, (short) 1);
  private String gcmRegistrationId;
  private byte[] iosDeviceToken;

  public Credentials() {
  }

  /**
   * Equal when each field is either unset in both or set in both with equal contents; the token
   * goes through TBaseHelper.compareTo, so two distinct arrays holding the same bytes count as
   * equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Credentials)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    Credentials credentials = (Credentials) obj;
    boolean isSetIosDeviceToken2 = isSetIosDeviceToken();
    boolean isSetIosDeviceToken3 = credentials.isSetIosDeviceToken();
    if (isSetIosDeviceToken2 || isSetIosDeviceToken3) {
      if (!isSetIosDeviceToken2 || !isSetIosDeviceToken3) {
        return false;
      }
      if (TBaseHelper.compareTo(iosDeviceToken, credentials.iosDeviceToken) != 0) {
        return false;
      }
    }
    boolean isSetGcmRegistrationId2 = isSetGcmRegistrationId();
    boolean isSetGcmRegistrationId3 = credentials.isSetGcmRegistrationId();
    if (isSetGcmRegistrationId2 || isSetGcmRegistrationId3) {
      return isSetGcmRegistrationId2 && isSetGcmRegistrationId3 && gcmRegistrationId.equals(credentials.gcmRegistrationId);
    }
    return true;
  }

  public String getGcmRegistrationId() {
    return gcmRegistrationId;
  }

  public byte[] getIosDeviceToken() {
    return iosDeviceToken;
  }

  /**
   * A constant meets the equals contract for any pair of equal instances, whatever their contents.
   */
  public int hashCode() {
    return 0;
  }

  public boolean isSetGcmRegistrationId() {
    return gcmRegistrationId != null;
  }

  public boolean isSetIosDeviceToken() {
    return iosDeviceToken != null;
  }

  /**
   * Unknown ids, and known ids arriving with another type, are skipped, so extra fields do not
   * stop decoding; a field repeated in the stream overwrites the earlier value.
   */
  public void read(TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    while (true) {
      TField field = tProtocol.readFieldBegin();
      byte type = field.type;
      if (type != TType.STOP) {
        short fieldId = field.id;
        if (fieldId != 1) {
          if (fieldId != 2) {
            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
          } else if (type == TType.STRING) {
            gcmRegistrationId = tProtocol.readString();
          } else {
            TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
          }
        } else if (type == TType.STRING) {
          // The token travels with wire type STRING but is kept as raw bytes through readBinary.
          iosDeviceToken = tProtocol.readBinary();
        } else {
          TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
        }
      } else {
        return;
      }
    }
  }

  public void setGcmRegistrationId(String registrationId) {
    gcmRegistrationId = registrationId;
  }

  /**
   * Passing true changes nothing, because being set is derived from being non-null; only false
   * clears the field.
   */
  public void setGcmRegistrationIdIsSet(boolean value) {
    if (!value) {
      gcmRegistrationId = null;
    }
  }

  public void setIosDeviceToken(byte[] deviceToken) {
    iosDeviceToken = deviceToken;
  }

  public void setIosDeviceTokenIsSet(boolean value) {
    if (!value) {
      iosDeviceToken = null;
    }
  }

  /**
   * The token goes out before the registration id; the stop byte is written through a cast, so a
   * protocol that is not a TBinaryProtocol throws ClassCastException.
   */
  public void write(TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    if (iosDeviceToken != null) {
      tProtocol.writeFieldBegin(iosDeviceTokenField);
      tProtocol.writeBinary(iosDeviceToken);
    }
    if (gcmRegistrationId != null) {
      tProtocol.writeFieldBegin(gcmRegistrationIdField);
      tProtocol.writeString(gcmRegistrationId);
    }
    // field stop marker
    ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
  }

  /**
   * Either argument may be null, which leaves that field unset and left out by write.
   */
  public Credentials(byte[] deviceToken, String registrationId) {
    this();
    iosDeviceToken = deviceToken;
    gcmRegistrationId = registrationId;
  }
}
