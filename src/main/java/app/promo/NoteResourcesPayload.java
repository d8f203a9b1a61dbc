/*
 * Serializes an authentication token, a Note struct and a ResourceActivationRequest struct as
 * fields 1 to 3 of one Thrift binary struct. Each argument is kept by reference and written only
 * when write is called.
 */
package app.promo;

import app.account.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class NoteResourcesPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField noteField = new TField("note", TType.STRUCT, (short)2);
  private static final TField resourcesUpdateRequestField = new TField("resourcesUpdateRequest", TType.STRUCT, (short)3);
  private String authenticationToken;
  private Note note;
  private ResourceActivationRequest resourcesUpdateRequest;
  
  public NoteResourcesPayload(String authenticationToken, Note note, ResourceActivationRequest resourcesUpdateRequest)
  {
    this.authenticationToken = authenticationToken;
    this.note = note;
    this.resourcesUpdateRequest = resourcesUpdateRequest;
  }
  
  /**
   * Fields go out in id order, 1 to 3, and any null argument is left out. The struct ends with one
   * zero STOP byte written through a TBinaryProtocol cast, so other protocol types fail with
   * ClassCastException after partial output.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (authenticationToken != null)
    {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(authenticationToken);
    }
    if (note != null)
    {
      oprot.writeFieldBegin(noteField);
      note.write(oprot);
    }
    // The request struct emits its own fields and terminator right after this header, before the
    // outer STOP byte.
    if (resourcesUpdateRequest != null)
    {
      oprot.writeFieldBegin(resourcesUpdateRequestField);
      resourcesUpdateRequest.write(oprot);
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
