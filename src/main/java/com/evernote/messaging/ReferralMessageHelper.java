/*
 * Reports whether the app was installed through the "android" referral with a message attached.
 * The build's referral code must be exactly "android", and the stored referral parameters must
 * hold a non-empty "message" value. In every other case, including a missing code or missing
 * parameters, the result is false.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.util.ReferralTrackingReceiver;
import logging.Logger2;
import app.props.BuildProperties;

import java.util.Map;

public class ReferralMessageHelper {
    public static final int NONE = 0;

    static {
        Logger2.forClass(ReferralMessageHelper.class);
    }

    public static boolean isAndroidReferral(Context context) {
        BuildProperties build = BuildProperties.getInstance(context);
        String referralCode = build.getReferralCode();
        if (!TextUtils.isEmpty(referralCode)) {
            if (referralCode.equals("android")) {
                Map<String,String> referralParams = ReferralTrackingReceiver.getStoredReferralParams(context);
                if (referralParams != null && !TextUtils.isEmpty(referralParams.get("message"))) {
                    return true;
                }
            }

        }

        return false;
    }
}
