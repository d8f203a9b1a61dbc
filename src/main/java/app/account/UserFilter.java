/*
 * Holds an optional filter made of a list of BusinessRole values, a long cutoff, a list of Status2
 * values and a ServiceLevel, and moves it to and from the Thrift wire format. read walks fields
 * until the stop marker and rebuilds each list from its I32 elements. write emits only present
 * fields in id order, each list as a header byte, a count and its I32 values. Object fields count
 * as present when non-null; createdBefore is primitive, so its presence is kept in a separate flag
 * array that the setter, read, write, equals and the copy constructor all consult.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserFilter implements TBase<UserFilter> {
    private static final TField rolesField = new TField("roles", TType.LIST, (short)1);
    private static final TField createdBeforeField = new TField("createdBefore", TType.I64, (short)2);
    private static final TField statusesField = new TField("statuses", TType.LIST, (short)3);
    private static final TField serviceLevelField = new TField("serviceLevel", TType.I32, (short)4);
    /**
     * One flag per primitive field; slot 0 records whether createdBefore has been set, since a
     * long cannot be null.
     */
    private boolean[] __isset_vector = new boolean[1];
    private List<BusinessRole> roles;
    private long createdBefore;
    private List<Status2> statuses;
    private ServiceLevel serviceLevel;

    /**
     * Creates the list on first use, so adding to an unset filter makes roles present; a later
     * setRoles replaces the list entirely.
     */
    public void addToRoles(BusinessRole elem) {
        if (this.roles == null) {
            this.roles = new ArrayList();
        }

        this.roles.add(elem);
    }

    public void addToStatuses(Status2 elem) {
        if (this.statuses == null) {
            this.statuses = new ArrayList();
        }

        this.statuses.add(elem);
    }

    public long getCreatedBefore() {
        return createdBefore;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this filter and
     * what write sends.
     */
    public List<BusinessRole> getRoles() {
        return roles;
    }

    public ServiceLevel getServiceLevel() {
        return serviceLevel;
    }

    public List<Status2> getStatuses() {
        return statuses;
    }

    public boolean isSetCreatedBefore() {
        return __isset_vector[0];
    }

    public boolean isSetRoles() {
        return roles != null;
    }

    public boolean isSetServiceLevel() {
        return serviceLevel != null;
    }

    public boolean isSetStatuses() {
        return statuses != null;
    }

    public UserFilter() {
    }

    /**
     * A list field that appears replaces any earlier list with a fresh one. Fields that do not
     * appear, including createdBefore and its flag, keep their prior state. Unknown ids and
     * mismatched types are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);

        while(true) {
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            if (type == TType.STOP) {
                return;
            }

            int _size0;
            switch(field.id) {
            case 1:
                if (type == TType.LIST) {
                    TList _list0 = iprot.readListBegin();
                    this.roles = new ArrayList();

                    // Reads exactly the count from the list header, one I32 per element, each
                    // mapped through BusinessRole.findByValue; a count of 0 leaves roles as an
                    // empty but present list.
                    for(_size0 = 0; _size0 < _list0.size; ++_size0) {
                        BusinessRole _elem2 = null;
                        _elem2 = BusinessRole.findByValue(iprot.readI32());
                        this.roles.add(_elem2);
                    }
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 2:
                if (type == TType.I64) {
                    this.createdBefore = iprot.readI64();
                    // Marks the cutoff present; without this, a value read here, including 0,
                    // would be dropped by write and ignored by equals.
                    this.setCreatedBeforeIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 3:
                if (type == TType.LIST) {
                    TList _list0 = iprot.readListBegin();
                    this.statuses = new ArrayList();

                    for(_size0 = 0; _size0 < _list0.size; ++_size0) {
                        Status2 _elem3 = null;
                        _elem3 = Status2.findByValue(iprot.readI32());
                        this.statuses.add(_elem3);
                    }
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            case 4:
                if (type == TType.I32) {
                    this.serviceLevel = ServiceLevel.findByValue(iprot.readI32());
                } else {
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                }
                break;
            default:
                TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
            }
        }
    }

    public void setCreatedBefore(long createdBefore) {
        this.createdBefore = createdBefore;
        this.setCreatedBeforeIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored number but makes write omit it and equals ignore it.
     */
    public void setCreatedBeforeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setRoles(List<BusinessRole> roles) {
        this.roles = roles;
    }

    /**
     * Passing true has no effect here; only false unsets roles, by nulling it.
     */
    public void setRolesIsSet(boolean value) {
        if (!value) {
            this.roles = null;
        }

    }

    public void setServiceLevel(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setServiceLevelIsSet(boolean value) {
        if (!value) {
            this.serviceLevel = null;
        }

    }

    public void setStatuses(List<Status2> statuses) {
        this.statuses = statuses;
    }

    public void setStatusesIsSet(boolean value) {
        if (!value) {
            this.statuses = null;
        }

    }

    /**
     * An empty but non-null list is still written, as a header with count 0; a null list is
     * omitted.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.isSetRoles()) {
            oprot.writeFieldBegin(rolesField);
            int rolesSize = this.roles.size();
            // List headers are written directly as a byte and an int on the binary protocol, so
            // oprot must be a TBinaryProtocol or this cast throws ClassCastException.
            TBinaryProtocol listOprot = (TBinaryProtocol) oprot;
            // list header: element type, then element count
            listOprot.writeByte((byte)8);
            listOprot.writeI32(rolesSize);

            for(BusinessRole _iter4 : this.roles) {
                // Each role goes out as the int from getValue, which read maps back through
                // findByValue.
                oprot.writeI32(_iter4.getValue());
            }
        }

        if (this.isSetCreatedBefore()) {
            oprot.writeFieldBegin(createdBeforeField);
            oprot.writeI64(this.createdBefore);
        }

        if (this.isSetStatuses()) {
            oprot.writeFieldBegin(statusesField);
            int statusesSize = this.statuses.size();
            TBinaryProtocol listOprot = (TBinaryProtocol) oprot;
            listOprot.writeByte((byte)8);
            listOprot.writeI32(statusesSize);

            for(Status2 _iter5 : this.statuses) {
                oprot.writeI32(_iter5.getValue());
            }
        }

        if (this.isSetServiceLevel()) {
            oprot.writeFieldBegin(serviceLevelField);
            oprot.writeI32(this.serviceLevel.getValue());
        }

        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

    /**
     * Fields are compared one by one in id order, and a field present on only one side makes the
     * filters unequal. For example, two filters both holding createdBefore 0 differ if only one
     * has the flag set, and an empty roles list does not equal an absent one.
     */
    public boolean equals(Object that) {
        if (!(that instanceof UserFilter)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            UserFilter that0 = (UserFilter) that;
            boolean thisExists0 = this.isSetRoles();
            boolean thatExists0 = that0.isSetRoles();
            if (thisExists0 || thatExists0) {
                if (!thisExists0 || !thatExists0) {
                    return false;
                }

                if (!this.roles.equals(that0.roles)) {
                    return false;
                }
            }

            boolean thisExists1 = this.isSetCreatedBefore();
            boolean thatExists1 = that0.isSetCreatedBefore();
            if (thisExists1 || thatExists1) {
                if (!thisExists1 || !thatExists1) {
                    return false;
                }

                if (this.createdBefore != that0.createdBefore) {
                    return false;
                }
            }

            boolean thisExists2 = this.isSetStatuses();
            boolean thatExists2 = that0.isSetStatuses();
            if (thisExists2 || thatExists2) {
                if (!thisExists2 || !thatExists2) {
                    return false;
                }

                if (!this.statuses.equals(that0.statuses)) {
                    return false;
                }
            }

            boolean thisExists3 = this.isSetServiceLevel();
            boolean thatExists3 = that0.isSetServiceLevel();
            if (thisExists3 || thatExists3) {
                if (!thisExists3 || !thatExists3) {
                    return false;
                }

                if (!this.serviceLevel.equals(that0.serviceLevel)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Constant 0 for every instance, consistent with equals.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Builds an independent copy. The flag array is copied element by element, and each present
     * list gets a new ArrayList holding the same element references, so adding to or removing from
     * one filter's list leaves the other unchanged. A null other throws NullPointerException at
     * the first line.
     */
    public UserFilter(UserFilter other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetRoles()) {
            List<BusinessRole> __this__roles = new ArrayList();

            for(BusinessRole other_element : other.roles) {
                __this__roles.add(other_element);
            }

            this.roles = __this__roles;
        }

        // Copied regardless of the flag, since the flag copied above decides whether this value
        // counts.
        this.createdBefore = other.createdBefore;
        if (other.isSetStatuses()) {
            List<Status2> __this__statuses = new ArrayList();

            for(Status2 other_element : other.statuses) {
                __this__statuses.add(other_element);
            }

            this.statuses = __this__statuses;
        }

        if (other.isSetServiceLevel()) {
            this.serviceLevel = other.serviceLevel;
        }

    }
}
