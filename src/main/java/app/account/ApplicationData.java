/*
 * Holds two optional collections of string data, a set of keys and a key-to-value map, and
 * converts them to and from a Thrift protocol stream. read walks the incoming field headers until
 * the stop marker. It fills whichever of the two fields arrives with the expected collection type
 * and skips anything else. write emits only the non-null fields, in id order, then the stop
 * marker. A field counts as set exactly when its reference is non-null, and equals compares on
 * that same rule.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Key-value data that applications attach to a note or resource.
 */
public class ApplicationData implements TBase<ApplicationData> {
    /**
     * Wire ids 1 and 2 and their container types are what read matches on, so changing either
     * would stop this class from reading data written with the old values.
     */
    private static final TField KEYS_ONLY_FIELD_DESC = new TField("keysOnly", TType.SET, (short) 1);
    private static final TField FULL_MAP_FIELD_DESC = new TField("fullMap", TType.MAP, (short) 2);

    /**
     * Null means unset. The setters store the caller's collection itself, so later changes to it
     * show through here.
     */
    private Set<String> keysOnly;
    private Map<String, String> fullMap;

    public ApplicationData() {
    }

    public Set<String> getKeysOnly() {
        return this.keysOnly;
    }

    public void setKeysOnly(Set<String> keysOnly) {
        this.keysOnly = keysOnly;
    }

    public boolean isSetKeysOnly() {
        return this.keysOnly != null;
    }

    public Map<String, String> getFullMap() {
        return this.fullMap;
    }

    public void setFullMap(Map<String, String> fullMap) {
        this.fullMap = fullMap;
    }

    /**
     * Creates the map on first use, so a put on a fresh instance marks fullMap as set.
     */
    public void putToFullMap(String key, String val) {
        if (this.fullMap == null) {
            this.fullMap = new HashMap<>();
        }
        this.fullMap.put(key, val);
    }

    public boolean isSetFullMap() {
        return this.fullMap != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.SET) {
                        TSet setHeader = iprot.readSetBegin();
                        // A duplicated element in the stream collapses into one entry, so the set
                        // can end up smaller than setHeader.size.
                        Set<String> items = new HashSet<>(setHeader.size);
                        for (int i = 0; i < setHeader.size; i++) {
                            String element = iprot.readString();
                            items.add(element);
                        }
                        this.keysOnly = items;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.MAP) {
                        TMap mapHeader = iprot.readMapBegin();
                        // Capacity is twice the entry count, e.g. 10 entries give room for 20, so
                        // the map does not grow while it is filled. A repeated key keeps the last
                        // value read.
                        Map<String, String> entries = new HashMap<>(2 * mapHeader.size);
                        for (int i = 0; i < mapHeader.size; i++) {
                            String key = iprot.readString();
                            String value = iprot.readString();
                            entries.put(key, value);
                        }
                        this.fullMap = entries;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped so the loop can move on to the next field header.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // The set header carries the element type and a count taken from size(), and exactly that
        // many strings follow it.
        if (isSetKeysOnly()) {
            oprot.writeFieldBegin(KEYS_ONLY_FIELD_DESC);
            oprot.writeSetBegin(new TSet(TType.STRING, this.keysOnly.size()));
            for (String element : this.keysOnly) {
                oprot.writeString(element);
            }
        }
        if (isSetFullMap()) {
            oprot.writeFieldBegin(FULL_MAP_FIELD_DESC);
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.fullMap.size()));
            for (Map.Entry<String, String> entry11 : this.fullMap.entrySet()) {
                oprot.writeString(entry11.getKey());
                oprot.writeString(entry11.getValue());
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ApplicationData)) {
            return false;
        }
        ApplicationData that = (ApplicationData) other;
        // Two instances match when each field is null on both, or non-null on both with equal
        // contents. For example, an empty set and an unset set do not match.
        if (isSetKeysOnly() != that.isSetKeysOnly() || isSetKeysOnly() && !this.keysOnly.equals(that.keysOnly)) {
            return false;
        }
        if (isSetFullMap() != that.isSetFullMap() || isSetFullMap() && !this.fullMap.equals(that.fullMap)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
