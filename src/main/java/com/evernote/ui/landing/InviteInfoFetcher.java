/*
 * Fetches the invite info for a claim-contact invite key on a background thread, using the current
 * account's auth token. On success it stores the result on the activity and passes it to the
 * callback; on failure it logs, shows a toast and records an error result on the activity.
 * Transport failures are handled through the activity's handler and split by network state:
 * unreachable gives error 2 and finish, otherwise error 4 and finishFlow. An already-linked claim
 * gives error 3, and any other exception error 4.
 */
package com.evernote.ui.landing;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.RegistrationApi;
import com.obnevio.oldEverTask.R;

import errors.ClaimAlreadyLinkedException;

/**
 * Call start to run the fetch; each instance handles one invite key.
 */
class InviteInfoFetcher extends Thread {
    final String inviteKey;
    final ClaimContactActivity activity;
    final ClaimContactActivity.ResultCallback callback;

    InviteInfoFetcher(ClaimContactActivity activity, String key, ClaimContactActivity.ResultCallback callback) {
        this.activity = activity;
        this.inviteKey = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String authToken = activity.getAccount().info().getAuthToken();
            // The result is kept on the activity before the callback fires, so the activity can
            // read it later without the callback.
            activity.inviteInfo = RegistrationApi.getInviteInfo(authToken, inviteKey);
            // The callback runs on this background thread, not through the handler.
            callback.onResult(activity.inviteInfo);
        } catch (TTransportException e) {
            ClaimContactActivity.LOG.error("fetchMessageInviteInfoAsync", e);
            // Only this error path posts to the handler, so its toast, error result and finish run
            // on that handler's thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The network state is checked when the post runs, to tell a lost connection
                    // from other transport failures.
                    if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.showResourceAtGravity(R.string.error_network_claim_contact, 0, 0);
                        activity.setErrorResult(0, 2);
                        activity.finish();
                    } else {
                        ToastUtils.showResourceAtGravity(R.string.something_went_wrong, 0, 0);
                        activity.setErrorResult(0, 4);
                        activity.finishFlow();
                    }
                }
            });
        } catch (ClaimAlreadyLinkedException e) {
            ClaimContactActivity.LOG.error("fetchMessageInviteInfoAsync", e);
            activity.setErrorResult(0, 3);
            ToastUtils.showResourceAtGravity(R.string.already_linked, 0, 0);
            // With the message-landing flag on, the flow is left open after the error; otherwise
            // finishFlow ends it.
            if (!Pref.Flags.useMessageLandingActivity.isEnabled()) {
                activity.finishFlow();
            }
        } catch (Exception e) {
            ClaimContactActivity.LOG.error("fetchMessageInviteInfoAsync", e);
            ToastUtils.showResourceAtGravity(R.string.something_went_wrong, 0, 0);
            activity.setErrorResult(0, 4);
            if (!Pref.Flags.useMessageLandingActivity.isEnabled()) {
                activity.finishFlow();
            }
        }
    }
}
