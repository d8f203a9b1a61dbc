/*
 * Builds and drives the header at the top of a note screen. It inflates a phone or tablet layout
 * and shows the title field, the notebook or workspace name, the business name, the tag count, the
 * reminder date and a child fragment with sharer portraits. Callers push state in through setters
 * (permissions, deleted flag, sharing info, tags, reminder), and each setter re-runs
 * `updateVisibility`, `updateHeader` or `refreshTagsView` against the shared fields.
 * `fetchValidSharedPrivilegeList` receives membership lists and updates the member count, the
 * pending-invite count and `sharedValid`, which the getters expose to the owning fragment.
 * `setReminderMenuItemClickListener` must run before `showReminderMenu` or `dismissReminderMenu`,
 * because that is where the popup menu is created.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.model.NotebookRestrictions;

import com.evernote.PreferenceRegistry;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.client.Account;
import com.evernote.help.TimeThreshold;
import com.evernote.note.Reminder;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.note.NoteRtePortraitFragment;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.Global2;
import com.evernote.util.LocaleHelper;
import com.evernote.util.ReminderUtil;
import com.evernote.util.TabletDetector;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ThreadHelper;
import com.evernote.util.TimeUtils;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;

import eventbus.BadgeNotifier;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import logging.Logger2;

import views.ViewCluster;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NoteHeaderView extends NoteMetaEditorView {

  protected static final Logger2 LOG = new Logger2("NoteHeaderView", null);

  /**
   * Holds the current subscription to `refreshObservable`. `refreshSharing` disposes it before
   * subscribing again, so only the newest refresh reaches its consumer.
   */
  private Disposable refreshDisposable;
  /**
   * Each subscription runs the body on an io thread and delivers the result on the main thread, so
   * the consumer in `refreshSharing` may touch views. An exception inside the body goes to the
   * emitter through `tryOnError` and arrives as the consumer's throwable argument.
   */
  protected final Single<RefreshResult> refreshObservable =
      Single.create(new SingleOnSubscribe<RefreshResult>() {
        @Override
        public void subscribe(SingleEmitter<RefreshResult> emitter) throws Exception {
          try {
            LOG.debug("mRefreshObservable.call()", null);
          } catch (Exception e) {
            emitter.tryOnError(e);
          }
        }
      })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());

  private LinearLayout vocabularyCard;
  private FrameLayout portraitFrame;
  private final TextView businessName;
  private final TextView tagCount;
  private final ImageView locationThumbnail;
  private final View notebookInfo;
  private final EvernoteTextView noteInfoButton;
  private final EvernoteTextView reminderButton;
  private final TextView reminderDate;
  private final EvernoteTextView tagButton;
  /**
   * Chosen once in the constructor from the system 12/24-hour setting and the device type. It is
   * then passed to `ReminderUtil.formatDateLabel` for every reminder label.
   */
  private final DateFormat timeFormat;
  /**
   * These three clusters receive the click listeners, enabled state and visibility for their
   * member views. Each cluster also names one primary view.
   */
  private final ViewCluster notebookConstraints;
  private final ViewCluster reminderConstraints;
  private final ViewCluster tagConstraints;
  private final View alignmentStub;
  private final EvernoteEditText titleEditText;

  private NoteRtePortraitFragment portraitFragment;

  private PopupMenu reminderMenu;
  /**
   * Holds the business name and its divider, which `updateHeader` shows or hides together. The
   * divider may be absent from a layout, so the loop there skips nulls.
   */
  private final View[] businessViews;

  /**
   * The short and with-year formats are single-line and used on tablets.
   */
  private final DateFormat dateShort;
  private final DateFormat dateWithYear;

  /**
   * The stacked formats put a newline between their parts, e.g. month above day, and are used on
   * phones in `updateReminder`.
   */
  private final DateFormat dateWithYearStacked;
  private final DateFormat dateMonthDayStacked;


  //当前笔记详情是否是删除状态
  private boolean isDeletedNote;
  private TextView sharedNoteText;

  /**
   * Gates the info and tag button clicks through `isClickThrottled`, so repeated taps inside the
   * threshold window are dropped.
   */
  private final TimeThreshold clickThrottle = new TimeThreshold(1000L);
  //协作者个数
  private int sharedMemberCount;
  // Members invited by address who have not joined yet: their membership has no recipient user id.
  private int pendingInviteCount;
  /**
   * Stays true until a membership list arrives whose first sharer is a different user.
   */
  private boolean sharedValid = true;
  // 移动笔记本用到的参数
  private NotebookRestrictions moveInfo;
  /**
   * Stored under the empty `NoteSharingCallback` type but cast to `NewNoteHeaderListener` when a
   * membership list is delivered.
   */
  private NoteSharingCallback fetchValidSharedCallBack;

  /**
   * Creates all date formats, inflates the layout, attaches the portrait fragment, looks up every
   * child view, installs the title watcher and groups the views into clusters. The notebook
   * cluster starts disabled and is enabled later only by `updateVisibility`.
   */
  public NoteHeaderView(final Activity context, final EvernoteFragment fragment,
      @NonNull final Account account, @NonNull final View.OnClickListener notebookSetListener) {
    super(context, fragment, account);
    this.reminderMenu = null;
    this.dateWithYearStacked = new SimpleDateFormat("MMM dd\nyyyy", LocaleHelper.getLocaleOrDefault());
    this.dateMonthDayStacked = new SimpleDateFormat("MMM\ndd", LocaleHelper.getLocaleOrDefault());
    this.dateWithYear = new SimpleDateFormat("MMM dd yyyy", LocaleHelper.getLocaleOrDefault());
    this.dateShort = new SimpleDateFormat("MMM dd", LocaleHelper.getLocaleOrDefault());
    int timeUtilsNone = TimeUtils.NONE;
    // The system "time_12_24" value "24" selects the 24-hour "HH:mm" format. Otherwise a 12-hour
    // format is used, on one line for tablets and with AM/PM on a second line for phones.
    if (TextUtils.equals("24", Settings.System.getString(context.getContentResolver(), "time_12_24"))) {
      this.timeFormat = new SimpleDateFormat("HH:mm", LocaleHelper.getLocaleOrDefault());
    } else if (TabletDetector.isTablet()) {
      this.timeFormat = new SimpleDateFormat("h:mm a", LocaleHelper.getLocaleOrDefault());
    } else {
      this.timeFormat = new SimpleDateFormat("h:mm\na", LocaleHelper.getLocaleOrDefault());
    }
    final LayoutInflater layoutInflater = this.activity.getLayoutInflater();
    final View root;
    if (TabletDetector.isTablet()) {
      root = layoutInflater.inflate(com.obnevio.oldEverTask.R.layout.note_header_layout_tablet, this);
    } else {
      root = layoutInflater.inflate(com.obnevio.oldEverTask.R.layout.note_header_layout, this);
    }
    this.titleEditText = (EvernoteEditText) root.findViewById(com.obnevio.oldEverTask.R.id.title);
    this.vocabularyCard = (LinearLayout) root.findViewById(com.obnevio.oldEverTask.R.id.go_vocabulary_card);
    this.portraitFrame = (FrameLayout) root.findViewById(com.obnevio.oldEverTask.R.id.portraitFrame);
    // The portrait fragment is only attached when the host is a `FragmentActivity`. In any other
    // host `portraitFragment` stays null and `changePortraitData` just logs an error.
    if (getContext() instanceof FragmentActivity) {
      boolean isHistoryNote = this.fragment instanceof VersionDetailFragment;
      this.portraitFragment = new NoteRtePortraitFragment();
      Bundle bundle = new Bundle();
      // Tells the portrait fragment whether this header belongs to a version-history screen, i.e.
      // whether the owning fragment is a `VersionDetailFragment`.
      bundle.putBoolean("EXTRA_IS_HISTORY_NOTE", isHistoryNote);
      this.portraitFragment.setArguments(bundle);
      FragmentActivity fragmentActivity = (FragmentActivity) getContext();
      FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
      // `commitAllowingStateLoss` lets the transaction go through even after the activity has
      // saved its state, at the cost of not restoring it.
      fragmentManager.beginTransaction().replace(com.obnevio.oldEverTask.R.id.portraitFrame, this.portraitFragment).commitAllowingStateLoss();
    }

    PreferenceRegistry.TestPrefs.overrideNoteTitleSize.value().intValue();
    this.alignmentStub = this.findViewById(com.obnevio.oldEverTask.R.id.alignment_stub);
    this.notebookNameView = (TextView) root.findViewById(com.obnevio.oldEverTask.R.id.notebook_name);
    PreferenceRegistry.TestPrefs.overrideNotebookNameSize.value().intValue();
    this.locationThumbnail = (ImageView) root.findViewById(com.obnevio.oldEverTask.R.id.note_location_thumbnail);
    this.businessName = (TextView) root.findViewById(com.obnevio.oldEverTask.R.id.business_name);
    final View businessDivider = root.findViewById(com.obnevio.oldEverTask.R.id.business_name_divider);
    this.businessViews = new View[]{this.businessName, businessDivider};
    this.reminderButton = (EvernoteTextView) root.findViewById(com.obnevio.oldEverTask.R.id.reminder_button);
    this.tagButton = (EvernoteTextView) root.findViewById(com.obnevio.oldEverTask.R.id.tag_button);
    this.tagCount = (TextView) root.findViewById(com.obnevio.oldEverTask.R.id.tag_count);
    this.noteInfoButton = (EvernoteTextView) root.findViewById(com.obnevio.oldEverTask.R.id.note_info_button);
    this.reminderDate = (TextView) root.findViewById(com.obnevio.oldEverTask.R.id.reminder_date);
    this.notebookInfo = root.findViewById(com.obnevio.oldEverTask.R.id.notebook_info);
    this.sharedNoteText = (TextView) findViewById(com.obnevio.oldEverTask.R.id.shared_note);
    // Keeps the title a single logical line by removing every newline after each edit, including
    // pasted text. For example, "a\nb" becomes "ab".
    this.titleEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence cs, final int start, final int before, final int after) {
      }

      @Override
      public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Walking backwards keeps the remaining indices valid while characters are deleted. The
        // deletions re-enter `afterTextChanged`, but the second pass finds no newline and changes
        // nothing.
        for (int i = s.length() - 1; i >= 0; --i) {
          if (s.charAt(i) == '\n') {
            s.delete(i, i + 1);
          }
        }
      }
    });
    // Turning off horizontal scrolling and allowing a very large line count lets long titles wrap
    // onto as many lines as they need.
    this.titleEditText.setHorizontallyScrolling(false);
    this.titleEditText.setMaxLines(10000);

    this.notebookConstraints = new ViewCluster();
    this.notebookConstraints.addView(this.notebookInfo);
    this.notebookConstraints.setPrimaryView(this.locationThumbnail);
    this.reminderConstraints = new ViewCluster();
    this.reminderConstraints.addViews(this.reminderButton, this.reminderDate);
    this.reminderConstraints.setPrimaryView(this.reminderButton);
    this.tagConstraints = new ViewCluster();
    this.tagConstraints.addViews(this.tagButton, this.tagCount);
    this.tagConstraints.setPrimaryView(this.tagButton);
    // The notebook listener is set now, but the cluster stays disabled until `updateVisibility`
    // finds the notebook can be changed.
    this.notebookConstraints.setOnClickListener(notebookSetListener);
    this.notebookConstraints.setEnabled(false);

    BadgeNotifier.getInstance().register(this);
  }

  /**
   * Returns true when there is no data source, the note is deleted, permissions are not known yet,
   * or tags or note attributes may not be set. A null permissions value counts as hide here,
   * whereas `updateVisibility` treats null as allowed.
   */
  private boolean shouldHide(@Nullable NotePermissions permissions) {
    return this.dataSource == null || this.isDeletedNote || permissions == null || permissions.noSetTags
        || permissions.noSetNoteAttributes;
  }


  /**
   * Only switches the clusters' enabled state and never their visibility. The notebook cluster is
   * disabled for a deleted note, a missing notebook view, a `noSetNotebook` permission, or a
   * `moveInfo` that forbids moving. The tag cluster is disabled only for a deleted note or a
   * `noSetTags` permission.
   */
  private void updateVisibility() {
    boolean needHideNotebook = isDeletedNote || notebookInfo == null;
    if (!needHideNotebook && notebookInfo != null) {
      if (permissions != null && permissions.noSetNotebook) {
        needHideNotebook = true;
      } else if (moveInfo != null && moveInfo.isNoCanMoveNote()) {
        needHideNotebook = true;
      }
    }

    notebookConstraints.setEnabled(!needHideNotebook);
    tagConstraints.setEnabled(!isDeletedNote && (permissions == null || !permissions.noSetTags));
    reminderConstraints.setEnabled(!isDeletedNote);
  }

  protected void setReminderVisibility(final int visibility) {
    this.reminderConstraints.setVisibility(visibility);
  }

  protected void setTagVisibility(final int visibility) {
    this.tagConstraints.setVisibility(visibility);
  }

  /**
   * Shows "mark as done" and "clear" only while the reminder is undone. The date item reads
   * "change date" when an undone reminder already has a date and "set date" otherwise. This needs
   * `reminderMenu` from `setReminderMenuItemClickListener`.
   */
  public void showReminderMenu(final Reminder reminder) {
    final Menu menu = this.reminderMenu.getMenu();
    menu.findItem(com.obnevio.oldEverTask.R.id.mark_as_done).setVisible(reminder.isUndone());
    menu.findItem(com.obnevio.oldEverTask.R.id.clear_reminder).setVisible(reminder.isUndone());
    menu.findItem(com.obnevio.oldEverTask.R.id.set_date).setTitle((reminder.isUndoneWithReminder() ? com.obnevio.oldEverTask.R.string.change_date : com.obnevio.oldEverTask.R.string.set_date));
    this.reminderMenu.show();
  }

  /**
   * Stores the notebook and workspace details in the inherited fields, then redraws the name area
   * through `updateHeader`.
   */
  public void updateSharingInfo(Account account, String notebookGuid, String notebookName, String workspaceName, boolean isLinkedNotebook) {
    this.account = account;
    this.notebookGuid = notebookGuid;
    this.notebookName = notebookName;
    this.workspaceName = workspaceName;
    this.isLinkedNotebook = isLinkedNotebook;
    updateHeader();
  }

  @SuppressLint("SetTextI18n")
  @Override
  protected void refreshTagsView() {
    if (this.tags == null) {
      return;
    }
    if (shouldHide(permissions)) {
      this.tagConstraints.setVisibility(View.GONE);
    } else {
      this.tagConstraints.setVisibility(View.VISIBLE);
      final int newSize = this.tags.size();
      final int tagTextRes;
      if (newSize > 0) {
        this.tagButton.setSelected(true);
        tagTextRes = com.obnevio.oldEverTask.R.string.puck_tag_new_edited;
        this.tagCount.setText("" + newSize);
        this.tagCount.setVisibility(View.VISIBLE);
        this.tagCount.setSelected(true);
      } else {
        this.tagButton.setSelected(false);
        tagTextRes = com.obnevio.oldEverTask.R.string.puck_tag_new;
        this.tagCount.setText("");
        this.tagCount.setVisibility(View.GONE);
        this.tagCount.setSelected(false);
      }

      if (getContext() != null) {
        this.tagButton.setText(getContext().getString(tagTextRes), "");
      }
    }
  }

  @RxBusSubscribe
  @Keep
  public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList list) {
    if (list.getCode() == 200) {
      FetchValidSharedPrivilegeList.DataBean data = list.getData();
      if (data != null) {
        int newSize = data.getMemberships().size();
        int pending = 0;
        for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean member : data.getMemberships()) {
          if (member.getRecipientUserId() == 0) {
            pending++;
          }
        }
        this.pendingInviteCount = pending;
        if (data.getMemberships().isEmpty()) {
          this.sharedValid = true;
        } else {
          // Ownership is judged from the first membership alone: `sharedValid` is true when its
          // sharer id string equals the current account's user id as text.
          String sharer = data.getMemberships().get(0).getSharerUserId();
          String currentAccount = String.valueOf(Global2.accountManager().getAccount().getUserId());
          this.sharedValid = TextUtils.equals(sharer, currentAccount);
        }
        if (this.fetchValidSharedCallBack != null) {
          LOG.debug("###### fetchValidSharedPrivilegeList newSize = " + newSize, null);
          ((NewNoteHeaderListener) this.fetchValidSharedCallBack).updateSharedStateWhenGetListData(newSize);
        }
        // The toolbar is rebuilt only when the member count actually changes. The callback above
        // is told about every delivered list, whether or not the count changed.
        if (newSize != this.sharedMemberCount) {
          this.sharedMemberCount = newSize <= 0 ? 0 : newSize;
          if (this.fragment != null) {
            this.fragment.refreshToolbarMenu();
          }
        }
      }
    }
  }

  @Override
  void persistTags(final ArrayList<String> tags) {
    this.tags = tags;
    refreshTagsView();
  }

  @Override
  protected void updateHeader() {
    final boolean hasNotebookName = !TextHighlightUtil.isEmpty(this.notebookName);
    final boolean hasWorkspaceName = !TextHighlightUtil.isEmpty(this.workspaceName);
    int visibility = View.GONE;
    if (hasNotebookName) {
      if (hasWorkspaceName && this.account.notebooks().isInWorkspace(this.notebookGuid, this.isLinkedNotebook)) {
        this.locationThumbnail.setImageResource(com.obnevio.oldEverTask.R.drawable.vd_and_nav_spaces);
        this.notebookNameView.setText(this.workspaceName);
      } else {
        this.notebookNameView.setText(this.notebookName);
      }
      this.locationThumbnail.setVisibility(View.VISIBLE);
      this.notebookNameView.setVisibility(View.VISIBLE);
    } else {
      this.locationThumbnail.setVisibility(View.GONE);
      this.notebookNameView.setVisibility(View.GONE);
    }
    if (this.sharedNoteText != null) {
      sharedNoteText.setVisibility(!hasNotebookName ? View.VISIBLE : View.GONE);
    }
    // The stub stays visible for a business user without a workspace name, or whenever the
    // shared-note text is visible. This reads `sharedNoteText` directly, relying on the null check
    // above having found it.
    if (this.alignmentStub != null) {
      this.alignmentStub.setVisibility(
          (!this.account.info().isBusinessUser() || hasWorkspaceName) && sharedNoteText.getVisibility() == View.GONE
              ? View.GONE
              : View.VISIBLE);
    }
    // The business name shows only for a business user whose notebook has a name but no workspace
    // name. Every other case leaves `visibility` at GONE for both business views.
    if (hasNotebookName && !hasWorkspaceName && this.account.info().isBusinessUser()) {
      this.businessName.setText(this.account.info().getBusinessName());
      visibility = View.VISIBLE;
    }
    for (final View view : this.businessViews) {
      if (view != null) {
        view.setVisibility(visibility);
      }
    }
  }


  /**
   * Forwards the user list and sharer id to the portrait fragment. When the fragment was never
   * created, it only logs an error.
   */
  public void changePortraitData(List<UserInfo> users, String shareUid) {
    if (this.portraitFragment != null) {
      this.portraitFragment.setPortraits(users, shareUid);
    } else {
      LOG.error("!!!!NoteHeaderView changePortraitData fragment maybe is null or is not added", null);
    }
  }

  public void dismissReminderMenu() {
    reminderMenu.dismiss();
  }

  /**
   * Empty callback type; listeners are cast to `NewNoteHeaderListener` before use.
   */
  interface NoteSharingCallback {
  }

  private static final class RefreshResult {
  }

  public int getSharedMemberCount() {
    return sharedMemberCount;
  }

  public EvernoteEditText getTitleEditText() {
    return titleEditText;
  }

  public TextView getNotebookNameView() {
    return notebookNameView;
  }

  public FrameLayout getPortraitFrame() {
    return portraitFrame;
  }

  /**
   * Registers the listener that receives the membership count from
   * `fetchValidSharedPrivilegeList`.
   */
  public void setFetchValidSharedCallBack(NoteSharingCallback fetchValidSharedCallBack) {
    this.fetchValidSharedCallBack = fetchValidSharedCallBack;
  }

  /**
   * Wraps the caller's listener so the note info button obeys the shared click throttle.
   */
  public void setInfoButtonClickListeners(final View.OnClickListener listener) {
    this.noteInfoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (!isClickThrottled()) {
          listener.onClick(v);
        }
      }
    });
  }

  /**
   * Applies the deleted flag immediately by recomputing which clusters are enabled.
   */
  public void setIsDeletedNote(final boolean isDeletedNote) {
    this.isDeletedNote = isDeletedNote;
    updateVisibility();
  }

  /**
   * The field is assigned on the calling thread, but the view update is posted to the main thread,
   * so this may be called from a background thread.
   */
  public void setPermissions(NotePermissions permission) {
    this.permissions = permission;
    ThreadHelper.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        updateVisibility();
      }
    });
  }

  public void setReminderButtonClickListener(final View.OnClickListener listener) {
    this.reminderConstraints.setOnClickListener(listener);
  }

  /**
   * Creates a new popup anchored to the reminder button on each call, replacing any earlier menu
   * and its listener.
   */
  public void setReminderMenuItemClickListener(final PopupMenu.OnMenuItemClickListener listener) {
    this.reminderMenu = new PopupMenu(this.activity, this.reminderButton);
    this.reminderMenu.inflate(com.obnevio.oldEverTask.R.menu.note_info_reminder_menu);
    this.reminderMenu.setOnMenuItemClickListener(listener);
  }

  /**
   * Forwards to the inherited `tagClickListener`, read at click time, behind the same click
   * throttle as the info button.
   */
  public void setTagButtonClickListeners() {
    tagConstraints.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isClickThrottled()) {
          tagClickListener.onClick(v);
        }
      }
    });
  }

  public int getReminderButtonId() {
    return this.reminderButton.getId();
  }

  public LinearLayout getVocabularyCard() {
    return vocabularyCard;
  }

  /**
   * When the threshold has expired, touches it to start a new window and lets the click through by
   * returning false. Otherwise reports the click as throttled.
   */
  protected boolean isClickThrottled() {
    if (this.clickThrottle.isExpired()) {
      this.clickThrottle.touch();
      return false;
    }
    return true;
  }

  /**
   * Lock state is exactly the inherited `isPublicShared` flag.
   */
  public boolean isLocked() {
    return this.isPublicShared;
  }

  public boolean isSharedValid() {
    return this.sharedValid;
  }

  /**
   * True once the last membership list contained at least one member with recipient user id 0.
   */
  public boolean hasPendingInvites() {
    return this.pendingInviteCount > 0;
  }

  /**
   * Hides the whole reminder cluster when `shouldHide` applies. Otherwise it selects the button
   * and date for an undone reminder and shows a date label only when that reminder has a date.
   * Tablets get single-line labels and phones get the stacked ones.
   */
  public void updateReminder(final NotePermissions permissions, final Reminder reminder) {
    if (!shouldHide(permissions)) {
      this.reminderButton.setVisibility(View.VISIBLE);
      this.reminderButton.setSelected(reminder.isUndone());
      this.reminderDate.setSelected(reminder.isUndone());
      if (reminder.isUndoneWithReminder()) {
        this.reminderDate.setText(
            (TabletDetector.isTablet()
                ? ReminderUtil.formatDateLabel(reminder.reminderDate, this.timeFormat, this.dateShort, this.dateWithYear)
                : ReminderUtil.formatDateLabel(reminder.reminderDate, this.timeFormat, this.dateMonthDayStacked, this.dateWithYearStacked)));
        this.reminderDate.setVisibility(View.VISIBLE);
      } else {
        this.reminderDate.setVisibility(View.GONE);
      }
    } else {
      this.reminderConstraints.setVisibility(View.GONE);
    }
  }

  /**
   * Skipped for deleted notes and when there is no note guid. Each call cancels the previous
   * subscription before starting a new one.
   */
  public void refreshSharing() {
    TextUtils.isEmpty(noteGuid);
    if (!this.isDeletedNote && noteGuid != null) {
      if (refreshDisposable != null) {
        refreshDisposable.dispose();
      }
      this.refreshDisposable = this.refreshObservable.subscribe(new BiConsumer<RefreshResult, Throwable>() {
        @Override
        public void accept(RefreshResult result, Throwable throwable) throws Exception {
          // A failed refresh is only logged, and the header keeps its current state.
          if (throwable != null) {
            LOG.error("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", throwable);
            return;
          }

          LOG.debug("mRefreshObservable.apply(): shouldRefresh:" + false, null);
          // Hides the reminder and tag clusters entirely when permissions forbid editing, rather
          // than just disabling them.
          if (shouldHide(permissions)) {
            setReminderVisibility(View.GONE);
            setTagVisibility(View.GONE);
          }
          // Clearing `moveInfo` leaves the notebook cluster's enabled state to the deleted flag,
          // the notebook view and permissions alone.
          moveInfo = null;

          // Recomputes the enabled states and names, then forces a redraw and a toolbar menu
          // rebuild so they reflect the refreshed state.
          updateVisibility();
          updateHeader();
          invalidate();
          if (fragment != null) {
            fragment.refreshToolbarMenu();
          }
        }
      });
    }
  }
}
