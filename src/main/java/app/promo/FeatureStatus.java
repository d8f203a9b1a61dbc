package app.promo;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

/**
 * Thrift struct with a FeatureKey (field 1, i32) and an availability flag (field 2, bool). Either
 * field may be absent.
 */
public class FeatureStatus
  implements TBase<FeatureStatus>
{
  private static final TField featureKeyField = new TField("featureKey", (byte)8, (short)1);
  private static final TField isAvailableField = new TField("isAvailable", (byte)2, (short)2);
  private FeatureKey featureKey;
  private boolean isAvailable;
  /**
   * featureKey counts as unset when it is null. The primitive isAvailable cannot be null, so its
   * set state is kept in slot 0 here.
   */
  private boolean[] isSetFlags = new boolean[1];
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (!(paramObject instanceof FeatureStatus)) {
      return false;
    }
    if (this == paramObject) {
      return true;
    }
    paramObject = (FeatureStatus)paramObject;
    boolean bool1 = isSetFeatureKey();
    boolean bool2 = ((FeatureStatus)paramObject).isSetFeatureKey();
    // If both sides are unset they compare equal. If only one side is set, the objects differ.
    if ((bool1) || (bool2))
    {
      if (!bool1) {
        return false;
      }
      if (!bool2) {
        return false;
      }
      if (!featureKey.equals(((FeatureStatus)paramObject).featureKey)) {
        return false;
      }
    }
    bool1 = isSetIsAvailable();
    bool2 = ((FeatureStatus)paramObject).isSetIsAvailable();
    if ((bool1) || (bool2))
    {
      if (!bool1) {
        return false;
      }
      if (!bool2) {
        return false;
      }
      if (isAvailable != ((FeatureStatus)paramObject).isAvailable) {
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
  
  @Override
  public void read(TProtocol paramTProtocol)
    throws TException
  {
    Objects.requireNonNull(paramTProtocol);
    // Reads until the stop marker (type 0). Unknown ids, and known ids with an unexpected wire
    // type, are skipped. Fields missing from the input keep their previous values.
    for (;;)
    {
      TField localTField = paramTProtocol.readFieldBegin();
      byte b = localTField.type;
      if (b == 0) {
        return;
      }
      switch (localTField.id)
      {
      default: 
        TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
        break;
      case 2: 
        if (b == 2)
        {
          isAvailable = paramTProtocol.readBool();
          setIsAvailableIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (b == 8) {
          // An i32 other than a known key yields null, which leaves featureKey unset instead of
          // failing the read.
          featureKey = FeatureKey.findByValue(paramTProtocol.readI32());
        } else {
          TProtocolUtil.skip(paramTProtocol, b, Integer.MAX_VALUE);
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
   * Passing true does nothing; only false clears the key.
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
  
  public void setIsAvailableIsSet(boolean value)
  {
    isSetFlags[0] = value;
  }
  
  @Override
  public void write(TProtocol paramTProtocol)
    throws TException
  {
    // The protocol must be a TBinaryProtocol, because the bool value and the closing stop byte are
    // written through a cast.
    Objects.requireNonNull(paramTProtocol);
    if (isSetFeatureKey())
    {
      paramTProtocol.writeFieldBegin(featureKeyField);
      paramTProtocol.writeI32(featureKey.getValue());
    }
    if (isSetIsAvailable())
    {
      // The bool is then written as a single raw byte, 1 or 0.
      paramTProtocol.writeFieldBegin(isAvailableField);
      ((TBinaryProtocol)paramTProtocol).writeByte((byte)(isAvailable ? 1 : 0));
    }
    ((TBinaryProtocol)paramTProtocol).writeByte((byte)0);
  }
  
  @Override
  public int hashCode()
  {
    // A constant keeps hashCode consistent with equals for any field values.
    return 0;
  }
}
