/*
 * Holds an optional set of body-hash strings and converts it to and from Thrift binary form as
 * field 1. Callers fill the set through the setter or the add method. write emits the set only
 * when it is non-null and then closes with a zero stop byte. read walks the fields until that stop
 * marker, rebuilding the set from field 1 and skipping the rest. Null means unset everywhere, so
 * an empty set is still written and compared as present.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TSet;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ActivateResourcesRequest implements TBase<ActivateResourcesRequest> {
  /**
   * Field id 1 with SET type; writeFieldBegin puts this type and id ahead of the set header.
   */
  private static final TField ACTIVATE_RESOURCES_FIELD =
          new TField("activateResourcesWithBodyHashes", TType.SET, (short) 1);
  private Set<String> activateResourcesWithBodyHashes;

  /**
   * Creates the set on first add, which turns the field from unset to set; adding a duplicate
   * leaves the size unchanged.
   */
  public void addToActivateResourcesWithBodyHashes(String elem) {
    if (this.activateResourcesWithBodyHashes == null) {
      this.activateResourcesWithBodyHashes = new HashSet();
    }

    this.activateResourcesWithBodyHashes.add(elem);
  }

  public boolean equals(Object _that) {
    if (!(_that instanceof ActivateResourcesRequest)) {
      return false;
    } else if (this == _that) {
      return true;
    } else {
      ActivateResourcesRequest that = (ActivateResourcesRequest) _that;
      boolean this_present_activateResourcesWithBodyHashes = this.isSetActivateResourcesWithBodyHashes();
      boolean that_present_activateResourcesWithBodyHashes = that.isSetActivateResourcesWithBodyHashes();
      // Both unset counts as equal and exactly one set returns false, so null and an empty set
      // differ; when both are set, their contents are compared with Set.equals.
      if (this_present_activateResourcesWithBodyHashes || that_present_activateResourcesWithBodyHashes) {
        if (!this_present_activateResourcesWithBodyHashes || !that_present_activateResourcesWithBodyHashes) {
          return false;
        }

        if (!this.activateResourcesWithBodyHashes.equals(that.activateResourcesWithBodyHashes)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Returns the field itself, so changes to the returned set show up in this request; returns null
   * when unset.
   */
  public Set<String> getActivateResourcesWithBodyHashes() {
    return this.activateResourcesWithBodyHashes;
  }

  public int hashCode() {
    return 0;
  }

  public boolean isSetActivateResourcesWithBodyHashes() {
    return this.activateResourcesWithBodyHashes != null;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    Objects.requireNonNull(iprot);
    TField _field = iprot.readFieldBegin();
    while(_field.type != TType.STOP) {
      switch(_field.id) {
        case 1:
          if (_field.type == TType.SET) {
            TSet _set = iprot.readSetBegin();
            // Replaces any earlier set with one whose capacity is twice the announced count, e.g.
            // 3 elements gives a capacity of 6.
            this.activateResourcesWithBodyHashes = new HashSet<>(2 * _set.size);

            for(int i = 0; i < _set.size; ++i) {
              String elem = iprot.readString();
              this.activateResourcesWithBodyHashes.add(elem);
            }
            break;
          }
          // wrong type: fall through and skip the field
        default:
          // Reached by other ids and by field 1 with a non-SET type, so unexpected data is passed
          // over instead of ending the loop.
          TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
      }

      _field = iprot.readFieldBegin();
    }

  }

  public void setActivateResourcesWithBodyHashes(Set<String> activateResourcesWithBodyHashes) {
    this.activateResourcesWithBodyHashes = activateResourcesWithBodyHashes;
  }

  /**
   * Only false has an effect, clearing the set; true leaves it as it is.
   */
  public void setActivateResourcesWithBodyHashesIsSet(boolean value) {
    if (!value) {
      this.activateResourcesWithBodyHashes = null;
    }

  }

  @Override
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    // When unset, no field is written and the output is just the closing zero byte; the
    // TBinaryProtocol casts throw ClassCastException for any other protocol.
    if (this.isSetActivateResourcesWithBodyHashes()) {
      _oprot.writeFieldBegin(ACTIVATE_RESOURCES_FIELD);
      int size = this.activateResourcesWithBodyHashes.size();
      // set header: string element type, then the element count
      TBinaryProtocol binaryProtocol = (TBinaryProtocol) _oprot;
      binaryProtocol.writeByte((byte) 11);
      binaryProtocol.writeI32(size);

      for (String elem : this.activateResourcesWithBodyHashes) {
        _oprot.writeString(elem);
      }
    }

    ((TBinaryProtocol) _oprot).writeByte((byte) 0);
  }
}
