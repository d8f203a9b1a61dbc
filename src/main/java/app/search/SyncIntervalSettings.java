/*
 * Thrift struct carrying three optional millisecond intervals as 64-bit integers, each with a
 * presence bit. Setters and read raise the bit, write emits only present fields in id order, and
 * equals requires matching presence before comparing values. Field ids 1, 2 and 3 map to bit
 * indexes 0, 1 and 2 for syncStateIntervalMillis, updateNoteWhenIdleForMillis and
 * updateNoteDuringEditIntervalMillis.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class SyncIntervalSettings implements TBase<SyncIntervalSettings> {
  private long syncStateIntervalMillis;
  private long updateNoteWhenIdleForMillis;
  private long updateNoteDuringEditIntervalMillis;
  /**
   * Presence bits; a getter returns 0 for an unset field, so check isSet before treating 0 as a
   * real interval.
   */
  private boolean[] __isset_vector = new boolean[3];

  public SyncIntervalSettings() {}

  /**
   * Unequal when any field is present on one side only; e.g. a fresh instance and one with
   * syncStateIntervalMillis set to 0 differ, though both getters return 0. Present fields compare
   * by exact long value.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SyncIntervalSettings)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    SyncIntervalSettings othersettings = (SyncIntervalSettings) that;
    boolean this_present_syncStateIntervalMillis = isSetSyncStateIntervalMillis();
    boolean other_present_syncStateIntervalMillis =othersettings.isSetSyncStateIntervalMillis();
    if (this_present_syncStateIntervalMillis || other_present_syncStateIntervalMillis) {
      if (!this_present_syncStateIntervalMillis || !other_present_syncStateIntervalMillis) {
        return false;
      }
      if (syncStateIntervalMillis != othersettings.syncStateIntervalMillis) {
        return false;
      }
    }
    boolean this_present_updateNoteWhenIdleForMillis = isSetUpdateNoteWhenIdleForMillis();
    boolean other_present_updateNoteWhenIdleForMillis = othersettings.isSetUpdateNoteWhenIdleForMillis();
    if (this_present_updateNoteWhenIdleForMillis || other_present_updateNoteWhenIdleForMillis) {
      if (!this_present_updateNoteWhenIdleForMillis || !other_present_updateNoteWhenIdleForMillis) {
        return false;
      }
      if (updateNoteWhenIdleForMillis != othersettings.updateNoteWhenIdleForMillis) {
        return false;
      }
    }
    boolean this_present_updateNoteDuringEditIntervalMillis = isSetUpdateNoteDuringEditIntervalMillis();
    boolean other_present_updateNoteDuringEditIntervalMillis =
        othersettings.isSetUpdateNoteDuringEditIntervalMillis();
    if (this_present_updateNoteDuringEditIntervalMillis || other_present_updateNoteDuringEditIntervalMillis) {
      if (!this_present_updateNoteDuringEditIntervalMillis || !other_present_updateNoteDuringEditIntervalMillis) {
        return false;
      }
      if (updateNoteDuringEditIntervalMillis != othersettings.updateNoteDuringEditIntervalMillis) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the stored value without checking presence.
   */
  public long getSyncStateIntervalMillis() {
    return this.syncStateIntervalMillis;
  }

  public long getUpdateNoteDuringEditIntervalMillis() {
    return this.updateNoteDuringEditIntervalMillis;
  }

  public long getUpdateNoteWhenIdleForMillis() {
    return this.updateNoteWhenIdleForMillis;
  }

  public boolean isSetSyncStateIntervalMillis() {
    return this.__isset_vector[0];
  }

  /**
   * Bit index 2 belongs to field id 3; these accessors are listed alphabetically, not in id order.
   */
  public boolean isSetUpdateNoteDuringEditIntervalMillis() {
    return this.__isset_vector[2];
  }

  public boolean isSetUpdateNoteWhenIdleForMillis() {
    return this.__isset_vector[1];
  }

  /**
   * Reads headers until STOP; only I64 values are accepted for ids 1 to 3, other types and unknown
   * ids are skipped, and fields absent from the input keep their previous values and bits.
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
          if (field.type == TType.I64) {
            // readI64 returns the full signed 64-bit value, so negative or very large intervals
            // are stored as sent.
            this.syncStateIntervalMillis = iprot.readI64();
            setSyncStateIntervalMillisIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
          }
        case 2:
          if (field.type == TType.I64) {
            this.updateNoteWhenIdleForMillis = iprot.readI64();
            setUpdateNoteWhenIdleForMillisIsSet(true);
            break;
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            break;
          }
        case 3:
          if (field.type == TType.I64) {
            this.updateNoteDuringEditIntervalMillis = iprot.readI64();
            setUpdateNoteDuringEditIntervalMillisIsSet(true);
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
   * Storing a value marks it present, so even 0 will be written and compared.
   */
  public void setSyncStateIntervalMillis(long syncStateIntervalMillis) {
    this.syncStateIntervalMillis = syncStateIntervalMillis;
    setSyncStateIntervalMillisIsSet(true);
  }

  /**
   * Clearing leaves the old value in place but hides it from write and equals.
   */
  public void setSyncStateIntervalMillisIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public void setUpdateNoteDuringEditIntervalMillis(long updateNoteDuringEditIntervalMillis) {
    this.updateNoteDuringEditIntervalMillis = updateNoteDuringEditIntervalMillis;
    setUpdateNoteDuringEditIntervalMillisIsSet(true);
  }

  public void setUpdateNoteDuringEditIntervalMillisIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public void setUpdateNoteWhenIdleForMillis(long updateNoteWhenIdleForMillis) {
    this.updateNoteWhenIdleForMillis = updateNoteWhenIdleForMillis;
    setUpdateNoteWhenIdleForMillisIsSet(true);
  }

  public void setUpdateNoteWhenIdleForMillisIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  /**
   * Writes each present field as its header then a signed 64-bit value, ids 1, 2, 3 in order, and
   * closes with a zero byte equal to TType.STOP; with nothing set only that byte is written.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    if (isSetSyncStateIntervalMillis()) {
      oprot.writeFieldBegin(syncStateIntervalField);
      oprot.writeI64(this.syncStateIntervalMillis);
    }
    if (isSetUpdateNoteWhenIdleForMillis()) {
      oprot.writeFieldBegin(updateNoteWhenIdleField);
      oprot.writeI64(this.updateNoteWhenIdleForMillis);
    }
    if (isSetUpdateNoteDuringEditIntervalMillis()) {
      oprot.writeFieldBegin(updateNoteDuringEditField);
      oprot.writeI64(this.updateNoteDuringEditIntervalMillis);
    }
    oprot.writeByte((byte)0);
  }

  /**
   * Constant hash, consistent with equals for any field values.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Descriptors used by write; their ids must stay in step with the case labels in read and the
   * bit indexes above.
   */
  private static final TField syncStateIntervalField = new TField("syncStateIntervalMillis",
      com.evernote.thrift.protocol.TType.I64, (short)1);
  private static final TField updateNoteWhenIdleField = new TField("updateNoteWhenIdleForMillis",
      com.evernote.thrift.protocol.TType.I64, (short)2);
  private static final TField updateNoteDuringEditField = new TField("updateNoteDuringEditIntervalMillis",
      com.evernote.thrift.protocol.TType.I64, (short)3);
}
