/*
 * Holds fourteen optional boolean usage flags and moves them to and from a Thrift stream. Each
 * flag pairs a private boolean with one slot of __isset_vector. Every setter, read and write goes
 * through that slot, so whether a flag is set is tracked apart from its value. read fills flags
 * from field headers by numeric id, write emits only the flags whose slot is true, and equals
 * compares values only where a flag is set on at least one side. Field id n always maps to slot n
 * - 1, from id 1 at slot 0 up to id 14 at slot 13.
 */
package app.promo;

import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.TBase;
import java.util.Objects;

/**
 * Implements TBase so Thrift code can call read and write on it. A new instance has every flag
 * unset and false, because the array slots and booleans take Java defaults.
 */
public class ProductUsage implements TBase<ProductUsage>
{

    /**
     * Two instances are equal when, for each of the fourteen flags, both leave it unset or both
     * set it to the same value. A flag set on one side only makes them unequal, even if both hold
     * false. For example, if a had a setter called with false and b never touched that flag, the
     * result is false. If both only cleared the isset slot after storing different values, those
     * values are ignored and the objects match.
     */
    @Override
    public boolean equals(Object obj)
    {
        // instanceof is false for null and for any other type, so null returns false here before
        // the cast.
        if(!(obj instanceof ProductUsage))
            return false;
        if(this == obj)
            return true;
        ProductUsage productusage = (ProductUsage)obj;
        // The same three-way check repeats for every flag. When neither side has the flag set, the
        // values are skipped. When both have it set, the values are compared. When exactly one has
        // it set, the method returns false at once.
        boolean thisEvernoteWindowsSet = isSetUsesEvernoteWindows();
        boolean thatEvernoteWindowsSet = productusage.isSetUsesEvernoteWindows();
        if(thisEvernoteWindowsSet || thatEvernoteWindowsSet)
            if(thisEvernoteWindowsSet && thatEvernoteWindowsSet)
            {
                if(usesEvernoteWindows != productusage.usesEvernoteWindows)
                    return false;
            } else
            {
                // Reached when only one side has this flag set. The order of the fourteen checks
                // only decides which mismatch is found first, not the result.
                return false;
            }
        boolean thisEvernoteMacSet = isSetUsesEvernoteMac();
        boolean thatEvernoteMacSet = productusage.isSetUsesEvernoteMac();
        if(thisEvernoteMacSet || thatEvernoteMacSet)
            if(thisEvernoteMacSet && thatEvernoteMacSet)
            {
                if(usesEvernoteMac != productusage.usesEvernoteMac)
                    return false;
            } else
            {
                return false;
            }
        boolean thisEvernoteIOSSet = isSetUsesEvernoteIOS();
        boolean thatEvernoteIOSSet = productusage.isSetUsesEvernoteIOS();
        if(thisEvernoteIOSSet || thatEvernoteIOSSet)
            if(thisEvernoteIOSSet && thatEvernoteIOSSet)
            {
                if(usesEvernoteIOS != productusage.usesEvernoteIOS)
                    return false;
            } else
            {
                return false;
            }
        boolean thisEvernoteAndroidSet = isSetUsesEvernoteAndroid();
        boolean thatEvernoteAndroidSet = productusage.isSetUsesEvernoteAndroid();
        if(thisEvernoteAndroidSet || thatEvernoteAndroidSet)
            if(thisEvernoteAndroidSet && thatEvernoteAndroidSet)
            {
                if(usesEvernoteAndroid != productusage.usesEvernoteAndroid)
                    return false;
            } else
            {
                return false;
            }
        boolean thisWebClipperSet = isSetUsesWebClipper();
        boolean thatWebClipperSet = productusage.isSetUsesWebClipper();
        if(thisWebClipperSet || thatWebClipperSet)
            if(thisWebClipperSet && thatWebClipperSet)
            {
                if(usesWebClipper != productusage.usesWebClipper)
                    return false;
            } else
            {
                return false;
            }
        boolean thisClearlySet = isSetUsesClearly();
        boolean thatClearlySet = productusage.isSetUsesClearly();
        if(thisClearlySet || thatClearlySet)
            if(thisClearlySet && thatClearlySet)
            {
                if(usesClearly != productusage.usesClearly)
                    return false;
            } else
            {
                return false;
            }
        boolean thisFoodIOSSet = isSetUsesFoodIOS();
        boolean thatFoodIOSSet = productusage.isSetUsesFoodIOS();
        if(thisFoodIOSSet || thatFoodIOSSet)
            if(thisFoodIOSSet && thatFoodIOSSet)
            {
                if(usesFoodIOS != productusage.usesFoodIOS)
                    return false;
            } else
            {
                return false;
            }
        boolean thisFoodAndroidSet = isSetUsesFoodAndroid();
        boolean thatFoodAndroidSet = productusage.isSetUsesFoodAndroid();
        if(thisFoodAndroidSet || thatFoodAndroidSet)
            if(thisFoodAndroidSet && thatFoodAndroidSet)
            {
                if(usesFoodAndroid != productusage.usesFoodAndroid)
                    return false;
            } else
            {
                return false;
            }
        boolean thisPenultimateIOSSet = isSetUsesPenultimateIOS();
        boolean thatPenultimateIOSSet = productusage.isSetUsesPenultimateIOS();
        if(thisPenultimateIOSSet || thatPenultimateIOSSet)
            if(thisPenultimateIOSSet && thatPenultimateIOSSet)
            {
                if(usesPenultimateIOS != productusage.usesPenultimateIOS)
                    return false;
            } else
            {
                return false;
            }
        boolean thisDaltetroWindowsSet = isSetUsesDaltetroWindows();
        boolean thatDaltetroWindowsSet = productusage.isSetUsesDaltetroWindows();
        if(thisDaltetroWindowsSet || thatDaltetroWindowsSet)
            if(thisDaltetroWindowsSet && thatDaltetroWindowsSet)
            {
                if(usesDaltetroWindows != productusage.usesDaltetroWindows)
                    return false;
            } else
            {
                return false;
            }
        boolean thisDaltetroMacSet = isSetUsesDaltetroMac();
        boolean thatDaltetroMacSet = productusage.isSetUsesDaltetroMac();
        if(thisDaltetroMacSet || thatDaltetroMacSet)
            if(thisDaltetroMacSet && thatDaltetroMacSet)
            {
                if(usesDaltetroMac != productusage.usesDaltetroMac)
                    return false;
            } else
            {
                return false;
            }
        boolean thisDaltetroIOSSet = isSetUsesDaltetroIOS();
        boolean thatDaltetroIOSSet = productusage.isSetUsesDaltetroIOS();
        if(thisDaltetroIOSSet || thatDaltetroIOSSet)
            if(thisDaltetroIOSSet && thatDaltetroIOSSet)
            {
                if(usesDaltetroIOS != productusage.usesDaltetroIOS)
                    return false;
            } else
            {
                return false;
            }
        boolean thisDaltetroAndroidSet = isSetUsesDaltetroAndroid();
        boolean thatDaltetroAndroidSet = productusage.isSetUsesDaltetroAndroid();
        if(thisDaltetroAndroidSet || thatDaltetroAndroidSet)
            if(thisDaltetroAndroidSet && thatDaltetroAndroidSet)
            {
                if(usesDaltetroAndroid != productusage.usesDaltetroAndroid)
                    return false;
            } else
            {
                return false;
            }
        boolean thisEvernoteSalesforceSet = isSetUsesEvernoteSalesforce();
        boolean thatEvernoteSalesforceSet = productusage.isSetUsesEvernoteSalesforce();
        if(thisEvernoteSalesforceSet || thatEvernoteSalesforceSet)
            if(thisEvernoteSalesforceSet && thatEvernoteSalesforceSet)
            {
                if(usesEvernoteSalesforce != productusage.usesEvernoteSalesforce)
                    return false;
            } else
            {
                return false;
            }
        // All fourteen flags agreed in set state and, where set, in value.
        return true;
    }

