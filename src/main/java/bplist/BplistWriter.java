/*
 * Encodes a JsonElement tree as a binary plist. The constructor flattens the tree into an object
 * list: containers become reference placeholders holding the indexes of their children, and equal
 * leaf values share one entry. write then emits the magic, each object in list order while
 * recording its start offset, the offset table sized to the largest offset, and the 32-byte
 * trailer with the root at index 0. Numbers are normalized to Long, Float or Double before
 * encoding, and integers use the fewest bytes that hold them.
 */
package bplist;

import java.nio.charset.StandardCharsets;

import app.signature.TimeConverter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BplistWriter extends BplistBase {

    /**
     * List position is the object number that references point at; the root is at index 0.
     */
    ArrayList<Object> objectList = new ArrayList<Object>();
    /**
     * Maps each leaf value to its list index so equal values, by equals and hashCode, are stored
     * once.
     */
    Map<Object, Integer> objectIndexes = new HashMap<Object, Integer>();


    public BplistWriter(JsonElement root) {
        // The root is added first, so it gets index 0, which write records as topObject.
        addObject(root);
        // addObject is not called after construction, so the deduplication map is released.
        objectIndexes = null;
        // Sized from the largest index using signed ranges: 128 objects (max index 127) take 1
        // byte per reference, while 129 objects take 2.
        objectRefSize = minimalByteCount(objectList.size() - 1);
        if (objectRefSize == 1 || objectRefSize == 2 || objectRefSize == 4)
            ;
        else
            throw new BplistException("writePlist: unsupported objectRefSize: "+objectRefSize);
    }

    /**
     * Appends obj, and its children for containers, to objectList and returns its index.
     * Containers are always appended; leaves are deduplicated after numeric normalization.
     */
    private int addObject(Object obj) {
        if (obj instanceof Number) {
            Number nobj = (Number)obj;
            if (!(obj instanceof Long)) {
                long val = nobj.longValue();
                // Examples: 3.0 becomes 3L; 2.5 equals its float and becomes 2.5f; 0.1 has no
                // exact float and stays a Double.
                if (obj instanceof Double) {
                    double dval = nobj.doubleValue();
                    if (dval == val)
                        obj = new Long(val);
                    else if (dval == nobj.floatValue())
                        obj = new Float((float)dval);
                } else if (obj instanceof java.lang.Float) {
                    // A whole-valued Float such as 4.0f becomes 4L; other Number types such as
                    // BigDecimal pass through unchanged and are rejected by writeObject.
                    if (nobj.floatValue() == val)
                        obj = new Long(val);
                } else if (obj instanceof java.lang.Byte) {
                    // Byte, Short and Integer are widened to Long keeping their sign: (byte)-1 becomes -1L.
                    obj = nobj.longValue();
                } else if (obj instanceof java.lang.Short) {
                    obj = nobj.longValue();
                } else if (obj instanceof java.lang.Integer) {
                    obj = nobj.longValue();
                }
            }
        } else if (obj instanceof SimpleObject) {
            // The wrapper is unwrapped so its value is stored as a plain leaf.
            return addObject(((SimpleObject)obj).value);
        } else if (obj instanceof PlistDictionary) {
            PlistDictionary dict = (PlistDictionary)obj;

            // Both loops walk the same unchanged key set, so keyRefs[i] and valueRefs[i] refer to
            // the same entry.
            Set<String> keys = dict.values.keySet();
            DictionaryRefs arr = new DictionaryRefs(keys.size());
            // The container is added before its children, so its index is reserved and is lower
            // than the indexes of everything under it.
            objectList.add(arr);
            int arInd = objectList.size() - 1;
            int i = 0;
            for (String key : keys) {
                arr.keyRefs[i++] = addObject(key);
            }
            i = 0;
            for (String key : keys) {
                arr.valueRefs[i++] = addObject(dict.values.get(key));
            }
            return arInd;
        } else if (obj instanceof PlistArray) {
            PlistArray arr = (PlistArray)obj;
            int len = arr.size();
            ArrayRefs arraRefs = new ArrayRefs(len);
            objectList.add(arraRefs);
            int arInd = objectList.size() - 1;
            int i = 0;
            for (Object item : arr) {
                arraRefs.itemRefs[i++] = addObject(item);
            }
            return arInd;
        }
        // HashMap accepts null, so every null leaf shares a single entry.
        Integer ind = objectIndexes.get(obj);
        if (ind != null)
            return ind;
        objectIndexes.put(obj, objectList.size());
        objectList.add(obj);
        return objectList.size() - 1;
    }

    /**
     * Writes the whole plist to os and returns true; any failure surfaces as an exception.
     */
    public static boolean write(JsonElement element, OutputStream os)
            throws IOException {
        BplistWriter writer = new BplistWriter(element);
        DataOutputStream int_os = new DataOutputStream(os);
        int[] offsets = new int[writer.objectList.size()];
        int_os.write("bplist00".getBytes(StandardCharsets.UTF_8));
        // offsetTableOffset serves as a running write position starting after the 8-byte magic;
        // after the loop it is where the offset table begins.
        writer.offsetTableOffset = 8;
        int k = 0;
        for(Object obj : writer.objectList)
        {
            int size = writer.writeObject(obj, int_os);
            // Each object's start position is recorded before the position moves past it.
            offsets[k] = writer.offsetTableOffset;
            writer.offsetTableOffset += size;
            k++;
        }

        // Offsets increase, so the last one is the largest; for example, a last offset of 300
        // needs 2 bytes per table entry.
        writer.offsetIntSize = minimalByteCount(k>0 ?  offsets[k-1] : 8);
        writer.numObjects = writer.objectList.size();
        writer.topObject = 0;

        switch (writer.offsetIntSize) {
            case 1:
                for (int i = 0; i < offsets.length; i++)
                    int_os.writeByte(offsets[i]);
                break;
            case 2:
                for (int i = 0; i < offsets.length; i++)
                    int_os.writeShort(offsets[i]);
                break;
            case 4:
                for (int i = 0; i < offsets.length; i++)
                    int_os.writeInt(offsets[i]);
                break;
            case 8:
                for (int i = 0; i < offsets.length; i++)
                    int_os.writeLong(offsets[i]);
                break;
        }

        // Six zero bytes: five unused ones plus the sort version, matching the reader, which skips
        // five bytes and reads one version byte.
        int_os.writeInt(0);
        int_os.writeShort(0);
        int_os.writeByte(writer.offsetIntSize);
        int_os.writeByte(writer.objectRefSize);
        int_os.writeLong(writer.numObjects);
        int_os.writeLong(writer.topObject);
        // The offset table starts right after the last object, which is where the running position
        // stopped.
        int_os.writeLong(writer.offsetTableOffset);

        int_os.flush();
        return true;
    }

    // writes obj when os is not null and returns the number of bytes it takes
    private int writeObject(Object obj, DataOutputStream os)
            throws IOException {
        // Each branch writes the marker and payload and adds up their byte count, which write uses
        // to place the next object.
        int size = 0;
        if (obj == null) {
            if (os != null)
                os.writeByte(0x00);
            size = 1;
        } else {
            if (obj instanceof Boolean) {
                if (os != null)
                    os.writeByte((!((Boolean)obj) ? 0x08 : 0x09));
                size = 1;
            } else if (obj instanceof Long) {
                // The Long's value decides its width through writeInteger.
                size = writeInteger(((Long)obj).longValue(), os);
            } else if (obj instanceof Short) {
                if (os != null) {
                    os.writeByte((byte)0x11);
                    os.writeShort(((Short)obj).shortValue());
                }
                size = 3;
            } else if (obj instanceof Integer) {
                if (os != null) {
                    os.writeByte((byte)0x12);
                    os.writeInt(((Integer)obj).intValue());
                }
                size = 5;
            } else if (obj instanceof Long) {
                if (os != null) {
                    os.writeByte((byte)0x13);
                    os.writeLong(((Long)obj).longValue());
                }
                size = 9;
            } else if (obj instanceof Float) {
                if (os != null) {
                    os.writeByte((byte)0x22);
                    os.writeFloat(((Float)obj).floatValue());
                }
                size = 5;
            } else if (obj instanceof Double) {
                if (os != null) {
                    os.writeByte((byte)0x23);
                    os.writeDouble(((Double)obj).doubleValue());
                }
                size = 9;
            } else if (obj instanceof Date) {
                // Written as an 8-byte double from TimeConverter.toSeconds; the reader converts it
                // back with TimeConverter.toDate.
                if (os != null) {
                    os.writeByte(0x33);
                    os.writeDouble(
                            TimeConverter.toSeconds((Date)obj));
                }
                size = 9;
            } else if (obj instanceof byte[]) {
                byte[] ba = (byte[])obj;
                int len = ba.length;
                // Example: 20 bytes give 0x4F, the integer 0x10 0x14, then the data, 23 bytes in
                // all.
                size = writeCountedMarker((byte)0x40, len, os);
                if (os != null)
                    os.write(ba);
                size += len;
            } else if (obj instanceof String) {
                String str = (String)obj;
                boolean onlyAscii = true;
                for (int i = 0; i < str.length() && onlyAscii; i++) {
                    char c = str.charAt(i);
                    // Only characters 0 to 127 keep the one-byte form; writeBytes keeps just the
                    // low byte of each char.
                    if (!(c>=(char)0 && c<=(char)127))
                        onlyAscii = false;
                }
                int len = str.length();
                // ASCII strings use marker 0x50, all others are written as UTF-16 with 0x60
                size = writeCountedMarker((byte)(onlyAscii ? 0x50 : 0x60), len, os);
                if (onlyAscii) {
                    if (os != null)
                        os.writeBytes(str);
                    size += len;
                } else {
                    if (os != null)
                        os.writeChars(str);
                    // writeChars writes each char as two big-endian bytes, and len counts chars,
                    // so a surrogate pair counts as 2, matching how the reader counts.
                    size += len * 2;
                }
            } else if (obj instanceof ArrayRefs) {
                ArrayRefs arr = (ArrayRefs)obj;

                int len = arr.itemRefs.length;
                // Example: 3 items with 1-byte references give 0xA3 followed by 3 bytes, 4 in all.
                size = writeCountedMarker((byte)0xA0, len, os);
                switch (objectRefSize) {
                    case 1:
                        for (int ref : arr.itemRefs)
                            if (os != null)
                                os.writeByte(ref);
                        break;
                    case 2:
                        for (int ref : arr.itemRefs)
                            if (os != null)
                                os.writeShort(ref);
                        break;
                    case 4:
                        for (int ref : arr.itemRefs)
                            if (os != null)
                                os.writeInt(ref);
                        break;
                    default:
                        throw new BplistException(
                                "writeFlatten: unsupported objectRefSize: "
                                        + objectRefSize
                        );
                }
                size += len * objectRefSize;
            } else if (obj instanceof DictionaryRefs) {
                DictionaryRefs dict = (DictionaryRefs)obj;
                int len = dict.valueRefs.length;
                // The layout matches the reader: a count marker, all key references, then all
                // value references.
                size = writeCountedMarker((byte)0xD0, len, os);
                switch (objectRefSize) {
                    case 1:
                        for (int ref : dict.keyRefs)
                            if (os != null)
                                os.writeByte(ref);
                        for (int ref : dict.valueRefs)
                            if (os != null)
                                os.writeByte(ref);
                        break;
                    case 2:
                        for (int ref : dict.keyRefs)
                            if (os != null)
                                os.writeShort(ref);
                        for (int ref : dict.valueRefs)
                            if (os != null)
                                os.writeShort(ref);
                        break;
                    case 4:
                        for (int ref : dict.keyRefs)
                            if (os != null)
                                os.writeInt(ref);
                        for (int ref : dict.valueRefs)
                            if (os != null)
                                os.writeInt(ref);
                        break;
                    default:
                        throw new BplistException(
                                "writeFlatten: unsupported objectRefSize: "
                                        + objectRefSize
                        );
                }
                size += 2 * len * objectRefSize;
            } else {
                throw new BplistException(
                        "getFlattenSize(): non-allowed object class:"
                                + obj.getClass().getName()
                );
            }
        }
        return size;
    }

    /**
     * Negative values and values above 32 bits take the 8-byte form 0x13; others use the smallest
     * unsigned width, e.g. 300 gives 0x11 0x01 0x2C.
     */
    private static int writeInteger(long lobj, DataOutputStream os)
            throws IOException {
        int size;
        if (lobj < 0 || lobj > 0xFFFFFFFFl) {
            if (os != null) {
                os.writeByte((byte)0x13);
                os.writeLong(lobj);
            }
            size = 9;
        } else {
            if (lobj < 0x100l) {
                if (os != null) {
                    os.writeByte((byte)0x10);
                    os.writeByte((byte)lobj);
                }
                size = 2;
            } else if (lobj < 0x10000l) {
                if (os != null) {
                    os.writeByte((byte)0x11);
                    os.writeShort((short)lobj);
                }
                size = 3;
            } else {
                if (os != null) {
                    os.writeByte((byte)0x12);
                    os.writeInt((int)lobj);
                }
                size = 5;
            }
        }
        return size;
    }

    private static int writeCountedMarker(byte topMarker, int num,
                                          DataOutputStream os)
            throws IOException {

        int size;
        // Counts below 15 fit in the low nibble, e.g. 0x50 | 7 gives 0x57; larger counts write
        // 0x?F followed by an integer object, e.g. 20 gives 0x5F 0x10 0x14.
        if (num < 15) {
            if (os != null)
                os.writeByte((topMarker | (byte)num));
            size = 1;
        } else {
            if (os != null)
                os.writeByte(topMarker | 0x0F);
            size = writeInteger(num, os) + 1;
        }
        return size;
    }

    /**
     * Uses signed ranges, so 127 gives 1, 128 gives 2, and 40000 gives 4.
     */
    private static int minimalByteCount(long lobj) {
        if (lobj <= 0x7F && lobj >= -128)
            return 1;
        if (lobj <= 0x7FFF && lobj >= -32768)
            return 2;
        if (lobj <= 0x7FFFFFFF && lobj >= -2147483648)
            return 4;
        return 8;
    }

}
