/*
 * Shows a web page in a WebView with its own title bar, close, share and retry controls, and lets
 * the page call into the app through a JavaScript interface named officialNotebook. Saving a note
 * is a handshake. saveNote starts an exporter and asks the page for a resource count, and
 * sendResources then requests each resource by index. sendResource hands each resource to the
 * exporter, and reportSaveResult closes the saving dialog and tells the page the result. The
 * listener and client classes in this package use its package-private fields and the static
 * helpers at the end.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.UserAgentInterceptor;
import app.note.export.PublicNoteExporter;
import result.ResultDispatcher;
import app.webbridge.NotebookJsBridge;
import com.evernote.Evernote;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

public class OfficialNotebookWebActivity extends LockableActivity implements PublicNoteExporter.ExportView {

    /**
     * Static across instances: finish sets it and onDestroy clears it, and onCreate closes any new
     * instance created while it is set.
     */
    private static boolean wasFinished = false;

    ImageView closeButton;
    private ImageView shareButton;
    private TextView titleView;
    WebView webView;
    String url;
    /**
     * Set on a main-frame load error and cleared by the retry button; PageClient shows the page on
     * finish only while it is false.
     */
    boolean hasError;
    private RelativeLayout errorContainer;
    private TextView refreshButton;
    /**
     * Replaced by each saveNote call and null until the first one, so the methods that use it do
     * nothing before then.
     */
    private PublicNoteExporter saveBridge;

    private NotebookJsBridge jsInterface = new NotebookJsBridge(this);

    public static final int defaultValue = 0;

    /**
     * The cancel button stops any save in progress and removes dialog 830, the same id that
     * reportSaveResult removes.
     */
    @Override
    protected Dialog buildDialog(int id) {
        return new SavingDialog(this)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelSave(OfficialNotebookWebActivity.this);
                        betterRemoveDialog(830);
                    }
                });
    }

    @Override
    public void finish() {
        wasFinished = true;
        super.finish();
    }

    public void initCloseButton(){
        if (closeButton != null){
            closeButton.post(new CloseIconSetter(this));
        }
    }

    /**
     * Posted to the button's thread so callers on any thread can use it; INVISIBLE keeps the
     * button's space in the title bar.
     */
    public void setShareButtonVisible(boolean visible){
        if (shareButton != null){
            final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            shareButton.post(new Runnable() {
                @Override
                public void run() {
                    shareButton.setVisibility(visibility);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result's data goes to the shared dispatcher, whatever the request code.
        ResultDispatcher.get().dispatch(data);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An earlier instance has finished but has not yet been destroyed, so this one closes at
        // once.
        if (wasFinished){
            finish();
            return;
        }

        setContentView(R.layout.official_notebook_web_activity);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.web_view);
        errorContainer = (RelativeLayout) findViewById(R.id.rl_error_container);
        refreshButton = (TextView) findViewById(R.id.tv_refresh);

        closeButton.setOnClickListener(new CloseClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        String dataString = getIntent().getDataString();
        url = dataString;
        // Without a valid data URL nothing else is set up and the activity closes.
        if (false == URLUtil.isValidUrl(url)) {
            LOGGER.error("OfficialNotebookWebActivity::invalid url: " + url, null);
            finish();
            return;
        }

        updateTitle();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The auth cookie is set for the account's service URL before the first load, so that load
        // already carries it.
        String cookie = "auth=" + getAccount().info().getAuthToken();
        cookieManager.setCookie(getAccount().info().getServiceUrl(), cookie);
        WebSettings ws = webView.getSettings();
        //设置WebView推荐使用的窗口。使HTML的视图窗口与wwebview一致
        ws.setUseWideViewPort(true);
        //缩放至屏幕大小
        ws.setLoadWithOverviewMode(true);
        //设置WebView的布局优化
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setTextZoom(100);

        //启用js功能
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setUserAgentString(UserAgentInterceptor.defaultUserAgent()); // 设置自定义UA
        // 页面可通过 javascript:officialNotebook.xxx() 调用该接口

        webView.addJavascriptInterface(jsInterface, "officialNotebook");
        if (!Evernote.isPublicBuild()){
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        setContentVisible(true);
        webView.loadUrl(url);
    }

    /**
     * The error view and the web view are shown one at a time, never together.
     */
    final void setContentVisible(boolean isContentVisible){
        errorContainer.setVisibility(isContentVisible ? View.GONE : View.VISIBLE);
        webView.setVisibility(isContentVisible ? View.VISIBLE : View.GONE);
    }

    final void updateTitle(){
        if (webView != null && titleView != null){
            String title = "";
            if (TextUtils.isEmpty(title)){
                String webTitle = webView.getTitle();
                // A blank title, or one starting with http, leaves the title bar empty rather than
                // showing a URL.
                if (TextUtils.isEmpty(webTitle) || webTitle.startsWith("http")){
                    titleView.setText("");
                } else {
                    titleView.setText(webView.getTitle());
                }
            } else {
                titleView.setText(title);
            }
        }
    }

    @Override
    protected void onDestroy() {
        wasFinished = false;
        // Stops and clears the page, then empties the window's views; a failure there is only
        // logged, so super.onDestroy still runs.
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
        }
        try {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.removeAllViews();
        } catch (Exception e) {
            LOGGER.warn("onDestroy - exception thrown trying to remove all views on decor view: ", e);
        }

        super.onDestroy();
    }

    public void sendResources(int resourceCount){
        final int count = resourceCount;
        if (saveBridge != null){
            // The exporter learns how many resources to expect before any are requested.
            saveBridge.setExpectedCount(resourceCount);
        }
        if (webView != null){
            // One posted loadUrl per index; for example, a count of 3 asks the page for resources
            // 0, 1 and 2, each passed back through setNoteResource.
            for (int i = 0; i < count; i++){
                final int resourceIndex = i;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String js = String.format("javascript:officialNotebook.setNoteResource(getNoteResource(%d))", resourceIndex);
                        webView.loadUrl(js);
                    }
                });
            }
        }
    }

    public void reportSaveResult(int saveResult){
        // The saving dialog closes whatever the result.
        betterRemoveDialog(830);
        if (webView != null){
            final int result = saveResult;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = String.format("javascript:setSaveNoteResult(%d)", result);
                    webView.loadUrl(js);
                }
            });
        }
    }

    public void saveNote(NoteInfo noteInfo){
        // Each save gets a fresh exporter, dropping any earlier one, with this activity as its
        // export view.
        saveBridge = new PublicNoteExporter();
        saveBridge.start(noteInfo.title, noteInfo.notebookGuid, noteInfo.enml, this);
        if (webView != null){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Asks the page for its resource count and has it passed back through
                    // setNoteResourceAmount.
                    String js = "javascript:officialNotebook.setNoteResourceAmount(getNoteResourceAmount())";
                    webView.loadUrl(js);
                }
            });
        }
    }

    public void sendResource(Resource resource){
        if (saveBridge != null){
            saveBridge.onResourceReady(resource);
        }
    }

    public void showShareDialog(ShareInfo info){
        // Without a target URL no dialog opens; a toast and a log entry appear instead.
        if (!TextUtils.isEmpty(info.targetUrl)){
            // Summaries longer than 200 characters keep their first 200, so 350 characters become
            // 200. An empty summary gets a fixed fallback text.
            if (!TextUtils.isEmpty(info.summary) && info.summary.length() > 200){
                info.summary = info.summary.substring(0,200);
            }
            if (TextUtils.isEmpty(info.summary)){
                info.summary = "点击查看更多";
            }

            int defaultStyle = ShareDialogFragment.DEFAULT_STYLE;
            ShareDialogFragment.showDialog(this, info, null,
                    new int[] {
                            R.id.share_to_homepage_layout,
                            R.id.dialog_share_image,
                            R.id.dialog_share_stop,
                            R.id.dialog_share_report
                        },
                    0,
                    false,
                    "");
        } else {
            ToastUtils.showResource(R.string.processing_share, android.widget.Toast.LENGTH_SHORT);
            LOGGER.error("OfficialNotebookWebActivity, showShareDialog()::shareInfo is null.", null);
        }
    }

    static void goBackOrFinish(OfficialNotebookWebActivity activity){
        // The same back-then-finish rule as onBackPressed, used by the close button.
        if (activity.webView != null && activity.webView.canGoBack()){
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }

    /**
     * Used by the saving dialog's cancel button; does nothing if no save has started.
     */
    static void cancelSave(OfficialNotebookWebActivity activity){
        if (activity.saveBridge != null){
            activity.saveBridge.cancelCreateNote();
        }
    }

}
