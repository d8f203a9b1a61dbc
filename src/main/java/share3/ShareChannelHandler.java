/*
 * Implements the share channels for one note supplied by a ShareNoteView. It asks the account's
 * service to make the note public or to stop sharing it. A public share's title, summary and link
 * then go to ShareLauncher for a target app, or the link is copied to the clipboard when no target
 * is given. Requests run asynchronously: the view's loading indicator is shown before sending, and
 * the response handlers hide it and report the outcome through toasts. It also checks whether
 * WeChat or QQ is installed, and starts mini program sharing through the lazily created helper
 * from ShareDialogBase.
 */
package share3;

import static com.evernote.util.TextHighlightUtil.isEmpty;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.http.UserAgentInterceptor;
import httpcallback.HttpCallback2;
import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.wechatminiprogram.ShareCallback;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramSharer;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.share.dialog.ShareNoteDialog;

import httpclient.HttpClient;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import net.jalvovia.HttpRequest2;
import org.json.JSONException;
import org.json.JSONObject;

import share2.ShareLauncher;
import share2.ShareTarget;
import shareview.ShareNoteView;
import crypto.TokenHasher;

public class ShareChannelHandler extends ShareDialogBase implements ShareChannel {

  /**
   * Supplies the note GUID, business flag and note store URL sent in requests, plus the loading
   * indicator and the isActive check.
   */
  private ShareNoteView noteProvider;

  public ShareChannelHandler(Activity activity, ShareNoteView noteProvider) {
    this.activity = activity;
    this.noteProvider = noteProvider;
  }

  /**
   * Parses the shareForPublic reply in three gates: HTTP status 200, then a JSON "code" whose
   * string form is "200", then content.status equal to the string "1"; only then are title,
   * summary and targetUrl used.
   */
  static void handleShareResponse(ShareChannelHandler shareChannelHandler, ShareTarget shareTarget, int statusCode, String response) {
    if (statusCode != 200) {
      shareChannelHandler.noteProvider.hideLoading();
      shareChannelHandler.showShareError("", "");
      return;
    }
    // 根据参数格式解析json对象，获取返回对象实体
    try {
      // optString turns a numeric code such as 200 into "200", so a number and a string both pass
      // the code check below.
      JSONObject json = new JSONObject(response);
      JSONObject content = json.optJSONObject("content");
      if (json.optString("code").equals(String.valueOf(200))) {
        // A missing status or any value other than "1" counts as a refusal. The content message
        // wins over the top-level one, and with neither present no toast appears; loading is only
        // hidden.
        if (!content.has("status") || !content.optString("status").equals("1")) {
          // 只在message有内容的情况做提示
          if (content.has("message") && !TextUtils.isEmpty(content.optString("message"))) {
            shareChannelHandler.showShareError("", content.optString("message"));
          } else if (!TextUtils.isEmpty(json.optString("message"))) {
            shareChannelHandler.showShareError("", json.optString("message"));
          }
          shareChannelHandler.noteProvider.hideLoading();
          return;
        }
        String title = content.optString("title");
        String summary = content.optString("summary");
        String targetUrl = content.optString("targetUrl");
        // 根据类型进行分享
        if (shareTarget != null) {
          // Both branches send the same ShareInfo; WEIBO passes the constant itself, any other
          // target passes the given value.
          if (shareTarget != ShareTarget.WEIBO) {
            ShareLauncher.getInstance().sendToApp(shareChannelHandler.activity, shareTarget,
                new ShareInfo(title, summary, targetUrl));
          } else {
            ShareLauncher.getInstance().sendToApp(shareChannelHandler.activity, ShareTarget.WEIBO,
                new ShareInfo(title, summary, targetUrl));
          }
          shareChannelHandler.noteProvider.hideLoading();
        } else {
          // 没有分享目标时，把链接复制到剪贴板
          try {
            // Any exception while copying, such as a missing clipboard service, is only logged,
            // and loading is still hidden afterwards.
            ClipboardManager cmb = (ClipboardManager) shareChannelHandler.activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
            //实例化ClipData
            ClipData clipData = ClipData.newPlainText("Label", targetUrl);
            //将ClipData内容放到系统剪贴板里。
            cmb.setPrimaryClip(clipData);
            ToastUtils.showShortResource(R.string.copy_url);
          } catch (Exception e) {
            LOG.log(e, null);
          }
          shareChannelHandler.noteProvider.hideLoading();
        }
      } else {
        // A non-200 code with a message produces two toasts: first the server message, then the
        // generic failure text, because the second call passes an empty message.
        if (!TextUtils.isEmpty(json.optString("message"))) {
          shareChannelHandler.showShareError("", json.optString("message"));
        }
        shareChannelHandler.noteProvider.hideLoading();
        shareChannelHandler.showShareError("", "");
      }
    } catch (JSONException e) {
      // Malformed JSON is logged and reported with the generic failure text.
      LOG.log(e, null);
      shareChannelHandler.noteProvider.hideLoading();
      shareChannelHandler.showShareError("", "");
    }
  }

