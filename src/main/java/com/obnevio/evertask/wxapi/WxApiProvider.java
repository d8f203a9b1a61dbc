package com.obnevio.evertask.wxapi;

/**
 * A screen that can start the WeChat sign-in: it names the host that shows and hides progress.
 */
public interface WxApiProvider {
    ProgressHost getLandingActivity();
}
