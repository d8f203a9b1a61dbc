/*
 * A Thrift struct describing a source, with six optional reference fields and one boolean, each
 * with a getter, a setter and a presence check. For the reference fields, presence means non-null.
 * The boolean cannot be null, so its presence lives in a one-slot flag array: setActivated and
 * read raise the flag, and setActivatedIsSet can clear it. read and write map members to field ids
 * 1 to 7, and write emits only present fields, in id order. equals treats a field absent on both
 * sides as a match. The source type travels as a 32-bit integer and is mapped back to the enum
 * through findByValue.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class WebClipSource implements TBase<WebClipSource> {
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof WebClipSource))
      return false;
    if (this == other)
      return true;

    WebClipSource o_web_clip_source = (WebClipSource) other;

    // Every block below follows one rule. A field present on exactly one side makes the objects
    // unequal. A field present on both sides compares its values. A field absent on both sides is
    // ignored.
    boolean a_set_source_id = this.isSetSourceId();
    boolean b_set_source_id = o_web_clip_source.isSetSourceId();
    if (a_set_source_id || b_set_source_id) {
      if(!a_set_source_id || !b_set_source_id)
        return false;
      if(!this.sourceId.equals(o_web_clip_source.sourceId))
        return false;
    }

    boolean a_set_activated = this.isSetActivated();
    boolean b_set_activated = o_web_clip_source.isSetActivated();
    if (a_set_activated || b_set_activated) {
      if(!a_set_activated || !b_set_activated)
        return false;
      // The boolean is compared only when both flags are raised. Two objects holding different
      // activated values but with neither flag raised still compare equal.
      if(this.activated != o_web_clip_source.activated)
        return false;
    }

    boolean a_set_source_name = this.isSetSourceName();
    boolean b_set_source_name = o_web_clip_source.isSetSourceName();
    if (a_set_source_name || b_set_source_name) {
      if(!a_set_source_name || !b_set_source_name)
        return false;
      if(!this.sourceName.equals(o_web_clip_source.sourceName))
        return false;
    }

    boolean a_set_source_url = this.isSetSourceUrl();
    boolean b_set_source_url = o_web_clip_source.isSetSourceUrl();
    if (a_set_source_url || b_set_source_url) {
      if(!a_set_source_url || !b_set_source_url)
        return false;
      if(!this.sourceUrl.equals(o_web_clip_source.sourceUrl))
        return false;
    }

    boolean a_set_favicon_url = this.isSetFaviconUrl();
    boolean b_set_favicon_url = o_web_clip_source.isSetFaviconUrl();
    if (a_set_favicon_url || b_set_favicon_url) {
      if(!a_set_favicon_url || !b_set_favicon_url)
        return false;
      if(!this.faviconUrl.equals(o_web_clip_source.faviconUrl))
        return false;
    }

    boolean a_set_source_description = this.isSetSourceDescription();
    boolean b_set_source_description = o_web_clip_source.isSetSourceDescription();
    if (a_set_source_description || b_set_source_description) {
      if(!a_set_source_description || !b_set_source_description)
        return false;
      if(!this.sourceDescription.equals(o_web_clip_source.sourceDescription))
        return false;
    }

    boolean a_set_source_type = this.isSetSourceType();
    boolean b_set_source_type = o_web_clip_source.isSetSourceType();
    if (a_set_source_type || b_set_source_type) {
      if(!a_set_source_type || !b_set_source_type)
        return false;
      // For enum constants, equals matches identity.
      if(!this.sourceType.equals(o_web_clip_source.sourceType))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance gets the same value, so objects that equals treats as equal always share a
    // hash.
    return 0;
  }

  public String getFaviconUrl() {
    return faviconUrl;
  }

  public String getSourceDescription() {
    return sourceDescription;
  }

  public String getSourceId() {
    return sourceId;
  }

  public String getSourceName() {
    return sourceName;
  }

  public EmailHistoryProvider getSourceType() {
    return sourceType;
  }

  public String getSourceUrl() {
    return sourceUrl;
  }

  public boolean isActivated() {
    // Returns false both when set to false and when never set; isSetActivated tells the two apart.
    return activated;
  }

  public boolean isSetActivated() {
    // Slot 0 is the array's only slot and belongs to activated.
    return __isset_vector[0];
  }

  public boolean isSetFaviconUrl() {
    return faviconUrl != null;
  }

  public boolean isSetSourceDescription() {
    return sourceDescription != null;
  }

  public boolean isSetSourceId() {
    return sourceId != null;
  }

  public boolean isSetSourceName() {
    return sourceName != null;
  }

  public boolean isSetSourceType() {
    return sourceType != null;
  }

  public boolean isSetSourceUrl() {
    return sourceUrl != null;
  }

  @Override
  public void read(TProtocol prot) throws TException {
    // Each recognized id with the expected wire type overwrites its member. Any other field is
    // skipped without error, and the loop ends at the stop field.
    while(true) {
      TField field = prot.readFieldBegin();
      if (field.type == TType.STOP) {
        return;
      }

      switch (field.id) {
      case 1:
        if (field.type == TType.STRING) {
          this.sourceId = prot.readString();
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 2:
        if (field.type == TType.BOOL) {
          this.activated = prot.readBool();
          // The flag is raised only after readBool succeeds. A field 2 of the wrong type is
          // skipped and leaves activated unset.
          this.setActivatedIsSet(true);
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 3:
        if (field.type == TType.STRING) {
          this.sourceName = prot.readString();
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 4:
        if (field.type == TType.STRING) {
          this.sourceUrl = prot.readString();
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 5:
        if (field.type == TType.STRING) {
          this.faviconUrl = prot.readString();
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 6:
        if (field.type == TType.STRING) {
          this.sourceDescription = prot.readString();
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 7:
        if (field.type == TType.I32) {
          // If findByValue yields null for an unrecognized number, sourceType counts as absent in
          // isSetSourceType, equals and write.
          this.sourceType = EmailHistoryProvider.findByValue(prot.readI32());
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      default:
        TProtocolUtil.skip(prot, field.type, 2147483647);
      }
    }
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
    // Setting the value also raises the presence flag, so write includes the field even when the
    // value is false.
    this.setActivatedIsSet(true);
  }

  public void setActivatedIsSet(boolean value) {
    // Clearing the flag leaves the stored boolean as it was; write and equals simply stop seeing
    // it.
    this.__isset_vector[0] = value;
  }

  public void setFaviconUrl(String faviconUrl) {
    this.faviconUrl = faviconUrl;
  }

  /**
   * true is a no-op for reference fields; a value becomes present only through setFaviconUrl.
   */
  public void setFaviconUrlIsSet(boolean value) {
    if (!value) {
      this.faviconUrl = null;
    }

  }

  public void setSourceDescription(String sourceDescription) {
    this.sourceDescription = sourceDescription;
  }

  public void setSourceDescriptionIsSet(boolean value) {
    if (!value) {
      this.sourceDescription = null;
    }

  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public void setSourceIdIsSet(boolean value) {
    if (!value) {
      this.sourceId = null;
    }

  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  public void setSourceNameIsSet(boolean value) {
    if (!value) {
      this.sourceName = null;
    }

  }

  public void setSourceType(EmailHistoryProvider sourceType) {
    this.sourceType = sourceType;
  }

  public void setSourceTypeIsSet(boolean value) {
    if (!value) {
      this.sourceType = null;
    }

  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public void setSourceUrlIsSet(boolean value) {
    if (!value) {
      this.sourceUrl = null;
    }
  }

  @Override
  public void write(TProtocol prot) throws TException {
    if (this.isSetSourceId()) {
      prot.writeFieldBegin(sourceIdField);
      prot.writeString(this.sourceId);
    }

    if (this.isSetActivated()) {
      prot.writeFieldBegin(activatedField);
      byte activatedValue;
      // true is written as byte 1, false as 0.
      if (this.activated) {
        activatedValue = 1;
      } else {
        activatedValue = 0;
      }

      prot.writeByte((byte)activatedValue);
    }

    if (this.isSetSourceName()) {
      prot.writeFieldBegin(sourceNameField);
      prot.writeString(this.sourceName);
    }

    if (this.isSetSourceUrl()) {
      prot.writeFieldBegin(sourceUrlField);
      prot.writeString(this.sourceUrl);
    }

    if (this.isSetFaviconUrl()) {
      prot.writeFieldBegin(faviconUrlField);
      prot.writeString(this.faviconUrl);
    }

    if (this.isSetSourceDescription()) {
      prot.writeFieldBegin(sourceDescriptionField);
      prot.writeString(this.sourceDescription);
    }

    if (this.isSetSourceType()) {
      prot.writeFieldBegin(sourceTypeField);
      // Only the enum's integer from getValue is sent, matching the I32 type that read expects for
      // id 7.
      prot.writeI32(this.sourceType.getValue());
    }

    // field stop marker
    prot.writeByte((byte)0);
  }

  /**
   * Each id and type here must match the case label and type check in read. A mismatch makes a
   * round trip skip the field, which then reads as absent.
   */
  private static final TField sourceIdField = new TField("sourceId", TType.STRING, (short)1);
  private static final TField activatedField = new TField("activated", TType.BOOL, (short)2);
  private static final TField sourceNameField = new TField("sourceName", TType.STRING, (short)3);
  private static final TField sourceUrlField = new TField("sourceUrl", TType.STRING, (short)4);
  private static final TField faviconUrlField = new TField("faviconUrl", TType.STRING, (short)5);
  private static final TField sourceDescriptionField = new TField("sourceDescription", TType.STRING, (short)6);
  private static final TField sourceTypeField = new TField("sourceType", TType.I32, (short)7);
  private String sourceId;
  private boolean activated;
  private String sourceName;
  private String sourceUrl;
  private String faviconUrl;
  private String sourceDescription;
  private EmailHistoryProvider sourceType;
  /**
   * Presence store for primitive fields, which have no null state; index 0 is activated.
   */
  private boolean[] __isset_vector = new boolean[1];
}
