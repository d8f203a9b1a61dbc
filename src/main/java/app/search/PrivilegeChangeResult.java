/*
 * Holds an optional list of ShareError structs as Thrift field 1. read fills the list from the
 * wire, write sends it only when it is non-null, and equals compares presence before contents. A
 * null list means the field is absent, which is distinct from an empty list.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a sharing change: an error for each change refused.
 */
public class PrivilegeChangeResult implements TBase<PrivilegeChangeResult> {
    /**
     * Name, LIST wire type and id 1 written before the errors list. read matches on the id only,
     * not the name.
     */
    private static final TField ERRORS_FIELD_DESC = new TField("errors", TType.LIST, (short) 1);

    private List<ShareError> errors;

    public PrivilegeChangeResult() {
    }

    public List<ShareError> getErrors() {
        return this.errors;
    }

    public void setErrors(List<ShareError> errors) {
        this.errors = errors;
    }

    /**
     * Presence is tracked by null alone, so an empty list still counts as set and is written with
     * size 0.
     */
    public boolean isSetErrors() {
        return this.errors != null;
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
                    // A field with id 1 but another wire type is skipped rather than parsed,
                    // leaving errors unchanged.
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        // The list size from the header sets both the capacity and the number of
                        // ShareError structs read, each decoding itself from the same protocol.
                        List<ShareError> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            ShareError element = new ShareError();
                            element.read(iprot);
                            items.add(element);
                        }
                        this.errors = items;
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
        // A null list is omitted entirely; the elements are written as STRUCTs, matching what read
        // builds.
        if (isSetErrors()) {
            oprot.writeFieldBegin(ERRORS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.errors.size()));
            for (ShareError element : this.errors) {
                element.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PrivilegeChangeResult)) {
            return false;
        }
        PrivilegeChangeResult that = (PrivilegeChangeResult) other;
        // Unequal if only one side has a list; if both do, List.equals compares elements in order,
        // relying on ShareError.equals.
        if (isSetErrors() != that.isSetErrors() || isSetErrors() && !this.errors.equals(that.errors)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
