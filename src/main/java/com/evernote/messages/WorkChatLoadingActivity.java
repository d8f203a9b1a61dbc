/*
 * Loading dialog, which back cannot close, that plays a looping video while a message sync runs
 * and moves on only after both the sync-done broadcast and a four-second timer have fired. Each
 * event sets its own flag and checks the other's, so whichever comes second starts
 * ThreadOpenerRunnable on a new thread. The nested policy decides when the dialog is wanted and
 * launches it; dismissing with a result marks the work chat loading card COMPLETE.
 */
package com.evernote.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.oldEverTask.R;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

public class WorkChatLoadingActivity extends MaterialDialogActivity {

    /**
     * Wants the dialog only for triggers in immediateTriggers and while the
     * allowWorkChatLoadingScreen preference is on; updateStatus does nothing.
     */
    public static class WorkChatLoadingDialogProducer implements MessageCardPolicy {

        @Override
        public boolean showDialog(final Context context, final Account account, final MessageCard2.CardId card) {
            Intent intent = new Intent(context, WorkChatLoadingActivity.class);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean wantToShow(Context context, final Account account, MessageTrigger trigger) {
            if (!immediateTriggers.contains(trigger)) {
                return false;
            }
            if (!PreferenceRegistry.allowWorkChatLoadingScreen.getValue()) {
                return false;
            }
            return true;
        }

        @Override
        public void updateStatus(MessageManager messageManager, Account account, MessageCard2.CardStatus cardStatus, Context context) {
        }
    }

    protected static final Logger2 logger = Logger2.getLogger(WorkChatLoadingActivity.class);
    protected static final boolean DEBUG = !Evernote.isPublicBuild();

    protected boolean syncDone = false;
    protected boolean timerElapsed = false;

    private BroadcastReceiver syncDoneReceiver;

    private Timer timer;

    @Override
    public MessageCard2.CardId getResult() {
        return MessageCard2.CardId.WORK_CHAT_LOADING;
    }

    @Override
    protected void dismissWithResult() {
        super.dismissWithResult();
        // Marks the card COMPLETE after the parent's dismissal has run.
        MessageManager.getInstance().setCardState(MessageCard2.CardId.WORK_CHAT_LOADING, MessageCard2.CardState.COMPLETE, false);
    }

    /**
     * Empty override: the back key cannot close this dialog, so it ends only through the sync and
     * timer path.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_chat_loading_activity);

        final VideoView videoView = (VideoView) findViewById(R.id.video_view);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                // Looping keeps the video running for as long as the sync takes.
                mediaPlayer.setLooping(true);
                videoView.start();
            }
        });

        // Builds an android.resource URI inside this app's package for the video.
        final String uri = "android.resource://" + getPackageName() + "/2131820681";
        videoView.setVideoURI(Uri.parse(uri));
        videoView.requestFocus();

        // Leaves once both the message sync and the timer have finished
        syncDoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (DEBUG) {
                    logger.info("message sync done, dismissing", null);
                }
                // Example: the sync finishes at 1 s, so syncDone is set but the timer has not
                // elapsed and nothing starts; at 4 s the timer sees syncDone and starts the
                // opener.
                syncDone = true;
                if (timerElapsed) {
                    new Thread(new ThreadOpenerRunnable(WorkChatLoadingActivity.this)).start();
                }
            }
        };

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The flag change is posted to mParentHandler rather than made on the Timer's own
                // thread.
                mParentHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerElapsed = true;
                        if (syncDone) {
                            new Thread(new ThreadOpenerRunnable(WorkChatLoadingActivity.this)).start();
                        }
                    }
                });
            }
        }, 4000L);

        IntentFilter intentFilter = new IntentFilter("com.obnevio.action.MESSAGE_SYNC_DONE");
        // Registered before the sync starts, so the broadcast of a fast sync is not missed.
        registerReceiver(syncDoneReceiver, intentFilter);
        MessageSyncService.startSync(getAccount().getAccountInfo().getAccount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate; cancelling the timer drops its
        // task if it has not run yet.
        unregisterReceiver(syncDoneReceiver);
        timer.cancel();
    }
}
