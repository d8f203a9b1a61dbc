/*
 * Holds three optional boolean flags as a Thrift struct, tracking for each whether it has been set
 * in a separate bit array. Setters and read both raise the matching bit, write emits only flagged
 * fields, and equals treats an unset field as different from any set one. Field ids 1, 2 and 3
 * (noSetReadNote, noSetModifyNote, noSetFullAccess) map to bit indexes 0, 1 and 2.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class NoSetPreferences implements TBase<NoSetPreferences> {
  private boolean noSetFullAccess;
  private boolean noSetModifyNote;
  private boolean noSetReadNote;
  /**
   * Presence bits: index 0 for noSetReadNote, 1 for noSetModifyNote, 2 for noSetFullAccess; a
   * getter on an unset field just returns the default false.
   */
  private boolean[] __isset_vector = new boolean[3];

  public NoSetPreferences() {}

  /**
   * Equal only when every field has the same presence and, where both sides have it, the same
   * value; e.g. an instance with noSetReadNote set to false differs from a fresh one, though both
   * getters return false.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof NoSetPreferences)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    NoSetPreferences othersettings = (NoSetPreferences) that;
    boolean this_present_noSetReadNote = isSetNoSetReadNote();
    boolean other_present_noSetReadNote = othersettings.isSetNoSetReadNote();
    if (this_present_noSetReadNote || other_present_noSetReadNote) {
      if (!this_present_noSetReadNote || !other_present_noSetReadNote) {
        return false;
      }
      if (noSetReadNote != othersettings.noSetReadNote) {
        return false;
      }
    }
    boolean this_present_noSetModifyNote = isSetNoSetModifyNote();
    boolean other_present_noSetModifyNote = othersettings.isSetNoSetModifyNote();
    if (this_present_noSetModifyNote || other_present_noSetModifyNote) {
      if (!this_present_noSetModifyNote || !other_present_noSetModifyNote) {
        return false;
      }
      if (noSetModifyNote != othersettings.noSetModifyNote) {
        return false;
      }
    }
    boolean this_present_noSetFullAccess = isSetNoSetFullAccess();
    boolean other_present_noSetFullAccess = othersettings.isSetNoSetFullAccess();
    if (this_present_noSetFullAccess || other_present_noSetFullAccess) {
      if (!this_present_noSetFullAccess || !other_present_noSetFullAccess) {
        return false;
      }
      if (noSetFullAccess != othersettings.noSetFullAccess) {
        return false;
      }
    }
    return true;
  }

  public boolean isNoSetFullAccess() {
    return this.noSetFullAccess;
  }

  public boolean isNoSetModifyNote() {
    return this.noSetModifyNote;
  }

  public boolean isNoSetReadNote() {
    return this.noSetReadNote;
  }

  public boolean isSetNoSetFullAccess() {
    return this.__isset_vector[2];
  }

  public boolean isSetNoSetModifyNote() {
    return this.__isset_vector[1];
  }

  public boolean isSetNoSetReadNote() {
    return this.__isset_vector[0];
  }

  /**
   * Reads fields until a STOP header; a known id with an unexpected type, or an unknown id, is
   * skipped so parsing continues. Fields absent from the input keep their prior value and bit.
   */
  @Override
  public void read(TProtocol iprot) throws TException {
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        return;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.BOOL) {
            this.noSetReadNote = iprot.readBool();
            setNoSetReadNoteIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
          }
        case 2:
          if (field.type == TType.BOOL) {
            this.noSetModifyNote = iprot.readBool();
            setNoSetModifyNoteIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
          }
        case 3:
          if (field.type == TType.BOOL) {
            this.noSetFullAccess = iprot.readBool();
            setNoSetFullAccessIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
          }
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Setting a value also marks it present, so it will be written and compared.
   */
  public void setNoSetFullAccess(boolean noSetFullAccess) {
    this.noSetFullAccess = noSetFullAccess;
    setNoSetFullAccessIsSet(true);
  }

  /**
   * Clearing the bit leaves the stored value unchanged but hides it from write and equals.
   */
  public void setNoSetFullAccessIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public void setNoSetModifyNote(boolean noSetModifyNote) {
    this.noSetModifyNote = noSetModifyNote;
    setNoSetModifyNoteIsSet(true);
  }

  public void setNoSetModifyNoteIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public void setNoSetReadNote(boolean noSetReadNote) {
    this.noSetReadNote = noSetReadNote;
    setNoSetReadNoteIsSet(true);
  }

  public void setNoSetReadNoteIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  /**
   * Writes set fields in ascending id order, each boolean as a single byte 1 or 0, then a zero
   * byte to end the struct.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    if (isSetNoSetReadNote()) {
      oprot.writeFieldBegin(noSetReadNoteField);
      boolean bool = this.noSetReadNote;
      oprot.writeByte((byte)(bool ? 1 : 0));
    }
    if (isSetNoSetModifyNote()) {
      oprot.writeFieldBegin(noSetModifyNoteField);
      boolean bool = this.noSetModifyNote;
      oprot.writeByte((byte)(bool ? 1 : 0));
    }
    if (isSetNoSetFullAccess()) {
      oprot.writeFieldBegin(noSetFullAccessField);
      boolean bool = this.noSetFullAccess;
      oprot.writeByte((byte)(bool ? 1 : 0));
    }
    oprot.writeByte((byte)0);
  }

  /**
   * Returns a constant, which stays consistent with equals for any field values.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Header descriptors used by write; their ids must match the case labels in read.
   */
  private static final TField noSetFullAccessField = new TField("noSetFullAccess",
      com.evernote.thrift.protocol.TType.BOOL, (short)3);
  private static final TField noSetModifyNoteField = new TField("noSetModifyNote",
      com.evernote.thrift.protocol.TType.BOOL, (short)2);
  private static final TField noSetReadNoteField = new TField("noSetReadNote",
      com.evernote.thrift.protocol.TType.BOOL, (short)1);
}
