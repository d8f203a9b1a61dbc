/*
 * Holds one image URL and reads or writes it as a Thrift struct with a single string field, id 1.
 * The URL is present when non-null, and write sends it only then before the STOP. read fills it
 * from a STRING field with id 1 and skips anything else. RelatedContent reads and writes each
 * thumbnail through these two methods.
 */
package account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A picture of related content.
 */
public class RelatedContentImage implements TBase<RelatedContentImage> {
    private static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short) 1);

    private String url;

    public RelatedContentImage() {
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSetUrl() {
        return this.url != null;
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
                    if (field.type == TType.STRING) {
                        this.url = iprot.readString();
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
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD_DESC);
            oprot.writeString(this.url);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RelatedContentImage)) {
            return false;
        }
        RelatedContentImage that = (RelatedContentImage) other;
        // Two images with null URLs are equal, while one null and one non-null URL are not.
        if (isSetUrl() != that.isSetUrl() || isSetUrl() && !this.url.equals(that.url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // All instances hash to 0, which keeps equal objects hashing alike.
        return 0;
    }
}
