/*
 * Gives the app one shared WeChat SDK handle and a check for whether WeChat is installed. getWxApi
 * creates the IWXAPI on its first call and registers the app id; isWechatInstalled trusts the SDK
 * when it says WeChat is present, and otherwise scans the installed package list for the WeChat
 * package name.
 */
package com.obnevio.evertask.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evernote.Evernote;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WechatApiHelper {
    private static IWXAPI wxApi;

    public static boolean isWechatInstalled(IWXAPI iwxapi, Context ctx) {
        boolean isWXInstalled = iwxapi.isWXAppInstalled();
        if (!isWXInstalled) {
            PackageManager pm = ctx.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            if (null != packageInfos) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    // The match ignores case, and the scan runs only when the SDK check returned
                    // false.
                    if (pn.equalsIgnoreCase("com.tencent.mm")) {
                        isWXInstalled = true;
                        break;
                    }
                }
            }
        }
        return isWXInstalled;
    }

    public static IWXAPI getWxApi() {
        // The handle is created and registered once and kept in the static field, so later calls
        // return the same instance without registering again.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }
}
