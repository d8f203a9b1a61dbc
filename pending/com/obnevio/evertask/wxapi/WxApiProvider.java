package com.obnevio.evertask.wxapi;

/**
 * One-method contract; getWxApi returns a ProgressHost.
 */
public interface WxApiProvider {
    ProgressHost getWxApi();
}
