/*
 * Collects the rating activity's feedback and sends it to the service for the default account. It
 * fills a BugReport with app version, OS release, device name, carrier name when known and the
 * typed text, wraps it in a RatingFeedback with six ratings read from the activity, and sends it
 * in one call. Any exception, including a failed send, is only logged.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.util.Global2;

import app.promo.BugReport;
import app.promo.RatingFeedback;

class FeedbackSubmitTask implements Runnable {

    final RatingsFullscreenDialogActivity activity;

    FeedbackSubmitTask(RatingsFullscreenDialogActivity RatingsFullscreenDialogActivity) {
        this.activity = RatingsFullscreenDialogActivity;
    }

    @Override
    public void run() {
        try {
            BugReport bugReport = new BugReport();

            PackageInfo packInfo = Evernote.getAppContext().getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            bugReport.setApplicationVersion(packInfo.versionName);
            bugReport.setOsInfo(Build.VERSION.RELEASE);
            bugReport.setDeviceInfo(Build.DEVICE);

            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String operatorName = tm.getNetworkOperatorName();
            // An empty or null operator name leaves the carrier unset.
            if (!TextUtils.isEmpty(operatorName)) {
                bugReport.setCarrierInfo(operatorName);
            }

            bugReport.setSubject("App feedback");
            bugReport.setIssueDescription(activity.feedbackInput.getText().toString());

            RatingFeedback feedback = new RatingFeedback();

            feedback.setFeedback(bugReport);
            // Rating indices map in order: 0 is the overall rating, then ease of use, features,
            // performance, stability and translation for 1 to 5.
            feedback.setRating(activity.getRating(0));
            feedback.setRatingEaseOfUse(activity.getRating(1));
            feedback.setRatingFeatures(activity.getRating(2));
            feedback.setRatingPerformance(activity.getRating(3));
            feedback.setRatingStability(activity.getRating(4));
            feedback.setRatingTranslation(activity.getRating(5));

            EvernoteService.getSession2(activity, Global2.defaultAccount().getAccountInfo()).sendAppFeedback(feedback);
        } catch (Exception ex) {
            RatingsFullscreenDialogActivity.LOGGER.error("reportResultToServer() error:", ex);
        }
    }

}
