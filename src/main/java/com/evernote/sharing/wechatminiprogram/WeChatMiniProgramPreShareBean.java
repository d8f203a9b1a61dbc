package com.evernote.sharing.wechatminiprogram;

import androidx.annotation.Keep;

/**
 * The service's answer to a mini-program pre-share request, read with Gson.
 */
@Keep
public class WeChatMiniProgramPreShareBean {

    public Content content;

    /** What the WeChat card shows, or why the note can't be shared (message, enMessage). */
    @Keep
    public static class Content {
        public int status;
        public String sharePic;
        public String webPageUrl;
        public int miniProgramType;
        public String miniAppId;
        public String sharePath;
        public String title;
        public String description;
        public String message;
        public String enMessage;
    }
}
