/*
 * Holds a list of BootstrapProfile entries as Thrift field 1 and moves it to and from a protocol
 * stream. read takes the element count from the list header and lets each profile read itself.
 * write puts out a header with the list's current size and then each profile in order.
 */
package app.account2;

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
 * The service profiles offered to a client.
 */
public class BootstrapInfo implements TBase<BootstrapInfo> {
    private static final TField PROFILES_FIELD_DESC = new TField("profiles", TType.LIST, (short) 1);

    /**
     * Null means absent; an empty list counts as present and is written with size 0.
     */
    private List<BootstrapProfile> profiles;

    public BootstrapInfo() {
    }

    public List<BootstrapProfile> getProfiles() {
        return this.profiles;
    }

    public void setProfiles(List<BootstrapProfile> profiles) {
        this.profiles = profiles;
    }

    public boolean isSetProfiles() {
        return this.profiles != null;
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
                    if (field.type == TType.LIST) {
                        TList listHeader = iprot.readListBegin();
                        // Sized from the header's count, and each pass consumes one whole profile
                        // struct, so exactly that many profiles are read before the next field.
                        List<BootstrapProfile> items = new ArrayList<>(listHeader.size);
                        for (int i = 0; i < listHeader.size; i++) {
                            BootstrapProfile element = new BootstrapProfile();
                            element.read(iprot);
                            items.add(element);
                        }
                        // The list replaces the old one only after every element has read; an
                        // exception mid-list leaves profiles unchanged.
                        this.profiles = items;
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
        if (isSetProfiles()) {
            oprot.writeFieldBegin(PROFILES_FIELD_DESC);
            // For three profiles the header carries STRUCT and 3, followed by three profile bodies
            // each ending in its own STOP.
            oprot.writeListBegin(new TList(TType.STRUCT, this.profiles.size()));
            for (BootstrapProfile element : this.profiles) {
                element.write(oprot);
            }
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BootstrapInfo)) {
            return false;
        }
        BootstrapInfo that = (BootstrapInfo) other;
        // List equality compares elements in order through BootstrapProfile.equals, so the same
        // profiles in another order are not equal.
        if (isSetProfiles() != that.isSetProfiles() || isSetProfiles() && !this.profiles.equals(that.profiles)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
