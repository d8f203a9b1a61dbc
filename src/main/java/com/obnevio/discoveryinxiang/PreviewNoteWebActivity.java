/*
 * Shows a web preview of one note, identified by a GUID carried as the intent's data, and lets the
 * user publish it from that page. The page and the activity talk both ways. The page calls the
 * JsBridge methods registered as discoveryHandlers, and the activity drives the page through
 * javascript: URLs and evaluateJavascript calls on discoveryBridge. A freshman check started in
 * onCreate decides whether the instruction cover stays visible, and it waits until the page
 * reports that it has mounted. Picking a cover image goes through a crop screen and then a
 * multipart upload, whose returned URL is handed back to the page.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.oldEverTask.R;

import app.http.UserAgentInterceptor;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewNoteWebActivity extends LockableActivity implements View.OnClickListener, FreshmanChecker.FreshmanCallback {

    /**
     * Holds the raw GUID. It is URL-encoded when the preview URL is built and sent as-is in the
     * upload metadata.
     */
    private String noteGuid;
    private WebView webView;
    private View coverView;
    /**
     * Set by the page through previewPageMounted. onFreshmanChecked polls it before calling into
     * the page.
     */
    private boolean pageMounted;

    /**
     * The GUID travels as the intent's data URI and is read back with getDataString in onCreate.
     */
    public static Intent createIntent(Context context, String noteGuid) {
        Intent intent = new Intent(context, PreviewNoteWebActivity.class);
        intent.setData(Uri.parse(noteGuid));
        return intent;
    }

    public static String getBaseUrl() {
        String originUrl = Global2.accountManager().getAccount().getInfo().getServiceUrl();
        if (originUrl.contains("stage")) {
            StringBuilder sb = new StringBuilder();
            String[] split = originUrl.split("\\.");
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    sb.append(split[i]).append("");
                } else {
                    sb.append(split[i]);
                }
                if (i != split.length - 1) {
                    sb.append(".");
                }
            }
            return sb.toString();
        }
        return originUrl.replace("app", "www");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_note_web_activity);
        webView = findViewById(R.id.web_view);
        coverView = findViewById(R.id.cover);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.title_explain).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        // With caching off, every open loads the preview from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(UserAgentInterceptor.defaultUserAgent());
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The page reaches this object as window.discoveryHandlers. Only methods annotated with
        // @JavascriptInterface are exposed to it.
        webView.addJavascriptInterface(new JsBridge(), "discoveryHandlers");
        Intent intent = getIntent();
        this.noteGuid = intent.getDataString();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getBaseUrl().concat("/everhub/preview/").concat(Uri.encode(noteGuid)));
        // The result comes back through the FreshmanCallback methods below.
        new FreshmanChecker().checkFreshman(PreviewNoteWebActivity.this);
    }

    /**
     * WebView calls these methods on a background thread rather than the UI thread, which is why
     * view changes here go through webView.post.
     */
    class JsBridge {
        @JavascriptInterface
        public void previewPageMounted() {
            LOGGER.info("previewPageMounted", null);
            pageMounted = true;
        }

        /**
         * SUCCESS shows a toast and opens the home page one second later. REJECTED_BY_AUTO_AUDIT
         * shows a busy message. Any status, including unknown ones, closes this activity.
         */
        @JavascriptInterface
        public void processPublishResult(String param) {
            Logger2.log("statusCode: " + param);
            if (TextUtils.equals(param, "SUCCESS")) {
                ToastUtils.show(R.string.note_feeds_publish_success);
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.start(PreviewNoteWebActivity.this);
                    }
                }, 1000);
            } else if (TextUtils.equals(param, "REJECTED_BY_AUTO_AUDIT")) {
                ToastUtils.show(R.string.note_feeds_publish_error_sys_busy);
            }
            finish();
        }

        /**
         * Called once the user accepts the instructions on the page, and hides the cover view on
         * the UI thread.
         */
        @JavascriptInterface
        public void didTapInstructionAgreeButton() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    coverView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Opens the crop screen with a fixed 295:200 aspect ratio. Its result returns to
         * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        @JavascriptInterface
        public void showImagePicker() {
            Logger2.log("PreviewNoteWebActivity:showImagePicker");
            CropImage.ActivityBuilder builder = CropImage.activity();
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.setAspectRatio(295, 200);
            builder.setCropMenuCropButtonTitle(getString(R.string.complete));
            builder.start(PreviewNoteWebActivity.this);
        }
    }

    @Override
    public void onFreshmanCheckFailed() {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    coverView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onFreshmanChecked(final boolean isFreshman) {
        LOGGER.info("feeds_preview isFreshman : " + isFreshman, null);
        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!pageMounted) {
                        webView.postDelayed(this, 1000);
                        return;
                    }
                    coverView.setVisibility(isFreshman ? View.VISIBLE : View.GONE);
                    webView.loadUrl(new StringBuilder().append("javascript:discoveryBridge.exec(\'openInstruction\', ").append(isFreshman).append(")").toString());
                }
            }, 1000);
        }
    }

    /**
     * The cover is hidden only for a returning user. For a freshman it keeps its current
     * visibility.
     */
    @Override
    public void onFreshmanSkipped(boolean isFreshman) {
        if (!isFreshman) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Back does not leave directly, because the user must confirm in the quit dialog.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * The negative button, labelled exit, finishes the activity. The positive button, labelled
     * cancel, only dismisses the dialog.
     */
    private void showQuitDialog() {
        new ENAlertDialogBuilder(PreviewNoteWebActivity.this)
                .setMessage(R.string.note_feeds_preview_quit_dialog_title)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreviewNoteWebActivity.this.finish();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                Tracker2.trackEvent("discover", "note_preview", "click_close", null);
                showQuitDialog();
                break;
            // Reopens the instructions: it hides the keyboard, shows the cover and calls
            // openInstruction without the freshman flag.
            case R.id.title:
            case R.id.title_explain:
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.hideKeyboardFromActivity(PreviewNoteWebActivity.this);
                            coverView.setVisibility(View.VISIBLE);
                            webView.loadUrl("javascript:discoveryBridge.exec(\'openInstruction\')");
                        }
                    });
                }
                break;
            // The page carries out the publish, and its outcome returns through
            // processPublishResult.
            case R.id.publish:
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Tracker2.trackEvent("discover", "note_preview", "click_publish", null);
                            webView.loadUrl("javascript:discoveryBridge.exec('publishQuateLin')");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * Uploads a successfully cropped image and passes its public URL to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The upload metadata names the note, so without a GUID any result is ignored.
        if (TextUtils.isEmpty(noteGuid)) return;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = null;
            if (data != null) {
                result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            }
            if (resultCode == RESULT_OK) {
                final File imageFile = new File(result.getUri().getPath());
                // Stays empty if reading the token throws, and the request is then sent with an
                // empty auth header.
                String accessToken = "";
                try {
                    accessToken = Global2.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                    LOGGER.error("Got Exception in doPost while building request", e);
                }
                // Metadata tying the upload to this note and declaring it a PNG.
                JSONObject serviceData = new JSONObject();
                try {
                    serviceData.put("noteGuid", noteGuid);
                    serviceData.put("mime", "image/png");
                    serviceData.put("extension", "png");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile);

                // A multipart form with three parts: the image under "file", serviceType "2", and
                // the JSON metadata as serviceData.
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addPart(MultipartBody.Part.createFormData("file", imageFile.getName(), fileBody));
                builder.addFormDataPart("serviceType", "2");
                builder.addFormDataPart("serviceData", serviceData.toString());
                MultipartBody multiPartBody = builder.build();


                Request request = new Request.Builder()
                        .url(getAccount().getInfo().getServiceUrl() + "/files/common-services/uploaded/single")
                        .addHeader("auth", accessToken)
                        .method("POST", multiPartBody)
                        .build();
                new OkHttpClient()
                        .newCall(request)
                        .enqueue(new Callback() {
                            // OkHttp calls this on a background thread, so the page update is
                            // posted to the WebView. A missing body returns early and leaves the
                            // temp file in place.
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.body() == null) return;
                                String string = response.body().string();
                                LOGGER.debug("Upload Img success. " + string, null);
                                String url = null;
                                try {
                                    JSONObject o = new JSONObject(string);
                                    // optString yields an empty string when publicAccessUrl is
                                    // absent. url stays null only when the body is not valid JSON.
                                    url = o.optString("publicAccessUrl");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LOGGER.debug("Upload Img url : " + url, null);
                                if (webView != null) {
                                    definePropertyGlobal(url);
                                }
                                // The cropped file is deleted once a body has been read, whether
                                // or not it held a URL. A failed call keeps the file.
                                boolean delete = imageFile.delete();
                                LOGGER.error("Temp Img file is del : " + delete, null);
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                LOGGER.error("Upload Img failed. " + e.getMessage(), null);
                            }

                            // Passes the uploaded image url to the page
                            private void definePropertyGlobal(final String url) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // JSONObject.quote wraps and escapes the URL as a
                                        // JavaScript string literal, so quotes or backslashes in
                                        // it cannot break the script. evaluateJavascript must run
                                        // on the UI thread, hence the post.
                                        webView.evaluateJavascript(new StringBuilder().append("discoveryBridge.exec('changeSnapShot'").append(",").append(JSONObject.quote(url)).append(")").toString(), null);
                                    }
                                });
                            }

                        });
            } else if (resultCode == 204) {
                Objects.requireNonNull(result);
            }
        }
    }
}
