package com.obnevio.evertask.wxapi;

/**
 * A sign-in screen that hands out the host which shows and hides progress during a WeChat login.
 */
public interface LoginHostProvider {
    ProgressHost asWechatLoginListener();
}
