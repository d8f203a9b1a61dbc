/*
 * Holds a rating submission as a Thrift struct: an overall rating byte, an optional feedback
 * struct, a follow-up flag and five category ratings, each independently present or absent.
 * Primitive fields track presence in a seven-slot boolean vector while feedback uses null, and
 * each value setter marks its slot so write emits only present fields, in id order 1 to 8, then
 * the stop byte. read fills values and slots from a protocol, skipping unknown ids or mismatched
 * types, and equals compares presence before values.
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

public class RatingFeedback implements TBase<RatingFeedback> {
    /**
     * These descriptors pair each field name with its wire type and id for write; read matches on
     * the raw id and type byte instead.
     */
    private static final TField RATING_FIELD = new TField("rating", TType.BYTE, (short) 1);
    private static final TField FEEDBACK_FIELD = new TField("feedback", TType.STRUCT, (short) 2);
    private static final TField REQUEST_FOLLOWUP_FIELD = new TField("requestFollowup", TType.BOOL, (short) 3);
    private static final TField RATING_PERFORMANCE_FIELD = new TField("ratingPerformance", TType.BYTE, (short) 4);
    private static final TField RATING_FEATURES_FIELD = new TField("ratingFeatures", TType.BYTE, (short) 5);
    private static final TField RATING_STABILITY_FIELD = new TField("ratingStability", TType.BYTE, (short) 6);
    private static final TField RATING_EASE_OF_USE_FIELD = new TField("ratingEaseOfUse", TType.BYTE, (short) 7);
    private static final TField RATING_TRANSLATION_FIELD = new TField("ratingTranslation", TType.BYTE, (short) 8);
    /**
     * Presence flags for the primitive fields, indexed 0 rating, 1 requestFollowup, 2
     * ratingPerformance, 3 ratingFeatures, 4 ratingStability, 5 ratingEaseOfUse, 6
     * ratingTranslation; a primitive value cannot show absence because 0 and false are valid
     * values.
     */
    private boolean[] __isset_vector;
    /**
     * Presence of feedback is its non-null state, not a vector slot.
     */
    private BugReport feedback;
    private byte rating;
    private byte ratingEaseOfUse;
    private byte ratingFeatures;
    private byte ratingPerformance;
    private byte ratingStability;
    private byte ratingTranslation;
    private boolean requestFollowup;

    /**
     * All seven slots start false and feedback starts null, so a fresh instance writes only the
     * stop byte.
     */
    public RatingFeedback() {
        __isset_vector = new boolean[7];
    }

    /**
     * Every field follows one pattern: equal when both are absent, unequal when only one is
     * present, otherwise compared by value. So a rating explicitly set to 0 differs from an unset
     * rating even though both hold 0.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof RatingFeedback)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        RatingFeedback ratingFeedback = (RatingFeedback) obj;
        boolean thisIsSet = isSetRating();
        boolean otherIsSet = ratingFeedback.isSetRating();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.rating != ratingFeedback.rating) {
                return false;
            }
        }
        thisIsSet = isSetFeedback();
        otherIsSet = ratingFeedback.isSetFeedback();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            // Both feedback objects are non-null here because presence was checked just above, so
            // the nested equals is safe to call.
            if (!this.feedback.equals(ratingFeedback.feedback)) {
                return false;
            }
        }
        thisIsSet = isSetRequestFollowup();
        otherIsSet = ratingFeedback.isSetRequestFollowup();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.requestFollowup != ratingFeedback.requestFollowup) {
                return false;
            }
        }
        thisIsSet = isSetRatingPerformance();
        otherIsSet = ratingFeedback.isSetRatingPerformance();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.ratingPerformance != ratingFeedback.ratingPerformance) {
                return false;
            }
        }
        thisIsSet = isSetRatingFeatures();
        otherIsSet = ratingFeedback.isSetRatingFeatures();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.ratingFeatures != ratingFeedback.ratingFeatures) {
                return false;
            }
        }
        thisIsSet = isSetRatingStability();
        otherIsSet = ratingFeedback.isSetRatingStability();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.ratingStability != ratingFeedback.ratingStability) {
                return false;
            }
        }
        thisIsSet = isSetRatingEaseOfUse();
        otherIsSet = ratingFeedback.isSetRatingEaseOfUse();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.ratingEaseOfUse != ratingFeedback.ratingEaseOfUse) {
                return false;
            }
        }
        thisIsSet = isSetRatingTranslation();
        otherIsSet = ratingFeedback.isSetRatingTranslation();
        if (thisIsSet || otherIsSet) {
            if (!thisIsSet) {
                return false;
            }
            if (!otherIsSet) {
                return false;
            }
            if (this.ratingTranslation != ratingFeedback.ratingTranslation) {
                return false;
            }
        }
        return true;
    }

    public BugReport getFeedback() {
        return this.feedback;
    }

    /**
     * Getters return the stored value whether or not it is present; an unset byte reads as 0, so
     * check the matching isSet method first.
     */
    public byte getRating() {
        return this.rating;
    }

    public byte getRatingEaseOfUse() {
        return this.ratingEaseOfUse;
    }

    public byte getRatingFeatures() {
        return this.ratingFeatures;
    }

    public byte getRatingPerformance() {
        return this.ratingPerformance;
    }

    public byte getRatingStability() {
        return this.ratingStability;
    }

    public byte getRatingTranslation() {
        return this.ratingTranslation;
    }

    /**
     * A constant hash keeps equal objects hashing alike, as equals requires, without reading any
     * field.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isRequestFollowup() {
        return this.requestFollowup;
    }

    public boolean isSetFeedback() {
        return this.feedback != null;
    }

    /**
     * Slot numbers follow the primitive fields in id order, skipping feedback at id 2, so field id
     * 4 maps to slot 2 and id 8 to slot 6.
     */
    public boolean isSetRating() {
        return this.__isset_vector[0];
    }

    public boolean isSetRatingEaseOfUse() {
        return this.__isset_vector[5];
    }

    public boolean isSetRatingFeatures() {
        return this.__isset_vector[3];
    }

    public boolean isSetRatingPerformance() {
        return this.__isset_vector[2];
    }

    public boolean isSetRatingStability() {
        return this.__isset_vector[4];
    }

    public boolean isSetRatingTranslation() {
        return this.__isset_vector[6];
    }

    public boolean isSetRequestFollowup() {
        return this.__isset_vector[1];
    }

    /**
     * Reads field headers until type byte 0. The types accepted are 3 for byte, 2 for bool and 12
     * for struct; a known id carrying any other type is skipped and the field stays as it was.
     * Fields missing from the input are not cleared, so reading into a used instance merges old
     * and new values.
     */
    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            if (type != (byte) 0) {
                switch (field.id) {
                    case (short) 1:
                        if (type != (byte) 3) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.rating = tProtocol.readByte();
                            // Marking the slot after reading is what makes write and equals see
                            // the field; assigning the value alone would leave it absent.
                            setRatingIsSet(true);
                            break;
                        }
                    case (short) 2:
                        if (type != (byte) 12) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            // A new nested object replaces any earlier one and decodes its own
                            // fields from the same protocol, leaving the stream at this struct's
                            // next field header.
                            this.feedback = new BugReport();
                            this.feedback.read(tProtocol);
                            break;
                        }
                    case (short) 3:
                        if (type != (byte) 2) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            // The bool arrives as type 2 and records presence in slot 1.
                            this.requestFollowup = tProtocol.readBool();
                            setRequestFollowupIsSet(true);
                            break;
                        }
                    case (short) 4:
                        if (type != (byte) 3) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.ratingPerformance = tProtocol.readByte();
                            setRatingPerformanceIsSet(true);
                            break;
                        }
                    case (short) 5:
                        if (type != (byte) 3) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.ratingFeatures = tProtocol.readByte();
                            setRatingFeaturesIsSet(true);
                            break;
                        }
                    case (short) 6:
                        if (type != (byte) 3) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.ratingStability = tProtocol.readByte();
                            setRatingStabilityIsSet(true);
                            break;
                        }
                    case (short) 7:
                        if (type != (byte) 3) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.ratingEaseOfUse = tProtocol.readByte();
                            setRatingEaseOfUseIsSet(true);
                            break;
                        }
                    case (short) 8:
                        if (type != (byte) 3) {
                            TProtocolUtil.skip(tProtocol, type, 2147483647);
                            break;
                        } else {
                            this.ratingTranslation = tProtocol.readByte();
                            setRatingTranslationIsSet(true);
                            break;
                        }
                    // Unknown ids are skipped whole, so extra fields in the input do not break
                    // decoding.
                    default:
                        TProtocolUtil.skip(tProtocol, type, 2147483647);
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void setFeedback(BugReport bugReport) {
        this.feedback = bugReport;
    }

    /**
     * False drops the feedback by nulling it; true changes nothing, since presence follows only
     * from a non-null value.
     */
    public void setFeedbackIsSet(boolean value) {
        if (!value) {
            this.feedback = null;
        }
    }

    /**
     * Each value setter also marks its slot, so setRating((byte) 0) makes rating present and
     * written as 0.
     */
    public void setRating(byte rating) {
        this.rating = rating;
        setRatingIsSet(true);
    }

    public void setRatingEaseOfUse(byte ratingEaseOfUse) {
        this.ratingEaseOfUse = ratingEaseOfUse;
        setRatingEaseOfUseIsSet(true);
    }

    /**
     * The IsSet setters only flip a slot. Clearing one hides the stored value from write and
     * equals without resetting it, and setting one true exposes whatever value is stored, which is
     * 0 by default.
     */
    public void setRatingEaseOfUseIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setRatingFeatures(byte ratingFeatures) {
        this.ratingFeatures = ratingFeatures;
        setRatingFeaturesIsSet(true);
    }

    public void setRatingFeaturesIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setRatingIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setRatingPerformance(byte ratingPerformance) {
        this.ratingPerformance = ratingPerformance;
        setRatingPerformanceIsSet(true);
    }

    public void setRatingPerformanceIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setRatingStability(byte ratingStability) {
        this.ratingStability = ratingStability;
        setRatingStabilityIsSet(true);
    }

    public void setRatingStabilityIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setRatingTranslation(byte ratingTranslation) {
        this.ratingTranslation = ratingTranslation;
        setRatingTranslationIsSet(true);
    }

    public void setRatingTranslationIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setRequestFollowup(boolean requestFollowup) {
        this.requestFollowup = requestFollowup;
        setRequestFollowupIsSet(true);
    }

    public void setRequestFollowupIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Emits present fields in ascending id order, each as a header and then its value, and skips
     * absent ones entirely. For example, with only rating set to 5, the output is the rating
     * header, the byte 5, then the stop byte.
     */
    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        if (isSetRating()) {
            tProtocol.writeFieldBegin(RATING_FIELD);
            tProtocol.writeByte(this.rating);
        }
        if (isSetFeedback()) {
            tProtocol.writeFieldBegin(FEEDBACK_FIELD);
            // The nested struct serializes itself directly after its field header.
            this.feedback.write(tProtocol);
        }
        // The flag goes out as a single byte, 1 for true and 0 for false, written straight through
        // the binary protocol. This method and the closing stop byte require a TBinaryProtocol.
        if (isSetRequestFollowup()) {
            byte followupByte;
            tProtocol.writeFieldBegin(REQUEST_FOLLOWUP_FIELD);
            if (this.requestFollowup) {
                followupByte = 1;
            } else {
                followupByte = 0;
            }
            ((TBinaryProtocol) tProtocol).writeByte(followupByte);
        }
        if (isSetRatingPerformance()) {
            tProtocol.writeFieldBegin(RATING_PERFORMANCE_FIELD);
            tProtocol.writeByte(this.ratingPerformance);
        }
        if (isSetRatingFeatures()) {
            tProtocol.writeFieldBegin(RATING_FEATURES_FIELD);
            tProtocol.writeByte(this.ratingFeatures);
        }
        if (isSetRatingStability()) {
            tProtocol.writeFieldBegin(RATING_STABILITY_FIELD);
            tProtocol.writeByte(this.ratingStability);
        }
        if (isSetRatingEaseOfUse()) {
            tProtocol.writeFieldBegin(RATING_EASE_OF_USE_FIELD);
            tProtocol.writeByte(this.ratingEaseOfUse);
        }
        if (isSetRatingTranslation()) {
            tProtocol.writeFieldBegin(RATING_TRANSLATION_FIELD);
            tProtocol.writeByte(this.ratingTranslation);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
