/*
 * Wraps one request struct as field 1 of an outer Thrift struct. write emits it only when non-null
 * and then the stop byte, so a null request yields an empty struct.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class RequestWrapper {
  private static final TField requestField = new TField("request", TType.STRUCT, (short)1);
  private NoteShareRequest request;

  public RequestWrapper(NoteShareRequest request) {
    this.request = request;
  }

  public void write(TProtocol prot) throws TException {
    if (this.request != null) {
      prot.writeFieldBegin(requestField);
      this.request.write(prot);
    }

    // field stop marker
    prot.writeByte((byte)0);
  }
}
