/*
 * Sends a username as string field 1 of a Thrift struct; write skips the field when the name is
 * null and always ends with a stop byte, written through a TBinaryProtocol cast.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class UsernameEnvelope {
  private static final TField usernameField = new TField("username", TType.STRING, (short) 1);
  private String username;

  /**
   * With a null name, the written struct is just the stop byte.
   */
  public UsernameEnvelope(String name) {
    username = name;
  }

  public void write(TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    if (username != null) {
      tProtocol.writeFieldBegin(usernameField);
      tProtocol.writeString(username);
    }
    // field stop marker
    ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
  }
}