    /**
     * Returns one constant for every instance. This keeps the rule that equal objects share a hash
     * code, whichever flags equals compared.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }

    /**
     * Each isSet accessor reads the __isset_vector slot at its field id minus one; field id 6
     * reads slot 5 here. A true result means a setter or read stored the value, not that the value
     * is true.
     */
    public boolean isSetUsesClearly()
    {
        return __isset_vector[5];
    }

    public boolean isSetUsesEvernoteAndroid()
    {
        return __isset_vector[3];
    }

    public boolean isSetUsesEvernoteIOS()
    {
        return __isset_vector[2];
    }

    public boolean isSetUsesEvernoteMac()
    {
        return __isset_vector[1];
    }

    /**
     * The highest field id, 14, uses the last slot, 13, of the fourteen-slot array.
     */
    public boolean isSetUsesEvernoteSalesforce()
    {
        return __isset_vector[13];
    }

    /**
     * Field id 1, the first one write emits, uses slot 0.
     */
    public boolean isSetUsesEvernoteWindows()
    {
        return __isset_vector[0];
    }

    public boolean isSetUsesFoodAndroid()
    {
        return __isset_vector[7];
    }

    public boolean isSetUsesFoodIOS()
    {
        return __isset_vector[6];
    }

    public boolean isSetUsesPenultimateIOS()
    {
        return __isset_vector[8];
    }

