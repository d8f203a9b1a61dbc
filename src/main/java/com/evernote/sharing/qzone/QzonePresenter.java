/*
 * Shares the current note to QZone as a blog post. createDialog shows the share dialog, and
 * checkAuth either starts a QQ login or, when a stored openid and key exist, shows host dialog
 * 3440. startPublish runs the publish as a background task. That task exports and uploads the
 * note's images, points the img tags at the uploaded URLs, builds three request parameter strings
 * and posts the blog with a one-time token. The strings are cached on the presenter so a republish
 * skips the rebuild, and showResult swaps the dialog's view to a success or failure layout.
 */
package com.evernote.sharing.qzone;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.android.edam.ResourceIconResolver;
import com.evernote.android.edam.ResourceLookup;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.FileUtils;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.promo.NoteShareRequest;
import app.http.UserAgentInterceptor;
import logging.Logger2;
import com.tencent.tauth.Tencent;
import html.HtmlFetcher;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Presenter that shares a note to QZone.
 */
public class QzonePresenter implements SharePresenter, QzoneView {

  /**
   * Outcome of one publish. errorCode 0 means success in showResult. -1 marks a local failure: an
   * empty body, bad JSON, an IO error or missing note content. A non-200 HTTP reply stores its
   * status code here.
   */
  class QzoneResponse {
    int errorCode;
    int subCode;

    /**
     * Reads code and subcode from the JSON reply. A missing key reads as 0 with optInt, so a reply
     * without "code" counts as success. Text that does not parse sets errorCode to -1 and leaves
     * subCode unchanged.
     */
    void parseResponse(String result) {
      try {
        JSONObject json = new JSONObject(result);
        errorCode = json.optInt("code");
        subCode = json.optInt("subcode");
        String msg = json.optString("msg");
      } catch (JSONException e) {
        e.printStackTrace();
        errorCode = -1;
      }
    }
  }

  /**
   * Keeps the created dialog in the field because the progress and result layouts are later
   * swapped into this same dialog; host must be a CeNoteFragment.
   */
  public Dialog createDialog() {
    return dialog = new YXQzoneDialogBuilder(this, ((CeNoteFragment)host).getHostActivity()).create();
  }

  /**
   * Returns the note's link URL for the dialog's intro line, built from the note guid and the
   * linked notebook guid; host must also be a NewNoteFragment.
   */
  public String getIntroText() {
    if (host != null) {
      Account account = host.getAccount();
      NewNoteFragment note = (NewNoteFragment) host;
      String noteLinkUrl = account.getNoteHelper().getNoteLinkUrl(note.getNoteGuid(), note.linkedNotebookGuid);
      return noteLinkUrl;
    } else {
      return null;
    }
  }

  public String getTitle() {
    if (host != null) {
      return ((CeNoteFragment) host).getNoteTitle();
    } else {
      return null;
    }
  }

  /**
   * Re-reads the stored openid and key on every call. If either is empty, a QQ login starts with
   * QqLoginListener; otherwise host dialog 3440 is shown, the same one showAuthDialog shows.
   */
  public void checkAuth() {
    openId = AppPreferences.getDefaultString("QZONE_OPENID_KEY", "");
    openKey = AppPreferences.getDefaultString("QZONE_OPENKEY_KEY", "");
    boolean hasLogin = !StringUtils.isEmpty(this.openId) && !StringUtils.isEmpty(this.openKey);
    if (!hasLogin) {
      QqLoginListener qqLoginListener = new QqLoginListener(this);
      qzoneApi.login(((CeNoteFragment) host).getHostActivity(), "all", qqLoginListener);
    } else {
      host.betterShowDialog(3440);
    }
  }

  /**
   * The rightType is stored after the task starts. The result dialog's republish button reads it,
   * and onPostExecute runs later on the UI thread, so the value is set by then.
   */
  public void retryPublish(int rightType) {
    startPublish(rightType);
    this.republishCount = rightType;
  }

