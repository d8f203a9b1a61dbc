/*
 * Carries two optional sets of body-hash strings, one to deactivate as field 1 and one to activate
 * as field 2, and converts them to and from Thrift binary form. Null marks a set as unset in
 * equals, in write and in the isSet checks, while an empty set counts as present. write emits
 * field 1 before field 2 and ends with a zero stop byte. read loops over fields until the stop
 * marker, filling the set that matches each id and skipping the rest.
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

public class ResourceActivationRequest implements TBase<ResourceActivationRequest> {
  /**
   * The ids run opposite to the order in which the fields are declared below: deactivate is 1 and
   * activate is 2.
   */
  private static final TField DEACTIVATE_RESOURCES_FIELD =
          new TField("deactivateResourcesWithBodyHashes", TType.SET, (short) 1);
  private static final TField ACTIVATE_RESOURCES_FIELD =
          new TField("activateResourcesWithBodyHashes", TType.SET, (short) 2);
  private Set<String> activateResourcesWithBodyHashes;
  private Set<String> deactivateResourcesWithBodyHashes;

  /**
   * Creates the activate set on first use, so a request built only through this method has no
   * deactivate set.
   */
  public void addToActivateResourcesWithBodyHashes(String elem) {
    if (this.activateResourcesWithBodyHashes == null) {
      this.activateResourcesWithBodyHashes = new HashSet();
    }

    this.activateResourcesWithBodyHashes.add(elem);
  }

  /**
   * Creates the deactivate set in the same way; adding a hash that is already present changes
   * nothing.
   */
  public void addToDeactivateResourcesWithBodyHashes(String elem) {
    if (this.deactivateResourcesWithBodyHashes == null) {
      this.deactivateResourcesWithBodyHashes = new HashSet();
    }

    this.deactivateResourcesWithBodyHashes.add(elem);
  }

  public boolean equals(Object _that) {
    if (!(_that instanceof ResourceActivationRequest)) {
      return false;
    } else if (this == _that) {
      return true;
    } else {
      ResourceActivationRequest that = (ResourceActivationRequest) _that;
      boolean this_present_deactivateResourcesWithBodyHashes = this.isSetDeactivateResourcesWithBodyHashes();
      boolean that_present_deactivateResourcesWithBodyHashes = that.isSetDeactivateResourcesWithBodyHashes();
      // Compares the deactivate sets first, then the activate sets. For each pair, both unset
      // passes, one unset fails and both set compares with Set.equals, e.g. {a} and {a} match
      // while null and {} do not.
      if (this_present_deactivateResourcesWithBodyHashes || that_present_deactivateResourcesWithBodyHashes) {
        if (!this_present_deactivateResourcesWithBodyHashes || !that_present_deactivateResourcesWithBodyHashes) {
          return false;
        }

        if (!this.deactivateResourcesWithBodyHashes.equals(that.deactivateResourcesWithBodyHashes)) {
          return false;
        }
      }

      boolean this_present_activateResourcesWithBodyHashes = this.isSetActivateResourcesWithBodyHashes();
      boolean that_present_activateResourcesWithBodyHashes = that.isSetActivateResourcesWithBodyHashes();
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

  public Set<String> getActivateResourcesWithBodyHashes() {
    return this.activateResourcesWithBodyHashes;
  }

  /**
   * Returns the live field, or null when unset.
   */
  public Set<String> getDeactivateResourcesWithBodyHashes() {
    return this.deactivateResourcesWithBodyHashes;
  }

  public int hashCode() {
    return 0;
  }

  public boolean isSetActivateResourcesWithBodyHashes() {
    return this.activateResourcesWithBodyHashes != null;
  }

  public boolean isSetDeactivateResourcesWithBodyHashes() {
    return this.deactivateResourcesWithBodyHashes != null;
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
            // Replaces any previous set with a new one sized at twice the announced count.
            this.deactivateResourcesWithBodyHashes = new HashSet<>(2 * _set.size);

            for(int i = 0; i < _set.size; ++i) {
              String elem = iprot.readString();
              this.deactivateResourcesWithBodyHashes.add(elem);
            }
            // Reads the next header here and continues, bypassing the skip below, which only
            // unknown ids and wrong types reach.
            _field = iprot.readFieldBegin();
            continue;
          }
          // Field 1 with a non-SET type breaks out of the switch to the skip.
          break;
        // Case 2 has no break, so a wrong type falls out of the switch to the same skip.
        case 2:
          if (_field.type == TType.SET) {
            TSet _set = iprot.readSetBegin();
            this.activateResourcesWithBodyHashes = new HashSet<String>(2 * _set.size);

            for(int i = 0; i < _set.size; ++i) {
              String elem = iprot.readString();
              this.activateResourcesWithBodyHashes.add(elem);
            }
            _field = iprot.readFieldBegin();
            continue;
          }
      }

      // unknown field or wrong type
      TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
      _field = iprot.readFieldBegin();
    }

  }

  public void setActivateResourcesWithBodyHashes(Set<String> activateResourcesWithBodyHashes) {
    this.activateResourcesWithBodyHashes = activateResourcesWithBodyHashes;
  }

  public void setActivateResourcesWithBodyHashesIsSet(boolean value) {
    if (!value) {
      this.activateResourcesWithBodyHashes = null;
    }

  }

  public void setDeactivateResourcesWithBodyHashes(Set<String> deactivateResourcesWithBodyHashes) {
    this.deactivateResourcesWithBodyHashes = deactivateResourcesWithBodyHashes;
  }

  /**
   * false clears the set; true is ignored, since presence is just a non-null set.
   */
  public void setDeactivateResourcesWithBodyHashesIsSet(boolean value) {
    if (!value) {
      this.deactivateResourcesWithBodyHashes = null;
    }

  }

  @Override
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    // Field 1 is written first; with both sets null, only the stop byte is written.
    if (this.isSetDeactivateResourcesWithBodyHashes()) {
      _oprot.writeFieldBegin(DEACTIVATE_RESOURCES_FIELD);
      int size = this.deactivateResourcesWithBodyHashes.size();
      // set header: string element type, then the element count
      TBinaryProtocol binaryProtocol = (TBinaryProtocol) _oprot;
      binaryProtocol.writeByte((byte) 11);
      binaryProtocol.writeI32(size);

      for (String elem : this.deactivateResourcesWithBodyHashes) {
        _oprot.writeString(elem);
      }
    }

    // Field 2 follows with the same header layout; the TBinaryProtocol cast throws
    // ClassCastException for other protocols.
    if (this.isSetActivateResourcesWithBodyHashes()) {
      _oprot.writeFieldBegin(ACTIVATE_RESOURCES_FIELD);
      int size = this.activateResourcesWithBodyHashes.size();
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
