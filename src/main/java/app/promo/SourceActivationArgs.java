/*
 * Serializes two optional strings and one boolean as fields 1, 2 and 3 of a Thrift struct for the
 * binary protocol.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class SourceActivationArgs {
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField sourceIdField = new TField("sourceId", TType.STRING, (short) 2);
  private static final TField activatedField = new TField("activated", TType.BOOL, (short) 3);
  private String authenticationToken;
  private String sourceId;
  private boolean activated;

  public SourceActivationArgs(String authenticationToken, String sourceId, boolean activated) {
    this.authenticationToken = authenticationToken;
    this.sourceId = sourceId;
    this.activated = activated;
  }

  public void write(TProtocol oprot) throws TException {
    // Null strings are left out entirely, so a reader sees them as absent.
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(this.authenticationToken);
    }
    if (this.sourceId != null) {
      oprot.writeFieldBegin(sourceIdField);
      oprot.writeString(this.sourceId);
    }
    // The boolean has no presence check and is always written as one byte, 1 for true and 0 for
    // false. A second zero byte then closes the struct. Both writes require oprot to be a
    // TBinaryProtocol.
    oprot.writeFieldBegin(activatedField);
    ((TBinaryProtocol) oprot).writeByte((byte) (this.activated ? 1 : 0));
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
