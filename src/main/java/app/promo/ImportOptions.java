/*
 * Serializes six settings as Thrift fields 1 to 6: a token, a URL and a notebook id as strings,
 * then three boolean flags. Values are fixed at construction because there are no setters. The
 * only operation is write, which emits the strings only when non-null, emits all three flags every
 * time, and closes the struct with the stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class ImportOptions {
  private String authenticationToken;
  private String enexUrl;
  private String notebookGuid;
  private boolean importNoteTags;
  private boolean importNoteCreated;
  private boolean importNoteUpdated;
  /**
   * A receiver matches fields by these ids and wire types. Changing one changes which member the
   * peer fills, or makes it skip the field.
   */
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField enexUrlField = new TField("enexUrl", TType.STRING, (short)2);
  private static final TField notebookGuidField = new TField("notebookGuid", TType.STRING, (short)3);
  private static final TField importNoteTagsField = new TField("importNoteTags", TType.BOOL, (short)4);
  private static final TField importNoteCreatedField = new TField("importNoteCreated", TType.BOOL, (short)5);
  private static final TField importNoteUpdatedField = new TField("importNoteUpdated", TType.BOOL, (short)6);

  public ImportOptions(String authenticationToken, String enexUrl, String notebookGuid, boolean importNoteTags, boolean importNoteCreated, boolean importNoteUpdated) {
    this.authenticationToken = authenticationToken;
    this.enexUrl = enexUrl;
    this.notebookGuid = notebookGuid;
    this.importNoteTags = importNoteTags;
    this.importNoteCreated = importNoteCreated;
    this.importNoteUpdated = importNoteUpdated;
  }

  /**
   * A null string is left out of the output entirely, so the reader sees that field as absent
   * rather than empty.
   */
  public void write(TProtocol prot) throws TException {
    if (this.authenticationToken != null) {
      prot.writeFieldBegin(authenticationTokenField);
      prot.writeString(this.authenticationToken);
    }

    if (this.enexUrl != null) {
      prot.writeFieldBegin(enexUrlField);
      prot.writeString(this.enexUrl);
    }

    if (this.notebookGuid != null) {
      prot.writeFieldBegin(notebookGuidField);
      prot.writeString(this.notebookGuid);
    }

    // The flags are primitives with no unset state, so each is written on every call: true as byte
    // 1, false as byte 0.
    prot.writeFieldBegin(importNoteTagsField);
    byte importNoteTagsValue;
    if (this.importNoteTags) {
      importNoteTagsValue = 1;
    } else {
      importNoteTagsValue = 0;
    }

    prot.writeByte((byte)importNoteTagsValue);
    prot.writeFieldBegin(importNoteCreatedField);
    prot.writeByte((byte) (this.importNoteCreated ? 1 : 0));
    prot.writeFieldBegin(importNoteUpdatedField);
    prot.writeByte((byte) (this.importNoteUpdated ? 1 : 0));
    // field stop marker
    prot.writeByte((byte)0);
  }
}
