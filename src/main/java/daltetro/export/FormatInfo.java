/*
 * Holds an image's CompressFormat, which may be null, and maps it to an extension: .jpg for JPEG,
 * .png for PNG, and .no_extension for anything else, including null.
 */
package daltetro.export;

import android.graphics.Bitmap.CompressFormat;

public class FormatInfo {
  private CompressFormat format;

  public FormatInfo(CompressFormat format) {
    this.format = format;
  }

  public CompressFormat getFormat() {
    return format;
  }

  public String getExtension() {
    String extension;
    if (format == CompressFormat.JPEG) {
      extension = ".jpg";
    } else if (format == CompressFormat.PNG) {
      extension = ".png";
    } else {
      extension = ".no_extension";
    }
    return extension;
  }

}
