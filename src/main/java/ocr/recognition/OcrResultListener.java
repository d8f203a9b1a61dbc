/*
 * Receives newly added images and recognition results with their status codes.
 */
package ocr.recognition;

import com.obnevio.ocr.bean.OcrImage;

public interface OcrResultListener {
      void onImageResult(OcrImage image);

     void onImageFailed(int statuCode, String path, OcrImage image);
}
