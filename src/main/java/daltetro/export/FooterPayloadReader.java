/*
 * Reads embedded chunks from a file whose end holds a four-byte payload size followed by magic
 * bytes. findPayloadStart opens the uri once to read that trailer and compute where the chunks
 * begin. hasPayload and extractPayload each reopen the uri, skip to that offset and walk length,
 * tag, data and CRC records. A FormatException from the trailer check becomes false or a silent
 * return.
 */
package daltetro.export;

import android.content.Context;
import android.net.Uri;

import app.document.DocumentInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class FooterPayloadReader implements PayloadReader {

  private final Context context;
  private final Uri uri;

  public FooterPayloadReader(Context context, Uri uri) {
    this.context = context;
    this.uri = uri;
  }

  /**
   * available() is taken as the file length, so the result relies on the content stream reporting
   * its full size.
   */
  private int findPayloadStart() throws IOException, FormatException {
    int payloadStart;
    InputStream in = context.getContentResolver().openInputStream(uri);
    if (in == null) {
      throw new IOException("input stream is null");
    }
    try {
      byte[] buffer = new byte[6];
      int fileLength = in.available();
      // end bytes
      DataInputStream dIn = new DataInputStream(in);
      // Skips to ten bytes before the end, then reads the size int followed by the magic bytes.
      dIn.skipBytes(in.available() - 10);
      int footerSizeAndMagic = 10;
      int foodiesSize = dIn.readInt();
      dIn.read(buffer, 0, 6);
      if (!Arrays.equals(buffer, ExportIo.magic)) {
        throw new FormatException();
      }
      // With a 1000-byte stream and a size of 200, chunks start at 1000 - 200 - 10 = 790.
      payloadStart = fileLength - foodiesSize - footerSizeAndMagic;
    } finally {
      in.close();
    }
    return payloadStart;
  }

  @Override
  public boolean hasPayload() throws IOException {
    int payloadStart = 0;
    byte[] resourceIdBytes = new byte[4];
    int sectionLength;
    try {
      payloadStart = findPayloadStart();
      InputStream inLocal = context.getContentResolver().openInputStream(uri);
      DataInputStream dIn = new DataInputStream(inLocal);
      try {
        dIn.skipBytes(payloadStart);
        // Walks chunks until a metadata or resource tag appears, skipping any other chunk's data
        // and four-byte CRC. The loop has no other exit, so a stream that ends first surfaces as
        // an IOException from readInt.
        while (true) {
          sectionLength = dIn.readInt();
          dIn.read(resourceIdBytes);
          if (Arrays.equals(resourceIdBytes, ExportIo.metadataTag)
              || Arrays.equals(resourceIdBytes, ExportIo.resourceTag)) {
            return true;
          }
          dIn.skipBytes(sectionLength);
          dIn.skipBytes(4);
        }
      } finally {
        dIn.close();
      }
    } catch (FormatException e) {
      return false;
    }
  }

  @Override
  public void extractPayload(DocumentInfo info) throws IOException {
    int payloadStart = 0;
    byte[] resourceIdBytes = new byte[4];
    int sectionLength;
    byte[] buffer = new byte[1024 * 4];
    try {
      payloadStart = findPayloadStart();
      InputStream inLocal = context.getContentResolver().openInputStream(uri);
      DataInputStream dIn = new DataInputStream(inLocal);
      OutputStream outStream;
      try {
        boolean finished = false;
        dIn.skipBytes(payloadStart);
        // Metadata goes to the document's metadata file. A resource chunk's first 16 bytes are its
        // UUID, which names the output file in external storage, and the rest is its content. The
        // first chunk with any other tag ends extraction.
        while (!finished) {
          sectionLength = dIn.readInt();
          dIn.read(resourceIdBytes);
          if (Arrays.equals(resourceIdBytes, ExportIo.metadataTag)) {
            outStream = new FileOutputStream(info.getMetadataFile());
            try {
              ExportIo.copyBytes(dIn, outStream, sectionLength, buffer);
            } finally {
              outStream.close();
            }
            // skip the chunk's crc
            dIn.readInt();
          } else if (Arrays.equals(resourceIdBytes, ExportIo.resourceTag)) {
            long msb = dIn.readLong();
            long lsb = dIn.readLong();
            String fileName = new UUID(msb, lsb).toString();
            outStream = new FileOutputStream(new File(info.getExternalStorageDirectory(), fileName));
            sectionLength = sectionLength - 16;
            try {
              ExportIo.copyBytes(dIn, outStream, sectionLength, buffer);
            } finally {
              outStream.close();
            }
            // skip the chunk's crc
            dIn.readInt();
          } else {
            finished = true;
          }
        }
      } finally {
        dIn.close();
      }
    } catch (FormatException e) {
      return;
    }
  }
}
