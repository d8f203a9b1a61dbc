package presenter;

import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.List;

import ocr.recognition.OcrManager;
import ocr.recognition.OcrResultListener;

/**
 * Presenter of the OCR list screen: shows the first image at once, recognises the given paths one
 * after another through OcrManager, and hands each result to the screen.
 */
public class PathNodeBase implements OcrResultListener {
    private final CardHandler view;
    private final OcrManager manager;
    private final List<String> imagePaths = new ArrayList<>();

    public PathNodeBase(CardHandler view) {
        this.view = view;
        this.manager = new OcrManager(this);
    }

    public OcrImage createOcrImage(String path) {
        return manager.createImage(path);
    }

    public void startIdentify(String path) {
        manager.notifyImageAdded(path);
    }

    public void setImagePaths(List<String> paths) {
        imagePaths.clear();
        imagePaths.addAll(paths);
        manager.recognizeAll(imagePaths);
    }

    public void retryIdentify(OcrImage image) {
        manager.recognizeImage(image);
    }

    public void release() {
        manager.release();
    }

    @Override
    public void onImageResult(OcrImage image) {
        view.onImageAdded(image);
    }

    @Override
    public void onImageFailed(int statusCode, String path, OcrImage image) {
        view.onIdentifyResult(statusCode, path, image);
    }
}
