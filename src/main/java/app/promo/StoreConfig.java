/*
 * Holds two optional string settings, ids 1 and 2, and moves them to and from the Thrift binary
 * format. A setting counts as set exactly when it is non-null, and equals, write and the isSet
 * methods all rely on that. read fills the fields from field headers until the stop marker and
 * skips wrong-typed or unknown fields. write emits the non-null settings in id order, then a stop
 * byte written through a TBinaryProtocol cast.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class StoreConfig implements TBase<StoreConfig> {
    /**
     * Each descriptor carries the name, the string type code 11 and the id that read must match.
     */
    private static final TField commerceServiceField = new TField("commerceService", TType.STRING,
        (short) 1);

    private static final TField appStoreLocaleField = new TField("appStoreLocale", TType.STRING,
        (short) 2);

    private String commerceService;

    private String appStoreLocale;

    /**
     * Each setting must be unset on both sides, or set and equal on both. Example: commerceService
     * "x" against null gives set flags true and false, so equals returns false; two configs with
     * both settings null are equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof StoreConfig)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        StoreConfig that = (StoreConfig) object;
        boolean isSetCommerceService = isSetCommerceService();
        boolean isSetCommerceService2 = that.isSetCommerceService();
        if (isSetCommerceService || isSetCommerceService2) {
            if (!isSetCommerceService || !isSetCommerceService2) {
                return false;
            }
            // Both values are non-null here because both isSet checks passed.
            if (!this.commerceService.equals(that.commerceService)) {
                return false;
            }
        }
        boolean isSetAppStoreLocale = isSetAppStoreLocale();
        boolean isSetAppStoreLocale2 = that.isSetAppStoreLocale();
        if (isSetAppStoreLocale || isSetAppStoreLocale2) {
            if (!isSetAppStoreLocale || !isSetAppStoreLocale2) {
                return false;
            }
            if (!this.appStoreLocale.equals(that.appStoreLocale)) {
                return false;
            }
        }
        return true;
    }

    public String getAppStoreLocale() {
        return this.appStoreLocale;
    }

    public String getCommerceService() {
        return this.commerceService;
    }

    /**
     * A constant stays consistent with equals for any field values.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * An empty string counts as set and is written.
     */
    public boolean isSetAppStoreLocale() {
        return this.appStoreLocale != null;
    }

    public boolean isSetCommerceService() {
        return this.commerceService != null;
    }

    /**
     * Nothing is reset before the loop, so a setting missing from the stream keeps its previous
     * value.
     */
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == (byte) 0) {
                return;
            }
            switch (schemeField.id) {
                case (short) 1:
                    if (schemeField.type == (byte) 11) {
                        this.commerceService = iprot.readString();
                        break;
                    }
                    // A type mismatch on id 1 is consumed and dropped, leaving commerceService
                    // unchanged.
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
                case (short) 2:
                    if (schemeField.type == (byte) 11) {
                        this.appStoreLocale = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
                // Any other id is skipped whole, so extra fields do not stop the read.
                default:
                    TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setAppStoreLocale(String appStoreLocale) {
        this.appStoreLocale = appStoreLocale;
    }

    /**
     * Only false has an effect, and it clears the field; true does nothing because set means
     * non-null.
     */
    public void setAppStoreLocaleIsSet(boolean value) {
        if (!value) {
            this.appStoreLocale = null;
        }
    }

    public void setCommerceService(String commerceService) {
        this.commerceService = commerceService;
    }

    public void setCommerceServiceIsSet(boolean value) {
        if (!value) {
            this.commerceService = null;
        }
    }

    /**
     * Writes commerceService and then appStoreLocale, each only when non-null. With both null, the
     * output is just the stop byte.
     */
    public void write(TProtocol oprot) throws TException {
        if (isSetCommerceService()) {
            oprot.writeFieldBegin(commerceServiceField);
            oprot.writeString(this.commerceService);
        }
        if (isSetAppStoreLocale()) {
            oprot.writeFieldBegin(appStoreLocaleField);
            oprot.writeString(this.appStoreLocale);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
