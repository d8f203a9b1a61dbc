/*
 * Builds an export from a JPEG: the bitmap is compressed at quality 85 to a temporary file in the
 * page folder, and those bytes are copied to the output unchanged. After them come a metadata
 * chunk holding the serialized document and one resource chunk per background image, each as
 * length, tag, data and CRC. A footer of the appended byte count and the magic closes the output.
 * The output stream is closed here, and the temporary file is deleted on success or IOException.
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
import java.util.List;
import java.util.UUID;

import logging.Logger2;

public class JpegExporter extends AbstractExporter {

  public JpegExporter() {
  }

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
    //Write Jpeg image bitmap to temporary file
    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOuts);
    fOuts.close();
 
    //Serializing document
    DaltetroDocumentSerializer daltetroDocumentSerializer = new DaltetroDocumentSerializer();
    String daltetroDocumentString = daltetroDocumentSerializer.serialize(document);
    byte[] metadataContents = daltetroDocumentString.getBytes();
    
    // The footer length counts only the appended chunks, not the image itself
    long filePosition = 0;
    try {
    FileInputStream pngDataReader = new FileInputStream(pngDataFile);
    byte[] buffer = new byte[ 1024*4 ];
    byte[] lengthBytes = new byte[ 4 ];
    // Get bytes from Jpeg file and write it to result output
    try {
      // available() is used as the temporary file's length, so the whole JPEG is copied in one
      // call.
      int pngDataLength = pngDataReader.available();
      ExportIo.copyBytes( pngDataReader, outStream, pngDataLength, buffer );
    } finally {
      pngDataReader.close();
    }
    // write metadata document to result output
    ExportIo.writeIntBigEndian( metadataContents.length, lengthBytes, 0 );
    outStream.write( lengthBytes, 0, 4 );
    filePosition += 4;
    ExportIo.writeBytes( outStream, ExportIo.metadataTag );
    filePosition += 4;
    ByteArrayInputStream metadataReader = new ByteArrayInputStream( metadataContents );
    // The CRC covers the tag and the metadata bytes, not the length field.
    int crc = ExportIo.copyWithCrc( metadataReader, outStream, metadataContents.length, null, ExportIo.metadataTag, buffer );
    filePosition += metadataContents.length ;
    metadataReader.close();
    ExportIo.writeIntBigEndian( crc, lengthBytes, 0 );
    outStream.write( lengthBytes, 0, 4 );
    filePosition += 4;
    
    //Writing attachments
    List<String> backgroundImagePaths = getBackgroundImagePaths(document);
    for ( String resourceIdName : backgroundImagePaths ) {
      UUID resourceId;
      try {
          // Background names that are not UUIDs are logged and left out of the export.
          resourceId = UUID.fromString( resourceIdName );
      } catch ( IllegalArgumentException e ) {
          Logger2.logError(e, e.toString());
          continue;
      }
      File res = new File(pageFolder, resourceIdName);
      long fileLength = res.length();
      filePosition += 4;
      // The length counts the 16 UUID bytes plus the file; the CRC below covers tag, UUID and file
      // content.
      int segmentLength = (int) fileLength + 16;
      ExportIo.writeIntBigEndian( segmentLength, lengthBytes, 0 );
      outStream.write( lengthBytes, 0, 4 );
      ExportIo.writeBytes( outStream, ExportIo.resourceTag );
      filePosition += 4;
      byte[] uuidBytes = ExportIo.uuidBytes( resourceId );
      ExportIo.writeBytes( outStream, uuidBytes );
      FileInputStream resReader = new FileInputStream( res );
      try {
        crc = ExportIo.copyWithCrc( resReader, outStream, segmentLength - 16, uuidBytes, ExportIo.resourceTag, buffer );
      } finally {
        resReader.close();
      }
      filePosition += segmentLength ;
      ExportIo.writeIntBigEndian( crc, lengthBytes, 0 );
      outStream.write( lengthBytes, 0, 4 );
      filePosition += 4;
    }
    
    // filePosition sums every appended byte. Metadata adds its length plus 12 and each resource
    // adds its file length plus 28, so 100 bytes of metadata and one 1000-byte image give 1140.
    ExportIo.writeIntBigEndian((int) filePosition, lengthBytes, 0);
    outStream.write(lengthBytes, 0, 4);
    ExportIo.writeBytes( outStream, ExportIo.magic );
    
    outStream.close();
    } catch (IOException e) {
      pngDataFile.delete();
      throw e;
    }
    // The return value reports only whether the temporary file was deleted.
    success = pngDataFile.delete();
    
    return success;
  }


}
