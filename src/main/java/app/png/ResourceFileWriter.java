package app.png;

import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;

import app.signature.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Resource file format (appended to a copy of the input PNG):
 * <pre>
 * Size        Name         Description
 *
 * 4           HeaderLen    = header length (big-endian)
 * 4           MagicTag     = "peNp"
 * HeaderLen   Header       data of generic header
 *
 * 4           DataLenN     = resource length + 16 (big-endian)  (Resource N)
 * 4           ResourceTagN = "peNr"
 * 16          ResourceIDN  = ResourceID (=UUID) = MSB + LSB = 2x8 Bytes
 *             ResourceN    resource blob
 *
 * 4           TotalLen     = total file length (big-endian)
 * 2           Padding      = zeros
 * 4           FooterTag    = "ENXT"
 * </pre>
 */    
public class ResourceFileWriter {
    /**
     * All tags are 4 bytes, which the length arithmetic below relies on.
     */
    public static final byte[] magicTag    = "peNp".getBytes(StandardCharsets.UTF_8); // = 0x70654E70
    public static final byte[] resourceTag = "peNr".getBytes(StandardCharsets.UTF_8); 
    public static final byte[] footerTag   = "ENXT".getBytes(StandardCharsets.UTF_8);
    
    /**
     * Copies the whole PNG and appends a header block, one block per map entry and a footer. Map
     * keys must be UUIDs and values Files, or the casts throw.
     */
    public static void writeResourceFile(
            File inFile, byte[] header, Map resources, File outFile) throws Exception {

        byte[] buffer = new byte[4096];
        
        // copy input png including end tag 'IEND' (PngPageFile.endTag)
        FileInputStream inputStream  = new FileInputStream(inFile);
        FileOutputStream outputStream = null;
        try {
        outputStream = new FileOutputStream(outFile);
        // Lengths are truncated to int, so the TotalLen field is only correct for totals below 2
        // GB.
        int inFileLength = (int)inFile.length();
        IoUtils.copyStream(inputStream, outputStream, -1, buffer);
        inputStream.close();
        
        // header tag
        int headerLength = header.length;
        ByteBuffer.wrap(buffer).putInt(0, headerLength);
        outputStream.write(buffer, 0, 4);
        outputStream.write(magicTag);
        // write whole header buffer
        outputStream.write(header);
        // 8 = 4-byte HeaderLen plus 4-byte MagicTag.
        int completeFileLength = inFileLength + headerLength + 8;
        
        // write resource(s)
        Iterator iter = resources.keySet().iterator();
        while (iter.hasNext()) {
            // first: write length of resource as 4 bytes int
            UUID resourceId = (UUID)iter.next();
            File resourceBlob = (File)resources.get(resourceId); 
            FileInputStream resourceInputStream = new FileInputStream(resourceBlob);
            try {
            // Stored length counts the 16 UUID bytes but not the 8 bytes of length field and tag,
            // which are added to the total separately.
            int resourceLength = (int)resourceBlob.length() + 16;  // add UUId (2x8bytes) length
            ByteBuffer.wrap(buffer).putInt(0, resourceLength);
            outputStream.write(buffer, 0, 4);
            // second: write ResourceTag + resource Id
            outputStream.write(resourceTag);
            long mostSiginfigantBits = resourceId.getMostSignificantBits();
            long leastSiginfigantBits = resourceId.getLeastSignificantBits();
            ByteBuffer.wrap(buffer).putLong(0, mostSiginfigantBits);
            ByteBuffer.wrap(buffer).putLong(8, leastSiginfigantBits);
            outputStream.write(buffer, 0, 16);
            // third: copy resource file stream
            IoUtils.copyStream(resourceInputStream, outputStream, -1, buffer);
            // increase file length by resource length (incl. UUID bytes), length-int and tag
            completeFileLength += resourceLength + 8;
            } finally {
            resourceInputStream.close();
            }
        }
        
        // footer
        // write total file length, 2 zero bytes and footerTag
        completeFileLength += 10;
        ByteBuffer.wrap(buffer).putInt(0, completeFileLength);
        // Reuses the shared buffer, so the padding bytes must be cleared explicitly.
        buffer[4] = 0;
        buffer[5] = 0;
        outputStream.write(buffer, 0, 6);
        outputStream.write(footerTag);
        outputStream.close();
        } finally {
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
