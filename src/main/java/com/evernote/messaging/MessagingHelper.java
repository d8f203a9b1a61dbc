package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.util.ReferralTrackingReceiver;

import java.util.Map;

/** Where the work chat meets sign-in. */
public class MessagingHelper {

    /**
     * Whether the app was installed from a message invite: the install referrer stored the
     * invite's "message" and "service", as the invite link (?s=service&m=message) carries them.
     */
    public static boolean isInviteFlow(Context context) {
        Map<String, String> params = ReferralTrackingReceiver.getStoredReferralParams(context);
        return params != null && !TextUtils.isEmpty(params.get("message")) && !TextUtils.isEmpty(params.get("service"));
    }

    private MessagingHelper() {
    }
}
