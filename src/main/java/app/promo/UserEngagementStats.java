/*
 * Carries four activity counters and an optional nested TeamStarterPackPurchase, and moves them
 * between the object and a Thrift protocol stream. read loops over incoming fields, storing each
 * counter with its presence slot and handing field 5 to a freshly built TeamStarterPackPurchase.
 * write walks the same fields in id order and gives the nested struct its own write call. The
 * nested struct's presence is its nullness, and equals compares it through
 * TeamStarterPackPurchase.equals, so both classes apply the same presence rules.
 */
package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

/**
 * Thrift struct of activity counts, with ids 1 to 4 for the i32 counters and id 5 for a nested
 * TeamStarterPackPurchase struct. Each counter has its own presence flag, so an unset count is never
 * written and never equals an explicit zero.
 */
public class UserEngagementStats implements TBase<UserEngagementStats> {
    /**
     * read matches ids by literal numbers, not through these descriptors, so an id change must be
     * made in both places.
     */
    private static final TField numDaysActiveLast30DaysField = new TField("numDaysActiveLast30Days", TType.I32, (short) 4);
    private static final TField numDaysActiveLast7DaysField = new TField("numDaysActiveLast7Days", TType.I32, (short) 3);
    private static final TField numSessionsLast30DaysField = new TField("numSessionsLast30Days", TType.I32, (short) 2);
    private static final TField numSessionsLast7DaysField = new TField("numSessionsLast7Days", TType.I32, (short) 1);
    private static final TField teamStarterPackRequestField = new TField("teamStarterPackRequest", TType.STRUCT, (short) 5);
    private int numDaysActiveLast30Days;
    private int numDaysActiveLast7Days;
    private int numSessionsLast30Days;
    private int numSessionsLast7Days;
    /**
     * Held by reference: the setter stores and the getter returns this same instance, so changes
     * made through either are seen by the other.
     */
    private TeamStarterPackPurchase teamStarterPackRequest;
    /**
     * Slot 0 holds sessions over 7 days (id 1) and slot 1 sessions over 30 days (id 2). Slot 2
     * holds active days over 7 (id 3) and slot 3 active days over 30 (id 4). The nested struct has
     * no slot.
     */
    private boolean[] __isset_vector = new boolean[4];

    public UserEngagementStats() {
    }

