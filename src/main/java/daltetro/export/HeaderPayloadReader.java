/*
 * Reads embedded chunks from a PNG-style stream in place: it skips the 8-byte signature, then
 * walks length, tag, data and CRC records from the start. hasPayload stops at the first metadata
 * or resource chunk. extractPayload writes each such chunk to disk and passes over the rest. Both
 * treat reaching end of stream as the normal end.
 */
package daltetro.export;

import android.content.Context;
import android.net.Uri;

import app.document.DocumentInfo;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class HeaderPayloadReader implements PayloadReader {
  
  private final Context context;
  private final Uri uri;

  public HeaderPayloadReader(Context context, Uri uri){
    this.context = context;
    this.uri = uri;
  }
  
  @Override
  public boolean hasPayload() throws IOException {
    int sectionLength;
    InputStream in = context.getContentResolver().openInputStream(uri);
    // A null stream from the resolver is reported as no payload rather than an error.
    if (in == null) {
      return false;
    }
    DataInputStream dIn =  new DataInputStream(in) ;
    byte[] resourceIdBytes = new byte[ 4 ];
    dIn.skip( 8 );
    boolean foundPayload = false;
    
    try{
      // Only EOFException ends the scan without a find; a chunk with any other tag has its data
      // and CRC skipped.
      while ( true ) {
          sectionLength = dIn.readInt();
          dIn.read( resourceIdBytes );

          if ( Arrays.equals( resourceIdBytes, ExportIo.metadataTag ) ) {
              foundPayload = true;
              break;
          } else if ( Arrays.equals( resourceIdBytes, ExportIo.resourceTag ) ) {
              foundPayload = true;
              break;
          } else {
              dIn.skipBytes( sectionLength );
          }
          dIn.skipBytes( 4 );
      }
      
    } catch (EOFException ex) {
      /* End of file, no payload found */
      return false;
    } finally{
      dIn.close();
    }
    
    return foundPayload;
  }

  @Override
  public void extractPayload(DocumentInfo info) throws IOException {

    InputStream in = context.getContentResolver().openInputStream(uri);
    if (in == null) {
      throw new IOException("input stream is null");
    }
    DataInputStream dIn =  new DataInputStream(in) ;
    int sectionLength;
    OutputStream outStream;
    try {
        byte[] resourceIdBytes = new byte[ 4 ];
        byte[] buffer = new byte[ 1024*4 ];
        dIn.skipBytes( 8 );
        try {
            // The loop runs until readInt hits end of stream; each chunk's trailing CRC is read
            // and dropped without checking.
            while ( true ) {
                sectionLength = dIn.readInt();
                dIn.read( resourceIdBytes );

                if ( Arrays.equals( resourceIdBytes, ExportIo.metadataTag ) ) {
                    // Metadata chunk data is written into the document's metadata file.
                    outStream = new FileOutputStream( info.getMetadataFile() );
                    try {
                        ExportIo.copyBytes( dIn, outStream, sectionLength, buffer );
                    } finally {
                        outStream.close();
                    }
                } else if ( Arrays.equals( resourceIdBytes, ExportIo.resourceTag ) ) {
                    // The first 16 bytes of a resource chunk are its UUID, whose string form names
                    // the file written in external storage. The remaining length minus 16 is the
                    // content.
                    long msb = dIn.readLong();
                    long lsb = dIn.readLong();
                    String fileName = new UUID( msb, lsb ).toString();
                    outStream = new FileOutputStream( new File( info.getExternalStorageDirectory(), fileName ) );
                    sectionLength = sectionLength -16; // Lets ignore uuid
                    try {
                        ExportIo.copyBytes( in, outStream, sectionLength, buffer );
                    } finally {
                        outStream.close();
                    }
                } else {
                    dIn.skipBytes(sectionLength);
                }
                dIn.readInt();
            }
        } catch (EOFException e) {
            // Do nothing.
        }
    } finally {
        dIn.close();
    }
  }
}
