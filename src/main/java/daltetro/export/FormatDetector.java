package daltetro.export;

import android.content.Context;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public class FormatDetector {
  private final static byte[] PNG_SIGNATURE;
  private final Context context;

  static {
    final byte[] pngBytes = { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
    PNG_SIGNATURE = pngBytes;
  }

  public FormatDetector(Context context) {
    this.context = context;
  }

  /**
   * Detects whether an image has PNG or JPEG format and returns a {@link FormatInfo} holding the corresponding
   * {@link CompressFormat}. If the type could not be determined, the returned format is null.
   * 
   * @param bitmapUri
   *          The bitmap image to test against.
   * @return The {@link FormatInfo} of the image.
   * @throws java.io.IOException
   *          if the image could not be read or is empty.
   */
  public FormatInfo detectFormat(Uri bitmapUri) throws IOException {
    // We need to test the first 8 and 20 bytes, depending on
    // the image type.
    byte[] buffer = new byte[20];
    // A single read may return fewer than 20 bytes, so the checks below depend on bytesRead, not
    // on buffer length.
    int bytesRead = 0;
    InputStream bitmapStream = null;
    try {
      bitmapStream = context.getContentResolver().openInputStream(bitmapUri);
      bytesRead = bitmapStream.read(buffer);
      if (bytesRead == -1) {
        throw new IOException("Trying to read from 0 byte stream");
      }
    } finally {
      if (bitmapStream != null) {
        bitmapStream.close();
      }
    }
    byte[] first8bytes = new byte[8];
    System.arraycopy(buffer, 0, first8bytes, 0, 8);
    // Requiring 8 bytes read keeps zero-filled buffer tail from being compared as signature data.
    boolean isPng = (bytesRead >= 8 && Arrays.equals(first8bytes, PNG_SIGNATURE));
    if (isPng) {
      return new FormatInfo(CompressFormat.PNG);
    } else {
      boolean isJpeg = false;
      // JPEG is recognized by the text markers near the start rather than by a byte signature, so
      // matching is case-insensitive.
      String bufferStr = new String(buffer).toLowerCase(Locale.US);
      // Only a full 20-byte read is checked; shorter reads always yield a null format.
      if (bytesRead == 20) {
        isJpeg = bufferStr.contains("jfif") || bufferStr.contains("exif");
      }
      if (isJpeg) {
        return new FormatInfo(CompressFormat.JPEG);
      } else {
        return new FormatInfo(null);
      }
    }
  }
}
