/*
 * Holds an account's subscription state as a Thrift struct of nineteen numbered fields, and moves
 * it to and from a TProtocol. read() takes field headers until the stop marker, stores or skips
 * each one by id, and then calls validate(). write() calls validate() first, then emits the six
 * required fields every time and the optional ones only when present. Primitive fields record
 * presence in slots of __isset_vector, which their setters and read() switch on. Object fields
 * count as present when non-null. equals(), write() and the copy constructor all go through the
 * same isSet methods, so a field's presence rule has to stay the same in every one of them.
 */
package app.account;

import com.evernote.thrift.protocol.TType;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementing TBase lets generic Thrift code call read() and write() on this type. The TField
 * descriptors below are assigned once in the static block at the end of the class.
 */
public class SubscriptionInfo implements com.evernote.thrift.TBase<SubscriptionInfo> {
    /**
     * Only write() uses these descriptors. read() matches ids against integer literals in its
     * switch, so changing an id in the static block also means changing the matching case in
     * read().
     */
    private static final com.evernote.thrift.protocol.TField currentTimeField;
    private static final com.evernote.thrift.protocol.TField currentlySubscribedField;
    private static final com.evernote.thrift.protocol.TField subscriptionRecurringField;
    private static final com.evernote.thrift.protocol.TField subscriptionExpirationDateField;
    private static final com.evernote.thrift.protocol.TField subscriptionPendingField;
    private static final com.evernote.thrift.protocol.TField subscriptionCancellationPendingField;
    private static final com.evernote.thrift.protocol.TField serviceLevelsEligibleForPurchaseField;
    private static final com.evernote.thrift.protocol.TField currentSkuField;
    private static final com.evernote.thrift.protocol.TField validUntilField;
    private static final com.evernote.thrift.protocol.TField itunesReceiptRequestedField;
    private static final com.evernote.thrift.protocol.TField autoIncentiveField;
    private static final com.evernote.thrift.protocol.TField incentiveNameField;
    private static final com.evernote.thrift.protocol.TField premiumStatusField;
    private static final com.evernote.thrift.protocol.TField isFreeTrialField;
    private static final com.evernote.thrift.protocol.TField hasItunesDiscountField;
    private static final com.evernote.thrift.protocol.TField hasItunesFreeTrialField;
    private static final com.evernote.thrift.protocol.TField hasETFreeTrialField;
    private static final com.evernote.thrift.protocol.TField noticeTypeField;
    private static final com.evernote.thrift.protocol.TField noticeExpirationDateField;
    // Presence flags for the primitive fields; object fields count as set when non-null.
    private boolean[] __isset_vector = new boolean[14];
    /**
     * Field id 1, required. Its presence is slot 0 of __isset_vector, and the other primitive
     * fields take slots in field order, passing over object fields: subscriptionExpirationDate is
     * slot 3, validUntil slot 6 and noticeExpirationDate slot 13.
     */
    private long currentTime;
    private boolean currentlySubscribed;
    private boolean subscriptionRecurring;
    private long subscriptionExpirationDate;
    private boolean subscriptionPending;
    private boolean subscriptionCancellationPending;
    /**
     * Required field 7. Null means absent and makes validate() throw, while an empty non-null set
     * passes.
     */
    private Set<ServiceLevel> serviceLevelsEligibleForPurchase;
    /**
     * Optional string with id 8; incentiveName and premiumStatus below use ids 12 and 13. None of
     * them has a presence slot, so null is the only sign of absence.
     */
    private String currentSku;
    private long validUntil;
    private boolean itunesReceiptRequested;
    private boolean autoIncentive;
    private String incentiveName;
    private String premiumStatus;
    private boolean isFreeTrial;
    private boolean hasItunesDiscount;
    private boolean hasItunesFreeTrial;
    private boolean hasETFreeTrial;
    /**
     * Optional field 18, carried on the wire as its i32 value. Null means absent.
     */
    private NoticeType noticeType;
    private long noticeExpirationDate;

    /**
     * An instance built here has every flag false and every object field null, so validate() and
     * write() throw until the six required fields are set or read in.
     */
    public SubscriptionInfo() {
    }

