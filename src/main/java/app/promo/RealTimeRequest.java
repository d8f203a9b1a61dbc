/*
 * A Thrift struct with two optional nested structs: an authentication message as field 1 and a
 * ping as field 2. A null reference marks a field as absent. read replaces each member as its
 * field arrives, and write emits only the non-null members, followed by the stop byte. equals
 * compares the two members under the same presence rule.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class RealTimeRequest implements TBase<RealTimeRequest> {
  @Override
  public boolean equals(Object other) {
    // The type check comes first and also covers null, since instanceof is false for null.
    if (!(other instanceof RealTimeRequest))
      return false;
    if (this == other)
      return true;

    RealTimeRequest o_real_time_request = (RealTimeRequest) other;

    boolean a_set_real_time_authentication = this.isSetRealTimeAuthentication();
    boolean b_set_real_time_authentication = o_real_time_request.isSetRealTimeAuthentication();
    // If only one side has the member, the objects differ. If neither has it, the member is
    // ignored. If both have it, the values decide.
    if (a_set_real_time_authentication || b_set_real_time_authentication) {
      if(!a_set_real_time_authentication || !b_set_real_time_authentication)
        return false;
      // Delegates to the nested struct's own equals.
      if(!this.realTimeAuthentication.equals(o_real_time_request.realTimeAuthentication))
        return false;
    }

    boolean a_set_real_time_ping = this.isSetRealTimePing();
    boolean b_set_real_time_ping = o_real_time_request.isSetRealTimePing();
    if (a_set_real_time_ping || b_set_real_time_ping) {
      if(!a_set_real_time_ping || !b_set_real_time_ping)
        return false;
      if(!this.realTimePing.equals(o_real_time_request.realTimePing))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance gets the same value, so objects that equals treats as equal always share a
    // hash.
    return 0;
  }

  public RealTimeAuthentication getRealTimeAuthentication() {
    return realTimeAuthentication;
  }

  public IdSequenced getRealTimePing() {
    return realTimePing;
  }

  public boolean isSetRealTimeAuthentication() {
    return realTimeAuthentication != null;
  }

  public boolean isSetRealTimePing() {
    return realTimePing != null;
  }

  @Override
  public void read(TProtocol prot) throws TException {
    while(true) {
      TField field = prot.readFieldBegin();
      if (field.type == TType.STOP) {
        return;
      }

      switch (field.id) {
      case 1:
        if (field.type == TType.STRUCT) {
          // A fresh instance is built for each occurrence, so nothing from a previous value
          // carries into the new one.
          this.realTimeAuthentication = new RealTimeAuthentication();
          this.realTimeAuthentication.read(prot);
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      case 2:
        if (field.type == TType.STRUCT) {
          this.realTimePing = new IdSequenced();
          this.realTimePing.read(prot);
        } else {
          TProtocolUtil.skip(prot, field.type, 2147483647);
        }
        break;
      default:
        TProtocolUtil.skip(prot, field.type, 2147483647);
      }
    }
  }

  public void setRealTimeAuthentication(RealTimeAuthentication realTimeAuthentication) {
    this.realTimeAuthentication = realTimeAuthentication;
  }

  /**
   * Passing true does nothing, because presence here means a non-null reference; only false clears
   * the member.
   */
  public void setRealTimeAuthenticationIsSet(boolean value) {
    if (!value) {
      this.realTimeAuthentication = null;
    }

  }

  public void setRealTimePing(IdSequenced realTimePing) {
    this.realTimePing = realTimePing;
  }

  public void setRealTimePingIsSet(boolean value) {
    if (!value) {
      this.realTimePing = null;
    }

  }

  @Override
  public void write(TProtocol prot) throws TException {
    // Fields go out in id order, 1 then 2, and each nested struct encodes itself.
    if (this.isSetRealTimeAuthentication()) {
      prot.writeFieldBegin(realTimeAuthenticationField);
      this.realTimeAuthentication.write(prot);
    }

    if (this.isSetRealTimePing()) {
      prot.writeFieldBegin(realTimePingField);
      this.realTimePing.write(prot);
    }

    // field stop marker
    prot.writeByte((byte)0);
  }

  /**
   * These ids must agree with the case labels in read, or a written struct would not read back
   * into the same members.
   */
  private static final TField realTimeAuthenticationField = new TField("realTimeAuthentication", TType.STRUCT, (short)1);
  private static final TField realTimePingField = new TField("realTimePing", TType.STRUCT, (short)2);
  private RealTimeAuthentication realTimeAuthentication;
  private IdSequenced realTimePing;
}
