/*
 * Holds one feature's availability and converts it to and from the Thrift binary format. The key's
 * set state is simply whether it is non-null. The primitive boolean needs a separate flag, which
 * both read and the setter raise. equals and write consult those set states, so an unset field is
 * neither compared nor sent. read only assigns the fields it finds, so values from before the call
 * survive when the stream omits them.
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

public class FeatureStatus
  implements TBase<FeatureStatus>
{
  private static final TField featureKeyField = new TField("featureKey", TType.I32, (short)1);
  private static final TField isAvailableField = new TField("isAvailable", TType.BOOL, (short)2);
  private FeatureKey featureKey;
  private boolean isAvailable;
  /**
   * Slot 0 records whether isAvailable holds a real value, since a primitive false cannot mean
   * "absent".
   */
  private boolean[] isSetFlags = new boolean[1];
  
  /**
   * A field counts only when set on at least one side, and then must be set on both sides with
   * equal values. For example, two fresh instances compare equal. An instance whose isAvailable
   * was set to false differs from a fresh one, because only one side is flagged.
   */
  @Override
  public boolean equals(Object that)
  {
    if (!(that instanceof FeatureStatus)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    boolean thisSet = isSetFeatureKey();
    boolean thatSet = ((FeatureStatus)that).isSetFeatureKey();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!featureKey.equals(((FeatureStatus)that).featureKey)) {
        return false;
      }
    }
    thisSet = isSetIsAvailable();
    thatSet = ((FeatureStatus)that).isSetIsAvailable();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (isAvailable != ((FeatureStatus)that).isAvailable) {
        return false;
      }
    }
    return true;
  }
  
  public FeatureKey getFeatureKey()
  {
    return featureKey;
  }
  
  public boolean isIsAvailable()
  {
    return isAvailable;
  }
  
  public boolean isSetFeatureKey()
  {
    return featureKey != null;
  }
  
  public boolean isSetIsAvailable()
  {
    return isSetFlags[0];
  }
  
  /**
   * Reads field headers until STOP. Id 1 as I32 becomes the key, and id 2 as BOOL becomes the flag
   * plus its set bit. A known id with the wrong type, or any unknown id, is skipped, so data from
   * newer senders is tolerated.
   */
  @Override
  public void read(TProtocol iprot)
    throws TException
  {
    Objects.requireNonNull(iprot);
    for (;;)
    {
      TField field = iprot.readFieldBegin();
      byte fieldType = field.type;
      if (fieldType == TType.STOP) {
        return;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
        break;
      case 2: 
        if (fieldType == TType.BOOL)
        {
          isAvailable = iprot.readBool();
          setIsAvailableIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (fieldType == TType.I32) {
          // An unknown code, such as 7, makes findByValue return null, so the key then reads as
          // unset.
          featureKey = FeatureKey.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
        }
        break;
      }
    }
  }
  
  public void setFeatureKey(FeatureKey featureKey)
  {
    this.featureKey = featureKey;
  }
  
  /**
   * Passing true changes nothing, because set state follows non-nullness; only false clears the
   * key.
   */
  public void setFeatureKeyIsSet(boolean value)
  {
    if (!value) {
      featureKey = null;
    }
  }
  
  public void setIsAvailable(boolean isAvailable)
  {
    this.isAvailable = isAvailable;
    setIsAvailableIsSet(true);
  }
  
  /**
   * Changes only the flag: clearing it leaves the old boolean in place, but write and equals then
   * ignore it.
   */
  public void setIsAvailableIsSet(boolean value)
  {
    isSetFlags[0] = value;
  }
  
  /**
   * Writes only set fields. The boolean goes out as one byte, 1 or 0, through a TBinaryProtocol
   * cast, followed by the zero STOP byte. Any other protocol type throws ClassCastException.
   */
  @Override
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (isSetFeatureKey())
    {
      oprot.writeFieldBegin(featureKeyField);
      oprot.writeI32(featureKey.getValue());
    }
    if (isSetIsAvailable())
    {
      oprot.writeFieldBegin(isAvailableField);
      ((TBinaryProtocol)oprot).writeByte((byte)(isAvailable ? 1 : 0));
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
  
  /**
   * Every instance hashes to 0, which keeps hashCode consistent with equals at the cost of all
   * instances sharing one hash bucket.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }
}
