/*
 * Two helpers for the desktop promo card: one records an in-app messaging event under a fixed card
 * label, and one decides whether an account may see the card.
 */
package com.evernote.messages;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;

import logging.Logger2;

public class DesktopPromoUtil {

    protected static final Logger2 LOG = Logger2.forClass(DesktopPromoUtil.class);

    public static void trackEvent(String action) {
        // An empty or null action is logged and no event is sent.
        if (TextUtils.isEmpty(action)) {
            LOG.info("trackEvent - action param is empty; aborting", null);
            return;
        }

        Tracker2.trackEvent("in_app_messaging", action, "card_desktop_promo-var1a");
    }

    /**
     * Only real accounts whose info allows desktop upsell may see the card; failing either check
     * gives false.
     */
    public static boolean isUserGroupAllowedToSeeCard(@NonNull Account account) {
        if (!account.isRealAccount()) {
            LOG.debug("userGroupAllowedToSeeCard - no account info, returning false", null);
            return false;
        }

        if (!account.getInfo().canUpsellDesktop()) {
            LOG.debug("userGroupAllowedToSeeCard - not allowed to upsell desktop, returning false", null);
            return false;
        }

        return true;
    }
}
