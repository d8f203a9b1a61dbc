package presenter;

import com.obnevio.ocr.bean.OcrImage;

/**
 * The OCR list screen as its presenter sees it: an image to show before it is recognised, and the
 * outcome of each recognition (image.getType() tells success from failure).
 */
public interface CardHandler {
    void onImageAdded(OcrImage image);

    void onIdentifyResult(int statusCode, String path, OcrImage image);
}
