/*
 * Decodes a binary plist from a stream into a tree of JsonElement values. It reads the whole input
 * into a big-endian buffer, checks the magic and the 32-byte trailer, then walks the offset table
 * and decodes each object table entry by its marker byte into a flat list. Scalars become Java
 * values; arrays and dictionaries become reference placeholders that hold object indexes. Once the
 * list is complete, the top object is checked for reference cycles and resolved into nested
 * PlistArray and PlistDictionary values.
 */
package bplist;

import java.nio.charset.StandardCharsets;

import app.signature.TimeConverter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

public class BplistReader extends BplistBase {

    private BplistReader() {
    }

    /*
     * Reads nameLen bytes of a binary plist; with includeNoNameMarker the
     * leading 'b' of the magic is put back in front of the data.
     */
    public static JsonElement parse(InputStream is, int nameLen, boolean includeNoNameMarker)
            throws IOException {
        // The instance only carries the trailer sizes that readObjectRef and the later reference
        // checks rely on.
        BplistReader reader = new BplistReader();
        int start;
        int size;
        byte[] bb;
        // Example: nameLen 100 gives a 101-byte array with 'b' at index 0 and the stream bytes at
        // 1..100, so the magic is checked over the restored marker.
        if (includeNoNameMarker) {
            size = nameLen + 1;
            bb = new byte[nameLen + 1];
            bb[0] = 'b';
            start = 1;
        } else {
            size = nameLen;
            bb = new byte[nameLen];
            start = 0;
        }
        int readTotal = 0;
        // Reads until nameLen bytes arrive or the stream ends; if the stream ends early, the rest
        // of the array stays zero.
        while (readTotal < nameLen) {
            int n = is.read(bb, start + readTotal, nameLen - readTotal);
            if (n < 0)
                break;
            readTotal += n;
        }

        // Multi-byte fields in a binary plist are big-endian, and every later get on this buffer
        // depends on that order.
        ByteBuffer buf = ByteBuffer.wrap(bb).order(ByteOrder.BIG_ENDIAN);

        byte[] magic = "bplist00".getBytes(StandardCharsets.UTF_8);
        // The size check comes first because wrapping 8 bytes of a shorter array would throw
        // instead of reporting a missing magic.
        final boolean foundmagic =
                size >= 8 && ByteBuffer.wrap(bb, 0, 8).equals(ByteBuffer.wrap(magic, 0, 8));

        if (!foundmagic)
            throw new IOException("parseHeader: File does not start with 'bplist00' magic.");

        // 40 is the 8-byte magic plus the 32-byte trailer; the trailer is located by counting back
        // from the end.
        if (size < 40)
            throw new IOException("parseHeader: data is too short for a bplist trailer");

        ((Buffer) buf).position(size - 32 + 5);   // skip the unused trailer bytes
        buf.get();   // sort version, not used
        reader.offsetIntSize = (buf.get()) & 0xFF; // unsigned
        reader.objectRefSize = (buf.get()) & 0xFF; // unsigned
        // The three 8-byte trailer fields fill the last 24 bytes.
        long numObjects = buf.getLong();
        long topObject = buf.getLong();
        long offsetTableOffset = buf.getLong();
        // These bounds make the int casts below lossless and keep topObject a valid list index;
        // numObjects cannot exceed size because each object takes at least one byte.
        if (numObjects < 0 || numObjects > size
                || topObject < 0 || topObject >= numObjects
                || offsetTableOffset < 0 || offsetTableOffset >= size)
            throw new IOException("parseHeader: invalid trailer values");
        reader.numObjects = (int) numObjects;
        reader.topObject = (int) topObject;
        reader.offsetTableOffset = (int) offsetTableOffset;

        ArrayList<Object> objectList = new ArrayList<Object>();
        // For each object number, find its start in the offset table, jump there and decode one
        // entry, so list index i matches object number i.
        for (int i = 0; i < reader.numObjects; i++) {
            long tablePosition, bufPosition;
            try {
                // Example: table at 1000 with 2-byte offsets puts entry 3 at 1000 + 3 * 2 = 1006.
                tablePosition = reader.offsetTableOffset
                        + i * reader.offsetIntSize;
                switch (reader.offsetIntSize) {
                    case 1:
                        // Offsets are read as unsigned values; an offset past the end makes
                        // position() throw, which is reported below.
                        bufPosition = buf.get((int) tablePosition) & 0xFF;
                        break;
                    case 2:
                        bufPosition = buf.getShort((int) tablePosition) & 0xFFFF;
                        break;
                    case 4:
                        // A 4-byte offset is read as a signed int; a negative one makes position()
                        // throw, which the catch reports.
                        bufPosition = buf.getInt((int) tablePosition);
                        break;
                    case 8:
                        bufPosition = buf.getLong((int) tablePosition);
                        break;
                    default:
                        throw new IOException(String
                                .format("parseHeader: reading int value with byteCount=%d is not supported",
                                        reader.offsetIntSize));
                }


                ((Buffer) buf).position((int) bufPosition);
            } catch (Exception ex) {
                throw new IOException("BPListDecoder: can not set buffer position", ex);
            }

            int objTableMarker;
            try {
                objTableMarker = buf.get();
            } catch (Exception ex) {
                throw new IOException("BPListDecoder: can not read bplist marker", ex);
            }
            // The high nibble picks the object type and the low nibble holds a size or count; for
            // example, 0x5A is an ASCII string of 10 bytes.
            int unsigned_objTableMarker = objTableMarker & 0xFF;  // converting signed to unsigned
            int topMarker = (unsigned_objTableMarker & 0xF0) >> 4;
            Object obj;
            // Null and the two booleans are complete markers, so they are matched before the high
            // nibble is looked at.
            switch (unsigned_objTableMarker) {
                case 0:
                    obj = null;
                    break;
                case 8:
                    obj = Boolean.FALSE;
                    break;
                case 9:
                    obj = Boolean.TRUE;
                    break;
                default:
                    switch (topMarker) {
                        case 0:
                            if (unsigned_objTableMarker == 15) {
                                throw new IOException("parsePrimitive: illegal primitive(fill byte is not expecting here) ");
                            }
                            throw new IOException("parsePrimitive: illegal primitive "
                                    + Integer.toBinaryString(unsigned_objTableMarker & 0xF)
                            )
                                    ;
                        case 1: {
                            // The low nibble is the log2 of the byte count: 0x10 reads 1 byte,
                            // 0x13 reads 8, and 0x14 would mean 16 and is rejected.
                            int byteCount = 1 << (unsigned_objTableMarker & 0xF);
                            if (byteCount > 8) {
                                throw new IOException("parseInt: unsupported byte count:" + byteCount);
                            }
                            long val = 0;
                            // Bytes are gathered big-endian, so 1, 2 and 4 bytes give non-negative
                            // values and 8 bytes give the full signed long; for example, 0x11 0x01
                            // 0x2C gives 300.
                            for (int j = 0; j < byteCount; j++) {
                                val <<= 8;
                                val |= (buf.get() & 0xFFl);
                            }

                            obj = val;
                        }
                        break;
                        case 2: {
                            // 0x22 is a 4-byte float and 0x23 an 8-byte double; other sizes are
                            // rejected.
                            int byteCount = 1 << (unsigned_objTableMarker & 0xF);
                            switch (byteCount) {
                                case 4:
                                    obj = buf.getFloat();
                                    break;
                                case 8:
                                    obj = buf.getDouble();
                                    break;
                                default:
                                    throw new IOException("parseReal: unsupported byte count:" + byteCount);
                            }
                        }

                        break;
                        case 3: {
                            switch (unsigned_objTableMarker) {
                                case 0x33: {// Date
                                    //0x33 == 51=3*16+3
                                    final double secondsSinceJan2001 = buf.getDouble();
                                    Date date = TimeConverter.toDate(secondsSinceJan2001);
                                    obj = date;
                                    break;
                                }
                                default:
                                    throw new IOException("parseObjectTable: illegal marker "
                                            + Integer.toBinaryString(unsigned_objTableMarker)
                                    )
                                            ;
                            }
                        }
                        break;
                        case 4: {
                            // The low nibble is the byte count; 15 means an integer object follows
                            // with the real count, e.g. 0x4F 0x10 0x14 for 20 bytes.
                            int len = unsigned_objTableMarker & 0xF;
                            if (len == 15) {
                                len = reader.readVariableLengthInt(buf);
                            }
                            // The length is checked against the remaining bytes before the array
                            // is allocated, so a huge declared length fails with an IOException.
                            checkLength(buf, len, 1);
                            byte[] bytes = new byte[len];
                            buf.get(bytes);
                            obj = bytes;
                            break;
                        }
                        case 5: {
                            int len = unsigned_objTableMarker & 0xF;
                            if (len == 15) {
                                len = reader.readVariableLengthInt(buf);
                            }
                            checkLength(buf, len, 1);
                            byte[] bytes = new byte[len];
                            buf.get(bytes);
                            // One byte per character, decoded with the ASCII charset.
                            obj = new String(bytes, "ASCII");
                            break;
                        }
                        case 6: {
                            int len = unsigned_objTableMarker & 0xF;
                            if (len == 15) {
                                len = reader.readVariableLengthInt(buf);
                            }
                            // The count is in UTF-16 code units of two bytes each, read big-endian
                            // through getChar.
                            checkLength(buf, len, 2);
                            char[] ca = new char[len];
                            for (int j = 0; j < len; j++)
                                ca[j] = buf.getChar();
                            obj = new String(ca);
                            break;
                        }
                        case 7:
                            throw new IOException(
                                    "parseObjectTable: illegal marker "
                                            + Integer.toBinaryString(unsigned_objTableMarker)
                            );
                        case 8: {//Uid
                            int byteCount = (unsigned_objTableMarker & 0xF) + 1;
                            // Prints the UID byte count and then rejects the object.
                            System.out.println("uid " + byteCount);

                            throw new IOException(
                                    "parseObjectTable: illegal marker (uid not yet supported )"
                                            + Integer.toBinaryString(unsigned_objTableMarker)
                            );
                        }

                        case 10: { //Array (size = val)
                            int len = unsigned_objTableMarker & 0xF;
                            if (len == 15) {
                                len = reader.readVariableLengthInt(buf);
                            }
                            // Room must remain for len references of objectRefSize bytes each.
                            checkLength(buf, len, reader.objectRefSize);
                            ArrayRefs arr = new ArrayRefs(len);
                            obj = arr;

                            // references are resolved after the whole object table is read
                            for (int j = 0; j < len; j++) {
                                // Each call reads at the current position and advances it,
                                // checking that the index is below numObjects.
                                arr.itemRefs[j] = reader.readObjectRef(buf);
                            }
                        }
                        break;
                        case 12:
                            throw new IOException("parseObjectTable: illegal marker (SET is not implemented) "
                                    + Integer.toBinaryString(unsigned_objTableMarker)
                            )
                                    ;
                        case 13: {
                            int len = unsigned_objTableMarker & 0xF;
                            if (len == 15) {
                                len = reader.readVariableLengthInt(buf);
                            }
                            // A dictionary body holds all len key references first, then all len
                            // value references, so room for twice as many is checked.
                            checkLength(buf, len, 2 * reader.objectRefSize);
                            DictionaryRefs arr = new DictionaryRefs(len);
                            obj = arr;
                            for (int j = 0; j < len; j++) {
                                arr.keyRefs[j] = reader.readObjectRef(buf);
                            }
                            for (int j = 0; j < len; j++) {
                                arr.valueRefs[j] = reader.readObjectRef(buf);
                            }
                            break;
                        }
                        default:
                            throw new IOException("parseObjectTable: illegal marker "
                                    + Integer.toBinaryString(unsigned_objTableMarker)
                            )
                                    ;
                    }
                    break;
            }
            // Added even when obj is null, so positions stay aligned with object numbers.
            objectList.add(obj);
        }
        Object obj = objectList.get(reader.topObject);
        JsonElement res;
        if (obj instanceof Resolvable) {
            // The check runs before resolve because resolve recurses through references and would
            // not end on a cycle.
            checkAcyclic(objectList, reader.topObject);
            res = ((Resolvable)obj).resolve(objectList);
        }
        else if (obj instanceof JsonElement)
        {
            res = (JsonElement) obj;
        }
        else {
            // A top-level scalar, including null, is wrapped so the result is always a
            // JsonElement.
            SimpleObject simpleObject = new SimpleObject(obj);
            res = simpleObject;
        }
        return res;
    }

