/*
 * Holds the activity and a shared logger for subclasses, plus two lazily created objects: a mini
 * program sharer built once by the subclass's createMiniProgramHelper on first use, and a WeChat
 * API instance created from the app context. Neither getter is synchronized.
 */
package share3;

import android.app.Activity;

import com.evernote.Evernote;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramSharer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import logging.Logger2;

abstract class ShareDialogBase {
  static final Logger2 LOG = new Logger2("ShareNoteDialog", null);

  Activity activity;

  private WeChatMiniProgramSharer miniProgramHelper;

  private IWXAPI wxApi;

  WeChatMiniProgramSharer getMiniProgramHelper() {
    if (miniProgramHelper == null) {
      miniProgramHelper = createMiniProgramHelper();
    }
    return miniProgramHelper;
  }

  IWXAPI getWxApi() {
    if (wxApi == null) {
      wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
    }

    return wxApi;
  }

  abstract WeChatMiniProgramSharer createMiniProgramHelper();
}
