/*
 * Holds a bug report of eight strings, a LogFile and a tag list, and converts it to and from the
 * Thrift binary wire format. A field counts as set exactly when it is non-null, and the isSet
 * checks, equals and write all follow that rule. The setXIsSet(false) methods clear a field by
 * nulling it. read fills fields by field id until the stop marker. write emits each non-null field
 * in id order 1 to 10 and ends with a stop byte, casting its protocol to TBinaryProtocol for the
 * list header and the terminator.
 */
package app.promo;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import app.account.LogFile;
import java.util.ArrayList;
import java.util.List;

public class BugReport implements com.evernote.thrift.TBase<BugReport> {
    /**
     * Each descriptor pairs a name with the Thrift type code and field id written ahead of the
     * value: 11 is a string, 12 a struct and 15 a list. The ids must match the ones that read
     * dispatches on.
     */
    private static final com.evernote.thrift.protocol.TField applicationVersionField = new com.evernote.thrift.protocol.TField(
        "applicationVersion", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TField contactEmailField = new com.evernote.thrift.protocol.TField("contactEmail",
        (byte) 11, (short) 2);
    private static final com.evernote.thrift.protocol.TField osInfoField = new com.evernote.thrift.protocol.TField("osInfo", (byte) 11,
        (short) 3);
    private static final com.evernote.thrift.protocol.TField deviceInfoField = new com.evernote.thrift.protocol.TField("deviceInfo",
        (byte) 11, (short) 4);
    private static final com.evernote.thrift.protocol.TField carrierInfoField = new com.evernote.thrift.protocol.TField("carrierInfo",
        (byte) 11, (short) 5);
    private static final com.evernote.thrift.protocol.TField connectionInfoField = new com.evernote.thrift.protocol.TField(
        "connectionInfo", (byte) 11, (short) 6);
    /**
     * Type 12 because the value is a nested struct that LogFile writes itself.
     */
    private static final com.evernote.thrift.protocol.TField logFileField = new com.evernote.thrift.protocol.TField("logFile",
        (byte) 12, (short) 7);
    private static final com.evernote.thrift.protocol.TField subjectField = new com.evernote.thrift.protocol.TField("subject", (byte) 11,
        (short) 8);
    private static final com.evernote.thrift.protocol.TField issueDescriptionField = new com.evernote.thrift.protocol.TField(
        "issueDescription", (byte) 11, (short) 9);
    /**
     * Sent as a list (type 15) whose elements are strings.
     */
    private static final com.evernote.thrift.protocol.TField tagsField = new com.evernote.thrift.protocol.TField("tags", (byte) 15,
        (short) 10);

    /**
     * Every field starts null, which is the unset state, so a new report writes nothing but the
     * stop byte.
     */
    private String applicationVersion;
    private String carrierInfo;
    private String connectionInfo;
    private String contactEmail;
    private String deviceInfo;
    private String issueDescription;
    private LogFile logFile;
    private String osInfo;
    private String subject;
    /**
     * Null means no tag field at all; the elements are written and read as strings.
     */
    private List<String> tags;

    /**
     * Creates the list on first use, so isSetTags is true after one call. If setTags stored a
     * caller's list, the tag is appended to that shared list.
     */
    public void addToTags(String string) {
        if (this.tags == null) {
            this.tags = new ArrayList<String>();
        }

        this.tags.add(string);
    }

    /**
     * Compares the ten fields in id order; for each field both sides must be unset, or both set
     * and equal. Example: subject "A" here and null on the other report gives isSetSubject true
     * and isSetSubject2 false, so the method returns false before any later field is looked at.
     */
    public boolean equals(Object object) {
        // null fails instanceof, so equals(null) is false and the cast below cannot fail.
        if (!(object instanceof BugReport)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        BugReport that = (BugReport) object;
        boolean isSetApplicationVersion = this.isSetApplicationVersion();
        boolean isSetApplicationVersion2 = that.isSetApplicationVersion();
        // Entered when either side has the field; if only one side has it, the reports differ.
        if (isSetApplicationVersion || isSetApplicationVersion2) {
            if (!isSetApplicationVersion || !isSetApplicationVersion2) {
                return false;
            }

            // Both values are non-null here because both isSet checks passed, so String.equals
            // compares their content.
            if (!(applicationVersion.equals(that.applicationVersion))) {
                return false;
            }
        }

        boolean isSetContactEmail = this.isSetContactEmail();
        boolean isSetContactEmail2 = that.isSetContactEmail();
        if (isSetContactEmail || isSetContactEmail2) {
            if (!isSetContactEmail || !isSetContactEmail2) {
                return false;
            }

            if (!(contactEmail.equals(that.contactEmail))) {
                return false;
            }
        }

        boolean isSetOsInfo = this.isSetOsInfo();
        boolean isSetOsInfo2 = that.isSetOsInfo();
        if (isSetOsInfo || isSetOsInfo2) {
            if (!isSetOsInfo || !isSetOsInfo2) {
                return false;
            }

            if (!(osInfo.equals(that.osInfo))) {
                return false;
            }
        }

        boolean isSetDeviceInfo = this.isSetDeviceInfo();
        boolean isSetDeviceInfo2 = that.isSetDeviceInfo();
        if (isSetDeviceInfo || isSetDeviceInfo2) {
            if (!isSetDeviceInfo || !isSetDeviceInfo2) {
                return false;
            }

            if (!(deviceInfo.equals(that.deviceInfo))) {
                return false;
            }
        }

        boolean isSetCarrierInfo = this.isSetCarrierInfo();
        boolean isSetCarrierInfo2 = that.isSetCarrierInfo();
        if (isSetCarrierInfo || isSetCarrierInfo2) {
            if (!isSetCarrierInfo || !isSetCarrierInfo2) {
                return false;
            }

            if (!(carrierInfo.equals(that.carrierInfo))) {
                return false;
            }
        }

        boolean isSetConnectionInfo = this.isSetConnectionInfo();
        boolean isSetConnectionInfo2 = that.isSetConnectionInfo();
        if (isSetConnectionInfo || isSetConnectionInfo2) {
            if (!isSetConnectionInfo || !isSetConnectionInfo2) {
                return false;
            }

            if (!(connectionInfo.equals(that.connectionInfo))) {
                return false;
            }
        }

        boolean isSetLogFile = this.isSetLogFile();
        boolean isSetLogFile2 = that.isSetLogFile();
        if (isSetLogFile || isSetLogFile2) {
            if (!isSetLogFile || !isSetLogFile2) {
                return false;
            }

            // Equality of the nested log file is whatever LogFile.equals defines.
            if (!(logFile.equals(that.logFile))) {
                return false;
            }
        }

        boolean isSetSubject = this.isSetSubject();
        boolean isSetSubject2 = that.isSetSubject();
        if (isSetSubject || isSetSubject2) {
            if (!isSetSubject || !isSetSubject2) {
                return false;
            }

            if (!(subject.equals(that.subject))) {
                return false;
            }
        }

        boolean isSetIssueDescription = this.isSetIssueDescription();
        boolean isSetIssueDescription2 = that.isSetIssueDescription();
        if (isSetIssueDescription || isSetIssueDescription2) {
            if (!isSetIssueDescription || !isSetIssueDescription2) {
                return false;
            }

            if (!(issueDescription.equals(that.issueDescription))) {
                return false;
            }
        }

        boolean isSetTags = this.isSetTags();
        boolean isSetTags2 = that.isSetTags();
        if (isSetTags || isSetTags2) {
            if (!isSetTags || !isSetTags2) {
                return false;
            }

            // List.equals compares elements pairwise in order, so the same tags in a different
            // order make the reports unequal.
            if (!(tags.equals(that.tags))) {
                return false;
            }
        }

        // Every field either matched or was unset on both sides.
        return true;
    }

    /**
     * Getters return the stored reference; null means the field is unset.
     */
    public String getApplicationVersion() {
        return this.applicationVersion;
    }

    public String getCarrierInfo() {
        return this.carrierInfo;
    }

    public String getConnectionInfo() {
        return this.connectionInfo;
    }

    public String getContactEmail() {
        return this.contactEmail;
    }

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getIssueDescription() {
        return this.issueDescription;
    }

    public LogFile getLogFile() {
        return this.logFile;
    }

    public String getOsInfo() {
        return this.osInfo;
    }

    public String getSubject() {
        return this.subject;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this report and what
     * write sends.
     */
    public List<String> getTags() {
        return this.tags;
    }

    /**
     * A constant keeps equal reports at equal hash codes whatever their fields hold.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Set means non-null; an empty string still counts as set and is written.
     */
    public boolean isSetApplicationVersion() {
        return this.applicationVersion != null;
    }

    public boolean isSetCarrierInfo() {
        return this.carrierInfo != null;
    }

    public boolean isSetConnectionInfo() {
        return this.connectionInfo != null;
    }

    public boolean isSetContactEmail() {
        return this.contactEmail != null;
    }

    public boolean isSetDeviceInfo() {
        return this.deviceInfo != null;
    }

    public boolean isSetIssueDescription() {
        return this.issueDescription != null;
    }

    public boolean isSetLogFile() {
        return this.logFile != null;
    }

    public boolean isSetOsInfo() {
        return this.osInfo != null;
    }

    public boolean isSetSubject() {
        return this.subject != null;
    }

    public boolean isSetTags() {
        return this.tags != null;
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        // Loops over field headers until the stop marker and dispatches on id. Fields missing from
        // the stream keep whatever value this object already had, so reading into a reused
        // instance can mix old and new data.
        while (true) {
            final com.evernote.thrift.protocol.TField schemeField = iprot.readFieldBegin();
            // Type 0 is the stop marker that ends the struct; no field id or value follows it.
            if (schemeField.type == (byte) 0) {
                return;
            }

            switch (schemeField.id) {
                case 1:
                    // Type 11 (string) is the only form accepted for id 1; the same
                    // check-then-skip pattern repeats for every id below.
                    if (schemeField.type == TType.STRING) {
                        this.applicationVersion = iprot.readString();
                    } else {
                        // A wrong-typed value is consumed and discarded so the next field header
                        // is read at the right offset. Integer.MAX_VALUE places no limit on
                        // nesting depth while skipping.
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (schemeField.type == TType.STRING) {
                        this.contactEmail = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (schemeField.type == TType.STRING) {
                        this.osInfo = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (schemeField.type == TType.STRING) {
                        this.deviceInfo = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (schemeField.type == TType.STRING) {
                        this.carrierInfo = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (schemeField.type == TType.STRING) {
                        this.connectionInfo = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (schemeField.type == TType.STRUCT) {
                        // A fresh LogFile replaces any earlier one and reads its own fields up to
                        // its own stop marker.
                        this.logFile = new LogFile();
                        this.logFile.read(iprot);
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (schemeField.type == TType.STRING) {
                        this.subject = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (schemeField.type == TType.STRING) {
                        this.issueDescription = iprot.readString();
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (schemeField.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList list = iprot.readListBegin();
                        // A new list replaces any tags already present, so if id 10 appears twice
                        // only the last list is kept. The header's count sizes the list and drives
                        // the loop.
                        tags = new ArrayList<String>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String element = iprot.readString();
                            tags.add(element);
                        }
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
                    }
                    break;
                // Any id outside 1 to 10 is skipped, so extra fields in the stream do not stop the
                // read.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Stores the value as given; passing null unsets the field.
     */
    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    /**
     * Only false has an effect, and it clears the field. true cannot mark a field set because
     * being set means non-null, so use the plain setter for that.
     */
    public void setApplicationVersionIsSet(boolean value) {
        if (!value) {
            this.applicationVersion = null;
        }
    }

    public void setCarrierInfo(String carrierInfo) {
        this.carrierInfo = carrierInfo;
    }

    public void setCarrierInfoIsSet(boolean value) {
        if (!value) {
            this.carrierInfo = null;
        }
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setConnectionInfoIsSet(boolean value) {
        if (!value) {
            this.connectionInfo = null;
        }
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactEmailIsSet(boolean value) {
        if (!value) {
            this.contactEmail = null;
        }
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceInfoIsSet(boolean value) {
        if (!value) {
            this.deviceInfo = null;
        }
    }

    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public void setIssueDescriptionIsSet(boolean value) {
        if (!value) {
            this.issueDescription = null;
        }
    }

    public void setLogFile(LogFile logFile) {
        this.logFile = logFile;
    }

    public void setLogFileIsSet(boolean value) {
        if (!value) {
            this.logFile = null;
        }
    }

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public void setOsInfoIsSet(boolean value) {
        if (!value) {
            this.osInfo = null;
        }
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubjectIsSet(boolean value) {
        if (!value) {
            this.subject = null;
        }
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to that list show up in this report
     * and in write.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTagsIsSet(boolean value) {
        if (!value) {
            this.tags = null;
        }
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        if (this.isSetApplicationVersion()) {
            // The header carries type 11 and id 1 from the descriptor, which read matches on.
            oprot.writeFieldBegin(applicationVersionField);

            oprot.writeString(this.applicationVersion);
        }

        if (this.isSetContactEmail()) {
            oprot.writeFieldBegin(contactEmailField);

            oprot.writeString(this.contactEmail);
        }

        if (this.isSetOsInfo()) {
            oprot.writeFieldBegin(osInfoField);

            oprot.writeString(this.osInfo);
        }

        if (this.isSetDeviceInfo()) {
            oprot.writeFieldBegin(deviceInfoField);

            oprot.writeString(this.deviceInfo);
        }

        if (this.isSetCarrierInfo()) {
            oprot.writeFieldBegin(carrierInfoField);

            oprot.writeString(this.carrierInfo);
        }

        if (this.isSetConnectionInfo()) {
            oprot.writeFieldBegin(connectionInfoField);

            oprot.writeString(this.connectionInfo);
        }

        if (this.isSetLogFile()) {
            oprot.writeFieldBegin(logFileField);

            // The nested log file writes its own fields and stop marker after this header.
            this.logFile.write(oprot);
        }

        if (this.isSetSubject()) {
            oprot.writeFieldBegin(subjectField);

            oprot.writeString(this.subject);
        }

        if (this.isSetIssueDescription()) {
            oprot.writeFieldBegin(issueDescriptionField);

            oprot.writeString(this.issueDescription);
        }

        // An empty but non-null list is still written, as a header with count 0 and no elements.
        if (this.isSetTags()) {
            oprot.writeFieldBegin(tagsField);

            // Example: tags ["ui", "crash"] produce element type 11, count 2, and then the two
            // strings.
            final int size = this.tags.size();

            // List header: element type (string) followed by the element count
            com.evernote.thrift.protocol.TBinaryProtocol binaryProtocol =
                (com.evernote.thrift.protocol.TBinaryProtocol) oprot;
            binaryProtocol.writeByte((byte) 11);
            binaryProtocol.writeI32(size);

            // Each tag is written as a length-prefixed string, and the loop yields exactly size
            // entries to match the header.
            for (String tag : this.tags) {
                oprot.writeString(tag);
            }
        }

        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
