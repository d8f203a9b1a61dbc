/*
 * Carries one record as a Thrift struct: an i32 at field 1 and nine strings at fields 2 to 10.
 * String fields count as present when non-null. The int cannot be null, so its presence lives in a
 * separate flag that setPid and read set. read accepts fields in any order, skips unknown ids or
 * mismatched types, and has no required field to check. write emits the present fields in id order
 * and then the stop byte. equals compares presence first and then values.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class PageCard implements TBase<PageCard> {
    /**
     * Holds one flag per primitive field, with index 0 tracking pid, because an int cannot signal
     * absence with null. The flag starts false, so a new instance has no pid.
     */
    private boolean[] __isset_vector = new boolean[1];
    /**
     * Wire ids and types for each field, used only for write's field headers. read matches the
     * same ids numerically in its switch, so both places must change together.
     */
    private static final TField pidField = new TField("pid", TType.I32, (short) 1);
    private static final TField urlField = new TField("url", TType.STRING, (short) 2);
    private static final TField dueDateField = new TField("dueDate", TType.STRING, (short) 3);
    private static final TField pageBannerUrlField = new TField("pageBannerUrl", TType.STRING, (short) 4);
    private static final TField pageBannerX2UrlField = new TField("pageBannerX2Url", TType.STRING, (short) 5);
    private static final TField backGroundColorField = new TField("backGroundColor", TType.STRING, (short) 6);
    private static final TField eventLabelField = new TField("eventLabel", TType.STRING, (short) 7);
    private static final TField darkModePageBannerUrlField = new TField("darkModePageBannerUrl", TType.STRING, (short) 8);
    private static final TField darkModePageBannerX2UrlField = new TField("darkModePageBannerX2Url", TType.STRING, (short) 9);
    private static final TField darkModebackGroundColorField = new TField("darkModebackGroundColor", TType.STRING, (short) 10);
    /**
     * Defaults to 0 and means something only while isSetPid is true.
     */
    private int pid;
    private String url;
    private String dueDate;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    private String backGroundColor;
    private String eventLabel;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String darkModebackGroundColor;

    /**
     * Two cards are equal when each field has the same presence on both sides and equal values
     * where present. A null or another class fails the instanceof test.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PageCard)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        PageCard pageCard = (PageCard)obj;
        // pid presence comes from the flag, not the value, so a card after setPid(0) and a fresh
        // card differ even though both hold 0 in pid.
        boolean isSetPid = isSetPid(); boolean otherIsSetPid = pageCard.isSetPid();
        if (isSetPid || otherIsSetPid) {
            if (!isSetPid || !otherIsSetPid) return false;
            // Values are compared only when both flags are set, so stale values behind cleared
            // flags are ignored. For example, pid 5 with its flag cleared equals pid 7 with its
            // flag cleared.
            if (this.pid != pageCard.pid) return false;
        }
        boolean isSetUrl = isSetUrl(); boolean otherIsSetUrl = pageCard.isSetUrl();
        if (isSetUrl || otherIsSetUrl) {
            if (!isSetUrl || !otherIsSetUrl) return false;
            // url is non-null on both sides here because both presence checks passed; the same
            // holds for every string field below.
            if (!url.equals(pageCard.url)) return false;
        }
        boolean isSetDueDate = isSetDueDate(); boolean otherIsSetDueDate = pageCard.isSetDueDate();
        if (isSetDueDate || otherIsSetDueDate) {
            if (!isSetDueDate || !otherIsSetDueDate) return false;
            if (!dueDate.equals(pageCard.dueDate)) return false;
        }
        boolean isSetPageBannerUrl = isSetPageBannerUrl(); boolean otherIsSetPageBannerUrl = pageCard.isSetPageBannerUrl();
        if (isSetPageBannerUrl || otherIsSetPageBannerUrl) {
            if (!isSetPageBannerUrl || !otherIsSetPageBannerUrl) return false;
            if (!pageBannerUrl.equals(pageCard.pageBannerUrl)) return false;
        }
        boolean isSetPageBannerX2Url = isSetPageBannerX2Url(); boolean otherIsSetPageBannerX2Url = pageCard.isSetPageBannerX2Url();
        if (isSetPageBannerX2Url || otherIsSetPageBannerX2Url) {
            if (!isSetPageBannerX2Url || !otherIsSetPageBannerX2Url) return false;
            if (!pageBannerX2Url.equals(pageCard.pageBannerX2Url)) return false;
        }
        boolean isSetBackGroundColor = isSetBackGroundColor(); boolean otherIsSetBackGroundColor = pageCard.isSetBackGroundColor();
        if (isSetBackGroundColor || otherIsSetBackGroundColor) {
            if (!isSetBackGroundColor || !otherIsSetBackGroundColor) return false;
            if (!backGroundColor.equals(pageCard.backGroundColor)) return false;
        }
        boolean isSetEventLabel = isSetEventLabel(); boolean otherIsSetEventLabel = pageCard.isSetEventLabel();
        if (isSetEventLabel || otherIsSetEventLabel) {
            if (!isSetEventLabel || !otherIsSetEventLabel) return false;
            if (!eventLabel.equals(pageCard.eventLabel)) return false;
        }
        boolean isSetDarkModePageBannerUrl = isSetDarkModePageBannerUrl(); boolean otherIsSetDarkModePageBannerUrl = pageCard.isSetDarkModePageBannerUrl();
        if (isSetDarkModePageBannerUrl || otherIsSetDarkModePageBannerUrl) {
            if (!isSetDarkModePageBannerUrl || !otherIsSetDarkModePageBannerUrl) return false;
            if (!darkModePageBannerUrl.equals(pageCard.darkModePageBannerUrl)) return false;
        }
        boolean isSetDarkModePageBannerX2Url = isSetDarkModePageBannerX2Url(); boolean otherIsSetDarkModePageBannerX2Url = pageCard.isSetDarkModePageBannerX2Url();
        if (isSetDarkModePageBannerX2Url || otherIsSetDarkModePageBannerX2Url) {
            if (!isSetDarkModePageBannerX2Url || !otherIsSetDarkModePageBannerX2Url) return false;
            if (!darkModePageBannerX2Url.equals(pageCard.darkModePageBannerX2Url)) return false;
        }
        boolean isSetDarkModebackGroundColor = isSetDarkModebackGroundColor(); boolean otherIsSetDarkModebackGroundColor = pageCard.isSetDarkModebackGroundColor();
        if (isSetDarkModebackGroundColor || otherIsSetDarkModebackGroundColor) {
            if (!isSetDarkModebackGroundColor || !otherIsSetDarkModebackGroundColor) return false;
            if (!darkModebackGroundColor.equals(pageCard.darkModebackGroundColor)) return false;
        }
        return true;
    }

    public String getBackGroundColor() {
        return this.backGroundColor;
    }

    public String getDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl;
    }

    public String getDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url;
    }

    public String getDarkModebackGroundColor() {
        return this.darkModebackGroundColor;
    }

    public String getDueDate() {
        return this.dueDate;
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    public String getPageBannerUrl() {
        return this.pageBannerUrl;
    }

    public String getPageBannerX2Url() {
        return this.pageBannerX2Url;
    }

    /**
     * Returns 0 for a card whose pid was never set, and keeps the old value after
     * setPidIsSet(false). Check isSetPid to tell these cases apart from a real 0.
     */
    public int getPid() {
        return this.pid;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Every card hashes to 0, so equal cards always share a hash; hash-based collections place all
     * cards in one bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Every string isSet method here uses the same null test, so an empty string still counts as
     * present.
     */
    public boolean isSetBackGroundColor()
    {
        return backGroundColor != null;
    }

    public boolean isSetDarkModePageBannerUrl()
    {
        return darkModePageBannerUrl != null;
    }

    public boolean isSetDarkModePageBannerX2Url()
    {
        return darkModePageBannerX2Url != null;
    }

    public boolean isSetDarkModebackGroundColor()
    {
        return darkModebackGroundColor != null;
    }

    public boolean isSetDueDate()
    {
        return dueDate != null;
    }

    public boolean isSetEventLabel()
    {
        return eventLabel != null;
    }

    public boolean isSetPageBannerUrl()
    {
        return pageBannerUrl != null;
    }

    public boolean isSetPageBannerX2Url()
    {
        return pageBannerX2Url != null;
    }

    /**
     * Reads the flag rather than pid itself, so the result depends only on setPid, setPidIsSet and
     * read.
     */
    public boolean isSetPid()
    {
        return __isset_vector[0];
    }

    public boolean isSetUrl()
    {
        return url != null;
    }

    /**
     * Reads fields until the stop marker. Each matching id with the expected type overwrites its
     * field, and anything else is consumed by TProtocolUtil.skip so the stream stays aligned on
     * the next field header. No field is required, so a struct holding only the stop marker yields
     * a card with nothing set.
     */
    @Override
    public void read (TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // Dispatch uses only the numeric id and the type from the header.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        pid = iprot.readI32();
                        // Marks pid as present; without this, write would omit it and equals would
                        // ignore it despite the decoded value.
                        setPidIsSet(true);
                        break;
                    } else {
                        // If field 1 arrives with a type other than I32, it is skipped, and pid
                        // and its flag keep whatever they held before the call.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (field.type == TType.STRING) {
                        // If an id repeats within one stream, the later value overwrites the
                        // earlier one, so the last occurrence wins.
                        url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 3:
                    if (field.type == TType.STRING) {
                        dueDate = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    if (field.type == TType.STRING) {
                        pageBannerUrl = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 5:
                    if (field.type == TType.STRING) {
                        pageBannerX2Url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 6:
                    if (field.type == TType.STRING) {
                        backGroundColor = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 7:
                    if (field.type == TType.STRING) {
                        eventLabel = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 8:
                    if (field.type == TType.STRING) {
                        darkModePageBannerUrl = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 9:
                    if (field.type == TType.STRING) {
                        darkModePageBannerX2Url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 10:
                    if (field.type == TType.STRING) {
                        darkModebackGroundColor = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                // Ids outside 1 to 10 are skipped, so this reader accepts streams that contain
                // fields it does not know.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setBackGroundColor(String backGroundColor)
    {
        this.backGroundColor = backGroundColor;
    }

    /**
     * A string field's presence is its non-null value, so false clears it and true does nothing.
     * The other string IsSet setters here work the same way.
     */
    public void setBackGroundColorIsSet(boolean value)
    {
        if (!value) {
            backGroundColor = null;
        }
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl)
    {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrlIsSet(boolean value)
    {
        if (!value) {
            darkModePageBannerUrl = null;
        }
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url)
    {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2UrlIsSet(boolean value)
    {
        if (!value) {
            darkModePageBannerX2Url = null;
        }
    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor)
    {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }

    public void setDarkModebackGroundColorIsSet(boolean value)
    {
        if (!value) {
            darkModebackGroundColor = null;
        }
    }

    public void setDueDate(String dueDate)
    {
        this.dueDate = dueDate;
    }

    public void setDueDateIsSet(boolean value)
    {
        if (!value) {
            dueDate = null;
        }
    }

    public void setEventLabel(String eventLabel)
    {
        this.eventLabel = eventLabel;
    }

    public void setEventLabelIsSet(boolean value)
    {
        if (!value) {
            eventLabel = null;
        }
    }

    public void setPageBannerUrl(String pageBannerUrl)
    {
        this.pageBannerUrl = pageBannerUrl;
    }

    public void setPageBannerUrlIsSet(boolean value)
    {
        if (!value) {
            pageBannerUrl = null;
        }
    }

    public void setPageBannerX2Url(String pageBannerX2Url)
    {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public void setPageBannerX2UrlIsSet(boolean value)
    {
        if (!value) {
            pageBannerX2Url = null;
        }
    }

    /**
     * Setting the value also raises the flag, so even setPid(0) makes pid present and causes it to
     * be written.
     */
    public void setPid(int pid)
    {
        this.pid = pid;
        setPidIsSet(true);
    }

    /**
     * Only flips the flag. Clearing it leaves pid's value in place, and getPid still returns that
     * value.
     */
    public void setPidIsSet(boolean value)
    {
        __isset_vector[0] = value;
    }

    /**
     * Passing null unsets url, the same as setUrlIsSet(false).
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setUrlIsSet(boolean value)
    {
        if (!value) {
            url = null;
        }
    }

    /**
     * Each present field goes out as a header built from its descriptor followed by the value, and
     * absent fields produce no bytes at all. The closing byte is written through a cast, so oprot
     * must be a TBinaryProtocol.
     */
    @Override
    public void write (TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        // The write is gated on the flag, so a pid of 0 is still written when set, and a non-zero
        // leftover is not written when the flag is cleared.
        if (isSetPid()) {
            oprot.writeFieldBegin(pidField);
            oprot.writeI32(pid);
        }
        // An empty url string is present and written; only null is left out.
        if (isSetUrl()) {
            oprot.writeFieldBegin(urlField);
            oprot.writeString(url);
        }
        if (isSetDueDate()) {
            oprot.writeFieldBegin(dueDateField);
            oprot.writeString(dueDate);
        }
        if (isSetPageBannerUrl()) {
            oprot.writeFieldBegin(pageBannerUrlField);
            oprot.writeString(pageBannerUrl);
        }
        if (isSetPageBannerX2Url()) {
            oprot.writeFieldBegin(pageBannerX2UrlField);
            oprot.writeString(pageBannerX2Url);
        }
        if (isSetBackGroundColor()) {
            oprot.writeFieldBegin(backGroundColorField);
            oprot.writeString(backGroundColor);
        }
        if (isSetEventLabel()) {
            oprot.writeFieldBegin(eventLabelField);
            oprot.writeString(eventLabel);
        }
        if (isSetDarkModePageBannerUrl()) {
            oprot.writeFieldBegin(darkModePageBannerUrlField);
            oprot.writeString(darkModePageBannerUrl);
        }
        if (isSetDarkModePageBannerX2Url())
        {
            oprot.writeFieldBegin(darkModePageBannerX2UrlField);
            oprot.writeString(darkModePageBannerX2Url);
        }
        if (isSetDarkModebackGroundColor())
        {
            oprot.writeFieldBegin(darkModebackGroundColorField);
            oprot.writeString(darkModebackGroundColor);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte)0);
    }
}
