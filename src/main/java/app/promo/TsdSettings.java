/*
 * Holds the settings that decide whether and how an upsell is shown, and moves them to and from
 * the Thrift binary format. read fills the fields from a stream until a stop marker, and write
 * emits the fields that are present in id order 1 to 7. equals, write and the isSet methods share
 * one notion of presence: object fields count as set when non-null, and the two primitive fields
 * use flags in issetFlags. Setting a primitive through its setter or through read raises its flag;
 * the object setters simply store the reference.
 */
package app.promo;

import app.account.SubscriptionInfo;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TSet;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class TsdSettings implements TBase<TsdSettings> {

    private static final TField shouldShowTsdDesc = new TField("shouldShowTsd", TType.BOOL, (short)1);
    private static final TField timeToLiveDesc = new TField("timeToLive", TType.I64, (short)2);
    private static final TField tsdTypeDesc = new TField("tsdType", TType.I32, (short)3);
    private static final TField tsdTimingDesc = new TField("tsdTiming", TType.SET, (short)4);
    private static final TField tsdVariationDesc = new TField("tsdVariation", TType.I32, (short)5);
    private static final TField subscriptionInfoDesc = new TField("subscriptionInfo", TType.STRUCT, (short)6);
    private static final TField teamStarterPackResultDesc = new TField("teamStarterPackResult", TType.STRUCT, (short)7);

    /**
     * A primitive can't be null, so its presence lives in issetFlags: index 0 for this field,
     * index 1 for timeToLive.
     */
    private boolean shouldShowTsd;

    private long timeToLive;

    private UpsellType tsdType;

    private Set<TsdTiming> tsdTiming;

    private PromotionKind tsdVariation;

    private SubscriptionInfo subscriptionInfo;

    private TeamStarterPackPurchase teamStarterPackResult;

    // isset id assignments
    private boolean[] issetFlags = new boolean[2];

    /**
     * Creates the set on first use, so this can be called on a fresh object; adding an element
     * that is already there leaves the set unchanged.
     */
    public void addToTsdTiming (TsdTiming elem) {
      if (this.tsdTiming == null) {
        this.tsdTiming = new HashSet<TsdTiming>();
      }
      this.tsdTiming.add(elem);
    }

    /**
     * Fields are compared only when present on at least one side, and a field present on just one
     * side makes the objects unequal. For example, two objects with timeToLive unset but different
     * stored timeToLive values still compare equal.
     */
    @Override
    public boolean equals (Object _that) {
      if (!(_that instanceof TsdSettings))
        return false;
      if (this == _that)
        return true;
      TsdSettings that = (TsdSettings)_that;

      boolean this_present_shouldShowTsd = this.isSetShouldShowTsd();
      boolean that_present_shouldShowTsd = that.isSetShouldShowTsd();
      if (this_present_shouldShowTsd || that_present_shouldShowTsd) {
        if (!(this_present_shouldShowTsd && that_present_shouldShowTsd))
          return false;
        if (this.shouldShowTsd != that.shouldShowTsd)
          return false;
      }

      boolean this_present_timeToLive = this.isSetTimeToLive();
      boolean that_present_timeToLive = that.isSetTimeToLive();
      if (this_present_timeToLive || that_present_timeToLive) {
        if (!(this_present_timeToLive && that_present_timeToLive))
          return false;
        if (this.timeToLive != that.timeToLive)
          return false;
      }

      boolean this_present_tsdType = true && (this.tsdType != null);
      boolean that_present_tsdType = true && (that.tsdType != null);
      if (this_present_tsdType || that_present_tsdType) {
        if (!(this_present_tsdType && that_present_tsdType))
          return false;
        // Enum constants compare by identity here, so this is safe once both sides are known to be
        // non-null.
        if (!this.tsdType.equals(that.tsdType))
          return false;
      }

      boolean this_present_tsdTiming = true && (this.tsdTiming != null);
      boolean that_present_tsdTiming = true && (that.tsdTiming != null);
      if (this_present_tsdTiming || that_present_tsdTiming) {
        if (!(this_present_tsdTiming && that_present_tsdTiming))
          return false;
        if (!this.tsdTiming.equals(that.tsdTiming))
          return false;
      }

      boolean this_present_tsdVariation = true && (this.tsdVariation != null);
      boolean that_present_tsdVariation = true && (that.tsdVariation != null);
      if (this_present_tsdVariation || that_present_tsdVariation) {
        if (!(this_present_tsdVariation && that_present_tsdVariation))
          return false;
        if (!this.tsdVariation.equals(that.tsdVariation))
          return false;
      }

      boolean this_present_subscriptionInfo = true && (this.subscriptionInfo != null);
      boolean that_present_subscriptionInfo = true && (that.subscriptionInfo != null);
      if (this_present_subscriptionInfo || that_present_subscriptionInfo) {
        if (!(this_present_subscriptionInfo && that_present_subscriptionInfo))
          return false;
        if (!this.subscriptionInfo.equals(that.subscriptionInfo))
          return false;
      }

      boolean this_present_teamStarterPackResult = true && (this.teamStarterPackResult != null);
      boolean that_present_teamStarterPackResult = true && (that.teamStarterPackResult != null);
      if (this_present_teamStarterPackResult || that_present_teamStarterPackResult) {
        if (!(this_present_teamStarterPackResult && that_present_teamStarterPackResult))
          return false;
        if (!this.teamStarterPackResult.equals(that.teamStarterPackResult))
          return false;
      }

      return true;
    }

    public SubscriptionInfo getSubscriptionInfo() {
      return this.subscriptionInfo;
    }

    public TeamStarterPackPurchase getTeamStarterPackResult() {
      return this.teamStarterPackResult;
    }

    public long getTimeToLive() {
      return this.timeToLive;
    }

    /**
     * Returns the live internal set, so changes made through it change this object and what write
     * emits.
     */
    public Set<TsdTiming> getTsdTiming() {
      return this.tsdTiming;
    }

    public UpsellType getTsdType() {
      return this.tsdType;
    }

    public PromotionKind getTsdVariation() {
      return this.tsdVariation;
    }

    // Returns true if field shouldShowTsd is set (has been asigned a value) and false otherwise
    public boolean isSetShouldShowTsd() {
      return this.issetFlags[0];
    }

    // Returns true if field subscriptionInfo is set (has been asigned a value) and false otherwise
    public boolean isSetSubscriptionInfo() {
      return (this.subscriptionInfo != null);
    }

    // Returns true if field teamStarterPackResult is set (has been asigned a value) and false otherwise
    public boolean isSetTeamStarterPackResult() {
      return (this.teamStarterPackResult != null);
    }

    // Returns true if field timeToLive is set (has been asigned a value) and false otherwise
    public boolean isSetTimeToLive() {
      return this.issetFlags[1];
    }

    // Returns true if field tsdTiming is set (has been asigned a value) and false otherwise
    public boolean isSetTsdTiming() {
      return (this.tsdTiming != null);
    }

    // Returns true if field tsdType is set (has been asigned a value) and false otherwise
    public boolean isSetTsdType() {
      return (this.tsdType != null);
    }

    // Returns true if field tsdVariation is set (has been asigned a value) and false otherwise
    public boolean isSetTsdVariation() {
      return (this.tsdVariation != null);
    }

    public boolean isShouldShowTsd() {
      return this.shouldShowTsd;
    }

    /**
     * Reads fields until a STOP field arrives. An unknown id, or a known id with an unexpected
     * wire type, is skipped so that the rest of the stream stays aligned. Fields missing from the
     * stream keep whatever values the object already had.
     */
    @Override
    public void read(TProtocol iprot) throws com.evernote.thrift.TException {
      Objects.requireNonNull(iprot);
      while (true) {
        TField _field;
        _field = iprot.readFieldBegin();
        if (_field.type == TType.STOP) {
          break;
        }
        switch (_field.id) {
          case 1: // shouldShowTsd
            if (_field.type == TType.BOOL) {
              this.shouldShowTsd = iprot.readBool();
              // Without this flag, write and equals would treat the freshly read value as absent.
              this.setShouldShowTsdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: // timeToLive
            if (_field.type == TType.I64) {
              this.timeToLive = iprot.readI64();
              this.setTimeToLiveIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          case 3: // tsdType
            if (_field.type == TType.I32) {
              // findByValue can return null for an unrecognised number, which leaves tsdType
              // unset, just as if the field had not been sent.
              this.tsdType = UpsellType.findByValue(iprot.readI32());
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          case 4: // tsdTiming
            if (_field.type == TType.SET) {
              TSet setHeader = iprot.readSetBegin();
              // The capacity is twice the header count to limit rehashing. A header count of 3
              // gives an initial capacity of 6.
              this.tsdTiming = new HashSet<TsdTiming>(2*setHeader.size);
              for (int i = 0; i < setHeader.size; ++i) {
                TsdTiming elem;
                elem = TsdTiming.findByValue(iprot.readI32());
                // Unrecognised timing values are dropped, so the set can end up smaller than the
                // header count. A header of 3 with one unknown value yields 2 elements.
                if (elem != null) {
                  this.tsdTiming.add(elem);
                }
              }
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          case 5: // tsdVariation
            if (_field.type == TType.I32) {
              this.tsdVariation = PromotionKind.findByValue(iprot.readI32());
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          case 6: // subscriptionInfo
            if (_field.type == TType.STRUCT) {
              // A new instance is created for each occurrence of the field, so a repeated field
              // replaces the earlier one rather than merging with it.
              this.subscriptionInfo = new SubscriptionInfo();
              this.subscriptionInfo.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          case 7: // teamStarterPackResult
            if (_field.type == TType.STRUCT) {
              this.teamStarterPackResult = new TeamStarterPackPurchase();
              this.teamStarterPackResult.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            }
            break;
          // Any id outside 1 to 7 is consumed and ignored.
          default:
            TProtocolUtil.skip(iprot, _field.type, Integer.MAX_VALUE);
            break;
        }
      }
    }

    public void setShouldShowTsd(boolean shouldShowTsd) {
      this.shouldShowTsd = shouldShowTsd;
      this.setShouldShowTsdIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored boolean as it is, but write and equals then ignore it.
     */
    public void setShouldShowTsdIsSet(boolean __value) {
      this.issetFlags[0] = __value;
    }

    public void setSubscriptionInfo (SubscriptionInfo subscriptionInfo) {
      this.subscriptionInfo = subscriptionInfo;
    }

    /**
     * Passing true has no effect here, because presence for this field means non-null and only a
     * real value can set it.
     */
    public void setSubscriptionInfoIsSet (boolean __value) {
      if (!__value) {
        this.subscriptionInfo = null;
      }
    }

    public void setTeamStarterPackResult (TeamStarterPackPurchase teamStarterPackResult) {
      this.teamStarterPackResult = teamStarterPackResult;
    }

    public void setTeamStarterPackResultIsSet (boolean __value) {
      if (!__value) {
        this.teamStarterPackResult = null;
      }
    }

    public void setTimeToLive(long timeToLive) {
      this.timeToLive = timeToLive;
      this.setTimeToLiveIsSet(true);
    }

    public void setTimeToLiveIsSet(boolean __value) {
      this.issetFlags[1] = __value;
    }

    /**
     * The set is stored by reference, not copied, so later changes by the caller show up in this
     * object.
     */
    public void setTsdTiming (Set<TsdTiming> tsdTiming) {
      this.tsdTiming = tsdTiming;
    }

    public void setTsdTimingIsSet (boolean __value) {
      if (!__value) {
        this.tsdTiming = null;
      }
    }

    public void setTsdType (UpsellType tsdType) {
      this.tsdType = tsdType;
    }

    public void setTsdTypeIsSet (boolean __value) {
      if (!__value) {
        this.tsdType = null;
      }
    }

    public void setTsdVariation (PromotionKind tsdVariation) {
      this.tsdVariation = tsdVariation;
    }

    public void setTsdVariationIsSet (boolean __value) {
      if (!__value) {
        this.tsdVariation = null;
      }
    }

    /**
     * Writes only the fields that are present, each as a type-and-id header followed by its value,
     * and then a zero stop byte. The casts require oprot to be a TBinaryProtocol.
     */
    @Override
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
      Objects.requireNonNull(oprot);
      if (this.isSetShouldShowTsd()) {
        oprot.writeFieldBegin(shouldShowTsdDesc);
        // The boolean goes out as one byte, 1 for true and 0 for false, matching how the binary
        // protocol encodes BOOL.
        int shouldShowTsd = this.shouldShowTsd ? 1 : 0;
        ((TBinaryProtocol) oprot).writeByte((byte) shouldShowTsd);
      }
      if (this.isSetTimeToLive()) {
        oprot.writeFieldBegin(timeToLiveDesc);
        oprot.writeI64(this.timeToLive);
      }
      if (this.isSetTsdType()) {
        oprot.writeFieldBegin(tsdTypeDesc);
        // The enum's numeric value goes on the wire, and read maps it back with findByValue.
        oprot.writeI32(this.tsdType.getValue());
      }
      if (this.isSetTsdTiming()) {
        oprot.writeFieldBegin(tsdTimingDesc);
        {
          // set header: element type i32 (8) followed by the element count
          int size = this.tsdTiming.size();
          // The header is written by hand, and its count is taken from the set before iterating,
          // so the set must not change while it is being written.
          TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
          binaryProtocol.writeByte((byte) 8);
          binaryProtocol.writeI32(size);
          // Elements come out in HashSet iteration order, which is not fixed, so equal sets can
          // produce different byte sequences.
          for (TsdTiming timing : this.tsdTiming) {
            oprot.writeI32(timing.getValue());
          }
        }
      }
      if (this.isSetTsdVariation()) {
        oprot.writeFieldBegin(tsdVariationDesc);
        oprot.writeI32(this.tsdVariation.getValue());
      }
      // The nested struct writes its own fields directly after this header.
      if (this.isSetSubscriptionInfo()) {
        oprot.writeFieldBegin(subscriptionInfoDesc);
        this.subscriptionInfo.write(oprot);
      }
      if (this.isSetTeamStarterPackResult()) {
        oprot.writeFieldBegin(teamStarterPackResultDesc);
        this.teamStarterPackResult.write(oprot);
      }
      ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

    /**
     * Every instance hashes to 0. This is consistent with equals, but all instances fall into the
     * same bucket of a hash-based collection.
     */
    @Override
    public int hashCode() {
      return 0;
    }

}
