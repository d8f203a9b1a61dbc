package com.obnevio.evertask.wxapi;

import android.content.Context;

/**
 * A screen that starts a WeChat sign-in or binding: it gives the context to check WeChat with and
 * hides its progress indicator once the request is sent or refused.
 */
public interface ProgressHost {
    Context getContext();

    void hideProgress();
}
