/*
 * Serializes an authentication token and a list of preference names as a Thrift struct body: the
 * token as string field 1, the names as list field 2, then a zero stop byte; null members are left
 * out.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.List;
import java.util.Objects;

class PreferencesRequest {
  @SuppressWarnings("unused")
  private static final TField AUTH_TOKEN_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
  @SuppressWarnings("unused")
  private static final TField PREFERENCE_NAMES_DESC = new TField("preferenceNames", TType.LIST, (short) 2);
  private String authenticationToken;
  private List<String> preferenceNames;

  public PreferencesRequest(String authenticationToken, List<String> preferenceNames) {
    this.authenticationToken = authenticationToken;
    this.preferenceNames = preferenceNames;
  }

  public void write(TProtocol oProtocol) throws TException {
    Objects.requireNonNull(oProtocol);

    if (this.authenticationToken != null) {
      oProtocol.writeFieldBegin(AUTH_TOKEN_DESC);
      oProtocol.writeString(this.authenticationToken);
    }

    if (this.preferenceNames != null) {
      oProtocol.writeFieldBegin(PREFERENCE_NAMES_DESC);
      // The list header is written by hand in the binary layout, one element-type byte (STRING)
      // then a 32-bit count, before each string; the count is taken first, so the list must not
      // change while it is written.
      int size = this.preferenceNames.size();
      TBinaryProtocol binaryProtocol = (TBinaryProtocol) oProtocol;
      binaryProtocol.writeByte(TType.STRING);
      binaryProtocol.writeI32(size);

      for (String str : this.preferenceNames) {
        oProtocol.writeString(str);
      }
    }

    ((TBinaryProtocol) oProtocol).writeByte((byte) 0); // Write stop field
  }
}
