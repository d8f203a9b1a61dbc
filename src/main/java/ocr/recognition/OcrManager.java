/*
 * Acts as the front end for OCR. It wraps paths into OcrImage records for the listener and hands
 * recognition to an OcrQuotaChecker built with this manager as its target. The checker reports
 * each result back through notifyResult, which forwards it to the listener's onImageFailed
 * whatever the outcome. release cancels in-flight requests and drops the checker.
 */
package ocr.recognition;

import android.text.TextUtils;

import com.obnevio.ocr.bean.OcrImage;

import java.util.List;
import java.util.Objects;

import httpclient.HttpClient;

public class OcrManager {

    private OcrResultListener resultListener;

    private OcrQuotaChecker ocrService;

    public OcrManager(OcrResultListener listener) {
        this.resultListener =  listener;
        ocrService = new OcrQuotaChecker(this);
    }

    /**
     * Returns null for a null or empty path. Otherwise it returns an unselected record of type 0
     * with no text.
     */
    public OcrImage createImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        OcrImage image = new OcrImage();
        image.setSelected(false);
        image.setImagePath(path);
        image.setText(null);
        image.setType(0);
        return image;
    }

    public void notifyImageAdded(String path) {
        OcrImage image = createImage(path);
        if (image == null) {
            return ;
        }

        resultListener.onImageResult(image);
    }

    public void recognizeSingle(String path) {
        ocrService.recognizeSingle(path);
    }

    public void recognizeAll(List<String> paths) {
        ocrService.recognizeAll(paths);
    }

    public void recognizeImage(final OcrImage oldImage) {
         ocrService.recognizeImage(oldImage);
    }

    public void notifyResult(final int statusCode, final String path, final OcrImage image) {
        resultListener.onImageFailed(statusCode, path, image);
    }

    /**
     * Call only once. A second call, or any recognize call afterwards, throws NullPointerException
     * because the checker is cleared below.
     */
    public void release() {
        Objects.requireNonNull(ocrService);
        // Requests are tagged with the checker instance.
        HttpClient.getInstance().cancelTag(ocrService);
        ocrService = null;
    }
}