    /**
     * Rejects negative lengths and lengths whose units need more bytes than remain; a unit size of
     * 0 is counted as 1. Example: len 10 with unitSize 2 needs 20 remaining bytes.
     */
    private static void checkLength(ByteBuffer buf, int len, int unitSize)
            throws IOException {
        if (len < 0 || (long) len * Math.max(unitSize, 1) > buf.remaining())
            throw new IOException("parseObjectTable: invalid object length " + len);
    }

    /**
     * Only array items and dictionary values are returned as edges, so dictionary key references
     * are not followed by the cycle check.
     */
    private static int[] childRefs(Object o) {
        if (o instanceof ArrayRefs)
            return ((ArrayRefs) o).itemRefs;
        if (o instanceof DictionaryRefs)
            return ((DictionaryRefs) o).valueRefs;
        return null;
    }

    /**
     * Iterative depth-first walk from root: state 0 is unseen, 1 is on the current path, 2 is
     * finished. Reaching a child in state 1 is a cycle, while a child in state 2 is a shared
     * subtree and is skipped. The stacks of size n are enough because a node is pushed only while
     * it goes from state 0 to 1.
     */
    private static void checkAcyclic(ArrayList<Object> objectList, int root)
            throws IOException {
        int n = objectList.size();
        byte[] state = new byte[n];
        int[] stackNode = new int[n];
        int[] stackPos = new int[n];
        stackNode[0] = root;
        stackPos[0] = 0;
        state[root] = 1;
        int depth = 1;
        while (depth > 0) {
            int node = stackNode[depth - 1];
            int[] refs = childRefs(objectList.get(node));
            int pos = stackPos[depth - 1];
            // Once a node has no children left to visit, it is marked finished and popped.
            if (refs == null || pos >= refs.length) {
                state[node] = 2;
                depth--;
                continue;
            }
            // The cursor moves forward before descending, so when this frame resumes it continues
            // with the next reference.
            stackPos[depth - 1] = pos + 1;
            int child = refs[pos];
            if (state[child] == 1)
                throw new IOException("parseObjectTable: cyclic object reference");
            if (state[child] == 0) {
                state[child] = 1;
                stackNode[depth] = child;
                stackPos[depth] = 0;
                depth++;
            }
        }
    }