    @Override
    public boolean equals(Object that) {
        // A null argument fails the instanceof test and returns false.
        if (!(that instanceof UserEngagementStats)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        UserEngagementStats o = (UserEngagementStats) that;
        boolean this_present_numSessionsLast7Days = isSetNumSessionsLast7Days();
        boolean that_present_numSessionsLast7Days = o.isSetNumSessionsLast7Days();
        // Unequal when only one side has the counter, or when both have it with different values.
        // With neither set, the stored ints are ignored: both unset but holding 5 and 9 still
        // match on this field.
        if ((this_present_numSessionsLast7Days || that_present_numSessionsLast7Days) && (!this_present_numSessionsLast7Days || !that_present_numSessionsLast7Days || this.numSessionsLast7Days != o.numSessionsLast7Days)) {
            return false;
        }
        boolean this_present_numSessionsLast30Days = isSetNumSessionsLast30Days();
        boolean that_present_numSessionsLast30Days = o.isSetNumSessionsLast30Days();
        if ((this_present_numSessionsLast30Days || that_present_numSessionsLast30Days) && (!this_present_numSessionsLast30Days || !that_present_numSessionsLast30Days || this.numSessionsLast30Days != o.numSessionsLast30Days)) {
            return false;
        }
        boolean this_present_numDaysActiveLast7Days = isSetNumDaysActiveLast7Days();
        boolean that_present_numDaysActiveLast7Days = o.isSetNumDaysActiveLast7Days();
        if ((this_present_numDaysActiveLast7Days || that_present_numDaysActiveLast7Days) && (!this_present_numDaysActiveLast7Days || !that_present_numDaysActiveLast7Days || this.numDaysActiveLast7Days != o.numDaysActiveLast7Days)) {
            return false;
        }
        boolean this_present_numDaysActiveLast30Days = isSetNumDaysActiveLast30Days();
        boolean that_present_numDaysActiveLast30Days = o.isSetNumDaysActiveLast30Days();
        if ((this_present_numDaysActiveLast30Days || that_present_numDaysActiveLast30Days) && (!this_present_numDaysActiveLast30Days || !that_present_numDaysActiveLast30Days || this.numDaysActiveLast30Days != o.numDaysActiveLast30Days)) {
            return false;
        }
        boolean this_present_teamStarterPackRequest = isSetTeamStarterPackRequest();
        boolean that_present_teamStarterPackRequest = o.isSetTeamStarterPackRequest();
        // Both sides being present implies non-null references, so calling equals on this side's
        // nested struct cannot hit null. The nested comparison then applies the same
        // one-sided-presence rule to each of its four fields.
        if ((this_present_teamStarterPackRequest || that_present_teamStarterPackRequest) && (!this_present_teamStarterPackRequest || !that_present_teamStarterPackRequest || !this.teamStarterPackRequest.equals(o.teamStarterPackRequest))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public int getNumDaysActiveLast30Days() {
        return this.numDaysActiveLast30Days;
    }

    public int getNumDaysActiveLast7Days() {
        return this.numDaysActiveLast7Days;
    }

    public int getNumSessionsLast30Days() {
        return this.numSessionsLast30Days;
    }

    public int getNumSessionsLast7Days() {
        return this.numSessionsLast7Days;
    }

    /**
     * Returns null when the nested struct is absent.
     */
    public TeamStarterPackPurchase getTeamStarterPackRequest() {
        return this.teamStarterPackRequest;
    }

    public boolean isSetNumDaysActiveLast30Days() {
        return this.__isset_vector[3];
    }

    public boolean isSetNumDaysActiveLast7Days() {
        return this.__isset_vector[2];
    }

    public boolean isSetNumSessionsLast30Days() {
        return this.__isset_vector[1];
    }

    public boolean isSetNumSessionsLast7Days() {
        return this.__isset_vector[0];
    }

    /**
     * Presence for field 5 is nullness, so setTeamStarterPackRequest(null) clears it.
     */
    public boolean isSetTeamStarterPackRequest() {
        return this.teamStarterPackRequest != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        // Nothing is reset before the loop, so fields absent from the stream keep their prior
        // values and slots. A fresh object starts with all four slots false and a null nested
        // struct.
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == TType.STOP) {
                return;
            }
            short s = field.id;
            if (s != 1) {
                if (s != 2) {
                    if (s != 3) {
                        if (s != 4) {
                            if (s != 5) {
                                // Unknown ids are skipped instead of failing the read, and the
                                // Integer.MAX_VALUE depth lets a nested value of any depth be
                                // consumed.
                                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            } else if (fieldType == TType.STRUCT) {
                                // A new instance is built each time id 5 appears, so a repeated
                                // field replaces the earlier struct rather than merging into it.
                                // The nested read consumes fields up to and including that
                                // struct's own STOP byte, leaving this loop on the next outer
                                // field.
                                this.teamStarterPackRequest = new TeamStarterPackPurchase();
                                this.teamStarterPackRequest.read(iprot);
                            } else {
                                // A field 5 with a non-struct wire type is skipped and leaves any
                                // earlier nested struct in place.
                                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            }
                        } else if (fieldType == TType.I32) {
                            this.numDaysActiveLast30Days = iprot.readI32();
                            setNumDaysActiveLast30DaysIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        }
                    } else if (fieldType == TType.I32) {
                        this.numDaysActiveLast7Days = iprot.readI32();
                        setNumDaysActiveLast7DaysIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                    }
                } else if (fieldType == TType.I32) {
                    this.numSessionsLast30Days = iprot.readI32();
                    setNumSessionsLast30DaysIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
            } else if (fieldType == TType.I32) {
                this.numSessionsLast7Days = iprot.readI32();
                setNumSessionsLast7DaysIsSet(true);
            } else {
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
            }
        }
    }

    public void setNumDaysActiveLast30Days(int numDaysActiveLast30Days) {
        this.numDaysActiveLast30Days = numDaysActiveLast30Days;
        setNumDaysActiveLast30DaysIsSet(true);
    }

    public void setNumDaysActiveLast30DaysIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setNumDaysActiveLast7Days(int numDaysActiveLast7Days) {
        this.numDaysActiveLast7Days = numDaysActiveLast7Days;
        setNumDaysActiveLast7DaysIsSet(true);
    }

    public void setNumDaysActiveLast7DaysIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setNumSessionsLast30Days(int numSessionsLast30Days) {
        this.numSessionsLast30Days = numSessionsLast30Days;
        setNumSessionsLast30DaysIsSet(true);
    }

    public void setNumSessionsLast30DaysIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setNumSessionsLast7Days(int numSessionsLast7Days) {
        this.numSessionsLast7Days = numSessionsLast7Days;
        setNumSessionsLast7DaysIsSet(true);
    }

    public void setNumSessionsLast7DaysIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setTeamStarterPackRequest(TeamStarterPackPurchase teamStarterPackRequest) {
        this.teamStarterPackRequest = teamStarterPackRequest;
    }

    /**
     * Passing true is ignored; the field becomes present only when a non-null struct is assigned.
     */
    public void setTeamStarterPackRequestIsSet(boolean value) {
        if (!value) {
            this.teamStarterPackRequest = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // oprot must be a TBinaryProtocol, because both the closing stop byte here and the flag
        // inside TeamStarterPackPurchase.write go through a cast that throws ClassCastException
        // for any other protocol.
        Objects.requireNonNull(oprot);
        // Counters go out in id order 1 to 4, followed by the nested struct. Only fields with
        // their slot set, or a non-null reference, are written.
        if (isSetNumSessionsLast7Days()) {
            oprot.writeFieldBegin(numSessionsLast7DaysField);
            oprot.writeI32(this.numSessionsLast7Days);
        }
        if (isSetNumSessionsLast30Days()) {
            oprot.writeFieldBegin(numSessionsLast30DaysField);
            oprot.writeI32(this.numSessionsLast30Days);
        }
        if (isSetNumDaysActiveLast7Days()) {
            oprot.writeFieldBegin(numDaysActiveLast7DaysField);
            oprot.writeI32(this.numDaysActiveLast7Days);
        }
        if (isSetNumDaysActiveLast30Days()) {
            oprot.writeFieldBegin(numDaysActiveLast30DaysField);
            oprot.writeI32(this.numDaysActiveLast30Days);
        }
        if (isSetTeamStarterPackRequest()) {
            oprot.writeFieldBegin(teamStarterPackRequestField);
            // The nested write emits its fields and its own stop byte before this method writes
            // the outer stop byte, so a reader sees two STOP markers in a row when the nested
            // struct is last.
            this.teamStarterPackRequest.write(oprot);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