  /**
   * Uploads one image as a two-part multipart POST. When the reply's data has sAdaptUrl_640, it
   * maps the file's content hash to that URL in urlMap. That hash is the key startPublish matches
   * against each img tag's name attribute.
   */
  public void uploadImage(File file, HashMap<String, String> urlMap) throws Exception {

    // Hex of the file's hash. If reading the file fails it stays null, and null is then sent as
    // the checksum and used as the map key.
    String checkId = null;
    try {
      checkId = NoteStoreClientFactory.bytesToHex(NoteStoreClientFactory.hash(new FileInputStream(file)));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    String ourIn = openId;
    String token = openKey;
    long checkLength = file.length();

    // control is the JSON form part; its nested token object carries the open key as data and the
    // openid as ext_key.
    JSONObject control = new JSONObject();
    JSONObject tokens = new JSONObject();
    JSONObject env = new JSONObject();
    try {
      control.put("uin", ourIn);
      control.put("token", tokens);
      tokens.put("type", "8");
      tokens.put("data", token);
      tokens.put("ext_key", ourIn);
      tokens.put("appid", QQ_SHARE_APP_ID);
      control.put("appid", "openid_photo");
      control.put("checksum", checkId);
      control.put("check_type", 0);
      control.put("file_len", checkLength);
      control.put("env", env);
      env.put("refer", "openapi");
      control.put("albumType", 22);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String baseUrl = "https://api.urlshare.cn/qzone/upload" + "?pf=qzone&appid=qzone&openkey=qzone" + openId;
    URL url = new URL(baseUrl);

    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

    int connectTimeOut = 60 * 1000;
    int readTimeout = 60 * 1000;

    conn.setReadTimeout(readTimeout);/* milliseconds */
    conn.setConnectTimeout(connectTimeOut);/* milliseconds */
    // 设置请求方式
    conn.setDoInput(true);
    conn.setDoOutput(true);
    conn.setRequestMethod("POST");
    // 设置是否使用缓存
    conn.setUseCaches(false);
    conn.setRequestProperty("Charset", "utf-8");
    conn.setRequestProperty("connection", "keep-alive");
    conn.setRequestProperty("user-agent", UA_BROWSER);
    // boundary is a per-process random UUID, so every part delimiter and the closing marker below
    // must use this same value.
    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

    String result = null;
    try {
      DataOutputStream ds = new DataOutputStream(conn.getOutputStream());

      StringBuffer header = new StringBuffer();

      // First part: "--" plus boundary, CRLF, the disposition line, then an empty line before the
      // JSON body, as multipart framing requires.
      header.append("--");
      header.append(boundary);
      header.append("\r\n");
      header.append("Content-Disposition:form-data; name=\"control\"\r\n");
      header.append("\r\n");
      ds.write(header.toString().getBytes());
      ds.write(control.toString().getBytes());

      header = new StringBuffer();
      // The CRLF before the next delimiter ends the control part's body.
      header.append("\r\n");
      header.append("--");
      header.append(boundary);
      header.append("\r\n");
      header.append("Content-Disposition:form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
      header.append("Content-Type:application/octet-stream\r\n");
      header.append("\r\n");

      ds.write(header.toString().getBytes());
      InputStream inputStream = new FileInputStream(file);
      // Streams the file in 8 KB chunks so the whole image is never held in memory; the stream is
      // closed even if a write fails.
      byte[] buffer = new byte[1024 * 8];
      int length;
      file.length();
      try {
        while ((length = inputStream.read(buffer)) != -1) {
          ds.write(buffer, 0, length);
        }
      } finally {
        inputStream.close();
      }

      ds.write("\r\n".getBytes());

      // "--" + boundary + "--" closes the multipart body; without it the server cannot tell that
      // the file part has ended.
      ds.write(("--" + boundary + "--").getBytes());
      ds.flush();
      ds.close();

      // Only a 200 reply's body is read; any other status leaves result null.
      int responseCode = conn.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        result = QzoneOAuthSigner.readResponseBody(conn);
      }
    } finally {
      conn.disconnect();
    }

    JSONObject json1 = new JSONObject(result);
    // Only data.sAdaptUrl_640 is used; a reply without it adds nothing to urlMap.
    JSONObject data = json1.optJSONObject("data");
    if (data != null && data.has("sAdaptUrl_640")) {
      urlMap.put(checkId, data.optString("sAdaptUrl_640"));
    }
  }

  /**
   * Replaces the dialog's content with the result layout and wires its buttons. errorCode 0 shows
   * the success view; any other value shows the failure view.
   */
  void showResult(final QzoneResponse response) {
    Activity activity = ((CeNoteFragment) host).getHostActivity();
    LayoutInflater inflater = activity.getLayoutInflater();
    View container = inflater.inflate(R.layout.qzone_share_dialog_result, null);
    dialog.setContentView(container);

    int errCode = response.errorCode;
    if (errCode == 0) {
      // The share event log is a network call, so it runs on its own thread rather than the UI
      // thread.
      Thread logShareEvent = new Thread() {
        @Override
        public void run() {
          logShareEvent(QzonePresenter.this, true);
        }
      };
      logShareEvent.start();

      // Tracks success and saves a flag of the form "success,code,subcode", for example
      // "success,0,0".
      Tracker2.track("share", "share_success", "share_qzone", 1L);
      ((CeNoteFragment) host).saveQzoneShareFlag("success," + errCode + "," + response.subCode);
      container.findViewById(R.id.qzone_result_ok).setVisibility(View.VISIBLE);
      container.findViewById(R.id.qzone_result_fail).setVisibility(View.GONE);

      // Deletes the image copies that uploadNoteImages exported into cache/qzone, now that they
      // are published.
      File file = new File(((CeNoteFragment) host).getHostActivity().getCacheDir(), "/qzone");
      File[] attachments = file.listFiles();
      for (File f : attachments) {
        f.delete();
      }

      // OK 按钮点击取消分享对话框
      container.findViewById(R.id.qzone_ok).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismissing also clears the cached params, so the next share rebuilds them from the
          // current note.
          dialog.dismiss();
          clearParams();
        }
      });
    } else {

      Thread logShareEvent = new Thread() {
        @Override
        public void run() {
          logShareEvent(QzonePresenter.this, false);
        }
      };
      logShareEvent.start();

      ((CeNoteFragment) host).saveQzoneShareFlag("fail," + errCode + "," + response.subCode);
      // The failure flag and event carry both codes; errorCode -3000 with subCode 0 gives
      // "fail,-3000,0".
      Tracker2.track("share", "share_failed", "share_qzone:" + response.errorCode + "," + response.subCode, 1L);
      container.findViewById(R.id.qzone_result_ok).setVisibility(View.GONE);
      container.findViewById(R.id.qzone_result_fail).setVisibility(View.VISIBLE);
      container.findViewById(R.id.qzone_republish).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Republishes with the last rightType from retryPublish. Params cached from the failed
          // attempt are reused unless a branch below cleared them, in which case startPublish
          // rebuilds.
          startPublish(republishCount);
        }
      });

      container.findViewById(R.id.qzone_cancelfail).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          clearParams();
        }
      });

      // A subcode of -4005 shows the content-too-long message. Error codes -3000 and -4001 restart
      // QQ login and keep the built params so a retry can reuse them; sendBlog puts the new login
      // into them. All other failures clear the params.
      if (response.subCode == -4005) {
        TextView resultDescView = (TextView) container.findViewById(R.id.qzone_result_fail_desc);
        resultDescView.setText(R.string.qzone_pulbish_content_exceed);
        // Clearing here means a republish rebuilds the content instead of resending the same html
        // that was rejected.
        clearParams();
      } else if (errCode == -3000 || errCode == -4001) {
        // 重新走登录流程
        QqLoginListener qqLoginListener = new QqLoginListener(this);
        qzoneApi.login(((CeNoteFragment) host).getHostActivity(), "all", qqLoginListener);
      } else {
        clearParams();
      }
    }
  }

  /**
   * Sends a signed share event to the utility service. The signature is a digest over userId, guid,
   * qualifier, identityId, success flag and timestamp, concatenated in that order, so the same
   * order must be used wherever it is verified. Any failure is only logged.
   */
  static void logShareEvent(QzonePresenter presenter, boolean isSuccess) {
    try {
      EvernoteSession session = EvernoteService.getSessionForAccount(presenter.host.getAccount());
      String authToken = session.getAuthenticationToken();
      int userId = presenter.host.getAccount().getUserId();
      String noteGuid = ((NewNoteFragment) presenter.host).getNoteGuid();
      String qualifier = "QZone";
      int identityId = 0;
      long timeStamp = System.currentTimeMillis();
      // With userId 42, guid "g1", success and timestamp 1000, this gives "42g1QZone011000"
      // followed by the fixed suffix, and that string is what gets hashed.
      String rawSignature = "" + userId + noteGuid + qualifier + identityId + (isSuccess ? "1" : "0") + timeStamp + "SIGN_SALT_PLACEHOLDER";
      String sign = NoteStoreClientFactory.bytesToHex(NoteStoreClientFactory.hash(rawSignature));

      NoteShareRequest request = new NoteShareRequest();
      request.setNoteOwnerId(userId);
      request.setNoteGuid(noteGuid);
      request.setQualifier(qualifier);
      request.setIdentityId(identityId);
      request.setSuccess(isSuccess);
      request.setTimeStamp(timeStamp);
      request.setAuthToken(authToken);
      request.setSign(sign);
      request.setUserAgent(UserAgentInterceptor.defaultUserAgent());
      // The request goes through the session's utility call; the lambda returns null because only
      // the side effect is needed.
      session.callUtility((utility, token) -> {
        utility.insertShareNoteEventLog(request);
        return null;
      });
      log.info("insert share_note_to_qqzone event log ok", null);
    } catch (Exception exp) {
      exp.printStackTrace();
      log.info("insert share_note_to_qqzone event log failed", null);
    }
  }

  /**
   * Exports each image attachment into cache/qzone and uploads it, returning a map from content
   * hash to uploaded URL. Non-image attachments and exports that return an empty path are skipped.
   */
  static HashMap uploadNoteImages(QzonePresenter presenter) {

    HashMap<String, String> resultMapping = new HashMap<>();
    ArrayList<Attachment> attachments = ((CeNoteFragment) presenter.host).getAttachments();
    ArrayList<String> files = new ArrayList<>();
    Account account = presenter.host.getAccount();
    EvernoteService.getUpdatedGuid(account, ((CeNoteFragment) presenter.host).getGuid(), 0);
    File file = new File(((CeNoteFragment) presenter.host).getHostActivity().getCacheDir(), "/qzone");
    // The folder is created so exportAttachment has a target, and showResult can later list and
    // delete its files.
    if (!file.exists()) {
      file.mkdirs();
    }
    for (Attachment attachment : attachments) {
      String mimeType = attachment.mime;
      if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
        files.add(FileUtils.exportAttachment(
                account,
                ((CeNoteFragment) presenter.host).getHostActivity(),
                attachment.getUri().toString(),
                ((CeNoteFragment) presenter.host).isPublished,
                file.getPath()
            )
        );
      }
    }
    for (String f : files) {
      if (TextUtils.isEmpty(f)) {
        continue;
      }
      File imgFile = new File(f);
      try {
        // A failed upload is only printed, so the other images still upload and this image keeps
        // its original src.
        presenter.uploadImage(imgFile, resultMapping);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return resultMapping;
  }

  /**
   * Runs one publish on the thread pool. Without cached params it fetches the note HTML, uploads
   * images, rewrites img sources and builds params before sending. With params cached from a
   * failed attempt it sends straight away. A null result means the work stopped early.
   */
  final void startPublish(final int rightType) {
    EvernoteAsyncTask sendTask = new EvernoteAsyncTask(((CeNoteFragment) host).getHostActivity()) {

      @Override
      protected void onPostExecute(Object resultMap) {
        // Reset so the next publish starts uncancelled. A null result shows the cancel toast only
        // when sendBlog recorded the cancel.
        sendCancelled = false;
        if (resultMap == null) {
          LOGGER.info("cancel qzone:onPostExecute get:" + cancelRequested, null);
          if (cancelRequested) {
            ToastUtils.showShortResource(R.string.qzone_cancelsend_msg);
          }
          cancelRequested = false;
          return;
        }
        super.onPostExecute(resultMap);

        showResult((QzoneResponse) resultMap);
        cancelRequested = false;
      }

      @Override
      protected void onPreExecute() {
        // onPreExecute runs on the UI thread, so the progress layout is in the dialog before the
        // background work starts.
        showProgressView(QzonePresenter.this);
      }

      @Override
      protected QzoneResponse doInBackground(Object... doInBackgroundArgs) {
        if (!hasParams(QzonePresenter.this)) {

          String noteContent = fetchNoteContent(QzonePresenter.this);
          HashMap imageMap = uploadNoteImages(QzonePresenter.this);

          // Checked after the slow fetch and uploads, so a cancelled task returns null before
          // building and sending.
          if (isCancelled()) {
            return null;
          }
          if (Global2.features().isLoggingEnabled()) {
            log.debug("qzone:html content is:" + noteContent, null);
          }
          Document document;
          try {
            document = Jsoup.parse(noteContent);
          } catch (Exception e) {
            e.printStackTrace();
            // Falls back to an empty document; its html is only used when images were uploaded.
            document = new Document("");
          }

          // With no uploaded images the fetched HTML is sent unchanged. Otherwise, if imageMap has
          // key K, an img whose name is K gets K's uploaded URL as its src.
          if (imageMap.size() != 0) {
            Elements imgs = document.getElementsByTag("img");
            for (Element img : imgs) {
              String path = img.attr("name");
              String uri = (String) imageMap.get(path);
              if (!StringUtils.isEmpty(uri)) {
                img.attr("src", uri);
              }
            }
            noteContent = document.html();
          }

          LOGGER.debug("QzonePresenter:" + noteContent, null);

          if (isCancelled()) {
            return null;
          }
          return buildPublishParams(QzonePresenter.this, noteContent, rightType);
        }
        // sendBlog is reached here only when all three params are already set.
        return sendBlog();
      }
    };
    sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Dropping the params forces the next startPublish to rebuild them from the current note
   * content.
   */
  private void clearParams() {
    this.blogParams = null;
    this.tokenOnceParams = null;
    this.oauthParams = null;
  }

  /**
   * Gets a one-time token. It signs the first argument, replaces '_' with '/' and '-' with '+' in
   * the signature, percent-encodes it as sig and sends a GET to the token endpoint. Returns null
   * on a non-200 reply, an empty body, a nonzero code, a missing token or an IO failure.
   */
  private String fetchToken(String baseUrl, String params) {
    String token = null;
    try {
      String sign = QzoneOAuthSigner.signRequest(baseUrl);
      params += "&sig=" + QzoneOAuthSigner.percentEncode(sign.replace('_', '/').replace('-', '+'));
      // From here baseUrl holds the token request URL with params and sig, no longer the string
      // that was signed.
      baseUrl = "https://api.urlshare.cn/v3/token/once" + "?" + params;
      URL url = new URL(baseUrl);

      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.connect();
      int rspCode = conn.getResponseCode();
      if (rspCode == 200) {
        String result = QzoneOAuthSigner.readResponseBody(conn);
        log.debug("qzone get tokenonce result received", null);
        if (StringUtils.isEmpty(result)) {
          return token;
        } else {
          try {
            JSONObject tokenResponce = new JSONObject(result);
            int rspObj = tokenResponce.optInt("code");
            if (rspObj != 0) {
              return token;
            }
            JSONObject data = tokenResponce.optJSONObject("data");
            if (data != null && data.has("token")) {
              return data.optString("token");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        conn.disconnect();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return token;
  }

  /**
   * The three strings are set together in buildPublishParams and cleared together in clearParams,
   * so all three being non-null means a build completed.
   */
  static boolean hasParams(QzonePresenter presenter) {
    return presenter.blogParams != null && presenter.oauthParams != null && presenter.tokenOnceParams != null;
  }

  /**
   * Returns null if reading the HTML or fetching fails. If getNoteContent throws, fetcher stays
   * null and the fetch call throws NullPointerException.
   */
  static String fetchNoteContent(QzonePresenter presenter) {
    String result = null;
    String contentHtml = null;
    HtmlFetcher fetcher = null;
    try {
      contentHtml = ((CeNoteFragment) presenter.host).getNoteContent();
      fetcher = new HtmlFetcher();
    } catch (IOException e) {
      e.printStackTrace();
    }

    boolean removeLinks = false;
    TodoCheckboxTag removeBrLinks = new TodoCheckboxTag(
        new ResourceLookup(Evernote.getAppContext(), null, removeLinks, null),
        new ResourceIconResolver(Evernote.getAppContext())
    );
    try {
      result = fetcher.fetch(contentHtml, null, removeBrLinks);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Swaps the dialog content to the progress layout and gives its cancel button a
   * CancelClickListener bound to this presenter.
   */
  static void showProgressView(QzonePresenter presenter) {
      LayoutInflater inflater = ((CeNoteFragment) presenter.host).getHostActivity()
        .getLayoutInflater();
    View container = inflater.inflate(R.layout.qzone_share_dialog_progress, null);
    presenter.dialog.setContentView(container);
    container.findViewById(R.id.qzone_cancelsend).setOnClickListener(new CancelClickListener(presenter));
  }

  static void showAuthDialog(QzonePresenter presenter) {
    presenter.host.betterShowDialog(3440);
  }

  /**
   * Builds the three parameter strings and caches them on the presenter so a republish can send
   * again without rebuilding. Newlines in content become spaces. rightType, title and the html
   * value are percent-encoded.
   */
  static QzoneResponse buildPublishParams(QzonePresenter presenter, String content, int rightType) {
    String blogContent = ((CeNoteFragment) presenter.host).getNoteTitle();
    HashMap map = new HashMap<>();
    StringBuffer authBuffer = new StringBuffer();
    // Keys are kept in alphabetical order with accesstoken first; withCurrentLogin's anchored
    // pattern relies on accesstoken being the first key.
    authBuffer.append("accesstoken=" + presenter.openKey)
        .append("&appid=" + QQ_SHARE_APP_ID).append("&format=json")
        .append("&openid=" + presenter.openId).append("&pf=wanba_ts")
        .append("&userip=");
    StringBuffer tokenOnceBuffer = new StringBuffer();
    tokenOnceBuffer.append("accesstoken=" + presenter.openKey)
        .append("&appid=" + QQ_SHARE_APP_ID).append("&format=json")
        .append("&openid=" + presenter.openId)
        .append("&pf=" + QzoneOAuthSigner.percentEncode("wanba_ts"));
    tokenOnceBuffer.append("&userip=");
    StringBuffer sendBuffer = new StringBuffer();
    // A failed HTML fetch returns errorCode -1 before any field is assigned, so nothing is cached
    // and a retry rebuilds.
    if (content == null) {
      QzoneResponse failed = presenter.new QzoneResponse();
      failed.errorCode = -1;
      return failed;
    }
    content = content.replace("\n", " ");
    sendBuffer.append("accesstoken=" + presenter.openKey)
        .append("&appid=" + QQ_SHARE_APP_ID)
        .append("&category=" + "个人日志").append("&format=json")
        .append("&html=" + QzoneOAuthSigner.percentEncode(content)).append("&inCharset=" + "utf-8")
        .append("&openid=" + presenter.openId)
        .append("&outCharset=" + "utf-8").append("&pf=" + "wanba_ts")
        .append("&rightType=" + QzoneOAuthSigner.percentEncode(rightType + "")).append("&title=" + QzoneOAuthSigner.percentEncode(blogContent));
    sendBuffer.append("&userip=");

    // Cached on the presenter so a republish can resend the same content; sendBlog swaps in the
    // current token and openid each time.
    presenter.blogParams = sendBuffer.toString();
    presenter.oauthParams = authBuffer.toString();
    presenter.tokenOnceParams = tokenOnceBuffer.toString();
    return presenter.sendBlog();
  }

  /**
   * Params built before a new QQ login still hold the old access token and openid; the current
   * ones take their place.
   */
  private String withCurrentLogin(String params) {
    // With openKey "new" and openId "o2", "accesstoken=old&appid=A&openid=o1&pf=p" becomes
    // "accesstoken=new&appid=A&openid=o2&pf=p". quoteReplacement keeps a '$' or '\' in the values
    // literal.
    return params.replaceFirst("^accesstoken=[^&]*", Matcher.quoteReplacement("accesstoken=" + openKey))
        .replaceFirst("&openid=[^&]*", Matcher.quoteReplacement("&openid=" + openId));
  }

  /**
   * Posts the cached blog params with a fresh one-time token and maps the reply to a
   * QzoneResponse. It gives parsed codes on a 200 with a body, -1 on an empty body or IO failure,
   * the HTTP status otherwise, and null when cancelled.
   */
  private QzoneResponse sendBlog() {
    QzoneResponse resultMap = new QzoneResponse();
    int readTimeout = 60 * 1000;

    try {
      // The current login is applied before signing and sending, so params built before a re-login
      // still go out with the new token.
      String token = fetchToken(withCurrentLogin(this.oauthParams), withCurrentLogin(this.tokenOnceParams));
      String param = withCurrentLogin(blogParams);
      param += "&tokenSignature=" + QzoneOAuthSigner.percentEncode(token);
      String url = "https://api.urlshare.cn/v3/blognew/open_add_blog";
      URL baseUrl = new URL(url);

      HttpURLConnection conn = (HttpURLConnection) baseUrl.openConnection();
      conn.setReadTimeout(readTimeout);
      conn.setConnectTimeout(60 * 1000);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);
      conn.setRequestProperty("Charset", "utf-8");
      conn.setRequestProperty("Accept-Charset", "utf-8");
      conn.setRequestProperty("connection", "keep-alive");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
      // The cancel flag is checked after the connection opens but before the body is written;
      // returning null here makes onPostExecute show the cancel toast.
      if (sendCancelled) {
        cancelRequested = true;
        log.info("cancel qzone:sendBlog get:" + cancelRequested, null);
        conn.disconnect();
        return null;
      }
      ds.write(param.getBytes());

      ds.flush();
      ds.close();

      int responseCode = conn.getResponseCode();
      String result = null;
      if (responseCode == HttpURLConnection.HTTP_OK) {
        result = QzoneOAuthSigner.readResponseBody(conn);
        log.debug("qzone: qzone publish with result:" + result, null);
        if (StringUtils.isEmpty(result)) {
          resultMap.errorCode = -1;
        } else {
          resultMap.parseResponse(result);
        }
      } else {
        // A 502 reply, for example, gives errorCode 502, which showResult treats as a plain
        // failure.
        resultMap.errorCode = responseCode;
      }
      conn.disconnect();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      resultMap.errorCode = -1;
    } catch (IOException e) {
      e.printStackTrace();
      resultMap.errorCode = -1;
    }

    return resultMap;
  }

  protected static final Logger2 log = Logger2.getLogger(QzonePresenter.class);
  private static final String QZONE_AUTHORITY = "com.obnevio";
  private static final String QQ_SHARE_APP_ID = "QQ_APP_ID_PLACEHOLDER";

  /**
   * Fixed for the process and shared by every upload's Content-Type header and its part
   * delimiters.
   */
  public static final String boundary = UUID.randomUUID().toString();

  private static final String UA_BROWSER = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)";
  /**
   * Shared by all presenters; the constructor creates it only on first use.
   */
  public static Tencent qzoneApi;
  /**
   * Set by createDialog. showProgressView and showResult swap layouts into it, so it must exist
   * before startPublish.
   */
  Dialog dialog;
  /**
   * Login values read from preferences in checkAuth and placed into every request.
   */
  String openId;
  String openKey;
  /**
   * The rightType of the last retryPublish, read by the republish button; it stays 0 until
   * retryPublish runs.
   */
  int republishCount;
  /**
   * Read by sendBlog on the worker thread before the body is written; onPostExecute resets it.
   */
  boolean sendCancelled = false;
  private QzoneHost host;
  /**
   * Cached request strings, tested by hasParams and dropped by clearParams.
   */
  private String blogParams;
  private String oauthParams;
  private String tokenOnceParams;
  /**
   * Set by sendBlog when it stops for a cancel, so onPostExecute can tell a cancel from other null
   * results.
   */
  private boolean cancelRequested = false;

  /**
   * host must be a CeNoteFragment; the shared Tencent instance is created with the application
   * context.
   */
  public QzonePresenter(QzoneHost host) {
    this.host = host;
    if (QzonePresenter.qzoneApi == null) {
      QzonePresenter.qzoneApi = Tencent.createInstance(QQ_SHARE_APP_ID, ((CeNoteFragment)host).getHostActivity().getApplicationContext(), QZONE_AUTHORITY);
    }
  }
}
