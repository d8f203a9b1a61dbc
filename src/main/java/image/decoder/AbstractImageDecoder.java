/*
 * Glide decoder base for API 28 and up that turns a request's Options into settings on a platform
 * ImageDecoder. The untyped decode casts its source and delegates to the final typed decode. That
 * method reads the decode format, downsample strategy, hardware permission and preferred color
 * space, then passes a header listener to the subclass's decodeBitmap. The subclass opens the
 * source, and the listener only takes effect if it is handed to the ImageDecoder. Once the image
 * header is known, the listener sets the allocator, memory policy, target size and color space
 * before any pixels are decoded.
 */
package image.decoder;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import java.io.IOException;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.ResourceDecoder;

/**
 * An abstract decoder that wraps {@link android.graphics.ImageDecoder} and configures it
 * before its subclasses decode the source.
 */
@RequiresApi(Build.VERSION_CODES.P)
public abstract class AbstractImageDecoder<T> implements ResourceDecoder {

  /**
   * Shared HardwareConfigState, consulted on each decode to decide whether the hardware allocator
   * may be used for the requested size.
   */
  final HardwareConfigState downsampler;
  
  public AbstractImageDecoder() {
      downsampler = HardwareConfigState.getInstance();
  }

  /**
   * Returns true if given source can be decoded.
   */
  @Override
  public boolean handles(@NonNull Object source, @NonNull final Options options) throws IOException {
    // The cast sets the accepted type: any source that is not an ImageDecoder.Source fails here
    // with ClassCastException, and every source that casts is accepted.
    ImageDecoder.Source imageSource = (ImageDecoder.Source) source;
    return true;
  }

  @Nullable
  @Override
  public Resource decode(@NonNull Object s, int width, int height, @NonNull final Options options) throws IOException {
    // The cast selects the typed overload below, so an argument of another type throws
    // ClassCastException before any option is read.
    return decode((ImageDecoder.Source) s, width, height, options);
  }

  /**
   * Transforms the boundaries to the correct width and height and generates a Resource
   * containing the decoded image.
   */
  @Nullable
  public final Resource<T> decode(@NonNull ImageDecoder.Source source, int width, int height, @NonNull final Options options) throws IOException {
    DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
    DownsampleStrategy strategy = options.get(DownsampleStrategy.OPTION);
    // The flag is true only when the option is present and set; an absent option counts as false
    // instead of unboxing null.
    final boolean isHardwareConfigSafe = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null &&
        options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
    PreferredColorSpace preferredColorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);
    final boolean isHardwareConfig = isHardwareConfigSafe;
            
    // The listener runs later, from inside the subclass's decode once the header is parsed, and it
    // uses width, height and the option values read above.
    return decodeBitmap(source, width, height, new ImageDecoder.OnHeaderDecodedListener() {
      @Override
      @SuppressLint("Override")
      public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // Pixels go to hardware memory only when the shared state allows it for this size;
        // otherwise they go to software memory.
        if (downsampler.isHardwareConfigAllowed(width, height,  isHardwareConfig, false)) {
          decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
        } else {
          decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        }
        // PREFER_RGB_565 maps to the low-RAM memory policy, which lets the platform pick a smaller
        // pixel format.
        if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
          decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
        }

        // Returning false tells the decoder to throw the DecodeException instead of returning an
        // incompletely decoded image.
        decoder.setOnPartialImageListener(
            new ImageDecoder.OnPartialImageListener() {
              @Override
              public boolean onPartialImage(
                  @NonNull ImageDecoder.DecodeException e) {
                return false;
              }
            });
        Size originalSize = info.getSize();
        
        // Calculate new values for target width, height, scale factor
        // (Integer.MIN_VALUE requests the original size)
        int targetWidth = width == Integer.MIN_VALUE ? originalSize.getWidth() : width;
        int targetHeight = height == Integer.MIN_VALUE ? originalSize.getHeight() : height;

        // Calculate scaleFactor
        float scaleFactor = strategy.getScaleFactor(
            originalSize.getWidth() /* sourceWidth */,
            originalSize.getHeight() /* sourceHeight */,
            targetWidth,
            targetHeight);
        // Example: a 4000x3000 source with a strategy that returns 0.25 gives a 1000x750 target;
        // Math.round keeps each side a whole number of pixels.
        int newWidth = Math.round(originalSize.getWidth() * scaleFactor);
        int newHeight = Math.round(originalSize.getHeight() * scaleFactor);
        if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
          Log.v("ImageDecoder", "Resizing from [" + originalSize.getWidth() + "x" + originalSize.getHeight()
              + "] to [" + newWidth + "x" + newHeight  + "] scaleFactor: " + scaleFactor);
        }

        // The decoder scales while it decodes, so the Resource from decodeBitmap already has the
        // downsampled dimensions.
        decoder.setTargetSize(newWidth, newHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          ColorSpace.Named namedColorSpace;
          // Display P3 is used only when it was requested and the source reports a wide-gamut
          // color space. Every other case, including a null source color space, falls back to
          // sRGB.
          if (preferredColorSpace == PreferredColorSpace.DISPLAY_P3
              && info.getColorSpace() != null
              && info.getColorSpace().isWideGamut()) {
            namedColorSpace = ColorSpace.Named.DISPLAY_P3;
          } else {
            namedColorSpace = ColorSpace.Named.SRGB;
          }
          decoder.setTargetColorSpace(ColorSpace.get(namedColorSpace));
        } else {
          decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        }
      }
    });
  }

  /**
   * Opens the source into a {@link android.graphics.ImageDecoder} and creates a {@link Resource}
   * containing the decoded image.
   */
  protected abstract Resource<T> decodeBitmap(
      ImageDecoder.Source source,
      int requestedWidth,
      int requestedHeight,
      ImageDecoder.OnHeaderDecodedListener listener)
           throws IOException;
}