    /**
     * Creates the set on first use, so one call on a fresh object is enough to make field 7
     * present for validate(). Duplicates collapse in the set. If the field holds a set handed to
     * the setter, the element is added to that caller's set.
     */
    public void addToServiceLevelsEligibleForPurchase(ServiceLevel serviceLevel) {
        if (this.serviceLevelsEligibleForPurchase == null) {
            this.serviceLevelsEligibleForPurchase = new HashSet<>();
        }
        this.serviceLevelsEligibleForPurchase.add(serviceLevel);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof and returns false here, before the identity shortcut is
        // reached.
        if (!(obj instanceof SubscriptionInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SubscriptionInfo other = (SubscriptionInfo) obj;
        // The required primitives are compared by raw value, without looking at their presence
        // flags. Two fresh instances both hold currentTime 0 and so match on it.
        if (this.currentTime != other.currentTime) {
            return false;
        }
        if (this.currentlySubscribed != other.currentlySubscribed) {
            return false;
        }
        if (this.subscriptionRecurring != other.subscriptionRecurring) {
            return false;
        }
        // Optional fields follow one pattern. Unset on both sides counts as equal whatever value
        // is stored; set on one side only is unequal; set on both compares the values. For
        // example, validUntil unset at 5 against unset at 7 is equal, but set at 5 against unset
        // at 5 is not.
        boolean thisSet = isSetSubscriptionExpirationDate();
        boolean thatSet = other.isSetSubscriptionExpirationDate();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.subscriptionExpirationDate != other.subscriptionExpirationDate) {
                return false;
            }
        }
        // subscriptionPending and subscriptionCancellationPending are required, so like the first
        // three fields they are compared directly by value.
        if (this.subscriptionPending != other.subscriptionPending) {
            return false;
        }
        if (this.subscriptionCancellationPending != other.subscriptionCancellationPending) {
            return false;
        }
        // Although field 7 is required, it goes through the presence check because it can be null.
        // Set.equals then compares contents regardless of iteration order.
        thisSet = isSetServiceLevelsEligibleForPurchase();
        thatSet = other.isSetServiceLevelsEligibleForPurchase();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (!this.serviceLevelsEligibleForPurchase.equals(other.serviceLevelsEligibleForPurchase)) {
                return false;
            }
        }
        thisSet = isSetCurrentSku();
        thatSet = other.isSetCurrentSku();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            // Only reached when both sides are non-null, so the equals call here cannot hit a null
            // receiver. The same holds for the other object fields below.
            if (!this.currentSku.equals(other.currentSku)) {
                return false;
            }
        }
        thisSet = isSetValidUntil();
        thatSet = other.isSetValidUntil();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.validUntil != other.validUntil) {
                return false;
            }
        }
        thisSet = isSetItunesReceiptRequested();
        thatSet = other.isSetItunesReceiptRequested();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.itunesReceiptRequested != other.itunesReceiptRequested) {
                return false;
            }
        }
        thisSet = isSetAutoIncentive();
        thatSet = other.isSetAutoIncentive();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.autoIncentive != other.autoIncentive) {
                return false;
            }
        }
        thisSet = isSetIncentiveName();
        thatSet = other.isSetIncentiveName();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (!this.incentiveName.equals(other.incentiveName)) {
                return false;
            }
        }
        thisSet = isSetPremiumStatus();
        thatSet = other.isSetPremiumStatus();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (!this.premiumStatus.equals(other.premiumStatus)) {
                return false;
            }
        }
        thisSet = isSetIsFreeTrial();
        thatSet = other.isSetIsFreeTrial();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.isFreeTrial != other.isFreeTrial) {
                return false;
            }
        }
        thisSet = isSetHasItunesDiscount();
        thatSet = other.isSetHasItunesDiscount();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.hasItunesDiscount != other.hasItunesDiscount) {
                return false;
            }
        }
        thisSet = isSetHasItunesFreeTrial();
        thatSet = other.isSetHasItunesFreeTrial();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.hasItunesFreeTrial != other.hasItunesFreeTrial) {
                return false;
            }
        }
        thisSet = isSetHasETFreeTrial();
        thatSet = other.isSetHasETFreeTrial();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.hasETFreeTrial != other.hasETFreeTrial) {
                return false;
            }
        }
        thisSet = isSetNoticeType();
        thatSet = other.isSetNoticeType();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (!this.noticeType.equals(other.noticeType)) {
                return false;
            }
        }
        thisSet = isSetNoticeExpirationDate();
        thatSet = other.isSetNoticeExpirationDate();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet) {
                return false;
            }
            if (this.noticeExpirationDate != other.noticeExpirationDate) {
                return false;
            }
        }
        return true;
    }

    public String getCurrentSku() {
        return this.currentSku;
    }

    /**
     * The primitive getters return 0 or false when the field was never set, which looks the same
     * as a zero sent on the wire. Pair them with the matching isSet method.
     */
    public long getCurrentTime() {
        return this.currentTime;
    }

    public String getIncentiveName() {
        return this.incentiveName;
    }

    public long getNoticeExpirationDate() {
        return this.noticeExpirationDate;
    }

    public NoticeType getNoticeType() {
        return this.noticeType;
    }

    public String getPremiumStatus() {
        return this.premiumStatus;
    }

    /**
     * Returns the stored set itself, so changes made by the caller alter this struct, what
     * equals() sees and what write() sends.
     */
    public Set<ServiceLevel> getServiceLevelsEligibleForPurchase() {
        return this.serviceLevelsEligibleForPurchase;
    }

    public long getSubscriptionExpirationDate() {
        return this.subscriptionExpirationDate;
    }

    public long getValidUntil() {
        return this.validUntil;
    }

    public boolean isAutoIncentive() {
        return this.autoIncentive;
    }

    public boolean isCurrentlySubscribed() {
        return this.currentlySubscribed;
    }

    public boolean isHasETFreeTrial() {
        return this.hasETFreeTrial;
    }

    public boolean isHasItunesDiscount() {
        return this.hasItunesDiscount;
    }

    public boolean isHasItunesFreeTrial() {
        return this.hasItunesFreeTrial;
    }

    public boolean isIsFreeTrial() {
        return this.isFreeTrial;
    }

    public boolean isItunesReceiptRequested() {
        return this.itunesReceiptRequested;
    }

    /**
     * Presence of a primitive is read from its __isset_vector slot (slot 8 here). Presence of an
     * object field, as in isSetCurrentSku below, is a non-null test.
     */
    public boolean isSetAutoIncentive() {
        return this.__isset_vector[8];
    }

    public boolean isSetCurrentSku() {
        return this.currentSku != null;
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public boolean isSetCurrentlySubscribed() {
        return this.__isset_vector[1];
    }

    public boolean isSetHasETFreeTrial() {
        return this.__isset_vector[12];
    }

    public boolean isSetHasItunesDiscount() {
        return this.__isset_vector[10];
    }

    public boolean isSetHasItunesFreeTrial() {
        return this.__isset_vector[11];
    }

    public boolean isSetIncentiveName() {
        return this.incentiveName != null;
    }

    public boolean isSetIsFreeTrial() {
        return this.__isset_vector[9];
    }

    public boolean isSetItunesReceiptRequested() {
        return this.__isset_vector[7];
    }

    public boolean isSetNoticeExpirationDate() {
        return this.__isset_vector[13];
    }

    public boolean isSetNoticeType() {
        return this.noticeType != null;
    }

    public boolean isSetPremiumStatus() {
        return this.premiumStatus != null;
    }

    public boolean isSetServiceLevelsEligibleForPurchase() {
        return this.serviceLevelsEligibleForPurchase != null;
    }

    public boolean isSetSubscriptionCancellationPending() {
        return this.__isset_vector[5];
    }

    public boolean isSetSubscriptionExpirationDate() {
        return this.__isset_vector[3];
    }

    public boolean isSetSubscriptionPending() {
        return this.__isset_vector[4];
    }

    public boolean isSetSubscriptionRecurring() {
        return this.__isset_vector[2];
    }

    public boolean isSetValidUntil() {
        return this.__isset_vector[6];
    }

    public boolean isSubscriptionCancellationPending() {
        return this.subscriptionCancellationPending;
    }

    public boolean isSubscriptionPending() {
        return this.subscriptionPending;
    }

    public boolean isSubscriptionRecurring() {
        return this.subscriptionRecurring;
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
        // Each pass handles exactly one field, either reading it or skipping it, so the next
        // readFieldBegin always starts at a field header. Fields may come in any order, and a
        // repeated id overwrites the earlier value.
        while (true) {
            com.evernote.thrift.protocol.TField readFieldBegin = protocol.readFieldBegin();
            byte fieldType = readFieldBegin.type;
            if (fieldType != TType.STOP) {
                // Fields with an unknown id or an unexpected type are skipped.
                switch (readFieldBegin.id) {
                    // The presence flag is set only after a value of the expected type is read. If
                    // id 1 arrives as a string, it is skipped, the flag stays false, and
                    // validate() throws at the stop marker.
                    case 1:
                        if (fieldType == TType.I64) {
                            this.currentTime = protocol.readI64();
                            setCurrentTimeIsSet(true);
                            break;
                        } else {
                            // Integer.MAX_VALUE is passed as the depth limit, so skipping a nested
                            // value is not cut short at any depth.
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (fieldType == TType.BOOL) {
                            this.currentlySubscribed = protocol.readBool();
                            setCurrentlySubscribedIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 3:
                        if (fieldType == TType.BOOL) {
                            this.subscriptionRecurring = protocol.readBool();
                            setSubscriptionRecurringIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (fieldType == TType.I64) {
                            this.subscriptionExpirationDate = protocol.readI64();
                            setSubscriptionExpirationDateIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 5:
                        if (fieldType == TType.BOOL) {
                            this.subscriptionPending = protocol.readBool();
                            setSubscriptionPendingIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 6:
                        if (fieldType == TType.BOOL) {
                            this.subscriptionCancellationPending = protocol.readBool();
                            setSubscriptionCancellationPendingIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 7:
                        if (fieldType == TType.SET) {
                            com.evernote.thrift.protocol.TSet readSetBegin = protocol.readSetBegin();
                            // Asking for twice the element count keeps the set from growing while
                            // it fills. A count of 6 requests 12, the HashSet rounds this to a
                            // table of 16 with threshold 12, and the 6 elements fit without a
                            // resize. A repeated id 7 replaces the whole set instead of merging
                            // into it.
                            this.serviceLevelsEligibleForPurchase = new HashSet<>(readSetBegin.size * 2);
                            for (int i = 0; i < readSetBegin.size; i++) {
                                // Each i32 goes through ServiceLevel.findByValue, and whatever it
                                // returns is added. Duplicate values on the wire collapse into one
                                // element.
                                this.serviceLevelsEligibleForPurchase.add(ServiceLevel.findByValue(protocol.readI32()));
                            }
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 8:
                        if (fieldType == TType.STRING) {
                            // No presence flag is set because a non-null string already marks the
                            // field as present. The same applies to ids 12 and 13.
                            this.currentSku = protocol.readString();
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 9:
                        if (fieldType == TType.I64) {
                            this.validUntil = protocol.readI64();
                            setValidUntilIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 10:
                        if (fieldType == TType.BOOL) {
                            this.itunesReceiptRequested = protocol.readBool();
                            setItunesReceiptRequestedIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 11:
                        if (fieldType == TType.BOOL) {
                            this.autoIncentive = protocol.readBool();
                            setAutoIncentiveIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 12:
                        if (fieldType == TType.STRING) {
                            this.incentiveName = protocol.readString();
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 13:
                        if (fieldType == TType.STRING) {
                            this.premiumStatus = protocol.readString();
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 14:
                        if (fieldType == TType.BOOL) {
                            this.isFreeTrial = protocol.readBool();
                            setIsFreeTrialIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 15:
                        if (fieldType == TType.BOOL) {
                            this.hasItunesDiscount = protocol.readBool();
                            setHasItunesDiscountIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 16:
                        if (fieldType == TType.BOOL) {
                            this.hasItunesFreeTrial = protocol.readBool();
                            setHasItunesFreeTrialIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 17:
                        if (fieldType == TType.BOOL) {
                            this.hasETFreeTrial = protocol.readBool();
                            setHasETFreeTrialIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 18:
                        if (fieldType == TType.I32) {
                            // The i32 is mapped through NoticeType.findByValue and stored as
                            // returned. Presence of field 18 then depends only on that result
                            // being non-null.
                            this.noticeType = NoticeType.findByValue(protocol.readI32());
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    case 19:
                        if (fieldType == TType.I64) {
                            this.noticeExpirationDate = protocol.readI64();
                            setNoticeExpirationDateIsSet(true);
                            break;
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        com.evernote.thrift.protocol.TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                        break;
                }
            } else {
                // validate() runs only at the stop marker, so a struct missing a required field is
                // consumed in full before the TProtocolException is thrown. Fields already read
                // stay assigned on this object.
                validate();
                return;
            }
        }
    }

    /**
     * Primitive setters store the value and then raise the flag. Setting false or 0 still counts
     * as present, and write() will send it.
     */
    public void setAutoIncentive(boolean autoIncentive) {
        this.autoIncentive = autoIncentive;
        setAutoIncentiveIsSet(true);
    }

    /**
     * Only the flag changes. Clearing it keeps the stored value, which write() and equals() then
     * ignore for optional fields, though the getter still returns it.
     */
    public void setAutoIncentiveIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    /**
     * Object setters carry presence through the value itself: passing null makes the field absent.
     */
    public void setCurrentSku(String currentSku) {
        this.currentSku = currentSku;
    }

    /**
     * For object fields, true does nothing, since only a non-null value passed to the setter makes
     * the field present; false clears the value to null.
     */
    public void setCurrentSkuIsSet(boolean value) {
        if (!value) {
            this.currentSku = null;
        }
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setCurrentlySubscribed(boolean currentlySubscribed) {
        this.currentlySubscribed = currentlySubscribed;
        setCurrentlySubscribedIsSet(true);
    }

    public void setCurrentlySubscribedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setHasETFreeTrial(boolean hasETFreeTrial) {
        this.hasETFreeTrial = hasETFreeTrial;
        setHasETFreeTrialIsSet(true);
    }

    public void setHasETFreeTrialIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public void setHasItunesDiscount(boolean hasItunesDiscount) {
        this.hasItunesDiscount = hasItunesDiscount;
        setHasItunesDiscountIsSet(true);
    }

    public void setHasItunesDiscountIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public void setHasItunesFreeTrial(boolean hasItunesFreeTrial) {
        this.hasItunesFreeTrial = hasItunesFreeTrial;
        setHasItunesFreeTrialIsSet(true);
    }

    public void setHasItunesFreeTrialIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    public void setIncentiveName(String incentiveName) {
        this.incentiveName = incentiveName;
    }

    public void setIncentiveNameIsSet(boolean value) {
        if (!value) {
            this.incentiveName = null;
        }
    }

    public void setIsFreeTrial(boolean isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
        setIsFreeTrialIsSet(true);
    }

    public void setIsFreeTrialIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public void setItunesReceiptRequested(boolean itunesReceiptRequested) {
        this.itunesReceiptRequested = itunesReceiptRequested;
        setItunesReceiptRequestedIsSet(true);
    }

    public void setItunesReceiptRequestedIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public void setNoticeExpirationDate(long noticeExpirationDate) {
        this.noticeExpirationDate = noticeExpirationDate;
        setNoticeExpirationDateIsSet(true);
    }

    public void setNoticeExpirationDateIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    public void setNoticeType(NoticeType noticeType) {
        this.noticeType = noticeType;
    }

    public void setNoticeTypeIsSet(boolean value) {
        if (!value) {
            this.noticeType = null;
        }
    }

    public void setPremiumStatus(String premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public void setPremiumStatusIsSet(boolean value) {
        if (!value) {
            this.premiumStatus = null;
        }
    }

    /**
     * Stores the caller's reference, so later changes to that set show up in this struct.
     */
    public void setServiceLevelsEligibleForPurchase(Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }

    public void setServiceLevelsEligibleForPurchaseIsSet(boolean value) {
        if (!value) {
            this.serviceLevelsEligibleForPurchase = null;
        }
    }

    public void setSubscriptionCancellationPending(boolean subscriptionCancellationPending) {
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        setSubscriptionCancellationPendingIsSet(true);
    }

    public void setSubscriptionCancellationPendingIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setSubscriptionExpirationDate(long subscriptionExpirationDate) {
        this.subscriptionExpirationDate = subscriptionExpirationDate;
        setSubscriptionExpirationDateIsSet(true);
    }

    public void setSubscriptionExpirationDateIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setSubscriptionPending(boolean subscriptionPending) {
        this.subscriptionPending = subscriptionPending;
        setSubscriptionPendingIsSet(true);
    }

    public void setSubscriptionPendingIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setSubscriptionRecurring(boolean subscriptionRecurring) {
        this.subscriptionRecurring = subscriptionRecurring;
        setSubscriptionRecurringIsSet(true);
    }

    public void setSubscriptionRecurringIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
        setValidUntilIsSet(true);
    }

    public void setValidUntilIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    /**
     * Checks the six required fields in a fixed order and throws for the first one missing, with
     * the struct's toString() appended to the message. subscriptionExpirationDate and every field
     * from id 8 onward are optional and never checked.
     */
    public void validate() throws com.evernote.thrift.TException {
        if (!isSetCurrentTime()) {
            throw new com.evernote.thrift.protocol.TProtocolException(new StringBuilder("Required field 'currentTime' is unset! Struct:").append(toString()).toString());
        } else if (!isSetCurrentlySubscribed()) {
            throw new com.evernote.thrift.protocol.TProtocolException(new StringBuilder("Required field 'currentlySubscribed' is unset! Struct:").append(toString()).toString());
        } else if (!isSetSubscriptionRecurring()) {
            throw new com.evernote.thrift.protocol.TProtocolException(new StringBuilder("Required field 'subscriptionRecurring' is unset! Struct:").append(toString()).toString());
        } else if (!isSetSubscriptionPending()) {
            throw new com.evernote.thrift.protocol.TProtocolException(new StringBuilder("Required field 'subscriptionPending' is unset! Struct:").append(toString()).toString());
        } else if (!isSetSubscriptionCancellationPending()) {
            throw new com.evernote.thrift.protocol.TProtocolException(new StringBuilder("Required field 'subscriptionCancellationPending' is unset! Struct:").append(toString()).toString());
        } else if (!isSetServiceLevelsEligibleForPurchase()) {
            throw new com.evernote.thrift.protocol.TProtocolException(new StringBuilder("Required field 'serviceLevelsEligibleForPurchase' is unset! Struct:").append(toString()).toString());
        }
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol protocol) throws com.evernote.thrift.TException {
        // Validation comes before any output, so nothing is written for an incomplete struct.
        validate();
        // Required fields are written in id order without presence checks; validate() has already
        // ensured they are set.
        protocol.writeFieldBegin(currentTimeField);
        protocol.writeI64(this.currentTime);
        protocol.writeFieldBegin(currentlySubscribedField);
        // Booleans go out as a single byte, 1 for true and 0 for false.
        protocol.writeByte(this.currentlySubscribed ? (byte) 1 : 0);
        protocol.writeFieldBegin(subscriptionRecurringField);
        protocol.writeByte(this.subscriptionRecurring ? (byte) 1 : 0);
        if (isSetSubscriptionExpirationDate()) {
            protocol.writeFieldBegin(subscriptionExpirationDateField);
            protocol.writeI64(this.subscriptionExpirationDate);
        }
        protocol.writeFieldBegin(subscriptionPendingField);
        protocol.writeByte(this.subscriptionPending ? (byte) 1 : 0);
        protocol.writeFieldBegin(subscriptionCancellationPendingField);
        protocol.writeByte(this.subscriptionCancellationPending ? (byte) 1 : 0);
        if (this.serviceLevelsEligibleForPurchase != null) {
            protocol.writeFieldBegin(serviceLevelsEligibleForPurchaseField);
            // The count comes from the set's current size. Elements are written in HashSet
            // iteration order, not sorted, and read() rebuilds them into a set, so order makes no
            // difference to the reader.
            int size = this.serviceLevelsEligibleForPurchase.size();
            // Set header: element type (i32) followed by the element count.
            protocol.writeByte((byte) 8);
            protocol.writeI32(size);
            for (ServiceLevel serviceLevel : this.serviceLevelsEligibleForPurchase) {
                // Each element is written as its i32 value, the same number read() passes to
                // ServiceLevel.findByValue.
                protocol.writeI32(serviceLevel.getValue());
            }
        }
        if (isSetCurrentSku()) {
            protocol.writeFieldBegin(currentSkuField);
            protocol.writeString(this.currentSku);
        }
        if (isSetValidUntil()) {
            protocol.writeFieldBegin(validUntilField);
            protocol.writeI64(this.validUntil);
        }
        if (isSetItunesReceiptRequested()) {
            protocol.writeFieldBegin(itunesReceiptRequestedField);
            protocol.writeByte(this.itunesReceiptRequested ? (byte) 1 : 0);
        }
        if (isSetAutoIncentive()) {
            protocol.writeFieldBegin(autoIncentiveField);
            protocol.writeByte(this.autoIncentive ? (byte) 1 : 0);
        }
        if (isSetIncentiveName()) {
            protocol.writeFieldBegin(incentiveNameField);
            protocol.writeString(this.incentiveName);
        }
        if (isSetPremiumStatus()) {
            protocol.writeFieldBegin(premiumStatusField);
            protocol.writeString(this.premiumStatus);
        }
        if (isSetIsFreeTrial()) {
            protocol.writeFieldBegin(isFreeTrialField);
            protocol.writeByte(this.isFreeTrial ? (byte) 1 : 0);
        }
        if (isSetHasItunesDiscount()) {
            protocol.writeFieldBegin(hasItunesDiscountField);
            protocol.writeByte(this.hasItunesDiscount ? (byte) 1 : 0);
        }
        if (isSetHasItunesFreeTrial()) {
            protocol.writeFieldBegin(hasItunesFreeTrialField);
            protocol.writeByte(this.hasItunesFreeTrial ? (byte) 1 : 0);
        }
        if (isSetHasETFreeTrial()) {
            protocol.writeFieldBegin(hasETFreeTrialField);
            protocol.writeByte(this.hasETFreeTrial ? (byte) 1 : 0);
        }
        if (isSetNoticeType()) {
            protocol.writeFieldBegin(noticeTypeField);
            // Writes the enum's i32 value, the same one read() maps back with
            // NoticeType.findByValue.
            protocol.writeI32(this.noticeType.getValue());
        }
        if (isSetNoticeExpirationDate()) {
            protocol.writeFieldBegin(noticeExpirationDateField);
            protocol.writeI64(this.noticeExpirationDate);
        }
        // Field stop marker.
        protocol.writeByte((byte) 0);
    }

    /**
     * Sets the six required fields and, for the five primitives, their flags.
     * subscriptionExpirationDate and the other optional fields stay absent. The set reference is
     * stored directly, and a null set leaves the struct failing validate().
     */
    public SubscriptionInfo(long currentTime, boolean currentlySubscribed, boolean subscriptionRecurring,
            boolean subscriptionPending, boolean subscriptionCancellationPending,
            Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this();
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
        this.currentlySubscribed = currentlySubscribed;
        setCurrentlySubscribedIsSet(true);
        this.subscriptionRecurring = subscriptionRecurring;
        setSubscriptionRecurringIsSet(true);
        this.subscriptionPending = subscriptionPending;
        setSubscriptionPendingIsSet(true);
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        setSubscriptionCancellationPendingIsSet(true);
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }

    /**
     * Copies the presence flags wholesale, then copies every primitive whether set or not, so an
     * unset optional keeps its hidden value. The set is copied into a new HashSet, so later adds
     * to either struct do not reach the other, but the element objects and the strings are shared
     * references.
     */
    public SubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        boolean[] otherIsSet = subscriptionInfo.__isset_vector;
        // The length is taken from the source's vector. Both vectors have 14 slots, so the copy
        // fills every slot.
        System.arraycopy(otherIsSet, 0, this.__isset_vector, 0, otherIsSet.length);
        this.currentTime = subscriptionInfo.currentTime;
        this.currentlySubscribed = subscriptionInfo.currentlySubscribed;
        this.subscriptionRecurring = subscriptionInfo.subscriptionRecurring;
        this.subscriptionExpirationDate = subscriptionInfo.subscriptionExpirationDate;
        this.subscriptionPending = subscriptionInfo.subscriptionPending;
        this.subscriptionCancellationPending = subscriptionInfo.subscriptionCancellationPending;
        if (subscriptionInfo.isSetServiceLevelsEligibleForPurchase()) {
            HashSet<ServiceLevel> hashSet = new HashSet<>();
            for (ServiceLevel serviceLevel : subscriptionInfo.serviceLevelsEligibleForPurchase) {
                hashSet.add(serviceLevel);
            }
            this.serviceLevelsEligibleForPurchase = hashSet;
        }
        if (subscriptionInfo.isSetCurrentSku()) {
            this.currentSku = subscriptionInfo.currentSku;
        }
        this.validUntil = subscriptionInfo.validUntil;
        this.itunesReceiptRequested = subscriptionInfo.itunesReceiptRequested;
        this.autoIncentive = subscriptionInfo.autoIncentive;
        if (subscriptionInfo.isSetIncentiveName()) {
            this.incentiveName = subscriptionInfo.incentiveName;
        }
        if (subscriptionInfo.isSetPremiumStatus()) {
            this.premiumStatus = subscriptionInfo.premiumStatus;
        }
        this.isFreeTrial = subscriptionInfo.isFreeTrial;
        this.hasItunesDiscount = subscriptionInfo.hasItunesDiscount;
        this.hasItunesFreeTrial = subscriptionInfo.hasItunesFreeTrial;
        this.hasETFreeTrial = subscriptionInfo.hasETFreeTrial;
        if (subscriptionInfo.isSetNoticeType()) {
            this.noticeType = subscriptionInfo.noticeType;
        }
        this.noticeExpirationDate = subscriptionInfo.noticeExpirationDate;
    }

    /**
     * Returns the same value for every instance, which meets the equals/hashCode contract however
     * equals() decides. Hash-based collections therefore tell instances apart only through
     * equals().
     */
    @Override
    public int hashCode() {
        return 0;
    }

    static {
        // Each descriptor pairs a field name with a type byte and an id. The type byte must match
        // the TType that read() expects for that id, for example 10 with TType.I64 for ids 1, 4, 9
        // and 19, or a reader on the other side skips the field.
        currentTimeField = new com.evernote.thrift.protocol.TField("currentTime", (byte) 10, (short) 1);
        currentlySubscribedField = new com.evernote.thrift.protocol.TField("currentlySubscribed", (byte) 2, (short) 2);
        subscriptionRecurringField = new com.evernote.thrift.protocol.TField("subscriptionRecurring", (byte) 2, (short) 3);
        subscriptionExpirationDateField = new com.evernote.thrift.protocol.TField("subscriptionExpirationDate", (byte) 10, (short) 4);
        subscriptionPendingField = new com.evernote.thrift.protocol.TField("subscriptionPending", (byte) 2, (short) 5);
        subscriptionCancellationPendingField = new com.evernote.thrift.protocol.TField("subscriptionCancellationPending", (byte) 2, (short) 6);
        // Type byte 14 pairs with the TType.SET check in read()'s case 7.
        serviceLevelsEligibleForPurchaseField = new com.evernote.thrift.protocol.TField("serviceLevelsEligibleForPurchase", (byte) 14, (short) 7);
        currentSkuField = new com.evernote.thrift.protocol.TField("currentSku", (byte) 11, (short) 8);
        validUntilField = new com.evernote.thrift.protocol.TField("validUntil", (byte) 10, (short) 9);
        itunesReceiptRequestedField = new com.evernote.thrift.protocol.TField("itunesReceiptRequested", (byte) 2, (short) 10);
        autoIncentiveField = new com.evernote.thrift.protocol.TField("autoIncentive", (byte) 2, (short) 11);
        incentiveNameField = new com.evernote.thrift.protocol.TField("incentiveName", (byte) 11, (short) 12);
        premiumStatusField = new com.evernote.thrift.protocol.TField("premiumStatus", (byte) 11, (short) 13);
        isFreeTrialField = new com.evernote.thrift.protocol.TField("isFreeTrial", (byte) 2, (short) 14);
        hasItunesDiscountField = new com.evernote.thrift.protocol.TField("hasItunesDiscount", (byte) 2, (short) 15);
        hasItunesFreeTrialField = new com.evernote.thrift.protocol.TField("hasItunesFreeTrial", (byte) 2, (short) 16);
        hasETFreeTrialField = new com.evernote.thrift.protocol.TField("hasETFreeTrial", (byte) 2, (short) 17);
        // Type byte 8 pairs with the TType.I32 check in read()'s case 18, and is the same element
        // type byte write() emits in the set header for field 7.
        noticeTypeField = new com.evernote.thrift.protocol.TField("noticeType", (byte) 8, (short) 18);
        noticeExpirationDateField = new com.evernote.thrift.protocol.TField("noticeExpirationDate", (byte) 10, (short) 19);
    }
}