    public boolean isSetUsesDaltetroAndroid()
    {
        return __isset_vector[12];
    }

    public boolean isSetUsesDaltetroIOS()
    {
        return __isset_vector[11];
    }

    public boolean isSetUsesDaltetroMac()
    {
        return __isset_vector[10];
    }

    public boolean isSetUsesDaltetroWindows()
    {
        return __isset_vector[9];
    }

    public boolean isSetUsesWebClipper()
    {
        return __isset_vector[4];
    }

    /**
     * Value accessors return the stored boolean even when its flag is unset, so an unset flag and
     * one set to false both give false. Call the matching isSet method to tell them apart.
     */
    public boolean isUsesClearly()
    {
        return usesClearly;
    }

    public boolean isUsesEvernoteAndroid()
    {
        return usesEvernoteAndroid;
    }

    public boolean isUsesEvernoteIOS()
    {
        return usesEvernoteIOS;
    }

    public boolean isUsesEvernoteMac()
    {
        return usesEvernoteMac;
    }

    public boolean isUsesEvernoteSalesforce()
    {
        return usesEvernoteSalesforce;
    }

    public boolean isUsesEvernoteWindows()
    {
        return usesEvernoteWindows;
    }

    public boolean isUsesFoodAndroid()
    {
        return usesFoodAndroid;
    }

    public boolean isUsesFoodIOS()
    {
        return usesFoodIOS;
    }

    public boolean isUsesPenultimateIOS()
    {
        return usesPenultimateIOS;
    }

    public boolean isUsesDaltetroAndroid()
    {
        return usesDaltetroAndroid;
    }

    public boolean isUsesDaltetroIOS()
    {
        return usesDaltetroIOS;
    }

    public boolean isUsesDaltetroMac()
    {
        return usesDaltetroMac;
    }

    public boolean isUsesDaltetroWindows()
    {
        return usesDaltetroWindows;
    }

    public boolean isUsesWebClipper()
    {
        return usesWebClipper;
    }

