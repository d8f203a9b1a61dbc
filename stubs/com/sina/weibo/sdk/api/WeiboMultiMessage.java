// Stand-in for the Weibo SDK (not served): what one share sends, an image or a web page.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
