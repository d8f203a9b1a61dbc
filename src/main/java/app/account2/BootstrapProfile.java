/*
 * Pairs a profile name with a ServiceConfig as Thrift fields 1 and 2 and moves them to and from a
 * protocol stream. Both members count as present only when non-null, and read, write and equals
 * each decide per field from that test. The settings struct reads and writes itself nested inside
 * this one, with its own STOP.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A named set of service settings the client may connect with.
 */
public class BootstrapProfile implements TBase<BootstrapProfile> {
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    private static final TField SETTINGS_FIELD_DESC = new TField("settings", TType.STRUCT, (short) 2);

    private String name;
    private ServiceConfig settings;

    public BootstrapProfile() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        // Null unsets the name, so write then leaves out field 1.
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public ServiceConfig getSettings() {
        return this.settings;
    }

    public void setSettings(ServiceConfig settings) {
        // Null unsets the settings; write then skips field 2.
        this.settings = settings;
    }

    public boolean isSetSettings() {
        return this.settings != null;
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
                    // A field 1 of another type is skipped and leaves the name as it was.
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A fresh ServiceConfig fills from the stream and replaces the old
                        // settings only once its read returns.
                        ServiceConfig settings = new ServiceConfig();
                        settings.read(iprot);
                        this.settings = settings;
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
        // A profile with a name but no settings writes field 1 as a string, then STOP.
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
        }
        if (isSetSettings()) {
            oprot.writeFieldBegin(SETTINGS_FIELD_DESC);
            this.settings.write(oprot);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BootstrapProfile)) {
            return false;
        }
        BootstrapProfile that = (BootstrapProfile) other;
        // Names compare by string content and settings through ServiceConfig's equals, each only
        // when both sides have it.
        if (isSetName() != that.isSetName() || isSetName() && !this.name.equals(that.name)) {
            return false;
        }
        if (isSetSettings() != that.isSetSettings() || isSetSettings() && !this.settings.equals(that.settings)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // One constant for every profile keeps equal profiles hashing alike.
        return 0;
    }
}
