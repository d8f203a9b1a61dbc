/*
 * Decides whether to show a one-time tap-target prompt anchored on the note's work-chat view. Four
 * conditions must all hold: auto title is enabled, the note has no header view or at most one
 * shared member, the earlier share-guide preference is set, and rte_share_guide_showed is not set.
 * When the prompt is shown, a tracking event is sent and the preference is committed.
 */
package com.evernote.ui;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import logging.Logger2;

class NoteFragmentRefreshRunnable implements Runnable {
    final NewNoteFragment fragment;

    NoteFragmentRefreshRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        NewNoteFragment fragment = this.fragment;
        Logger2 logger = NewNoteFragment.LOG;
        // The flag stays false unless every nested check below passes.
        boolean shouldShowRtePrompt = false;
        if (fragment.isAutoTitleEnabled()) {
            logger.debug("##### shouldShowRteGuide isSuperNote", null);
            NoteHeaderView headerView = fragment.noteHeaderView;
            // A null header view counts as not shared, just like a member count of zero or one.
            if (headerView == null || headerView.getSharedMemberCount() <= 1) {
                logger.debug("##### shouldShowRteGuide getNoteShareCount <= 1", null);
                // Both preference reads default to false, so when neither key has been written
                // yet, the earlier guide counts as not shown and no prompt appears.
                if (AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("wechat_share_guide_showed", false)) {
                    logger.debug("##### shouldShowRteGuide wechat share", null);
                    if (!AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("rte_share_guide_showed", false)) {
                        logger.debug("##### shouldShowRteGuide RTE_SHARE_GUIDE_SHOWED true", null);
                        shouldShowRtePrompt = true;
                    }
                }
            }
        }
        if (shouldShowRtePrompt) {
            View workChatView = null;
            if (fragment.getView() != null) {
                // A lookup failure is logged and leaves the anchor null, which the check below
                // treats the same as a missing view.
                try {
                    workChatView = fragment.getView().findViewById(R.id.note_view_work_chat);
                } catch (Exception exception) {
                    logger.error("##### showRtePrompt e = " + exception, null);
                }
            }
            // If the anchor is missing, hidden or failed to look up, this returns before the
            // preference is set, so a later run can still show
            // the prompt.
            if (!(workChatView != null && workChatView.getVisibility() == View.VISIBLE)) {
                return;
            }
            MaterialTapTargetPrompt.Builder promptBuilder = new MaterialTapTargetPrompt.Builder(fragment.getHostActivity());
            promptBuilder.setBackgroundColour(fragment.getResources().getColor(R.color.new_evernote_green));
            promptBuilder.setPrimaryTextColour(fragment.getResources().getColor(R.color.white));
            // The text size and the maximum width are passed as dimension resource ids, not as
            // pixel values.
            promptBuilder.setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size);
            promptBuilder.setPrimaryText(fragment.getString(R.string.skittle_tutorial_wechat_rte));
            promptBuilder.setAnimationInterpolator(new FastOutSlowInInterpolator());
            promptBuilder.setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);
            promptBuilder.setTarget(workChatView);
            promptBuilder.show();
            String noteGuid = fragment.getNoteGuid();
            int userId = fragment.getAccount().getUserId();
            String userLevel = Tracker2.getUserLevel(fragment.getAccount().accountInfo());
            // The extras are a single comma-separated key=value string carrying the note guid, the
            // user id and the user level.
            String format = "note_id=" + noteGuid + ",user_id=" + userId + ",user_level=" + userLevel + ",device_id=,version=1.0.13";
            NetworkUtils.getDeviceId();
            Tracker2.trackEventWithExtras("RTE", "show_newbubble", "", format);
            logger.error("##### showRtePrompt pref", null);
            // commit() writes synchronously, so the flag is stored before this method returns and
            // later runs skip the prompt.
            AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putBoolean("rte_share_guide_showed", true).commit();
        }
    }
}