    /**
     * Reads the integer object that follows a 0x?F count marker; for example, 0x10 0x14 gives 20
     * and 0x11 0x01 0x00 gives 256.
     */
    private int readVariableLengthInt(ByteBuffer buf)
            throws IOException {
        int marker = (buf.get()) & 0xFF; //convert to unsigned
        int lenTopMarker = (marker & 0xF0) >> 4;
        if (lenTopMarker != 1)
            throw new IOException("variableLengthInt: Illegal marker "
                    + Integer.toBinaryString(marker)
            )
                    ;

        int byteCount = 1 << (marker & 0xF);
        int reuslt = 0;
        for (int i = 0; i < byteCount; i++) {
            // If more than 4 bytes are read, the high bytes shift out of the int; a result that
            // comes out negative is rejected by checkLength.
            reuslt = (reuslt << 8) | ((buf.get() & 0xFF)); // convert to unsigned
        }
        return reuslt;
    }

    /**
     * Reads one object index of objectRefSize bytes at the current position and accepts it only if
     * it is in [0, numObjects).
     */
    int readObjectRef(ByteBuffer buf) throws IOException {
        int val = 0;
        switch (this.objectRefSize) {
            case 1:
                val = (buf.get()) & 0xFF; // convert byte to unsigned int
                break;
            case 2:
                // A 2-byte reference is read as an unsigned value.
                val = buf.getShort() & 0xFFFF;
                break;
            case 4:
                // A 4-byte reference is read signed; a negative value fails the range check below.
                val = buf.getInt();
                break;
            default:
                throw new IOException(String
                        .format("parseHeader: reading objectRef value with size=%d is not supported",
                                this.objectRefSize));
        }
        if (val < 0 || val >= this.numObjects)
            throw new IOException("parseObjectTable: object reference out of range: " + val);
        return val;
    }

}
