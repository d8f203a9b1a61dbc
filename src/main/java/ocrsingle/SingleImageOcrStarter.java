package ocrsingle;

import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.Collections;

import app.ocr.OcrManager;
import ocr.recognition.OcrResultListener;

/**
 * Recognises the one image of a direct edit once the quota allows it. The progress that OcrManager left up is
 * hidden when the answer comes; a recognised image goes on to OcrManager.returnOcrImages, a failed one to
 * OcrManager.handleQuotaError with the service's status code.
 */
public class SingleImageOcrStarter implements OcrResultListener {
    private final OcrManager owner;
    private ocr.recognition.OcrManager recognizer;

    public SingleImageOcrStarter(OcrManager owner) {
        this.owner = owner;
    }

    public void start(String path) {
        recognizer = new ocr.recognition.OcrManager(this);
        recognizer.recognizeSingle(path);
    }

    @Override
    public void onImageResult(OcrImage image) {
    }

    /** Every outcome arrives here; type 1 is a recognised image. */
    @Override
    public void onImageFailed(int statusCode, String path, OcrImage image) {
        owner.hideProgress();
        recognizer.release();
        if (image != null && image.getType() == 1) {
            ArrayList<OcrImage> images = new ArrayList<>();
            images.add(image);
            owner.returnOcrImages(images);
        } else {
            owner.handleQuotaError(statusCode, Collections.singletonList(path), true);
        }
    }
}
