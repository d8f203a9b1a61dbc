/*
 * Serializes the arguments of a call as a Thrift struct: an authentication token as field 1 and a
 * ShareTemplate as field 2, followed by a stop byte.
 */
package app.search;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class ShareTemplateArgs {

  private static final TField SHARE_TEMPLATE_FIELD_DESC = new TField("shareTemplate", TType.STRUCT, (short)2);
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);

  private String authenticationToken;
  private ShareTemplate shareTemplate;

  public ShareTemplateArgs(String authenticationToken, ShareTemplate shareTemplate) {
    this.authenticationToken = authenticationToken;
    this.shareTemplate = shareTemplate;
  }

  /**
   * Null arguments are omitted, so with both null only the stop byte is written. The token goes
   * first so that the field ids ascend.
   */
  public void write(TProtocol oprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(oprot);
    if(this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }

    if(this.shareTemplate != null) {
      oprot.writeFieldBegin(SHARE_TEMPLATE_FIELD_DESC);
      // The ShareTemplate writes its own fields and its own stop byte inside this struct. The
      // outer stop byte then closes the argument struct.
      this.shareTemplate.write(oprot);
    }

    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
