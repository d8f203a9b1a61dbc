/*
 * Shows a chat thread's people, notes and notebooks as one sectioned list and, when hosted by
 * RemoveParticipantActivity, removes the people held in the participants set from the thread.
 * onCreateView reads the thread id, builds the list and its footer, then calls loadData. loadData
 * runs MessageThreadInfoAsyncTask and hands the resulting ContactsDelta to updateAdapters, which
 * rebuilds the MergeAdapter; reload and loadThreadInfo rerun the same path. finishOrIntercept asks
 * for confirmation while participants is non-empty, and removeParticipants sends the removal
 * through UpdateParticipantsAsyncTask, returning the removed ids as the activity result on
 * success. Error dialog text travels through dialogTitle and dialogMessage, which are set before
 * betterShowDialog so buildDialog can read them.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.adapter.MergeAdapter;
import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.CustomCard;
import com.evernote.thrift.TException;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.WaitDialog;
import com.evernote.util.PuckIconBitmaps;
import com.evernote.util.StringUtils;
import com.evernote.util.TabletDetector;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageThreadInfoFragment extends EvernotePageFragment
{
    protected static final Logger2 log = Logger2.forClass(MessageThreadInfoFragment.class);
    /**
     * Static, so debug logging is fixed per process: on outside public builds, off in them.
     */
    private static final boolean debugEnabled = !Evernote.isPublicBuild();

    /**
     * Null until read in onCreateView or set by loadThreadInfo; getThreadId maps null to -1, and
     * any negative value makes loadData request the outbound thread instead.
     */
    protected Long threadId;

    /**
     * Set only through loadThreadInfo, and used only when threadId is negative.
     */
    private Long outboundThreadId;

    /**
     * Run after each load result that passes the null and attachment checks, before the thread id
     * match is checked.
     */
    protected Runnable refreshCallback;

    protected Drawable checkDrawable;
    protected Drawable backDrawable;
    protected int greyColor;
    protected int blockRedColor;

    /**
     * Dialog ids dispatched by the switch in buildDialog, so they must stay distinct.
     */
    private static final int DIALOG_CONFIRM_REMOVE_PARTICIPANTS = 4726;
    private static final int DIALOG_ERROR = 4727;
    private static final int DIALOG_PROGRESS = 4728;

    protected Set<String> adapterNames = new HashSet<>();

    /**
     * Read by buildDialog for DIALOG_ERROR, so both fields must be assigned before that dialog is
     * shown.
     */
    protected String dialogTitle;

    protected String dialogMessage;

    /**
     * At most one info request runs at a time; loadData cancels this one before starting another.
     */
    private MessageThreadInfoAsyncTask infoTask;

    /**
     * Added once as the list footer in onCreateView; updateAdapters swaps its single child between
     * the message card and the tooltip.
     */
    private LinearLayout footerLayout;

    /**
     * Created lazily on the first load with nothing attached and reused on later loads.
     */
    private SmallMessageCard messageCard;

    private FrameLayout messageCardContainer;

    private EvernoteTextView attachTooltipView;

    private ListView listView2;

    /**
     * Set only when the host activity implements ItemCounter.
     */
    private ItemCounter backgroundProvider;

    MergeAdapter adapter;
    /**
     * Last load result that passed the attachment checks; null until the first load completes.
     */
    ContactsDelta threadInfo = null;

    /**
     * People to remove; read by the confirmation dialog, by removeParticipants and by
     * finishOrIntercept.
     */
    protected Set<ChatParticipant> participants = new HashSet<>();

    /**
     * Read on every updateAdapters call, so a tag added after a load only takes effect on the next
     * load.
     */
    private List<String> excludedAdapterNames = new ArrayList<>();

    /**
     * Stops a second removal from starting while one is pending.
     */
    protected boolean removeInProgress = false;

    /**
     * Replaces each "%s" in the resId string with the puck_share_notebook glyph and styles one
     * character at the first placeholder with the PUCK typeface, the dark elephant color and 1.5x
     * relative size. Example: a template "Tap %s here" gives textIndex 4, so the styled range is
     * [4, 5).
     */
    private void setStyledText(EvernoteTextView view, int resId) {
        String template = hostActivity.getString(resId);
        String replace = hostActivity.getString(R.string.puck_share_notebook);

        // The index is taken from the template, but since the text before the first placeholder
        // does not change, it is also the glyph's index in msg.
        int textIndex = template.indexOf("%s");
        String msg = template.replace("%s", replace);

        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        Typeface tf = EvernoteFont.PUCK.getTypeface(Evernote.getAppContext());
        // The false flag means the size is in pixels, matching the view's current text size.
        AbsoluteSizeSpan standard = new AbsoluteSizeSpan((int) view.getTextSize(), false);
        CustomTypefaceSpan puckSpan = new CustomTypefaceSpan(tf);
        ForegroundColorSpan puckColorSpan = new ForegroundColorSpan(hostActivity.getResources().getColor(R.color.pref_dark_elephant));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);

        builder.setSpan(standard, 0, textIndex, 0);
        builder.setSpan(puckSpan, textIndex, textIndex + 1, 0);
        builder.setSpan(puckColorSpan, textIndex, textIndex + 1, 0);
        builder.setSpan(relativeSizeSpan, textIndex, textIndex + 1, 0);
        builder.setSpan(standard, textIndex + 1, msg.length(), 0);

        view.setText(builder);
    }

    /**
     * Call this method any time something changes that impacts the data or
     * layout.
     */
    private void loadData(boolean fromOnCreate) {
        // fromOnCreate only affects this log line.
        if (debugEnabled) log.debug("loadData - calledFromInit = " + fromOnCreate, null);

        if (infoTask != null) {
            if (debugEnabled) log.debug("loadData - called; mMessageThreadInfoAsyncTask is not null; canceling existing task", null);
            infoTask.cancel(true);
            infoTask = null;
        }

        FragmentActivity parentActivity = getPageHostActivity();
        if (parentActivity == null) {
            log.warning("loadData - getFragmentParentActivity() returned null; aborting", null);
            return;
        }

        // Example: threadId null gives getThreadId -1, so the request is flagged as a new outbound
        // thread and uses outboundThreadId; if that is also unset it is -1 and the load aborts.
        // With threadId 42 the request uses 42 and the flag is false.
        final boolean isRequestForNewOutboundThread = getThreadId() < 0L;
        long threadIdForInfoRequest = getThreadId() >= 0L ? getThreadId() : getOutboundThreadId();
        if (threadIdForInfoRequest == -1L) {
            log.warning("loadData - threadIdForInfoRequest is -1L; aborting", null);
            return;
        }

        // The progress bar is shown before the task is created so the wait is visible at once.
        updateProgressBarVisibility(true);

        infoTask = new MessageThreadInfoAsyncTask(parentActivity,
   getAccount(), threadIdForInfoRequest, isRequestForNewOutboundThread,
   new AsyncTaskListener() {
      @Override
      public void onStarted() {
          updateProgressBarVisibility(false);
      }

      @Override
      public void onCompleted(Exception exception, Object data) {
          // The task must deliver a ContactsDelta or null; any other type fails this cast.
          ContactsDelta result = (ContactsDelta) data;
          if (result == null) {
              log.warning("loadData/result - data is null; aborting", null);
              return;
          }

          if (getPageHostActivity() == null) {
              log.warning("loadData/result - getFragmentParentActivity() is null; aborting", null);
              return;
          }

          // updateAdapters touches the host activity and the list views, so results arriving after
          // the fragment is detached or being removed are dropped.
          if (!isAdded() || isRemoving()) {
              log.warning("loadData/result - fragment is not added or is being removed; aborting", null);
              return;
          }

          // Stored before the id check, so a result that fails the match below still replaces
          // threadInfo and fires refreshCallback, but the list is not rebuilt.
          threadInfo = result;
          if (refreshCallback != null) {
              refreshCallback.run();
          }

          // The complete flag picks which id the result's timestamp must equal: the outbound id
          // when complete, the thread id otherwise. If loadThreadInfo changed the ids while the
          // task ran, the result no longer matches and is ignored.
          if (threadInfo.complete) {
              if (threadInfo.timestamp != MessageThreadInfoFragment.this.getOutboundThreadId()) {
                  log.error("loadData/result - getOutboundThreadId() and result.threadId do not match; aborting", null);
                  return;
              }
          } else {
              if (threadInfo.timestamp != MessageThreadInfoFragment.this.getThreadId()) {
                  log.error("loadData/result - getThreadId() and result.threadId do not match; aborting", null);
                  return;
              }
          }

          updateProgressBarVisibility(false);
          updateAdapters(threadInfo.primaryContacts, threadInfo.secondaryContacts,
         threadInfo.primaryProfiles, threadInfo.secondaryProfiles);
      }
   });
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        infoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tags are matched against the four section names used in updateAdapters; only tags added
     * before a load affect it.
     */
    public void excludeAdapter(String adapterTag) {
        excludedAdapterNames.add(adapterTag);
    }

    /**
     * Each call builds a new MergeAdapter. A section is added only when its list is non-null,
     * non-empty and its tag is not excluded, always in the order external people, business users,
     * notes, notebooks. Only the last section added shows a divider.
     */
    protected void updateAdapters(List<ChatParticipant> participants,
                                  List<ChatParticipant> externalPeople,
                                  List<ThreadInfoAdapter.ThreadInfoItem> notebooks,
                                  List<ThreadInfoAdapter.ThreadInfoItem> notes) {

        adapter = new MergeAdapter(hostActivity);
        FragmentActivity context = getPageHostActivity();
        Resources resources = hostActivity.getResources();

        boolean hasExternalPeople = externalPeople != null && externalPeople.size() > 0 && !excludedAdapterNames.contains("ExternalPeopleAdapter");
        boolean hasParticipants = participants != null && participants.size() > 0 && !excludedAdapterNames.contains("BusinessUsersAdapter");
        boolean hasNotes = notes != null && notes.size() > 0 && !excludedAdapterNames.contains("NotesAdapter");
        boolean hasNotebooks = notebooks != null && notebooks.size() > 0 && !excludedAdapterNames.contains("NotebooksAdapter");

        // The first pass counts the sections so the second pass can tell which added section is
        // last. Example: external people and notes present gives totalSections 2; the people
        // section is added at 0 with counter 1, so no divider, and notes at 1 with counter 2, so
        // divider.
        int totalSections = 0;
        int sectionCounter = 0;

        if (hasExternalPeople) {
            totalSections++;
        }
        if (hasParticipants) {
            totalSections++;
        }
        if (hasNotes) {
            totalSections++;
        }
        if (hasNotebooks) {
            totalSections++;
        }

        //Force the header first
        if (hasExternalPeople) {
            int peopleTxt;
            // Accounts with a business label this section as external people; others use the plain
            // people header.
            if (getAccount().getInfo().hasBusiness()) {
                peopleTxt = R.string.message_thread_info_external;
            } else {
                peopleTxt = R.string.message_thread_info_people;
            }
            ThreadInfoAdapter adapterExpeople = new ThreadInfoAdapter(context, getAccount(),
         resources.getString(peopleTxt), externalPeople);
            //Put this in first
            adapter.addAdapter(sectionCounter++, "ExternalPeopleAdapter", adapterExpeople);
            adapterExpeople.setShowDivider(sectionCounter == totalSections);
            // Remove controls appear only in the people sections and only when the host is
            // RemoveParticipantActivity.
            adapterExpeople.setShowRemove(hostActivity instanceof RemoveParticipantActivity);
        }
        if (hasParticipants) {
            // This section's header is the business name rather than a string resource.
            ThreadInfoAdapter adapterParticipants = new ThreadInfoAdapter(context, getAccount(),
         getAccount().getInfo().getBusinessName(), participants);
            adapter.addAdapter(sectionCounter++, "BusinessUsersAdapter", adapterParticipants);
            adapterParticipants.setShowDivider(sectionCounter == totalSections);
            adapterParticipants.setShowRemove(hostActivity instanceof RemoveParticipantActivity);
        }

        if (hasNotes) {
            ThreadInfoAdapter adapterNotes = new ThreadInfoAdapter(context, getAccount(),
         resources.getString(R.string.message_thread_info_notes), notes);
            adapter.addAdapter(sectionCounter++, "NotesAdapter", adapterNotes);
            adapterNotes.setShowDivider(sectionCounter == totalSections);
        }
        if (hasNotebooks) {
            ThreadInfoAdapter adapterNotebooks = new ThreadInfoAdapter(context, getAccount(),
         resources.getString(R.string.message_thread_info_notebooks), notebooks);
            adapter.addAdapter(sectionCounter++, "NotebooksAdapter", adapterNotebooks);
            adapterNotebooks.setShowDivider(sectionCounter == totalSections);
        }

        //Add intelligent footer tooltips. Unless it's on tablets or when in business mode
        if (!TabletDetector.isTablet() && !getAccount().isBusinessContext()) {
            View v = null;
            // Cleared first so exactly one of the card or the tooltip is shown after a reload.
            footerLayout.removeAllViews();

            // With no notes or notebooks attached the fuller card is shown; otherwise the compact
            // tooltip.
            if (!hasNotes && !hasNotebooks) {
                //Show message card with attach a note or notebook option
                if (messageCard == null) {
                    messageCard = new SmallMessageCard(hostActivity, getAccount(),
                 R.string.messagecard_attach_note_or_nb_title,
                 R.string.messagecard_attach_note_or_nb_body, 0);
                    messageCard.setDismissible(false); //Can't dismiss this card
                    messageCard.setTitleGravity(Gravity.CENTER_HORIZONTAL);
                    messageCard.setBodyGravity(Gravity.CENTER_HORIZONTAL);
                    //Disable any actions, card is not actionable
                    messageCard.setCardActions(new CustomCard.CardActions() {
                        @Override
                        public int size() {
                            return 0;
                        }

                        @Override
                        public String getLabel(int index) {
                            return null;
                        }

                        @Override
                        public boolean onAction(int index) {
                            return true;
                        }
                    });
                }

                // The container is reused across loads, so its old card view is removed before a
                // fresh one is added.
                messageCardContainer.removeAllViews();
                messageCardContainer.addView(messageCard.createPlainCard(hostActivity, null));
                v = messageCardContainer;
                // Depends on the card layout containing an EvernoteTextView with id body.
                setStyledText((EvernoteTextView) v.findViewById(R.id.body),
             R.string.tooltip_attach_note_or_nb);
            } else {
                //Show simpler text
                if (attachTooltipView == null) {
                    attachTooltipView = new EvernoteTextView(hostActivity);

                    attachTooltipView.setTypeface(EvernoteFont.ROBOTO_LIGHT.getTypeface(getContext()));

                    attachTooltipView.setTextSize(12);
                    attachTooltipView.setTextColor(hostActivity.getResources().getColor(R.color.en_enabled_grey));
                    int footerPadding = NetworkUtils.dpToPx(20);
                    // Padding is set only when the tooltip is first created: 20 dp on the sides
                    // and bottom, 30 dp on top (20 x 1.5).
                    footerLayout.setPadding(footerPadding, (int) (footerPadding * 1.5), footerPadding, footerPadding);

                    // Styled once at creation; later loads reuse the same view and text.
                    setStyledText(attachTooltipView, R.string.tooltip_attach_note_or_nb);
                }
                v = attachTooltipView;
            }

            footerLayout.addView(v);
        }

        listView2.setAdapter(null);
        listView2.setAdapter(adapter);
    }

    protected long getOutboundThreadId() {
        // Null becomes -1, the value loadData treats as no id.
        return outboundThreadId == null ? -1L : outboundThreadId;
    }

    protected long getThreadId() {
        return threadId == null ? -1L : threadId;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (debugEnabled) log.debug(new StringBuilder("onCreate - savedInstanceState is null = ").append(bundle == null).toString(), null);
        // getParentFragment returns null when this fragment is not nested inside another.
        attachParent(mActivity, (EvernoteFragment) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        if (debugEnabled) log.debug(new StringBuilder("onCreateView - savedInstanceState is null = ").append(savedInstanceState == null).toString(), null);

        // The thread id comes from the arguments, falling back to the saved state
        Object threadIdObj = null;

        Bundle args = getArguments();
        if (args != null) {
            threadIdObj = args.get("ExtraThreadId");
        }

        if (threadIdObj == null && savedInstanceState != null) {
            threadIdObj = savedInstanceState.get("SSThreadId");
        }

        // Null stays null and later reads as -1; a non-Long argument value makes this cast throw.
        // Saved state always holds a Long, since onSaveInstanceState uses putLong.
        threadId = (Long) threadIdObj;
        Tracker2.trackPageView("/workChat_conversation_details");

        if (debugEnabled) log.debug("init - called", null);
        backDrawable = mActivity.getResources().getDrawable(R.drawable.ic_back_green);
        // The check icon is drawn from the puck_check glyph at the h1 dimension.
        checkDrawable = new BitmapDrawable(PuckIconBitmaps.getPuckBitmap(hostActivity, hostActivity.getString(R.string.puck_check), EvernoteFont.PUCK, hostActivity.getResources().getDimension(R.dimen.h1), R.attr.iconsPrimary));
        greyColor = mActivity.getResources().getColor(R.color.en_enabled_grey);
        blockRedColor = mActivity.getResources().getColor(R.color.work_chat_block_red);

        // This fragment is generic, set custom title if it's removing participants
        if (hostActivity instanceof RemoveParticipantActivity) {
            setTitleText(mActivity.getString(R.string.remove_people));
        }

        View rootView = layoutInflater.inflate(R.layout.message_thread_info_layout, viewGroup, false);
        if (hostActivity instanceof ItemCounter) {
            backgroundProvider = (ItemCounter)hostActivity;
            // The host supplies the background resource id through getCount.
            rootView.setBackgroundResource(backgroundProvider.getCount());
        }

        listView2 = (ListView) rootView.findViewById(R.id.message_thread_info_list_view);
        listView2.setOnItemClickListener(new ParticipantItemClickListener(MessageThreadInfoFragment.this));

        // Inflated without a parent; updateAdapters adds it to the footer only when the card is
        // shown.
        messageCardContainer = (FrameLayout) layoutInflater.inflate(R.layout.work_chat_message_card, null, false);
        footerLayout = new LinearLayout(hostActivity);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Added before any setAdapter call, as older platform ListViews only accept footers before
        // an adapter is set; the false flag makes the footer not selectable.
        listView2.addFooterView(footerLayout, null, false);

        // A load starts each time the view is created, so a recreated view issues a fresh request.
        loadData(true);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set; onCreateView reads it back only when the arguments carry no
        // ExtraThreadId.
        if (threadId != null) outState.putLong("SSThreadId", threadId);
    }

    protected void removeParticipants() {
        if (removeInProgress) {
            return;
        }
        // Offline check runs before removeInProgress is set, so the user can retry once online.
        if (NetworkUtils.isOffline(mActivity)) { // TODO is this check enough?
            dialogTitle = mActivity.getString(R.string.offline_title);
            dialogMessage = mActivity.getString(R.string.offline_message);
            betterShowDialog(DIALOG_ERROR);
            return;
        }

        removeInProgress = true; // Don't let the user mash the buttons
        betterShowDialog(DIALOG_PROGRESS);

        // The ids are copied now, so this request and its result extra use the set as it was at
        // the time of the call.
        final ArrayList<Long> idList = new ArrayList<>();
        for (ChatParticipant participant : participants) {
            idList.add((long) participant.userId);
        }

        UpdateParticipantsAsyncTask task = new UpdateParticipantsAsyncTask(getAccount(), threadId, new AsyncTaskListener() {

            @Override
            public void onStarted() {
                removeInProgress = false;
                if (mbIsExited) {
                    return;
                }
                betterRemoveDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onCompleted(Exception exception, Object data) {
                removeInProgress = false;
                // After the fragment has exited, removeInProgress is still cleared but no dialog
                // or result is touched.
                if (mbIsExited) {
                    // The fragment has exited; leave its dialogs alone
                    return;
                }
                betterRemoveDialog(DIALOG_PROGRESS);

                // Failure is either an exception or null data; the offline text is used only for a
                // TException while the device is offline, otherwise a generic message with an
                // empty title.
                if (exception != null || data == null) {
                    log.debug("Failed to remove participants", exception);

                    dialogTitle = "";
                    if (exception instanceof TException && NetworkUtils.isOffline(mActivity)) {
                        dialogTitle = mActivity.getString(R.string.offline_title);
                        dialogMessage = mActivity.getString(R.string.offline_message);
                    } else {
                        dialogTitle = "";
                        dialogMessage = mActivity.getString(R.string.error_message_generic);
                    }
                    betterShowDialog(DIALOG_ERROR);
                } else {
                    // Example: removing users 7 and 9 returns a long[] holding 7 and 9 under
                    // participants_removed, in the set's iteration order, then the activity
                    // finishes.
                    Intent intent = new Intent();
                    long[] removeIds = new long[idList.size()];
                    for (int i = 0; i < idList.size(); i++) {
                        removeIds[i] = idList.get(i);
                    }
                    intent.putExtra("participants_removed", removeIds);
                    setResultData(Activity.RESULT_OK, intent);
                    finishActivity();
                }
            }
        });
        task.setParticipantsToRemove(idList);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public Dialog buildDialog(int id) {

        switch (id) {

            /*
             * The asyncTask failed, display either the got it message (for
             * offline) or the try again message with Ok OR Try Again.
             */
            case DIALOG_ERROR:
                ENAlertDialogBuilder alertDlg = new ENAlertDialogBuilder(mActivity);

                alertDlg.setTitle(dialogTitle);
                alertDlg.setMessage(dialogMessage);

                alertDlg.setNegativeButton(R.string.ok, new RemoveAllDialogsListener(this));

                // The Try Again label is upper-cased here because the button is given a String
                // rather than a resource id.
                alertDlg.setPositiveButton(mActivity.getString(R.string.try_again).toUpperCase(), new RemoveDialogsListener(this));

                return alertDlg.create();

            case DIALOG_PROGRESS:
                // The progress dialog cannot be cancelled by the user; a cancel listener is still
                // attached.
                WaitDialog dlg2 = new WaitDialog(mActivity);
                dlg2.setMessage(mActivity.getString(R.string.removing));
                dlg2.setCancelable(false);
                dlg2.setOnCancelListener(new InfoDialogCancelListener(this));
                return dlg2;

            case DIALOG_CONFIRM_REMOVE_PARTICIPANTS:
                List<String> participantNames = new ArrayList<>();
                for (ChatParticipant participant : participants) {
                    participantNames.add(participant.contact.getName());
                }

                ENAlertDialogBuilder removeConfirmDialog = new ENAlertDialogBuilder(mActivity);
                String confirmDialogText = mActivity.getString(R.string.remove_chat_participant_message);
                // No names gives null; one name is used as is; for more, all but the last are
                // joined with ", " and passed with the last into name_list. Example: names X, Y, Z
                // give name_list formatted with "X, Y" and "Z".
                String name = participantNames.isEmpty() ? null : participantNames.size() > 1 ? String.format(mActivity.getString(R.string.name_list), StringUtils.joinListWithSeparator(participantNames.subList(0, participantNames.size() - 1), ", "), participantNames.get(participantNames.size() - 1)) : participantNames.get(0);

                confirmDialogText = String.format(confirmDialogText, name);
                removeConfirmDialog.setMessage(confirmDialogText);
                removeConfirmDialog.setPositiveButton(R.string.ok, new DialogConfirmListener(this));
                removeConfirmDialog.setNegativeButton(R.string.cancel, new DialogDismissListener(this));
                return removeConfirmDialog.create();

            default:
                // Ids not handled here are passed to the superclass.
                return super.buildDialog(id);

        }
    }

    protected void updateProgressBarVisibility(final boolean visible) {
        // setForceProgress must run on the UI thread, so calls from a background thread are posted
        // through the host activity; if the activity is gone the change is dropped and logged.
        if (NetworkUtils.isOnUiThread()) {
            setForceProgress(visible);
        } else {
            Activity parent = getPageHostActivity();
            if (parent != null) {
                parent.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setForceProgress(visible);
                    }
                });
            } else {
                log.error("updateProgressBarVisiblityOnUIThread - called from background thread and getFragmentParentActivity() returned null", null);
            }
        }
    }

    @Override
    public int getDialogId() {
        return 4725;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadInfoFragment";
    }

    public void reload() {
        // Reloads with the current ids.
        loadData(false);
    }

    public void loadThreadInfo(long threadId, long outboundThreadId){
        // Both ids are replaced before loading; a negative threadId makes loadData use
        // outboundThreadId.
        this.threadId = threadId;
        this.outboundThreadId = outboundThreadId;
        loadData(false);
    }

    @Override
    public void finishOrIntercept() {
        // While any participant is selected, leaving the screen first shows the removal
        // confirmation instead of finishing.
        if (participants != null && participants.size() > 0)
            betterShowDialog(DIALOG_CONFIRM_REMOVE_PARTICIPANTS);
        else
            super.finishOrIntercept();
    }
}
