package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.util.Global2;

abstract public class PromotionsProducer implements MessageCardPolicy {

    /**
     * Sentinel return from updateStatus meaning the fetch failed; timestamps are then left
     * unchanged so the next call retries.
     */
    protected static final long STATUS_INVALID = -2;

    protected String mPref;
    protected String mPrefFreshness;
    protected Intent mIntent = null;
    protected ShownCallback mCallback = null;
    public static String MOCK_REORDER_TO_FRONT = "MOCK_REORDER_TO_FRONT";

    protected PromotionsProducer(String pref) {
        mPref = pref;
        // Paired preference key holding the freshness length for mPref's timestamp.
        mPrefFreshness = pref + "_freshness";
    }

    abstract public boolean shouldUpdateFromBackgroundTask();

    @Override
    public final void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus cardId, Context context) {
        long lastSuccessfulUpdate = AppPreferences.getDefaultLong(mPref, -1);
        // Refetches when there was never a successful update or the stored freshness window has
        // elapsed. With a default freshness of 0, every call after the first refetches.
        if (lastSuccessfulUpdate == -1 || System.currentTimeMillis() - lastSuccessfulUpdate > getStatusFreshnessLength()) {
            long freshnessLength = updateStatus(context, account);
            if (freshnessLength != STATUS_INVALID) {
                AppPreferences.writeDefaultLong(mPref, System.currentTimeMillis());
                AppPreferences.writeDefaultLong(mPrefFreshness, freshnessLength);
            }
        }
    }

    /**
     * update the products that should be offered to the user.
     * @param context Context to be used
     * @param account Current account
     * @return number of milliseconds that the valued returned is fresh for, -2 if the result is invalid
     */
    abstract protected long updateStatus(Context context, Account account);

    private long getStatusFreshnessLength() {
        return AppPreferences.getDefaultLong(mPrefFreshness, 0);
    }

    @Override
    public final boolean wantToShow(Context context, Account account, MessageCardPolicy.MessageTrigger messageTrigger) {
        return wantToShow(context, account, messageTrigger, false);
    }

    public final boolean wantToShow(Context context, Account account,
                                    MessageCardPolicy.MessageTrigger messageTrigger, boolean testMode) {
        // a freshness length of -1 skips the freshness check
        if (getStatusFreshnessLength() == -1) {
            return wantToShowInternal(context, account, messageTrigger, testMode);
        }

        final long lastSuccessfulUpdate = AppPreferences.getDefaultLong(mPref, -1);
        if (lastSuccessfulUpdate == -1 || System.currentTimeMillis() - lastSuccessfulUpdate > getStatusFreshnessLength()) {
            // the offers haven't been fetched yet or are expired
            return false;
        }
        return wantToShowInternal(context, account, messageTrigger, testMode);
    }

    public abstract boolean wantToShowInternal(Context context, Account account,
                                               MessageCardPolicy.MessageTrigger messageTrigger, boolean testMode);

    @Override
    public final boolean showDialog(Context context, Account account, MessageCard2.CardId info) {
        if (mIntent != null) {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = Global2.visibility().getActivity();
                if (activity == null) {
                    return false;
                }
            }

            // SINGLE_TOP plus the extra lets an already running top instance receive the intent
            // instead of stacking a duplicate.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra(MOCK_REORDER_TO_FRONT, true);
            activity.startActivity(mIntent);

            if (mCallback != null) {
                mCallback.onDialogShown();
            }

            // Both fields are cleared so each prepared intent and callback fire at most once.
            mIntent = null;
            mCallback = null;
            return true;
        }
        return false;
    }

    /**
     * callback interface used to notify the implementing class that the
     * dialog is shown
     */
    public interface ShownCallback {
        /**
         * notify the implementing class that the dialog is shown and any
         * necessary actions may be taken (usually tracking)
         */
        void onDialogShown();
    }
}
