/*
 * Builds an export from a PNG: the bitmap is compressed losslessly to a temporary file, then
 * copied chunk by chunk to the output. When the IEND chunk is reached, a metadata chunk with the
 * serialized document and one resource chunk per background image are written first, so the added
 * chunks sit inside the PNG before its end. Each chunk is length, tag, data and CRC. The output is
 * closed here, and the temporary file is deleted whether or not copying succeeds.
 */
package daltetro.export;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.serialization.DaltetroDocumentSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.util.bitmap.StreamUtils;
import logging.Logger2;

public class PngExporter extends AbstractExporter {

  /**
   * The loop flag and scratch buffers are kept on the instance and reused by export.
   */
  boolean finished = false;
  byte[] buffer = new byte[ 1024*4 ];
  byte[] lengthBytes = new byte[ 4 ];
  byte[] typeBytes = new byte[ 4 ];
  byte[] headerBytes = new byte[ 8 ];
  @SuppressLint("LongLogTag")
  @Override
  public boolean export(File pageFolder, DaltetroDomDocument document, Bitmap bitmap, OutputStream outStream) throws IOException {
    if (bitmap == null){
      return false;
    }
    boolean success = false;
    
    String tempName = UUID.randomUUID().toString();
    File pngDataFile = new File(pageFolder, tempName);
    FileOutputStream fOuts = new FileOutputStream(pngDataFile);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOuts);
    fOuts.close();
    
    int segmentLength;
    FileInputStream pngDataReader = new FileInputStream(pngDataFile);
    try {
    // The 8-byte PNG signature is copied as is.
    ExportIo.copyBytes( pngDataReader, outStream, 8, headerBytes );
    
    while ( !finished ) {
      // A stream that ends before IEND fails here with IOException.
      if ( !StreamUtils.readFully( pngDataReader, lengthBytes, 0, 4 ) ) {
        throw new IOException( "file is corrupted - Length of a chunk could not be read" );
      }
      // Decodes the big-endian chunk length: bytes 00 00 01 0D give 269.
      segmentLength = 0;
      segmentLength |= ( lengthBytes[ 0 ] & 0xFF ) << 24;
      segmentLength |= ( lengthBytes[ 1 ] & 0xFF ) << 16;
      segmentLength |= ( lengthBytes[ 2 ] & 0xFF ) << 8;
      segmentLength |= ( lengthBytes[ 3 ] & 0xFF );

      if ( !StreamUtils.readFully( pngDataReader, typeBytes, 0, 4 ) ) {
        throw new IOException( "file is corrupted - ID of a chunk could not be read" );
      }

      // Write metadata and attachments right before the IEND chunk
      if ( Arrays.equals( typeBytes, ExportIo.endTag ) ) {
        DaltetroDocumentSerializer daltetroDocumentSerializer = new DaltetroDocumentSerializer();
        String daltetroDocumentString = daltetroDocumentSerializer.serialize(document);
        byte[] metadataContents = daltetroDocumentString.getBytes();
        ExportIo.writeIntBigEndian( metadataContents.length, lengthBytes, 0 );
        ExportIo.writeBytes( outStream, lengthBytes );
        ExportIo.writeBytes( outStream, ExportIo.metadataTag );
        ByteArrayInputStream metadataReader = new ByteArrayInputStream( metadataContents );
        int crc = ExportIo.copyWithCrc( metadataReader, outStream, metadataContents.length, null, ExportIo.metadataTag, buffer );
        metadataReader.close();
        ExportIo.writeIntBigEndian( crc, lengthBytes, 0 );
        ExportIo.writeBytes( outStream, lengthBytes );
        
        List<String> backgroundImagePaths = getBackgroundImagePaths(document);
        for ( String resourceIdName : backgroundImagePaths ) {
            UUID resourceId;
            try {
                // Names that are not UUIDs are logged and skipped.
                resourceId = UUID.fromString( resourceIdName );
            } catch ( IllegalArgumentException e ) {
                Logger2.logError(e, e.toString());
                continue;
            }
            File res = new File(pageFolder, resourceIdName);
            long fileLength = res.length();
            // The length is the file size plus 16 UUID bytes. The CRC covers tag, UUID and
            // content, as PNG CRCs cover type and data.
            int resourceLength = (int) fileLength + 16;
            ExportIo.writeIntBigEndian( resourceLength, lengthBytes, 0 );
            ExportIo.writeBytes( outStream, lengthBytes );
            ExportIo.writeBytes( outStream, ExportIo.resourceTag );
            byte[] uuidBytes = ExportIo.uuidBytes( resourceId );
            ExportIo.writeBytes( outStream, uuidBytes );
            FileInputStream resReader = new FileInputStream( res );
            try {
                crc = ExportIo.copyWithCrc( resReader, outStream, resourceLength - 16, uuidBytes, ExportIo.resourceTag, buffer );
            } finally {
                resReader.close();
            }
            ExportIo.writeIntBigEndian( crc, lengthBytes, 0 );
            ExportIo.writeBytes( outStream, lengthBytes );
        }
        finished = true; 
      }
      
      // The inserted chunks may have overwritten lengthBytes, so the original length is encoded
      // again before the chunk header is written.
      ExportIo.writeIntBigEndian(segmentLength, lengthBytes, 0);
      ExportIo.writeBytes(outStream, lengthBytes);
      ExportIo.writeBytes(outStream, typeBytes);

      // Copy the chunk data to the output.
      ExportIo.copyBytes( pngDataReader, outStream, segmentLength, buffer );
      
      // Copy the chunk's crc.
      ExportIo.copyBytes(pngDataReader, outStream, 4, lengthBytes);
    }
    
    outStream.close();
    } finally {
      pngDataReader.close();
      // export returns whether this deletion succeeded.
      success = pngDataFile.delete();
    }
    
    return success;
  }


}