    /**
     * Reads field headers in a loop until a STOP header, storing each recognised boolean field and
     * marking its isset slot. Nothing is reset first, so fields absent from the stream keep
     * whatever value and slot state they had before. If an id appears twice, the later value wins.
     */
    @Override
    public void read(com.evernote.thrift.protocol.TProtocol tprotocol)
        throws com.evernote.thrift.TException
    {
        // A null protocol throws NullPointerException here, before anything is read.
        Objects.requireNonNull(tprotocol);
        do
        {
            // Each header gives the wire type and the numeric id that the switch below matches
            // against the ids in the field constants.
            com.evernote.thrift.protocol.TField tfield = tprotocol.readFieldBegin();
            // type 0 marks the end of the struct
            if(tfield.type == TType.STOP)
                break;
            switch(tfield.id)
            {
            // Ids outside 1 to 14 are consumed with TProtocolUtil.skip, which keeps the stream
            // aligned on the next header. Integer.MAX_VALUE is passed as the depth bound for
            // skipping nested values.
            default:
                TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                break;

            // Case labels are the field ids from the constants below. Every case ends with break,
            // so listing default first changes nothing.
            case 1:
                // A known id with a non-boolean wire type is skipped rather than read, and the
                // flag and its isset slot stay unchanged. The same guard repeats in every case.
                if(tfield.type == TType.BOOL)
                {
                    usesEvernoteWindows = tprotocol.readBool();
                    // Marks the flag present so that write emits it and equals compares it, even
                    // when the value read was false.
                    setUsesEvernoteWindowsIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 2:
                if(tfield.type == TType.BOOL)
                {
                    usesEvernoteMac = tprotocol.readBool();
                    setUsesEvernoteMacIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 3:
                if(tfield.type == TType.BOOL)
                {
                    usesEvernoteIOS = tprotocol.readBool();
                    setUsesEvernoteIOSIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 4:
                if(tfield.type == TType.BOOL)
                {
                    usesEvernoteAndroid = tprotocol.readBool();
                    setUsesEvernoteAndroidIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 5:
                if(tfield.type == TType.BOOL)
                {
                    usesWebClipper = tprotocol.readBool();
                    setUsesWebClipperIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 6:
                if(tfield.type == TType.BOOL)
                {
                    usesClearly = tprotocol.readBool();
                    setUsesClearlyIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 7:
                if(tfield.type == TType.BOOL)
                {
                    usesFoodIOS = tprotocol.readBool();
                    setUsesFoodIOSIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 8:
                if(tfield.type == TType.BOOL)
                {
                    usesFoodAndroid = tprotocol.readBool();
                    setUsesFoodAndroidIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 9:
                if(tfield.type == TType.BOOL)
                {
                    usesPenultimateIOS = tprotocol.readBool();
                    setUsesPenultimateIOSIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 10:
                if(tfield.type == TType.BOOL)
                {
                    usesDaltetroWindows = tprotocol.readBool();
                    setUsesDaltetroWindowsIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 11:
                if(tfield.type == TType.BOOL)
                {
                    usesDaltetroMac = tprotocol.readBool();
                    setUsesDaltetroMacIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 12:
                if(tfield.type == TType.BOOL)
                {
                    usesDaltetroIOS = tprotocol.readBool();
                    setUsesDaltetroIOSIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 13:
                if(tfield.type == TType.BOOL)
                {
                    usesDaltetroAndroid = tprotocol.readBool();
                    setUsesDaltetroAndroidIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;

            case 14:
                if(tfield.type == TType.BOOL)
                {
                    usesEvernoteSalesforce = tprotocol.readBool();
                    setUsesEvernoteSalesforceIsSet(true);
                } else
                {
                    TProtocolUtil.skip(tprotocol, tfield.type, Integer.MAX_VALUE);
                }
                break;
            }
        } while(true);
    }

    /**
     * Every value setter stores the value and then marks its slot. After any such call the flag
     * counts as present for write and equals.
     */
    public void setUsesClearly(boolean value)
    {
        usesClearly = value;
        setUsesClearlyIsSet(true);
    }

    /**
     * Passing false clears only the presence slot and leaves the stored boolean as it was, so
     * write drops the flag and equals ignores its old value. Passing true without calling the
     * setter marks the current value, false by default, as present.
     */
    public void setUsesClearlyIsSet(boolean value)
    {
        __isset_vector[5] = value;
    }

    public void setUsesEvernoteAndroid(boolean value)
    {
        usesEvernoteAndroid = value;
        setUsesEvernoteAndroidIsSet(true);
    }

    public void setUsesEvernoteAndroidIsSet(boolean value)
    {
        __isset_vector[3] = value;
    }

    public void setUsesEvernoteIOS(boolean value)
    {
        usesEvernoteIOS = value;
        setUsesEvernoteIOSIsSet(true);
    }

    public void setUsesEvernoteIOSIsSet(boolean value)
    {
        __isset_vector[2] = value;
    }

    public void setUsesEvernoteMac(boolean value)
    {
        usesEvernoteMac = value;
        setUsesEvernoteMacIsSet(true);
    }

    public void setUsesEvernoteMacIsSet(boolean value)
    {
        __isset_vector[1] = value;
    }

    public void setUsesEvernoteSalesforce(boolean value)
    {
        usesEvernoteSalesforce = value;
        setUsesEvernoteSalesforceIsSet(true);
    }

    public void setUsesEvernoteSalesforceIsSet(boolean value)
    {
        __isset_vector[13] = value;
    }

    public void setUsesEvernoteWindows(boolean value)
    {
        usesEvernoteWindows = value;
        setUsesEvernoteWindowsIsSet(true);
    }

    public void setUsesEvernoteWindowsIsSet(boolean value)
    {
        __isset_vector[0] = value;
    }

    public void setUsesFoodAndroid(boolean value)
    {
        usesFoodAndroid = value;
        setUsesFoodAndroidIsSet(true);
    }

    public void setUsesFoodAndroidIsSet(boolean value)
    {
        __isset_vector[7] = value;
    }

    public void setUsesFoodIOS(boolean value)
    {
        usesFoodIOS = value;
        setUsesFoodIOSIsSet(true);
    }

    public void setUsesFoodIOSIsSet(boolean value)
    {
        __isset_vector[6] = value;
    }

    public void setUsesPenultimateIOS(boolean value)
    {
        usesPenultimateIOS = value;
        setUsesPenultimateIOSIsSet(true);
    }

    public void setUsesPenultimateIOSIsSet(boolean value)
    {
        __isset_vector[8] = value;
    }

    public void setUsesDaltetroAndroid(boolean value)
    {
        usesDaltetroAndroid = value;
        setUsesDaltetroAndroidIsSet(true);
    }

    public void setUsesDaltetroAndroidIsSet(boolean value)
    {
        __isset_vector[12] = value;
    }

    public void setUsesDaltetroIOS(boolean value)
    {
        usesDaltetroIOS = value;
        setUsesDaltetroIOSIsSet(true);
    }

    public void setUsesDaltetroIOSIsSet(boolean value)
    {
        __isset_vector[11] = value;
    }

    public void setUsesDaltetroMac(boolean value)
    {
        usesDaltetroMac = value;
        setUsesDaltetroMacIsSet(true);
    }

    public void setUsesDaltetroMacIsSet(boolean value)
    {
        __isset_vector[10] = value;
    }

    public void setUsesDaltetroWindows(boolean value)
    {
        usesDaltetroWindows = value;
        setUsesDaltetroWindowsIsSet(true);
    }

    public void setUsesDaltetroWindowsIsSet(boolean value)
    {
        __isset_vector[9] = value;
    }

    public void setUsesWebClipper(boolean value)
    {
        usesWebClipper = value;
        setUsesWebClipperIsSet(true);
    }

    public void setUsesWebClipperIsSet(boolean value)
    {
        __isset_vector[4] = value;
    }

    /**
     * Writes one header and one value byte for each flag whose isset slot is true, in field id
     * order 1 to 14. It then writes a single 0 byte, which read takes as the STOP type. Example
     * under the binary protocol: with only field 5 set to true, the output is the type byte 2, the
     * id as the two bytes 0 and 5, the value byte 1, and the closing 0.
     */
    @Override
    public void write(com.evernote.thrift.protocol.TProtocol tprotocol)
        throws com.evernote.thrift.TException
    {
        // A null protocol throws NullPointerException here, before any bytes go out.
        Objects.requireNonNull(tprotocol);
        // An unset flag writes nothing at all, so a reader of this output leaves its own copy of
        // that flag untouched.
        if(isSetUsesEvernoteWindows())
        {
            // The header comes from the static constant that carries wire type 2 and id 1. The
            // next line writes the value byte through a cast, so the protocol must be a
            // TBinaryProtocol. Any other protocol throws ClassCastException there, after this
            // header has already been written.
            tprotocol.writeFieldBegin(USES_EVERNOTE_WINDOWS_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesEvernoteWindows ? (byte)1 : 0);
        }
        if(isSetUsesEvernoteMac())
        {
            tprotocol.writeFieldBegin(USES_EVERNOTE_MAC_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesEvernoteMac ? (byte)1 : 0);
        }
        if(isSetUsesEvernoteIOS())
        {
            tprotocol.writeFieldBegin(USES_EVERNOTE_IOS_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesEvernoteIOS ? (byte)1 : 0);
        }
        if(isSetUsesEvernoteAndroid())
        {
            tprotocol.writeFieldBegin(USES_EVERNOTE_ANDROID_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesEvernoteAndroid ? (byte)1 : 0);
        }
        if(isSetUsesWebClipper())
        {
            tprotocol.writeFieldBegin(USES_WEB_CLIPPER_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesWebClipper ? (byte)1 : 0);
        }
        if(isSetUsesClearly())
        {
            tprotocol.writeFieldBegin(USES_CLEARLY_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesClearly ? (byte)1 : 0);
        }
        if(isSetUsesFoodIOS())
        {
            tprotocol.writeFieldBegin(USES_FOOD_IOS_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesFoodIOS ? (byte)1 : 0);
        }
        if(isSetUsesFoodAndroid())
        {
            tprotocol.writeFieldBegin(USES_FOOD_ANDROID_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesFoodAndroid ? (byte)1 : 0);
        }
        if(isSetUsesPenultimateIOS())
        {
            tprotocol.writeFieldBegin(USES_PENULTIMATE_IOS_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesPenultimateIOS ? (byte)1 : 0);
        }
        if(isSetUsesDaltetroWindows())
        {
            tprotocol.writeFieldBegin(USES_DALTETRO_WINDOWS_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesDaltetroWindows ? (byte)1 : 0);
        }
        if(isSetUsesDaltetroMac())
        {
            tprotocol.writeFieldBegin(USES_DALTETRO_MAC_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesDaltetroMac ? (byte)1 : 0);
        }
        if(isSetUsesDaltetroIOS())
        {
            tprotocol.writeFieldBegin(USES_DALTETRO_IOS_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesDaltetroIOS ? (byte)1 : 0);
        }
        if(isSetUsesDaltetroAndroid())
        {
            tprotocol.writeFieldBegin(USES_DALTETRO_ANDROID_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesDaltetroAndroid ? (byte)1 : 0);
        }
        // Field 14 is written last, although read accepts fields in any order.
        if(isSetUsesEvernoteSalesforce())
        {
            tprotocol.writeFieldBegin(USES_EVERNOTE_SALESFORCE_FIELD);
            ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte(usesEvernoteSalesforce ? (byte)1 : 0);
        }
        // field stop marker
        ((com.evernote.thrift.protocol.TBinaryProtocol)tprotocol).writeByte((byte)0);
    }

    /**
     * Each constant holds the field name, wire type 2 (TType.BOOL) and the numeric id. read's case
     * labels and the isset slot index, which is the id minus one, must stay in step with these
     * ids.
     */
    private static final com.evernote.thrift.protocol.TField USES_EVERNOTE_WINDOWS_FIELD = new com.evernote.thrift.protocol.TField("usesEvernoteWindows", (byte)2, (short)1);
    private static final com.evernote.thrift.protocol.TField USES_EVERNOTE_MAC_FIELD = new com.evernote.thrift.protocol.TField("usesEvernoteMac", (byte)2, (short)2);
    private static final com.evernote.thrift.protocol.TField USES_EVERNOTE_IOS_FIELD = new com.evernote.thrift.protocol.TField("usesEvernoteIOS", (byte)2, (short)3);
    private static final com.evernote.thrift.protocol.TField USES_EVERNOTE_ANDROID_FIELD = new com.evernote.thrift.protocol.TField("usesEvernoteAndroid", (byte)2, (short)4);
    private static final com.evernote.thrift.protocol.TField USES_WEB_CLIPPER_FIELD = new com.evernote.thrift.protocol.TField("usesWebClipper", (byte)2, (short)5);
    private static final com.evernote.thrift.protocol.TField USES_CLEARLY_FIELD = new com.evernote.thrift.protocol.TField("usesClearly", (byte)2, (short)6);
    private static final com.evernote.thrift.protocol.TField USES_FOOD_IOS_FIELD = new com.evernote.thrift.protocol.TField("usesFoodIOS", (byte)2, (short)7);
    private static final com.evernote.thrift.protocol.TField USES_FOOD_ANDROID_FIELD = new com.evernote.thrift.protocol.TField("usesFoodAndroid", (byte)2, (short)8);
    private static final com.evernote.thrift.protocol.TField USES_PENULTIMATE_IOS_FIELD = new com.evernote.thrift.protocol.TField("usesPenultimateIOS", (byte)2, (short)9);
    private static final com.evernote.thrift.protocol.TField USES_DALTETRO_WINDOWS_FIELD = new com.evernote.thrift.protocol.TField("usesDaltetroWindows", (byte)2, (short)10);
    private static final com.evernote.thrift.protocol.TField USES_DALTETRO_MAC_FIELD = new com.evernote.thrift.protocol.TField("usesDaltetroMac", (byte)2, (short)11);
    private static final com.evernote.thrift.protocol.TField USES_DALTETRO_IOS_FIELD = new com.evernote.thrift.protocol.TField("usesDaltetroIOS", (byte)2, (short)12);
    private static final com.evernote.thrift.protocol.TField USES_DALTETRO_ANDROID_FIELD = new com.evernote.thrift.protocol.TField("usesDaltetroAndroid", (byte)2, (short)13);
    private static final com.evernote.thrift.protocol.TField USES_EVERNOTE_SALESFORCE_FIELD = new com.evernote.thrift.protocol.TField("usesEvernoteSalesforce", (byte)2, (short)14);
    /**
     * The fourteen values default to false and carry meaning only while the matching
     * __isset_vector slot is true.
     */
    private boolean usesClearly;
    private boolean usesEvernoteAndroid;
    private boolean usesEvernoteIOS;
    private boolean usesEvernoteMac;
    private boolean usesEvernoteSalesforce;
    private boolean usesEvernoteWindows;
    private boolean usesFoodAndroid;
    private boolean usesFoodIOS;
    private boolean usesPenultimateIOS;
    private boolean usesDaltetroAndroid;
    private boolean usesDaltetroIOS;
    private boolean usesDaltetroMac;
    private boolean usesDaltetroWindows;
    private boolean usesWebClipper;
    /**
     * Holds one presence slot per field, indexed by field id minus one. The length of 14 matches
     * the highest id, so a new field needs a longer array and a slot that follows the same
     * mapping.
     */
    private boolean __isset_vector[] = new boolean[14];

}
