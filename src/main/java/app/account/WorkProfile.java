/*
 * Holds six optional text fields and one optional long, each with a fixed Thrift field id from 1
 * to 7, and converts them to and from the wire format. read consumes fields until the stop marker,
 * keeping those whose id and type match and skipping the rest. write emits the present fields in
 * id order, followed by the stop marker. The strings count as present when non-null, while
 * companyStartDate keeps its presence in the flag array, which the setters, read, write, equals
 * and the copy constructor all consult.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class WorkProfile implements TBase<WorkProfile> {
    /**
     * Descriptors for write; each id and type must match the corresponding case in read so that a
     * written profile reads back into the same fields.
     */
    private static final TField titleField = new TField("title", TType.STRING, (short)1);
    private static final TField locationField = new TField("location", TType.STRING, (short)2);
    private static final TField departmentField = new TField("department", TType.STRING, (short)3);
    private static final TField mobilePhoneField = new TField("mobilePhone", TType.STRING, (short)4);
    private static final TField linkedInProfileUrlField = new TField("linkedInProfileUrl", TType.STRING, (short)5);
    private static final TField workPhoneField = new TField("workPhone", TType.STRING, (short)6);
    private static final TField companyStartDateField = new TField("companyStartDate", TType.I64, (short)7);
    /**
     * Single flag for the only primitive field, companyStartDate; slot 0 becomes true once the
     * date is set by its setter or by read.
     */
    private boolean[] __isset_vector = new boolean[1];
    private String title;
    private String location;
    private String department;
    private String mobilePhone;
    private String linkedInProfileUrl;
    private String workPhone;
    private long companyStartDate;

    /**
     * Returns the stored value even when unset, in which case it is 0 for a new profile or
     * whatever was last stored; check isSetCompanyStartDate to tell which.
     */
    public long getCompanyStartDate() {
        return companyStartDate;
    }

    public String getDepartment() {
        return department;
    }

    public String getLinkedInProfileUrl() {
        return linkedInProfileUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    /**
     * Reads the flag rather than the value, so a start date of 0 still counts as set once the flag
     * is true.
     */
    public boolean isSetCompanyStartDate() {
        return __isset_vector[0];
    }

    public boolean isSetDepartment() {
        return department != null;
    }

    public boolean isSetLinkedInProfileUrl() {
        return linkedInProfileUrl != null;
    }

    public boolean isSetLocation() {
        return location != null;
    }

    public boolean isSetMobilePhone() {
        return mobilePhone != null;
    }

    public boolean isSetTitle() {
        return title != null;
    }

    public boolean isSetWorkPhone() {
        return workPhone != null;
    }

    public WorkProfile() {
    }

    /**
     * Fields missing from the input keep their current values, since nothing is reset first, so
     * reading into a reused profile can mix old and new data. A string field sent with another
     * type is skipped whole by TProtocolUtil.skip rather than rejected.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);

        while(true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            // Each pass of the loop handles one field header, and the loop ends only when a stop
            // type arrives.
            if (type == TType.STOP) {
                return;
            }

            switch(field.id) {
            case 1:
                if (type == TType.STRING) {
                    this.title = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 2:
                if (type == TType.STRING) {
                    this.location = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 3:
                if (type == TType.STRING) {
                    this.department = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 4:
                if (type == TType.STRING) {
                    this.mobilePhone = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 5:
                if (type == TType.STRING) {
                    this.linkedInProfileUrl = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 6:
                if (type == TType.STRING) {
                    this.workPhone = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 7:
                if (type == TType.I64) {
                    this.companyStartDate = iprot.readI64();
                    // Sets the flag alongside the value; without it, write would drop the date and
                    // equals would ignore it.
                    this.setCompanyStartDateIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            default:
                TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Always marks the date present, even for 0, so it will be written.
     */
    public void setCompanyStartDate(long companyStartDate) {
        this.companyStartDate = companyStartDate;
        this.setCompanyStartDateIsSet(true);
    }

    /**
     * Clearing leaves the stored number in place and changes only presence, so a later
     * setCompanyStartDateIsSet(true) brings the old value back.
     */
    public void setCompanyStartDateIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Only false does anything, by nulling the field; true cannot make an absent string present.
     */
    public void setDepartmentIsSet(boolean value) {
        if (!value) {
            this.department = null;
        }

    }

    public void setLinkedInProfileUrl(String linkedInProfileUrl) {
        this.linkedInProfileUrl = linkedInProfileUrl;
    }

    public void setLinkedInProfileUrlIsSet(boolean value) {
        if (!value) {
            this.linkedInProfileUrl = null;
        }

    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationIsSet(boolean value) {
        if (!value) {
            this.location = null;
        }

    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setMobilePhoneIsSet(boolean value) {
        if (!value) {
            this.mobilePhone = null;
        }

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.title = null;
        }

    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public void setWorkPhoneIsSet(boolean value) {
        if (!value) {
            this.workPhone = null;
        }

    }

    /**
     * Every present field is written, including empty strings, since presence means non-null
     * rather than non-empty; absent fields produce no bytes at all. The final stop byte goes
     * through a cast, so oprot must be a TBinaryProtocol.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.isSetTitle()) {
            oprot.writeFieldBegin(titleField);
            oprot.writeString(this.title);
        }

        if (this.isSetLocation()) {
            oprot.writeFieldBegin(locationField);
            oprot.writeString(this.location);
        }

        if (this.isSetDepartment()) {
            oprot.writeFieldBegin(departmentField);
            oprot.writeString(this.department);
        }

        if (this.isSetMobilePhone()) {
            oprot.writeFieldBegin(mobilePhoneField);
            oprot.writeString(this.mobilePhone);
        }

        if (this.isSetLinkedInProfileUrl()) {
            oprot.writeFieldBegin(linkedInProfileUrlField);
            oprot.writeString(this.linkedInProfileUrl);
        }

        if (this.isSetWorkPhone()) {
            oprot.writeFieldBegin(workPhoneField);
            oprot.writeString(this.workPhone);
        }

        if (this.isSetCompanyStartDate()) {
            oprot.writeFieldBegin(companyStartDateField);
            // Written as a 64-bit value, matching the I64 type in its descriptor and the type read
            // checks for.
            oprot.writeI64(this.companyStartDate);
        }

        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

    /**
     * Walks the seven fields in id order and returns false at the first one that is present on
     * only one side or holds different values. For example, two profiles with title "x" and
     * nothing else are equal, but adding workPhone "" to one makes them unequal, since an empty
     * string is still present.
     */
    public boolean equals(Object that) {
        if (!(that instanceof WorkProfile)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            WorkProfile that0 = (WorkProfile) that;
            boolean thisExists0 = this.isSetTitle();
            boolean thatExists0 = that0.isSetTitle();
            if (thisExists0 || thatExists0) {
                if (!thisExists0 || !thatExists0) {
                    return false;
                }

                if (!this.title.equals(that0.title)) {
                    return false;
                }
            }

            boolean thisExists1 = this.isSetLocation();
            boolean thatExists1 = that0.isSetLocation();
            if (thisExists1 || thatExists1) {
                if (!thisExists1 || !thatExists1) {
                    return false;
                }

                if (!this.location.equals(that0.location)) {
                    return false;
                }
            }

            boolean thisExists2 = this.isSetDepartment();
            boolean thatExists2 = that0.isSetDepartment();
            if (thisExists2 || thatExists2) {
                if (!thisExists2 || !thatExists2) {
                    return false;
                }

                if (!this.department.equals(that0.department)) {
                    return false;
                }
            }

            boolean thisExists3 = this.isSetMobilePhone();
            boolean thatExists3 = that0.isSetMobilePhone();
            if (thisExists3 || thatExists3) {
                if (!thisExists3 || !thatExists3) {
                    return false;
                }

                if (!this.mobilePhone.equals(that0.mobilePhone)) {
                    return false;
                }
            }

            boolean thisExists4 = this.isSetLinkedInProfileUrl();
            boolean thatExists4 = that0.isSetLinkedInProfileUrl();
            if (thisExists4 || thatExists4) {
                if (!thisExists4 || !thatExists4) {
                    return false;
                }

                if (!this.linkedInProfileUrl.equals(that0.linkedInProfileUrl)) {
                    return false;
                }
            }

            boolean thisExists5 = this.isSetWorkPhone();
            boolean thatExists5 = that0.isSetWorkPhone();
            if (thisExists5 || thatExists5) {
                if (!thisExists5 || !thatExists5) {
                    return false;
                }

                if (!this.workPhone.equals(that0.workPhone)) {
                    return false;
                }
            }

            // Uses the flag, not the value, so two unset dates count as equal even if the stored
            // longs differ, as after setCompanyStartDateIsSet(false) on one side.
            boolean thisExists6 = this.isSetCompanyStartDate();
            boolean thatExists6 = that0.isSetCompanyStartDate();
            if (thisExists6 || thatExists6) {
                if (!thisExists6 || !thatExists6) {
                    return false;
                }

                if (this.companyStartDate != that0.companyStartDate) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Same constant for every instance, so profiles that equals treats as equal always share a
     * hash code.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Copies the flag array and every present field. Strings are shared by reference, which Java
     * string immutability makes equivalent to copying. A null other throws NullPointerException on
     * the first line.
     */
    public WorkProfile(WorkProfile other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetTitle()) {
            this.title = other.title;
        }

        if (other.isSetLocation()) {
            this.location = other.location;
        }

        if (other.isSetDepartment()) {
            this.department = other.department;
        }

        if (other.isSetMobilePhone()) {
            this.mobilePhone = other.mobilePhone;
        }

        if (other.isSetLinkedInProfileUrl()) {
            this.linkedInProfileUrl = other.linkedInProfileUrl;
        }

        if (other.isSetWorkPhone()) {
            this.workPhone = other.workPhone;
        }

        // Copied without checking the flag, because the flag copied first decides whether this
        // value counts.
        this.companyStartDate = other.companyStartDate;
    }
}
