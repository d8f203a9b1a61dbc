/*
 * Shows a full-width dialog anchored at the bottom, with two share targets and a dismiss button
 * for a promotion. A click on either target sets a preference flag and posts the session's auth
 * token to a sharing endpoint. The endpoint is built from the service URL, the activity code read
 * in onCreateView and the target name, and the dialog then closes. ShareInfoCallback handles the
 * response: it writes this fragment's package-visible shareInfo and reads dialogView, so both
 * fields are used after the dialog is dismissed.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.draft.AccountFeatures;

import com.evernote.AppPreferences;
import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import httpclient.HttpClient;

import net.jalvovia.HttpRequest2;

import share2.ShareTarget;

import java.util.Objects;

public class PromotionShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Filled by ShareInfoCallback from the server response; ThumbnailLoadCallback later adds
     * thumbnail bytes to it.
     */
    ShareInfo shareInfo;
    View dialogView;
    private String activityCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        ShareTarget shareTarget = null;
        Activity activity = getActivity();
        // No share is attempted once the host activity is gone or finishing, since that activity
        // is passed to the callback.
        if(activity == null || activity.isFinishing()){
            return;
        }
        if (v.getId() == R.id.dialog_share_wechat) {
            shareTarget = ShareTarget.WECHAT;
            AppPreferences.getDefaultPreferences().edit().putBoolean("extra_click_share", true).apply();
        }
        else if(v.getId() == R.id.dialog_share_moment){
            shareTarget = ShareTarget.MOMENTS;
            AppPreferences.getDefaultPreferences().edit().putBoolean("extra_click_share", true).apply();
        }
        else if(v.getId() == R.id.dialog_share_dismiss){
            // Dismiss leaves shareTarget null, so no request follows.
            dismiss();
        }
        if(shareTarget != null){
            String auth = null;
            try {
                // A missing account or session is logged and the share request is not sent.
                auth = EvernoteService.getSessionForAccount(Objects.requireNonNull(Global2.accountManager().getAccount())).getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            HttpRequest2 req = HttpClient.getInstance().post();
            req.addParam("auth", auth);
            // The path ends in WECHAT for the chat target and MOMENT otherwise, which here can
            // only mean MOMENTS.
            req.setUrl(Global2.accountManager().getAccount().info().getServiceUrl() + "/third/marketing/lottery/v1/promotion/" + activityCode + "/sharing/" + (shareTarget == ShareTarget.WECHAT ? "WECHAT" : "MOMENT"));
            req.enqueue(new ShareInfoCallback(this,shareTarget,activity));
            // The dialog closes right after enqueueing, and the callback keeps references to this
            // fragment and the activity until it runs.
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.promotion_dialog_share_note, container);
        if(getArguments() != null){
            // Read before any click can arrive, because the click listeners are set only further
            // down in this method.
            activityCode = getArguments().getString("share_activity_code");
        }
        Activity activity = getActivity();
        if(activity != null){
            Point displaySize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            float density = activity.getResources().getDisplayMetrics().density;
            // 20 density-independent pixels rounded to whole pixels: at density 2.0 this is (int)
            // 40.5 = 40.
            int margin = (int) (20f * density + 0.5f);
            int itemWidth = AccountFeatures.scaledOffset(displaySize.x , margin, 5 ,-1);
            int[] dvIds = {R.id.dialog_share_wechat, R.id.dialog_share_moment};
            for(int id : dvIds){
                TextView view = dialogView.findViewById(id);
                // A button missing from the layout, or without layout params, gets neither a width
                // nor a click listener.
                if(view != null && view.getLayoutParams() != null){
                    view.getLayoutParams().width = itemWidth;
                    view.setOnClickListener(this);
                }
            }

            dialogView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
        }

        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists, to stretch the window across the screen
        // and pin it to the bottom edge.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

}
