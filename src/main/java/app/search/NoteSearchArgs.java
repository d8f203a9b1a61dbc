/*
 * Serializes the arguments of a note search call as a Thrift struct. Three fields are written in
 * id order, 1 to 3: an authentication token, a NoteQuery and a NoteResultSpec. A stop byte follows
 * them. Each nested struct writes its own contents.
 */
package app.search;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class NoteSearchArgs {

  private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRUCT, (short)2);
  private static final TField RESULT_SPEC_FIELD_DESC = new TField("resultSpec", TType.STRUCT, (short)3);
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);

  private String authenticationToken;
  private NoteQuery query;
  private NoteResultSpec resultSpec;

  public NoteSearchArgs(String authenticationToken, NoteQuery query, NoteResultSpec resultSpec) {
    this.authenticationToken = authenticationToken;
    this.query = query;
    this.resultSpec = resultSpec;
  }

  /**
   * Each argument is written only if it is non-null. With all three null, the output is just the
   * closing stop byte. Writing the token first, then query and resultSpec, keeps the field ids
   * ascending.
   */
  public void write(TProtocol oprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(oprot);
    if(this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }

    if(this.query != null) {
      oprot.writeFieldBegin(QUERY_FIELD_DESC);
      // After the field header, the NoteQuery writes its own fields and stop byte, so its bytes
      // are nested inside this struct.
      this.query.write(oprot);
    }

    if(this.resultSpec != null) {
      oprot.writeFieldBegin(RESULT_SPEC_FIELD_DESC);
      this.resultSpec.write(oprot);
    }

    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
