/*
 * Carries a map from string keys to integer counts through a Thrift protocol as field 1. read
 * walks the incoming fields until the stop marker; it rebuilds the map only when field 1 arrives
 * with map type and skips everything else. write emits the field only when the map is non-null,
 * then writes the stop marker. A null map is the unset state that isSetNotebookCounts, write and
 * equals all test.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * How many notes each notebook holds.
 */
public class NoteCounts implements TBase<NoteCounts> {
    /**
     * Wire descriptor for field id 1 with type MAP; the id and type must match what case 1 in read
     * checks for.
     */
    private static final TField NOTEBOOK_COUNTS_FIELD_DESC = new TField("notebookCounts", TType.MAP, (short) 1);

    private Map<String, Integer> notebookCounts;

    public NoteCounts() {
    }

    public Map<String, Integer> getNotebookCounts() {
        return this.notebookCounts;
    }

    public void setNotebookCounts(Map<String, Integer> notebookCounts) {
        this.notebookCounts = notebookCounts;
    }

    public boolean isSetNotebookCounts() {
        return this.notebookCounts != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops until a STOP field; an unknown id or a mismatched type is skipped, so extra or
        // differently typed fields don't stop decoding.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.MAP) {
                        TMap mapHeader = iprot.readMapBegin();
                        // Capacity is twice the announced entry count, which leaves room under
                        // HashMap's 0.75 load factor; for example, 10 entries ask for 20, giving a
                        // table of 32 that resizes only past 24. A repeated key keeps the last
                        // value read.
                        Map<String, Integer> entries = new HashMap<>(2 * mapHeader.size);
                        for (int i = 0; i < mapHeader.size; i++) {
                            String key = iprot.readString();
                            Integer value = iprot.readI32();
                            entries.put(key, value);
                        }
                        // The field is replaced only after the whole map has been read, so a read
                        // that throws partway leaves the previous map in place.
                        this.notebookCounts = entries;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetNotebookCounts()) {
            oprot.writeFieldBegin(NOTEBOOK_COUNTS_FIELD_DESC);
            // The header declares STRING keys, I32 values and the map's current size; the entries
            // follow in the map's own iteration order.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.I32, this.notebookCounts.size()));
            for (Map.Entry<String, Integer> entry6 : this.notebookCounts.entrySet()) {
                oprot.writeString(entry6.getKey());
                oprot.writeI32(entry6.getValue());
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NoteCounts)) {
            return false;
        }
        NoteCounts that = (NoteCounts) other;
        // Set on one side and unset on the other is unequal, two unset maps are equal, and two set
        // maps compare by Map.equals.
        if (isSetNotebookCounts() != that.isSetNotebookCounts() || isSetNotebookCounts() && !this.notebookCounts.equals(that.notebookCounts)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same value for every instance, which never contradicts equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
