/*
 * Writes an authentication token, a setting and its new value as Thrift binary struct fields 1 to
 * 3, in that order, skipping null ones and closing with a zero stop byte.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class SettingUpdateRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField settingField = new TField("setting", TType.I32, (short) 2);
    private static final TField valueField = new TField("value", TType.STRING, (short) 3);
    private String authenticationToken;
    /**
     * Sent as an I32 through getValue, not as a nested struct.
     */
    private DrawerLayoutHost setting;
    private String value;

    public SettingUpdateRequest(String authenticationToken, DrawerLayoutHost setting, String value) {
        this.authenticationToken = authenticationToken;
        this.setting = setting;
        this.value = value;
    }

    /**
     * A null setting drops field 2 entirely; for example a request built with a token, a null
     * setting and the value "on" writes fields 1 and 3, then the zero byte. The final cast needs a
     * TBinaryProtocol.
     */
    public void write(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(authenticationTokenField);
            protocol.writeString(this.authenticationToken);
        }
        if (this.setting != null) {
            protocol.writeFieldBegin(settingField);
            protocol.writeI32(this.setting.getValue());
        }
        if (this.value != null) {
            protocol.writeFieldBegin(valueField);
            protocol.writeString(this.value);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
