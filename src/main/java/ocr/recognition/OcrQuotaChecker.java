/*
 * Sends images to the account's OCR endpoint and reports each result as an OcrImage through
 * OcrManager.notifyResult. A batch runs one path at a time: doRecognize sends a request, and its
 * callback reports and then calls continueRecognition to start the next index, so requests in a
 * batch go out one after another. recognizeImage re-runs one existing image with no path list, so
 * nothing follows it. requestLimit fetches the recognition quota separately. Requests are tagged
 * with this instance so OcrManager.release can cancel them together.
 */
package ocr.recognition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import httpcallback.HttpCallback2;
import app.reflect.TypeToken;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrResult;
import com.obnevio.oldEverTask.R;

import net.jalvovia.HttpRequest2;

import httpclient.HttpClient;

import encoding.FileEncoder;

import logging.Logger2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public  class OcrQuotaChecker {
    /**
     * Also used by OcrLimitResponseHandler for its logging.
     */
    protected static final Logger2 LOGGER = Logger2.getLogger(OcrQuotaChecker.class);

    /**
     * Receives every recognition result. It is null after the no-arg constructor, which leaves
     * only requestLimit usable.
     */
    private OcrManager listener;

    public OcrQuotaChecker() {
    }

    public OcrQuotaChecker(OcrManager listener) {
        this.listener = listener;
    }

    /**
     * The path comes from oldImage when re-running an existing record, otherwise from originPaths
     * at index. With oldImage the list is null, so no follow-up runs. The request callbacks and
     * the catch below each report a record and then continue the batch.
     */
    private void doRecognize(final OcrImage oldImage, final List<String> originPaths, final int index) {
        final String imagePath = (oldImage == null) ?
                originPaths.get(index) :
                oldImage.getImagePath();

        HttpCallback2 callback = new HttpCallback2() {

            @Override
            public void onFailure(int statusCode, String error) {
                LOGGER.debug("statusCode=" + statusCode + "onFailure ;error=" + error, null);
                Tracker2.trackEvent("ocr", "failed_ocr", "", null);
                OcrImage image =  createImageRecord(imagePath, oldImage);
                listener.notifyResult(statusCode, imagePath, image);
                if (originPaths != null) {
                    continueRecognition(OcrQuotaChecker.this, index, originPaths);
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LOGGER.debug("onSuccess ; code=" + statusCode + ", response=" + response, null);
                // An empty body is treated as a failure: a fresh type 2 record is reported and the
                // batch continues.
                if (StringUtils.isEmpty(response)) {
                    listener.notifyResult(statusCode, imagePath, createImageRecord(imagePath, oldImage));
                    if (originPaths != null) {
                        continueRecognition(OcrQuotaChecker.this, index, originPaths);
                    }
                    return;
                }
                StringBuilder stringBuilder = new StringBuilder();
                final OcrImage image = new OcrImage();
                image.setImagePath(imagePath);
                // Selection and thumbnail carry over from a re-run image; a new path gets a newly
                // decoded thumbnail.
                image.setSelected(oldImage == null ? false : oldImage.isSelected());
                image.setThumbnail(oldImage == null ? createThumbnail(imagePath) : oldImage.getThumbnail());
                try {
                    // Type is set by outcome: 1 when words were found and joined, 3 when the word
                    // list is empty, and 2 for any other HTTP status, body code, missing content
                    // or parse error.
                    if (statusCode == 200) {
                        Type type = new TypeToken<OcrResult<OcrIdentifyResult>>() {
                        }.getType();

                        // The reply is parsed twice, because the envelope's content result field
                        // is itself a JSON string that holds the word list.
                        OcrResult<OcrIdentifyResult> result = new Gson().fromJson(response, type);
                        if (result != null && result.getCode() == 200 && result.getContent() != null && !StringUtils.isEmpty(result.getContent().getResult())) {
                            OcrIdentifyResultBean bean = new Gson().fromJson(result.getContent().getResult(), OcrIdentifyResultBean.class);
                            if (bean != null && bean.getWordsResult() != null) {
                                Tracker2.trackEvent("ocr", "success_ocr", "", null);
                                List<OcrIdentifyResultBean.WordsResult> words = bean.getWordsResult();
                                // Returning here still runs the finally block, so the empty result
                                // is reported and the batch continues.
                                if (words.size() == 0) {
                                    image.setType(3);
                                    return;
                                }
                                for (OcrIdentifyResultBean.WordsResult word : words) {
                                    // Each recognized line ends with a newline, so the words "a"
                                    // and "b" give the text "a\nb\n".
                                    stringBuilder.append(word.getWords()).append("\n");
                                }
                                if (!StringUtils.isEmpty(stringBuilder.toString())) {
                                    image.setType(1);
                                    image.setText(stringBuilder.toString());
                                }
                            } else {
                                image.setType(2);
                                Tracker2.trackEvent("ocr", "failed_ocr", "", null);
                                return;
                            }
                        } else {
                            image.setType(2);
                            Tracker2.trackEvent("ocr", "failed_ocr", "", null);
                            return;
                        }
                    } else {
                        Tracker2.trackEvent("ocr", "failed_ocr", "", null);
                        image.setType(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    image.setType(2);
                    Tracker2.trackEvent("ocr", "failed_ocr", "", null);
                } finally {
                    // Every outcome is reported, then the next queued path is recognized
                    listener.notifyResult(statusCode, imagePath, image);
                    if (originPaths != null) {
                        continueRecognition(OcrQuotaChecker.this, index, originPaths);
                    }
                }
            }
        };

        try {
            // The body is JSON with the signature fields, the account's auth token and the encoded
            // image file, sent as a raw string.
            String url = Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/ocr/v1/ocr";
            String imageBase64Str = FileEncoder.encodeFile(imagePath);
            JSONObject jsonObject = new JSONObject();
            WechatLoginHandler.addSignature(jsonObject);
            jsonObject.put("authToken",Global2.accountManager().getAccount().getAuthToken());
            jsonObject.put("image", imageBase64Str);
            HttpRequest2 request = HttpClient.getInstance().newRequest();
            // This tag is what OcrManager.release cancels by.
            request.setTag(this);
            request.setUrl(url);
            request.setUseRawBody(true);
            request.setRawBody(jsonObject.toString());
            request.execute(callback);
            Tracker2.trackEvent("ocr", "send_a_photo", "", null);
        } catch (Exception e) {
            // An exception while building or sending the request reports the fixed code 11414 and
            // still moves the batch on.
            e.printStackTrace();
            OcrImage image = createImageRecord(imagePath, oldImage);
            listener.notifyResult(11414, imagePath, image);
            if (originPaths != null) {
                continueRecognition(this, index, originPaths);
            }
        }
    }

    /**
     * Builds the type 2 record used on failures. Unlike the success path, it always decodes a new
     * thumbnail, even when oldImage already has one.
     */
    private OcrImage createImageRecord(String imagePath, OcrImage oldImage) {
        final OcrImage image =  new OcrImage();
        image.setSelected(oldImage == null ? false : oldImage.isSelected());
        image.setImagePath(imagePath);
        image.setThumbnail(createThumbnail(imagePath));
        image.setText(null);
        image.setType(2);
        return image;
    }

    // Moves on to the path after index i, if there is one
    static void continueRecognition(OcrQuotaChecker service, int i, List<String> paths) {
        // The check i + 1 > 0 rejects a negative or overflowing index. With three paths, i = 2
        // gives 3, which is not below 3, so the batch ends.
        if (i + 1 > 0 && paths != null && i + 1 < paths.size()) {
            service.doRecognize(null, paths, i + 1);
        }
    }

    /**
     * Uses the same signature and auth token, sent as a JSON body. OcrLimitResponseHandler turns
     * the reply into an OcrQuotaCallback call, and a failure while building the request reports
     * 11414.
     */
    public void requestLimit(final OcrQuotaCallback callback) {
        HttpCallback2 callback2 = new OcrLimitResponseHandler(this, callback);
        try {
            String url = Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/ocr/v1/getLimit";
            JSONObject jsonObject = new JSONObject();
            WechatLoginHandler.addSignature(jsonObject);
            jsonObject.put("authToken",Global2.accountManager().getAccount().getAuthToken());
            HttpRequest2 request = HttpClient.getInstance().newRequest();
            request.setTag(OcrQuotaChecker.this);
            request.setUrl(url);
            request.setJsonBody(jsonObject);
            request.execute(callback2);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLimitError(11414);
        }
    }

    public void recognizeAll(List<String> originPaths) {
        // A null or empty list starts nothing and reports nothing.
        if (originPaths == null || originPaths.size() == 0) {
            return;
        }
        doRecognize(null, originPaths, 0);
    }

    public void recognizeImage(OcrImage image) {
        // With no path list, only this one image is recognized.
        doRecognize(image, null, 0);
    }

    public void recognizeSingle(String path) {
        // Wraps the path as a one-element batch so the same reporting and continuation code runs.
        List<String> originPaths = new ArrayList<>();
        originPaths.add(path);
         if (originPaths.size() == 0) {
            return;
        }
        doRecognize(null, originPaths, 0);
    }

    /**
     * First decodes bounds only to learn the size without loading pixels, then decodes again with
     * a sample size and crops to the thumbnail's pixel size from resources.
     */
    public Bitmap createThumbnail(String imagePath)
    {
        final int THUMBNAIL_WIDTH = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
        final int THUMBNAIL_HEIGHT = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
        Bitmap bitmap = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        bitmapOptions.inJustDecodeBounds = false;

        int sourceWidth = bitmapOptions.outWidth;
        int sourceHeight = bitmapOptions.outHeight;

        // Downsample by the smaller ratio so the decoded image still covers the thumbnail
        int widthRatio = sourceWidth / THUMBNAIL_WIDTH;
        int heightRatio = sourceHeight / THUMBNAIL_HEIGHT;
        // For a 4000x3000 source and a 200x200 thumbnail the ratios are 20 and 15, so 15 is
        // chosen. The decoder rounds it down to 8, giving 500x375 before cropping. A source
        // smaller than the thumbnail gives 0, which falls back to 1.
        int ratio = (widthRatio >= heightRatio ? heightRatio : widthRatio);
        bitmapOptions.inSampleSize = (ratio > 0 ? ratio : 1);

        bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
        // Scales and center-crops to the exact thumbnail size; OPTIONS_RECYCLE_INPUT recycles the
        // intermediate bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }


}