  /**
   * Loading is hidden first because every outcome ends here. Success needs HTTP 200 plus a JSON
   * "code" of "200"; anything else, including a parse error, falls through to the failure toast.
   */
  static void handleStopSharingResponse(ShareChannelHandler shareChannelHandler, int statusCode, String response) {
    shareChannelHandler.noteProvider.hideLoading();
    if (statusCode == 200) {
      try {
        JSONObject json = new JSONObject(response);
        if (json.has("code") && "200".equals(json.optString("code"))) {
          ToastUtils.showShortResource(R.string.share_wechat_miniprogram_stop_public_sharing_success);
          return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    ToastUtils.showShortResource(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
  }

  /**
   * 分享失败
   *
   */
  private void showShareError(String errorCode, String message) {
    // errorCode is only logged; callers pass either "" or the raw failure response.
    try {
      LOG.log("FAILED: StatusCode is  " + errorCode, null);
    } catch (Exception e) {
      LOG.log(e, null);
    }

    // The toast is skipped once the activity is gone, and an empty message falls back to the
    // generic mini program share failure string.
    if (activity != null && !activity.isDestroyed()) {
      ToastUtils.showText(isEmpty(message) ? activity.getResources().getString(R.string.share_wechat_miniprogram_failed)
          : message, Toast.LENGTH_LONG);
    }
  }

  @Override
  public void stopPublicSharing() {
    // Without a note GUID nothing is sent and no loading indicator is shown.
    if (isEmpty(noteProvider.getNoteGuid())) {
      LOG.log("FAILED: NoteGuid is null", null);
      return;
    }
    noteProvider.showLoading();
    String timestamp = String.valueOf(System.currentTimeMillis());
    // The token hashes the GUID, the timestamp and the "ST" suffix. The same timestamp string is
    // also sent as timeStamp, so both must come from this one value.
    String token = TokenHasher.getInstance().hash(noteProvider.getNoteGuid() + timestamp + "ST");
    HttpCallback2 callback = new HttpCallback2() {
      @Override
      public void onFailure(int statusCode, String response) {
        // Unlike shareForPublic, this failure path does not check isActive before touching the
        // view.
        noteProvider.hideLoading();
        LOG.log(response, null);
        ToastUtils.showShortResource(R.string.share_wechat_miniprogram_stop_public_sharing_failed);
      }

      @Override
      public void onSuccess(int statusCode, String response) {
        handleStopSharingResponse(ShareChannelHandler.this, statusCode, response);
      }
    };

    HttpRequest2 request = HttpClient.getInstance().newRequest();
    request.setUrl(Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/share/note/stopSharing");
    request.addQuery("guid", noteProvider.getNoteGuid());
    request.addQuery("timeStamp", timestamp);
    request.addQuery("token", token);
    request.addQuery("userAgent", UserAgentInterceptor.defaultUserAgent());
    request.setTag(ShareNoteDialog.class);
    request.execute(callback);
  }

  @Override
  public boolean isWechatInstalled() {
    // The SDK check runs first. If it reports false, the installed package list is scanned
    // case-insensitively for WeChat's package name, and the toast shows only when both checks
    // fail.
    boolean isWechatInstalled = getWxApi().isWXAppInstalled();
    if (!isWechatInstalled) {
      PackageManager packageManager = activity.getPackageManager();
      List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
      if (installedPackages != null) {
        for (int i = 0; i < installedPackages.size(); i++) {
          String packageName = installedPackages.get(i).packageName;
          if ("com.tencent.mm".equalsIgnoreCase(packageName)) {
            isWechatInstalled = true;
            break;
          }
        }
      }
    }
    if (!isWechatInstalled) {
      ToastUtils.showShortResource(R.string.yx_payment_wechat_not_installed);
    }

    return isWechatInstalled;
  }

  @Override
  public void shareForPublic(ShareTarget shareTarget) {
    noteProvider.showLoading();// 显示菊花
    String url = Global2.accountManager().getAccount().getInfo().getServiceUrl() + "/third/share/note/v1/shareForPublic";
    HttpCallback2 callback = new HttpCallback2() {
      @Override
      public void onFailure(int statusCode, String response) {
        // Once the view is inactive, results are dropped without hiding loading or showing toasts.
        if (!noteProvider.isActive()) {
          return;
        }
        noteProvider.hideLoading();
        // The failure is classified from the response text. Example: status 0 with a
        // SocketTimeoutException name takes the first branch, because 0 is not 200. Status 0 with
        // an UnknownHostException name shows the network error. Anything else shows the generic
        // text.
        if (statusCode != HttpURLConnection.HTTP_OK && !isEmpty(response) && (response.contains(SocketTimeoutException.class.getName()))) {
          showShareError(response, activity.getResources().getString(R.string.processing_loading));
        } else if (statusCode == 0 && !isEmpty(response) && (response.contains(UnknownHostException.class.getName()))) {
          showShareError(response, activity.getResources().getString(R.string.net_error));
        } else {
          showShareError(response, "");
        }
      }

      @Override
      public void onSuccess(int statusCode, String response) {
        if (!noteProvider.isActive()) {
          return;
        }
        handleShareResponse(ShareChannelHandler.this, shareTarget, statusCode, response);
      }
    };

    HttpRequest2 request = HttpClient.getInstance().newRequest();
    request.setTag(ShareNoteDialog.class);
    request.setUrl(url);
    request.addQuery("noteGuid", noteProvider.getNoteGuid());
    String authToken = "";
    // Any exception while getting the session leaves authToken as "", and the request is still
    // sent with that empty value.
    try {
      authToken = EvernoteService.getSession2(activity, Global2.accountManager().getAccount().getInfo()).getAuthenticationToken();
    } catch (Exception e) {
      // ignore
    }
    request.addQuery("authToken", authToken);
    // deviceId 目前传空值
    NetworkUtils.getDeviceId();
    request.addQuery("deviceId", "");
    // Business notes send "1", all others "0".
    request.addQuery("businessNoteFlag", noteProvider.isBusinessNote() ? "1" : "0");
    request.addQuery("noteStoreUrl", noteProvider.getNoteStoreUrl());
    request.addQuery("userAgent", UserAgentInterceptor.defaultUserAgent());
    request.execute(callback);
  }

  @Override
  public void shareMiniProgram() {
    // With a phone number on the account, the share starts at once. Otherwise shareWhenPhoneBound
    // runs first, and share() is called from its onComplete.
    if (!isEmpty(Global2.accountManager().getAccount().getInfo().getPhoneNumber())) {
      getMiniProgramHelper().share();
    } else {
      getMiniProgramHelper().shareWhenPhoneBound(new ShareCallback() {
        @Override
        public void onComplete() {
          getMiniProgramHelper().share();
        }
      });
    }
  }

  @Override
  public boolean isQqInstalled() {
    // Only the package list is checked, case-insensitively, for QQ's package name. A null list
    // counts as not installed and triggers the toast.
    PackageManager packageManager = activity.getPackageManager();
    boolean isQQInstalled = false;
    List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
    if (installedPackages != null) {
      for (int i = 0; i < installedPackages.size(); i++) {
        String packageName = installedPackages.get(i).packageName;
        if ("com.tencent.mobileqq".equalsIgnoreCase(packageName)) {
          isQQInstalled = true;
          break;
        }
      }
    }
    if (!isQQInstalled) {
      ToastUtils.showShortResource(R.string.qq_not_installed);
    }
    return isQQInstalled;
  }

  @Override
  public WeChatMiniProgramSharer createMiniProgramHelper() {
    // Called once through getMiniProgramHelper, so the GUID, business flag and store URL are read
    // at that moment and passed as values to the cached helper.
    return new WeChatMiniProgramSharer(activity, noteProvider.getNoteGuid(), noteProvider.isBusinessNote(), noteProvider.getNoteStoreUrl());
  }

}
