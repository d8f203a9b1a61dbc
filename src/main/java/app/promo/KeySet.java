/*
 * Holds an optional set of string keys as a Thrift struct with a single set field, id 1. Presence
 * is the keys field being non-null: addToKeys creates the set on first use, read replaces it from
 * the protocol, and write emits it only when present, followed by the stop byte.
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

public class KeySet implements TBase<KeySet> {
    private static final TField KEYS_FIELD = new TField("keys", TType.SET, (short) 1);
    /**
     * Null means the field is absent; equals, write and isSetKeys all rely on that.
     */
    private Set<String> keys;

    /**
     * Creates the set lazily, so the first call turns an absent field into a present one;
     * duplicate keys collapse because the set is a HashSet.
     */
    public void addToKeys(String key) {
        if (this.keys == null) {
            this.keys = new HashSet();
        }
        this.keys.add(key);
    }

    /**
     * Two instances without keys are equal, one with and one without are not, and two with keys
     * compare set contents.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof KeySet)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        KeySet keySet = (KeySet) obj;
        boolean thisIsSet = isSetKeys();
        boolean otherIsSet = keySet.isSetKeys();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (!this.keys.equals(keySet.keys)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> getKeys() {
        return this.keys;
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals without reading the keys.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSetKeys() {
        return this.keys != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            if (type != (byte) 0) {
                // Only field id 1 with type 14 (Thrift set) is decoded; any other id or type is
                // skipped whole.
                if (field.id != (short) 1) {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                } else if (type == (byte) 14) {
                    TSet set = tProtocol.readSetBegin();
                    // Capacity is twice the declared count, e.g. a 3-element set starts with
                    // capacity 6, and any earlier keys are replaced rather than merged.
                    this.keys = new HashSet(set.size * 2);
                    for (int i = 0; i < set.size; i++) {
                        this.keys.add(tProtocol.readString());
                    }
                } else {
                    TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                }
            } else {
                return;
            }
        }
    }

    public void setKeys(Set<String> keys) {
        this.keys = keys;
    }

    /**
     * Passing false removes the set; true does nothing, since presence comes only from a non-null
     * set.
     */
    public void setKeysIsSet(boolean value) {
        if (!value) {
            this.keys = null;
        }
    }

    /**
     * The direct byte and int writes, along with the closing stop byte, require the protocol to be
     * a TBinaryProtocol.
     */
    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        if (isSetKeys()) {
            tProtocol.writeFieldBegin(KEYS_FIELD);
            int size = this.keys.size();
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            // set header: element type (string), then element count
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);
            for (String key : this.keys) {
                tProtocol.writeString(key);
            }
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
