/*
 * Shared byte-level helpers for the export format: chunk tags and the footer magic as UTF-8 bytes,
 * length-checked stream copying with or without a running CRC32, and big-endian encoding of ints
 * and UUIDs. Exporters and payload readers both use these, so tags and byte order must stay in
 * step between writer and reader.
 */
package daltetro.export;

import app.util.bitmap.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.zip.CRC32;

public class ExportIo {
  public static final byte[] metadataTag;
  public static final byte[] resourceTag;
  public static final byte[] endTag;
  public static final byte[] magic;
  
  static {
    metadataTag = toUtf8Bytes("skMf");
    resourceTag = toUtf8Bytes("skRf");
    endTag = toUtf8Bytes("IEND");
    magic = toUtf8Bytes("daltetro");
  }
  
  /**
   * One CRC32 per thread, reused; copyWithCrc resets it before each use so no state carries over
   * between chunks.
   */
  public static final ThreadLocal<CRC32> CRC_HOLDER = new ThreadLocal<CRC32>() {
    @Override
    protected CRC32 initialValue() {
        return new CRC32();
    }
};
  
  /**
   * Copies exactly amount bytes in buffer-sized reads; with a 4096-byte buffer, 10000 bytes go as
   * 4096, 4096 and 1808. Zero copies nothing; a negative amount or a stream that ends early raises
   * IOException.
   */
  public static void copyBytes(InputStream in, OutputStream out, int amount,
      byte[] buffer) throws IOException {
    if (amount < 0) {
      throw new IOException(
          "File is corrupted - negative data length in the file");
    }
    while (amount > 0) {
      int bytesToRead = Math.min(buffer.length, amount);
      if (StreamUtils.readFully(in, buffer, 0, bytesToRead)) {
        if (bytesToRead > 0) {
          out.write(buffer, 0, bytesToRead);
          amount -= bytesToRead;
        }
      } else {
        break;
      }
    }
    // copying data, it must have a package to write, or, the image stream is invalid
    if (amount > 0) {
      throw new IOException(
          "File is corrupted - could not read all the requested data from the file");
    }
  }

  /**
   * Works like copyBytes, but the checksum covers tag, then head, then the copied data, in the
   * order these bytes are written. The low 32 bits of the checksum are returned as an int.
   */
  public static int copyWithCrc(InputStream in, OutputStream out, int amount,
      byte[] head, byte[] tag, byte[] buffer) throws IOException {
    if (amount < 0) {
      throw new IOException(
          "File is corrupted - negative data length in the file");
    }
    CRC32 crc = CRC_HOLDER.get();
    crc.reset();
    if (tag != null)
      crc.update(tag, 0, tag.length);
    if (head != null)
      crc.update(head, 0, head.length);
    while (amount > 0) {
      int bytesToRead = Math.min(buffer.length, amount);
      if (StreamUtils.readFully(in, buffer, 0, bytesToRead)) {
        if (bytesToRead > 0) {
          out.write(buffer, 0, bytesToRead);
          crc.update(buffer, 0, bytesToRead);
          amount -= bytesToRead;
        }
      } else {
        break;
      }
    }
    // copying data, it must have a package to write, or, the image stream is
    // invalid
    if (amount > 0) {
      throw new IOException(
          "File is corrupted - could not read all the requested data from the file");
    }
    return (int) crc.getValue();
  }
  
  public static void writeBytes(OutputStream out, byte[] chunkId)
      throws IOException {
    out.write(chunkId, 0, chunkId.length);
  }
  
  /**
   * Returns null if UTF-8 is reported unsupported.
   */
  public static byte[] toUtf8Bytes(String string) {
    try {
      return string.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Yields sixteen bytes, most significant half first, each half big-endian.
   */
  public static byte[] uuidBytes(UUID uuid) throws IOException {
    ByteArrayOutputStream bof = new ByteArrayOutputStream(16);
    DataOutputStream DOS = new DataOutputStream(bof);
    DOS.writeLong(uuid.getMostSignificantBits());
    DOS.writeLong(uuid.getLeastSignificantBits());
    return bof.toByteArray();
  }
  
  /**
   * Writes four bytes at offset, high byte first: 269 becomes 00 00 01 0D.
   */
  public static void writeIntBigEndian(int val, byte[] buffer, int offset) {
    buffer[offset++] = (byte) ((val >> 24) & 0xFF);
    buffer[offset++] = (byte) ((val >> 16) & 0xFF);
    buffer[offset++] = (byte) ((val >> 8) & 0xFF);
    buffer[offset] = (byte) (val & 0xFF);
  }
  
}
