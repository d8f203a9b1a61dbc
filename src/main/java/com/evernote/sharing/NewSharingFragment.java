/*
 * Runs the screen for sharing one note or notebook, and implements the view callbacks of the two
 * presenters it creates. onCreate reads the arguments into fields. providePresenter turns those
 * fields into a composite whose index 0 is the sharing presenter and index 1 is the message send
 * presenter. A RecyclerView shows the header (recipient field, message, default permission
 * spinner, link stubs) as row 0, one row per filtered share item, and a C2T row last. Toolbar
 * items and numbered dialogs drive sending, unsharing and public link settings. Send validation
 * failures arrive as exceptions kept in pendingException, which the dialogs read again when their
 * buttons retry the send.
 */
package com.evernote.sharing;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ContactType;
import app.account.NotebookPrivilegeLevel;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.Message2;
import app.search.BusinessMember;
import app.search.InvitedMember;
import app.account.SharePrivilege;
import app.util.ViewAndStringUtils;

import com.evernote.Evernote;
import com.evernote.RequestData;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messaging.ChatParticipant;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.ThreadSuggestion;
import com.evernote.messaging.MessageSyncHelper;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.MessageSender.BlockedContactException;
import com.evernote.sharing.MessageSender.EmptyRecipientsException;
import com.evernote.sharing.MessageSender.ExternalUsersException;
import com.evernote.sharing.MessageSender.MessageTooLargeException;
import com.evernote.sharing.MessageSender.NoValidRecipientsException;
import com.evernote.sharing.MessageSender.RecipientException;
import com.evernote.sharing.MessageSender.RecipientsException;
import com.evernote.sharing.MessageSender.TooManyParticipantsException;
import com.evernote.sharing.MessageSender.ValidationException;
import com.evernote.sharing.NewSharingPresenter.ShareAction;
import com.evernote.sharing.NewSharingPresenter.ShareItem;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramSharer;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.EmailActivityResult;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.InterceptableLinearLayout;
import com.evernote.ui.TouchEventListener;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.notebook.NotebookPublishedActivity;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.CollectionUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ObjectsUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ValueHolder;
import com.evernote.util.ViewUtils;
import com.obnevio.c2t.C2tViewHelper;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;

import broadcast.EvernoteBroadcasts;

import io.reactivex.internal.operators.observable.ObservableFromIterable;

import logging.Logger2;

import notes.ClipboardUtils;

import presenter.CompositePresenter;

import messaging.recipient.providers.UserProfileSuggester;

import lifecycle.PresenterLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the view interfaces called by the sharing and send presenters and the recipient field
 * callback, so most public methods here are called by those collaborators rather than by this
 * class.
 */
public class NewSharingFragment extends TiEvernoteFragment implements SharingView, SharingPresenterView, RecipientField.ActivityCallback {

    protected static final Logger2 LOG = Logger2.forClass(NewSharingFragment.class);
    /**
     * Read from the FRAGMENT_ID argument in onCreate; onPrepareToolbarMenu hides the
     * share_to_qqzone item when it equals 2100.
     */
    private int fragmentId;
    /**
     * Built when the fragment is constructed, so it is non-null before onCreateView attaches it to
     * the list and before showRecipients feeds it items.
     */
    private MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(null);
    /**
     * Created only when setPublicLinkEnabled first inflates the public link stub, so it stays null
     * until then. Its drawable level, 1 for on and 0 for off, is the state that
     * updatePublicLinkLabels and the link settings dialog read.
     */
    ImageView publicLinkIcon;
    private View privateLinkView;
    private View rootView;
    private TextView privateLinkPermissionsText;

    private NewShareRecipientField recipientField;
    private StretchScrollView scrollView;

    private RecyclerView recyclerView;

    private ViewStub privateLinkStub;
    private View publicLinkTextView;
    private InterceptableLinearLayout headerLayout;

    private TextView shareWithinEvernoteText;
    private EditText messageInput;
    private Spinner permissionsSpinner;
    /**
     * The spinner's original popup background, captured once in onCreateView so that each touch
     * wraps this drawable and never wraps an already inset one.
     */
    private Drawable popupBackground;
    /**
     * Shared by the header spinner and every access-row spinner, so all permission popups get the
     * same right inset when they open.
     */
    private View.OnTouchListener permissionsTouchListener;
    /**
     * Kept in a field so that setMessageCount can detach it while it changes the selection in code
     * and then attach it again.
     */
    private AdapterView.OnItemSelectedListener permissionsItemSelectedListener;

    private PluralFormatter pluralsFormatter;
    private View recipientArea;
    private TextView noSharePermissionsDetails;
    private ViewGroup publicLinkView;
    private TextView publicLinkEnabledText;
    TextView publicLinkActionText;
    private TextView publicLinkPermissionsText;
    private WeChatMiniProgramSharer miniProgramShare;
    /**
     * Taken from NOTE_STOREURL, with an empty string as the default, and passed only to the
     * miniProgramShare object that finishActivity creates.
     */
    private String storeUrl;
    private AttachmentType attachmentType;
    private String attachmentTitle;
    private String attachmentGuid;
    /**
     * For a note this is set only when the note is linked, and then copies extraNotebookGuid. For
     * a notebook it comes from the linked-notebook argument.
     */
    private String notebookGuid;
    private String notebookTitle;
    /**
     * The notebook argument for a note share. A non-empty value makes onCreateView track the
     * screen as a single-note share, and startMessageComposer passes it as the notebook guid.
     */
    private String extraNotebookGuid;
    private boolean isLinked;
    private boolean isBusiness;
    private String actionBarTitle;
    protected ViewStub publicLinkStub;

    /**
     * Written by setCallback just before it shows a dialog. buildDialog then reads it for the
     * message text, and the dialog buttons pass the same instance back to retrySend.
     */
    private RecipientException pendingException;


    /**
     * Holds the header row. onCreateViewHolder builds it around the single headerLayout instance
     * rather than inflating a new view.
     */
    class WhoHasAccessViewHolder extends RecyclerView.ViewHolder {

        private View whoHasAccessView;

        public WhoHasAccessViewHolder(View itemView) {
            super(itemView);

            whoHasAccessView = itemView.findViewById(R.id.who_has_access);
        }
    }

    /**
     * Binds a business publish item: the icon, the two lines of text, and the action link that
     * opens the notebook published screen.
     */
    class PublishedViewHolder extends RecyclerView.ViewHolder {

        View publishedIcon;
        TextView primaryText;
        TextView secondaryText;
        TextView actionText;
        View horizontalRule;

        public PublishedViewHolder(View itemView) {
            super(itemView);
            publishedIcon = itemView.findViewById(R.id.published_icon);
            primaryText = (TextView) itemView.findViewById(R.id.primary_text);
            secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            actionText = (TextView) itemView.findViewById(R.id.action_text);
            horizontalRule = itemView.findViewById(R.id.horizontal_rule);
        }
    }

    /**
     * Each row owns its own PermissionsAdapter tied to its spinner, so the permission options can
     * differ from row to row. onBindViewHolder replaces the options only when they change.
     */
    class AccessRowViewHolder extends RecyclerView.ViewHolder {

        AvatarImageView avatarView;
        TextView nameText;
        TextView emailText;
        Spinner permissionsSpinner;
        PermissionsAdapter permissionsAdapter;
        TextView pendingText;
        View horizontalRule;

        public AccessRowViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarImageView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            emailText = (TextView) itemView.findViewById(R.id.email);
            permissionsSpinner = (Spinner) itemView.findViewById(R.id.permissions_spinner);
            permissionsAdapter = new PermissionsAdapter(mActivity, true);
            permissionsAdapter.setSpinner(permissionsSpinner);
            permissionsSpinner.setAdapter(permissionsAdapter);
            pendingText = (TextView) itemView.findViewById(R.id.permissions_pending);
            horizontalRule = itemView.findViewById(R.id.horizontal_rule);
        }
    }

    class ParentNotebookViewHolder extends RecyclerView.ViewHolder {
        TextView sharedText;
        View sharedActionView;
        View horizontalRule;

        public ParentNotebookViewHolder(View itemView) {
            super(itemView);
            sharedText = (TextView) itemView.findViewById(R.id.parent_notebook_shared_text);
            sharedActionView = itemView.findViewById(R.id.parent_notebook_shared_action);
            horizontalRule = itemView.findViewById(R.id.horizontal_rule);
        }
    }

    /**
     * The padding from the two dimension resources is applied when the holder is created, so every
     * C2T row has the same insets before C2tViewHelper binds text into it.
     */
    class C2tViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout c2tContainer;
        private TextView c2tTextView;

        public C2tViewHolder(View view) {
            super(view);
            c2tContainer = (RelativeLayout) view.findViewById(R.id.c2t_container);
            c2tTextView = (TextView) view.findViewById(R.id.tv_c2t_text);
            int paddingEdge = mActivity.getResources().getDimensionPixelSize(R.dimen.c2t_tv_padding_top);
            int paddingLeftRight = mActivity.getResources().getDimensionPixelSize(R.dimen.c2t_tv_padding_8_dp);
            c2tTextView.setPadding(paddingLeftRight, paddingEdge, paddingLeftRight, paddingEdge);
        }
    }

    /**
     * Puts a header at position 0 and a C2T row at the last position around the share items, so
     * item i is at adapter position i + 1. The list passed to the constructor is not stored; only
     * setItems fills items.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * Stays null until the first setItems call. While it is null only the header and C2T
         * positions exist.
         */
        private List<ShareItem> items = null;

        public MyRecyclerViewAdapter(List<ShareItem> items) {
        }

        /**
         * Hides the divider view at position 1 while the private link view has not been inflated,
         * and shows it everywhere else. The check runs only at bind time, so a divider that is
         * already bound stays as it is until its row is bound again.
         */
        public void setRowVisibility(int position, View view) {
            view.setVisibility((position == 1 && privateLinkView == null) ? View.GONE : View.VISIBLE);

        }

        /**
         * Replaces the whole list and redraws every row. Passing null collapses the list back to
         * the header and C2T rows.
         */
        public void setItems(List<ShareItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Example: with 3 items the count is 5, and with a null or empty list it is 2, the header
         * plus the C2T row.
         */
        @Override
        public int getItemCount() {
            // header row and trailing C2T row around the items
            return items != null ? items.size() + 1 + 1 : 1 + 1;
        }


        /**
         * The last position always maps to type 5 (C2T) and position 0 to type 2 (header). Any
         * other position uses the item's own type. With 3 items: 0 → 2, 1..3 → item types, 4 → 5.
         */
        @Override
        public int getItemViewType(int position) {
            int itemCount = getItemCount();
            // Checked before position 0, so with a null list position 1 becomes the C2T row and
            // items is never read.
            if (itemCount > 0 && position == itemCount - 1) {
                return 5;
            }

            if (position == 0)
                return 2;
            // Shifts by one to skip the header row. This relies on items being non-null whenever a
            // middle position exists.
            return items.get(position - 1).getType();
        }

        /**
         * Picks a branch only when both the item's value type and the holder type match. A row
         * that matches no branch is left exactly as it was last bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ShareItem item = null;
            // The header and C2T positions have no backing item, so item and obj stay null there
            // and only the holder-type branches can match.
            if (position != 0 && position != (getItemCount() - 1)) {
                item = items.get(position - 1);
            }
            Object obj = item != null ? item.getValue() : null;


            // This branch tests the item itself, not its value, because the publish details are
            // read from the BusinessPublishItem.
            if (item instanceof BusinessPublishItem && holder instanceof PublishedViewHolder) {
                final BusinessPublishItem publishItem = (BusinessPublishItem) item;

                final PublishedViewHolder publishedHolder = (PublishedViewHolder) holder;
                setRowVisibility(position, publishedHolder.horizontalRule);
                // The text is chosen by the shared privilege level: MODIFY_NOTEBOOK_PLUS_ACTIVITY
                // gives can_edit, FULL_ACCESS and BUSINESS_FULL_ACCESS give can_edit_and_invite,
                // and a null or other level keeps can_view. The business name fills the
                // placeholder.
                if (publishItem.isPublished()) {
                    publishedHolder.publishedIcon.setVisibility(View.VISIBLE);
                    NotebookPrivilegeLevel privilegeLevel = publishItem.getSharedPrivilegeLevel();
                    int textRes = R.string.anyone_in_x_can_view;
                    if (privilegeLevel != null) {
                        switch (privilegeLevel) {
                            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                                textRes = R.string.anyone_in_x_can_edit;
                                break;
                            case FULL_ACCESS:
                            case BUSINESS_FULL_ACCESS:
                                textRes = R.string.anyone_in_x_can_edit_and_invite;
                                break;
                            default:
                                break;
                        }
                    }
                    publishedHolder.primaryText.setText(mActivity.getString(textRes, publishItem.getBusinessName()));
                    publishedHolder.secondaryText.setText(publishItem.getNotebookDesc());
                    publishedHolder.actionText.setText(R.string.edit);
                }
                // Casts to NotebookSharingPresenter, so this row type expects providePresenter to
                // have built the notebook presenter. The link is made INVISIBLE rather than GONE,
                // which keeps its space in the row.
                publishedHolder.actionText.setVisibility(((NotebookSharingPresenter) getSharingPresenter()).hasFullAccess(publishItem) ? View.VISIBLE : View.INVISIBLE);
                publishedHolder.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is attached whatever the state, but a click does something
                        // only while the item is published. It opens NotebookPublishedActivity,
                        // whose result code 849 later makes onActivityResult refresh the
                        // presenter.
                        if (publishItem.isPublished()) {
                            startNotebookPublishedActivity(NewSharingFragment.this);
                        }
                    }
                });
            } else if (obj instanceof NoteCursorList.ShareRecipient && holder instanceof AccessRowViewHolder) {
                // Rows for contacts that already have access. The avatar, the name and, for email
                // contacts, the address come from the recipient's contact.
                NoteCursorList.ShareRecipient recipient = (NoteCursorList.ShareRecipient) obj;

                final AccessRowViewHolder accessHolder = (AccessRowViewHolder) holder;
                setRowVisibility(position, accessHolder.horizontalRule);
                accessHolder.avatarView.loadUrl(recipient.contact.getPhotoUrl());
                accessHolder.nameText.setText(
                        IdentityUtil.formatName(
                                recipient.contact.getName(),
                                IdentityUtil.NameFormat.FULL
                        )
                );
                // The LayoutParams object is changed in place and then assigned back, which is how
                // the rule changes reach the name view.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accessHolder.nameText.getLayoutParams();
                // Email contacts show their id as a second line, and the name loses vertical
                // centering to make room for it. Other contacts hide that line and center the
                // name.
                if (ContactType.EMAIL.equals(recipient.contact.getType())) {
                    accessHolder.emailText.setText(recipient.contact.getId());
                    accessHolder.emailText.setVisibility(View.VISIBLE);
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    accessHolder.emailText.setVisibility(View.GONE);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }
                accessHolder.nameText.setLayoutParams(params);
                boolean editable = getSharingPresenter().isPrivilegeEnabled(item);
                // The listener is removed before setSelection so that restoring the stored
                // privilege does not call setItemPrivilege as though the user had chosen it. It is
                // attached again after the selection.
                accessHolder.permissionsSpinner.setOnItemSelectedListener(null);
                accessHolder.permissionsSpinner.setEnabled(editable);
                accessHolder.permissionsSpinner.setClickable(editable);
                // The privilege value goes through the presenter's toSpinnerIndex, and false turns
                // off the selection animation.
                accessHolder.permissionsSpinner.setSelection(getSharingPresenter().toSpinnerIndex(recipient.privilege), false);
                accessHolder.permissionsAdapter.setActive(editable);
                // Shares the fragment's touch listener so this row's popup is inset the same way
                // as the header spinner's popup.
                accessHolder.permissionsSpinner.setOnTouchListener(NewSharingFragment.this.permissionsTouchListener);
                final ShareItem shareItem = item;
                accessHolder.permissionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner position goes back through
                        // NewSharingPresenter.toPrivilegeLevel, which reverses the toSpinnerIndex
                        // mapping used when the row was bound, and the presenter then records the
                        // new action for this item.
                        NewSharingPresenter.ShareAction action = NewSharingPresenter.toPrivilegeLevel(position);
                        getSharingPresenter().setItemPrivilege(shareItem, action);
                        new SyncService.SyncOptions();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                PermissionsAdapter permissionsAdapter = accessHolder.permissionsAdapter;
                NewSharingPresenter.PermissionOptions options = getSharingPresenter().getPermissionOptions(item);
                // The options are compared with a null-tolerant equals, so the dropdown is rebuilt
                // only when this item's options differ from what the adapter already holds, for
                // example when a recycled row is bound to an item with other rights.
                if (!ObjectsUtil.safeEquals(permissionsAdapter.permissionOptions, options)) {
                    permissionsAdapter.permissionOptions = options;
                    permissionsAdapter.notifyDataSetChanged();
                }
                // Contacts in this branch always have access already, so the pending label is
                // always hidden.
                accessHolder.pendingText.setVisibility(View.GONE);
            } else if (obj instanceof ShareUtils.ShareRecipient && holder instanceof AccessRowViewHolder) {
                // Rows for business members and invited members. The display name and privilege
                // come from the wrapped recipient, whose class depends on isEvernoteUser.
                final AccessRowViewHolder accessHolder = (AccessRowViewHolder) holder;
                setRowVisibility(position, accessHolder.horizontalRule);
                ShareUtils.ShareRecipient biz = (ShareUtils.ShareRecipient) obj;
                boolean editable = getSharingPresenter().isPrivilegeEnabled(item);
                String name;
                ShareAction action;
                NotebookPrivilegeLevel privilege;
                // isEvernoteUser decides the cast. True means a BusinessMember, whose best
                // privilege is used. False means an InvitedMember, whose own privilege is used.
                if (biz.isEvernoteUser) {
                    BusinessMember member = (BusinessMember) biz.recipient;
                    name = member.getDisplayName();
                    privilege = member.getBestPrivilege();
                } else {
                    InvitedMember member = (InvitedMember) biz.recipient;
                    name = member.getDisplayName();
                    privilege = member.getPrivilege();
                }
                // The NotebookPrivilegeLevel is turned into a ShareAction, and that action's
                // ordinal is what toSpinnerIndex takes a few lines below.
                action = NotebookSharingPresenter.shareActionFor(privilege);

                // The avatar is loaded from the recipient's address, not from a contact photo URL
                // as in the branch above.
                accessHolder.avatarView.loadUrl(biz.address);
                accessHolder.nameText.setText(
                        IdentityUtil.formatName(
                                name,
                                IdentityUtil.NameFormat.FULL
                        )
                );
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accessHolder.nameText.getLayoutParams();
                accessHolder.emailText.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                accessHolder.nameText.setLayoutParams(params);
                accessHolder.permissionsSpinner.setOnItemSelectedListener(null);
                accessHolder.permissionsSpinner.setEnabled(editable);
                accessHolder.permissionsSpinner.setClickable(editable);
                accessHolder.permissionsSpinner.setSelection(getSharingPresenter().toSpinnerIndex(action.ordinal()), false);
                PermissionsAdapter permissionsAdapter = accessHolder.permissionsAdapter;
                NewSharingPresenter.PermissionOptions options = getSharingPresenter().getPermissionOptions(item);
                if (!ObjectsUtil.safeEquals(permissionsAdapter.permissionOptions, options)) {
                    permissionsAdapter.permissionOptions = options;
                    permissionsAdapter.notifyDataSetChanged();
                }
                // The pending label is shown only for invited members, who have isEvernoteUser
                // false.
                accessHolder.pendingText.setVisibility(biz.isEvernoteUser ? View.GONE : View.VISIBLE);
                accessHolder.permissionsAdapter.setActive(editable);
                accessHolder.permissionsSpinner.setOnTouchListener(NewSharingFragment.this.permissionsTouchListener);
                final ShareItem shareItem = item;
                accessHolder.permissionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        NewSharingPresenter.ShareAction action = NewSharingPresenter.toPrivilegeLevel(position);
                        getSharingPresenter().setItemPrivilege(shareItem, action);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else if (obj instanceof NoteSharePresenter.AnonymousUserSummary && holder instanceof AccessRowViewHolder) {
                // Rows summarizing anonymous access. The text comes from the summary, and the
                // spinner is always disabled and given no selection listener, so the privilege
                // shown there cannot be changed.
                AccessRowViewHolder accessHolder = (AccessRowViewHolder) holder;
                setRowVisibility(position, accessHolder.horizontalRule);
                NoteSharePresenter.AnonymousUserSummary anonymousUserSummary = (NoteSharePresenter.AnonymousUserSummary) obj;

                accessHolder.nameText.setText(
                        anonymousUserSummary.text
                );
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accessHolder.nameText.getLayoutParams();
                accessHolder.emailText.setVisibility(View.GONE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                accessHolder.nameText.setLayoutParams(params);
                accessHolder.permissionsSpinner.setOnItemSelectedListener(null);
                accessHolder.permissionsSpinner.setEnabled(false);
                accessHolder.permissionsSpinner.setClickable(false);
                // The listener was cleared just above, so setting the summary's privilege here
                // never reaches setItemPrivilege.
                accessHolder.permissionsSpinner.setSelection(getSharingPresenter().toSpinnerIndex(anonymousUserSummary.privilege), false);
                accessHolder.pendingText.setVisibility(View.GONE);
            } else if (obj instanceof NoteSharePresenter.ParentNotebookMessage && holder instanceof ParentNotebookViewHolder) {
                // Rows saying that the parent notebook is shared. The action view opens a new
                // message composer for that notebook.
                ParentNotebookViewHolder notebookHolder = (ParentNotebookViewHolder) holder;
                NoteSharePresenter.ParentNotebookMessage message = (NoteSharePresenter.ParentNotebookMessage) obj;
                notebookHolder.sharedText.setText(message.text);
                setRowVisibility(position, notebookHolder.horizontalRule);
                // The click goes through the static startMessageComposer, which reads
                // extraNotebookGuid, notebookTitle and the linked and business flags from this
                // fragment.
                notebookHolder.sharedActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewSharingFragment.startMessageComposer(NewSharingFragment.this);
                    }
                });
            } else if (holder instanceof WhoHasAccessViewHolder) {
                ((WhoHasAccessViewHolder) holder).whoHasAccessView.setVisibility(getItemCount() <= 2 ? View.GONE : View.VISIBLE);
            } else if (holder instanceof C2tViewHolder) {
                // The last row. Its text is bound under the "shareNotebookPage" key, and its
                // height is fitted only when the text ends up visible.
                C2tViewHolder c2tHolder = (C2tViewHolder) holder;

                C2tViewHelper.bindC2tText("shareNotebookPage", c2tHolder.c2tTextView, mActivity);

                // A labeled block used so that the break below can skip the height fitting without
                // returning from onBindViewHolder.
                auto_fit_c2t:
                {
                    // Reads the visibility after bindC2tText, so the fitting is skipped whenever
                    // binding left the text hidden.
                    if (c2tHolder.c2tTextView.getVisibility() != View.VISIBLE) {
                        break auto_fit_c2t;
                    }

                    int padding_top = mActivity.getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_top);
                    int padding_bottom = mActivity.getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_bottom);

                    // Receives the recycler and the list's top and bottom padding resources along
                    // with the container and text view, so the helper can size this row against
                    // the list.
                    C2tViewHelper.fitLayoutHeight(mActivity, recyclerView, c2tHolder.c2tContainer, c2tHolder.c2tTextView, padding_top, padding_bottom);

                }

            }

        }

        /**
         * Type 1 is a publish row, 2 is the shared header, 3 a parent notebook row and 5 the C2T
         * row. Type 0 and any other value fall through to a plain access row.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1: {
                    View publishedRow = ViewAndStringUtils.inflateView(parent, R.layout.sharing_published_settings_row, parent, false);
                    return new PublishedViewHolder(publishedRow);
                }
                // Returns the existing headerLayout instead of inflating, so the header keeps its
                // state, such as typed recipients and message text, for as long as the fragment
                // view lives.
                case 2:
                    return new WhoHasAccessViewHolder(headerLayout);
                case 3:
                    View parentNotebookRow = ViewAndStringUtils.inflateView(parent, R.layout.new_sharing_parent_notebook_layout, parent, false);
                    return new ParentNotebookViewHolder(parentNotebookRow);
                case 5:
                    View c2t = ViewAndStringUtils.inflateView(parent, R.layout.layout_c2t, parent, false);
                    return new C2tViewHolder(c2t);
                case 0:
                default:
                    View accessRow = ViewAndStringUtils.inflateView(parent, R.layout.sharing_access_row, parent, false);
                    return new AccessRowViewHolder(accessRow);
            }
        }
    }

    /**
     * Reads attachmentGuid, attachmentTitle, attachmentType, notebookGuid, extraNotebookGuid,
     * isLinked and isBusiness, so onCreate must have set them. onCreate assigns them all before it
     * calls super.onCreate.
     */
    @NonNull
    @Override
    public CompositePresenter providePresenter() {
        // The send side gets the attachment's guid, title and type, so the message it sends refers
        // to the same note or notebook that this screen shares.
        MessageSyncService.AttachmentInfo attachmentInfo = new MessageSyncService.AttachmentInfo();
        attachmentInfo.setGuid(attachmentGuid);
        attachmentInfo.setTitle(attachmentTitle);
        attachmentInfo.setType(attachmentType);
        Context context = Evernote.getAppContext();
        // The MessageSender takes the current account, a profile suggester and a sync helper built
        // on the application context, and MessageSendPresenter wraps it with its own logger,
        // network utilities and notebookGuid.
        MessageSender messageSender = new MessageSender(
                getAccount(),
                new UserProfileSuggester(),
                new MessageSyncHelper(context, getAccount()));
        MessageSendPresenter messageSendPresenter = new MessageSendPresenter(
                Logger2.forClass(MessageSendPresenter.class),
                messageSender,
                attachmentInfo,
                new NetworkUtils(mActivity),
                notebookGuid);
        NewSharingPresenter sharingPresenter;
        // A NOTE or any type other than NOTEBOOK gets a NoteSharePresenter. A NOTEBOOK gets a
        // NotebookSharingPresenter and falls back to a NoteSharePresenter with the same arguments
        // if its constructor throws.
        switch (attachmentType) {
            case NOTE:
                sharingPresenter = new NoteSharePresenter(
                        LOG,
                        new ShareUtils(mActivity, getAccount()),
                        new NetworkUtils(mActivity),
                        pluralsFormatter,
                        getAccount().getTaskHelper(),
                        getAccount(),
                        attachmentGuid,
                        extraNotebookGuid,
                        notebookGuid,
                        isLinked,
                        isBusiness);
                break;
            case NOTEBOOK:
                try {
                    // The NotebookShareSession is keyed by notebookGuid for a linked notebook and
                    // by attachmentGuid otherwise. onCreate sets both to the same value in the
                    // linked case.
                    sharingPresenter = new NotebookSharingPresenter(
                            LOG,
                            new ShareUtils(mActivity, getAccount()),
                            new NetworkUtils(mActivity),
                            new NotebookShareSession(mActivity, getAccount(), (isLinked ? notebookGuid : attachmentGuid), isLinked),
                            attachmentGuid,
                            notebookGuid,
                            isLinked,
                            isBusiness,
                            getAccount()
                    );
                } catch (Exception e) {
                    // Any exception, including one thrown while the NotebookShareSession is built,
                    // is logged and replaced by the note presenter, so the screen still opens
                    // instead of failing.
                    LOG.error("createPresenter(): error encountered", e);
                    sharingPresenter = new NoteSharePresenter(
                            LOG,
                            new ShareUtils(mActivity, getAccount()),
                            new NetworkUtils(mActivity),
                            pluralsFormatter,
                            getAccount().getTaskHelper(),
                            getAccount(),
                            attachmentGuid,
                            extraNotebookGuid,
                            notebookGuid,
                            isLinked,
                            isBusiness);
                }
                break;
            default:
                sharingPresenter = new NoteSharePresenter(
                        LOG,
                        new ShareUtils(mActivity, getAccount()),
                        new NetworkUtils(mActivity),
                        pluralsFormatter,
                        getAccount().getTaskHelper(),
                        getAccount(),
                        attachmentGuid,
                        extraNotebookGuid,
                        notebookGuid,
                        isLinked,
                        isBusiness);
                break;
        }
        // The order matters: getSharingPresenter reads index 0 and getMessageSendPresenter reads
        // index 1, and finishActivity also reads index 0.
        return new CompositePresenter<>(sharingPresenter, messageSendPresenter);
    }

    public NewSharingPresenter getSharingPresenter() {
        // The cast relies on the order fixed in providePresenter, with the sharing presenter
        // first.
        return (NewSharingPresenter) ((CompositePresenter) getPresenter()).getPresenters().get(0);
    }

    /**
     * Depends on the same order set in providePresenter, with the send presenter second.
     */
    public MessageSendPresenter getMessageSendPresenter() {
        return (MessageSendPresenter) ((CompositePresenter) getPresenter()).getPresenters().get(1);
    }

    /**
     * Builds the toolbar and the list, then builds the header separately so that
     * onCreateViewHolder can put it into row 0. It also sets the default permission to full access
     * on both the header spinner and the send presenter.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is kept in a field because createPopupBackground measures it, and
        // setSaveEnabled and showText anchor their snackbars to it.
        rootView = inflater.inflate(R.layout.new_sharing_fragment, container, false);

        // toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        // recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        // The header is inflated with the container only for its layout params and is not
        // attached. The recycler attaches it later as the view type 2 row.
        headerLayout = (InterceptableLinearLayout) inflater.inflate(R.layout.new_sharing_header, container, false);
        // Lets the recipient bubble scroll view keep the gesture. When that view can scroll either
        // way, ACTION_DOWN asks the header's parent not to intercept. Returning false passes every
        // event on unchanged.
        headerLayout.setTouchInterceptor(new TouchEventListener() {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // scrollView is found a few lines below this listener's creation, so the null
                // check covers any touch that could arrive before the assignment.
                if (scrollView != null) {
                    if (scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1)) {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            headerLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                return false;
            }
        });
        recipientArea = headerLayout.findViewById(R.id.recipient_area);
        noSharePermissionsDetails = (TextView) headerLayout.findViewById(R.id.no_share_permissions_details);
        shareWithinEvernoteText = (TextView) headerLayout.findViewById(R.id.share_within_evernote_text);
        messageInput = (EditText) headerLayout.findViewById(R.id.message_input);
        recipientField = (NewShareRecipientField) headerLayout.findViewById(R.id.recipient_field);
        // The recipient field's anchor is set to the recipient area, and this fragment is
        // registered for the field's callbacks, which include onRecipientsAdded and
        // onRecipientRemoved.
        recipientField.setAnchorView(recipientArea);
        recipientField.setActivityInterface(this);
        scrollView = (StretchScrollView) headerLayout.findViewById(R.id.bubble_field_scroll_view);
        privateLinkStub = (ViewStub) headerLayout.findViewById(R.id.private_link_stub);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Fixed size is declared on the recycler, and the adapter is the one created with the
        // fragment, so showRecipients can fill it at any time after this.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // On ACTION_MOVE inside the list, the list's parent is asked not to intercept, so the list
        // handles the drag. Returning false never takes the event away from the children.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override

            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override

            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override

            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // This header spinner chooses the privilege for new invitations, not for existing rows.
        // Its adapter is marked active at once because the header spinner is always editable.
        permissionsSpinner = (Spinner) headerLayout.findViewById(R.id.permissions_spinner);
        // Captured before any touch listener runs, so createPopupBackground always receives the
        // spinner's original drawable.
        popupBackground = permissionsSpinner.getPopupBackground();
        PermissionsAdapter adapter = new PermissionsAdapter(mActivity, false);
        adapter.setActive(true);
        permissionsSpinner.setAdapter(adapter);
        // Before each popup opens, the popup background is replaced with an inset copy of the
        // saved drawable that matches the fragment's position on screen at that moment. Returning
        // false still lets the spinner handle the touch and open.
        permissionsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof Spinner) {
                    Spinner spinner = (Spinner) v;
                    spinner.setPopupBackgroundDrawable(createPopupBackground(NewSharingFragment.this, popupBackground));

                }
                return false;
            }
        };
        permissionsSpinner.setOnTouchListener(permissionsTouchListener);
        // Maps the spinner position to the send presenter's privilege level in reverse order:
        // position 0 gives 2, position 1 gives 1, and position 2 gives 0. Any other position
        // leaves the level as it was.
        permissionsItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        getMessageSendPresenter().mPrivilegeLevel = 2;
                        break;
                    case 1:
                        getMessageSendPresenter().mPrivilegeLevel = 1;
                        break;
                    case 2:
                        getMessageSendPresenter().mPrivilegeLevel = 0;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        permissionsSpinner.setOnItemSelectedListener(permissionsItemSelectedListener);
        // The initial selection is the spinner index for FULL_ACCESS, worked out through
        // toSpinnerIndex from the ShareAction ordinal.
        permissionsSpinner.setSelection(getSharingPresenter().toSpinnerIndex(NewSharingPresenter.ShareAction.FULL_ACCESS.ordinal()));
        // Set directly instead of waiting for the selection listener, so the send presenter holds
        // level 2, the same as spinner position 0, from the start.
        getMessageSendPresenter().mPrivilegeLevel = 2;
        publicLinkStub = (ViewStub) headerLayout.findViewById(R.id.public_link_stub);

        // A non-empty extraNotebookGuid is recorded as a single-note share. Anything else,
        // including a notebook share, is recorded as a single-notebook share.
        if (!StringUtils.isEmpty(extraNotebookGuid)) {
            Tracker2.trackScreenAction("share_note", "share_single_note", "", null);
        } else {
            Tracker2.trackScreenAction("share_note", "share_single_notebook", "", null);
        }
        return rootView;
    }

    /**
     * True shows the recipient area, the message input and the intro text, and hides the
     * no-permission details. False hides those three and shows the details only for a notebook
     * attachment.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            noSharePermissionsDetails.setVisibility(View.GONE);
            recipientArea.setVisibility(View.VISIBLE);
            messageInput.setVisibility(View.VISIBLE);
            shareWithinEvernoteText.setVisibility(View.VISIBLE);
        } else {
            noSharePermissionsDetails.setVisibility(attachmentType == AttachmentType.NOTEBOOK ? View.VISIBLE : View.GONE);
            recipientArea.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);
            shareWithinEvernoteText.setVisibility(View.GONE);
        }
    }

    /**
     * Adding or removing a recipient refreshes the toolbar, so onPrepareToolbarMenu can enable or
     * disable the share item.
     */
    @Override
    public void onRecipientsAdded(List<RecipientItem> recipients) {
        refreshToolbarMenu();
    }

    @Override
    public void onRecipientRemoved(RecipientItem expelledRecipient) {
        refreshToolbarMenu();
    }


    /**
     * Codes 839 and 849 make the sharing presenter reload; 849 is the code
     * startNotebookPublishedActivity uses. Code 235 comes from the email screen started in
     * showShareDialog. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 839:
            case 849:
                getSharingPresenter().refresh();
                break;
            // Success records a tracking event and calls setSaveEnabled(false), which shows the
            // email_success snackbar. A send failure calls setSaveEnabled(true), which shows
            // email_failed. Any other outcome shows nothing.
            case 235:
                EmailActivityResult result = EmailActivityResult.fromIntent(data);
                NewSharingPresenter presenter = getSharingPresenter();
                if (result.isSuccess()) {
                    Global2.tracker().trackEvent("sharing", "share_note", "share_email");
                }
                // The presenter's view may already be gone, in which case the snackbar is skipped
                // but the tracking above has already run.
                SharingView view = (SharingView) presenter.getView();
                if (view != null) {
                    if (result.isSuccess()) {
                        view.setSaveEnabled(false);
                    } else if (result.isSendFailed()) {
                        view.setSaveEnabled(true);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Whether or not miniProgramShare exists yet, one is created if needed and then released
     * before the activity finishes. The share URL is read from the presenter at index 0, or left
     * empty when there is no presenter.
     */
    @Override
    public void finishActivity() {
        if (null == miniProgramShare) {
            String text = "";
            if ((null != getPresenter()) && !((CompositePresenter) getPresenter()).getPresenters().isEmpty()) {
                text = ((NewSharingPresenter) ((CompositePresenter) getPresenter()).getPresenters().get(0)).getShareUrl();
            }
            miniProgramShare = new WeChatMiniProgramSharer(getContext(), text, isBusiness, storeUrl);
        }
        miniProgramShare.release();

        // mActivity can be null when this runs from onCreate paths, such as the offline check,
        // before the fragment is attached, so finish is called only when an activity is present.
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new SyncService.SyncOptions();
    }

    /**
     * Builds a popup background inset only on the right. The inset is the gap between the fragment
     * root's right edge and the right edge of the screen, plus a padding resource.
     */
    static InsetDrawable createPopupBackground(NewSharingFragment fragment, Drawable drawable) {
        int[] locationOnScreen = new int[2];
        fragment.rootView.getLocationOnScreen(locationOnScreen);
        int ow = NetworkUtils.getScreenWidth();
        int pl = locationOnScreen[0];
        int pw = fragment.rootView.getWidth();
        // Example: a screen width of 1080, a root left edge of 200 and a root width of 600 give pr
        // = 1080 − 800 = 280. With a padding of 24 the right inset is 304. A full-width root gives
        // pr = 0 and an inset equal to the padding alone.
        int pr = ow - (pl + pw);
        final int extra = (int) fragment.mActivity.getResources()
                .getDimension(R.dimen.new_sharing_permissions_dropdown_left_right_padding);
        final int right = pr + extra;
        return new InsetDrawable(drawable, 0, 0, right, 0);
    }

    @Override
    public String getDefaultTitle() {
        return actionBarTitle;
    }

    /**
     * Opens the published-notebook screen for this fragment's notebookGuid and linked flag. Its
     * result comes back as code 849, which refreshes the sharing presenter.
     */
    static void startNotebookPublishedActivity(NewSharingFragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.mActivity, NotebookPublishedActivity.class);
        intent.putExtra("EXTRA_NOTEBOOK_GUID", fragment.notebookGuid);
        intent.putExtra("EXTRA_IS_LINKED", fragment.isLinked);
        fragment.startActivityForResult(intent, 849);
    }

    /**
     * Does something only after the public link view has been inflated and only for a note
     * presenter. It locks the link controls, spins the icon and calls disablePublicLink with the
     * presenter's timeout, bound to the presenter's lifecycle.
     */
    static void requestPublicLink(final NewSharingFragment fragment) {
        final NewSharingPresenter presenter = fragment.getSharingPresenter();
        if (fragment.publicLinkView != null) {
            if (presenter instanceof NoteSharePresenter) {
                fragment.publicLinkActionText.setEnabled(false);
                fragment.publicLinkIcon.setEnabled(false);
                // The same rotation object goes to both callbacks below, so whichever one runs can
                // stop or follow the spin that started here.
                RotateAnimation rotate = fragment.createRotateAnimation();
                fragment.publicLinkIcon.startAnimation(rotate);
                ((NoteSharePresenter) presenter).disablePublicLink()
                        .timeout(NewSharingPresenter.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .compose(PresenterLifecycle.bindCompletable(presenter))
                        .subscribe(new io.reactivex.internal.observers.CallbackCompletableObserver(
                                new PublicLinkErrorConsumer(fragment, rotate),
                                new PublicLinkToggleRunnable(fragment, rotate)));
            }
        }
    }

    /**
     * Starts a new message composer for the notebook given by extraNotebookGuid, using the linked
     * and business flags. When notebookTitle is null the notebook share title string is used
     * instead.
     */
    static void startMessageComposer(NewSharingFragment fragment) {
        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(fragment.mActivity);
        builder.setIsNew(true);
        builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
        builder.setNotebookGuid(fragment.extraNotebookGuid);
        builder.setIsLinked(fragment.isLinked);
        builder.setIsBusiness(fragment.isBusiness);
        String title = fragment.notebookTitle;
        if (title == null) {
            title = fragment.mActivity.getResources().getString(R.string.share_notebook_actionbar);
        }
        builder.setAttachmentTitle(title);
        builder.setForceNoTabs(false);
        // 5475 is also the value returned by getDialogId.
        builder.setFragmentId(5475);
        fragment.startActivity(builder.build());
    }

    @Override
    public void onTextStateChanged(boolean hasContent) {
        // this doesn't apply to NewSharingFragment
    }

    /**
     * The count is converted by toSpinnerIndex like a privilege value and shown on the header
     * spinner. The item listener is detached while the selection changes and attached again
     * afterwards.
     */
    @Override
    public void setMessageCount(int messageCount) {
        if (permissionsSpinner != null) {
            permissionsSpinner.setOnItemSelectedListener(null);
            int permission = getSharingPresenter().toSpinnerIndex(messageCount);
            permissionsSpinner.setSelection(permission);
            permissionsSpinner.setOnItemSelectedListener(permissionsItemSelectedListener);
        }
    }

    @Override
    public void onThreadSelected(ThreadSuggestion threadSuggestion) {
        // this doesn't apply to NewSharingFragment
    }

    /**
     * A null message or a message with no attachments shows the generic error dialog and keeps the
     * screen open. Otherwise a toast names the first attachment's type, note or notebook, and the
     * screen finishes.
     */
    @Override
    public void onMessageSendComplete(long threadId, @Nullable Message2 message) {
        if (message == null || CollectionUtil.isEmpty(message.getAttachments())) {
            betterShowDialog(5478);
            return;
        }
        Attachment2 messageAttachment = (Attachment2) message.getAttachments().get(0);
        AttachmentType type = messageAttachment.getType();
        String text = mActivity.getString(type == AttachmentType.NOTE ? R.string.sending_note : R.string.sending_notebook);
        ToastUtils.showText(text, Toast.LENGTH_LONG);
        new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL);
        finishActivity();
    }

    /**
     * Inflates the public link stub the first time this is called, because a ViewStub can be
     * inflated only once. On every call it stores the state as the icon's drawable level, 1 for on
     * and 0 for off.
     */
    @Override
    public void setPublicLinkEnabled(boolean enabled) {
        if (publicLinkView == null) {
            publicLinkView = (ViewGroup) publicLinkStub.inflate();
            publicLinkIcon = (ImageView) publicLinkView.findViewById(R.id.public_link_icon);
            publicLinkTextView = publicLinkView.findViewById(R.id.public_link_text);
            // The icon, the text and the action text share publicLinkClickListener, which tells
            // them apart by view id.
            publicLinkIcon.setOnClickListener(publicLinkClickListener);
            publicLinkTextView.setOnClickListener(publicLinkClickListener);
            publicLinkEnabledText = (TextView) publicLinkView.findViewById(R.id.public_link_enabled_text);
            publicLinkPermissionsText = (TextView) publicLinkView.findViewById(R.id.public_link_permissions_text);
            publicLinkActionText = (TextView) publicLinkView.findViewById(R.id.public_link_action_text);
            publicLinkActionText.setOnClickListener(publicLinkClickListener);
        }
        publicLinkIcon.setImageLevel(enabled ? 1 : 0);
        updatePublicLinkLabels();
    }

    /**
     * Derives the labels from the icon's drawable level instead of from a separate flag: 0 gives
     * the "off" texts, 1 the "on" texts, and any other level leaves the texts as they were.
     * Nothing happens before the stub is inflated.
     */
    protected void updatePublicLinkLabels() {
        if (publicLinkView != null) {
            RelativeLayout.LayoutParams paramsEnabledText = (RelativeLayout.LayoutParams) publicLinkEnabledText.getLayoutParams();
            switch (publicLinkIcon.getDrawable().getLevel()) {
                case 0:
                    publicLinkEnabledText.setText(R.string.shareable_link_off);
                    publicLinkPermissionsText.setText(R.string.shareable_link_off_desc);
                    break;
                case 1:
                    publicLinkEnabledText.setText(R.string.shareable_link_on);
                    publicLinkPermissionsText.setText(R.string.shareable_link_on_desc);
                    break;
                default:
                    break;
            }
            // The params object was read above and is assigned back unchanged.
            publicLinkEnabledText.setLayoutParams(paramsEnabledText);
        }
    }

    /**
     * Maps each validation exception to its dialog: empty recipients to 5479, no valid recipients
     * to 5480, too many participants to 5481, and a message that is too large to 5485. Any other
     * exception gets the generic 5478.
     */
    @Override
    public void setSelectionListener(ValidationException exception) {
        if (exception instanceof EmptyRecipientsException) {
            betterShowDialog(5479);
        } else if (exception instanceof NoValidRecipientsException) {
            betterShowDialog(5480);
        } else if (exception instanceof TooManyParticipantsException) {
            betterShowDialog(5481);
        } else if (exception instanceof MessageTooLargeException) {
            betterShowDialog(5485);
        } else {
            betterShowDialog(5478);
        }
    }

    /**
     * Only shows the operation_failed toast.
     */
    @Override
    public void hideProgress2() {
        ToastUtils.showShortResource(R.string.operation_failed);
    }

    @Override
    public void onDismissRequested() {
        // this doesn't apply to NewSharingFragment
    }

    @Override
    public void onSuggestionsVisibilityChanged(boolean visible) {
        // this doesn't apply to NewSharingFragment
    }

    /**
     * The share item is enabled only when at least one recipient has been entered. Copy private
     * link and copy to email are shown only for a note, and copy to email also needs the
     * presenter's email permission. Public link settings and stop sharing follow the presenter's
     * checks, and the profile and cospace items are always hidden.
     */
    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        for (int idx = 0; idx < menu.size(); ++idx) {
            MenuItem menuItem = menu.getItem(idx);
            switch (menuItem.getItemId()) {
                case R.id.share:
                    menuItem.setEnabled(!CollectionUtil.isEmpty(recipientField.getRecipients()));
                    break;

                case R.id.copy_private_link:
                    menuItem.setVisible(attachmentType == AttachmentType.NOTE);
                    break;

                case R.id.copy_to_email:
                    menuItem.setVisible(attachmentType == AttachmentType.NOTE && getSharingPresenter().canShareWithEmail());
                    break;

                case R.id.share_to_qqzone:
                    // The share_to_qqzone item is hidden when fragmentId is 2100 and shown for any
                    // other value.
                    if (2100 == fragmentId) {
                        menuItem.setVisible(false);
                    } else {
                        menuItem.setVisible(true);
                    }
                    break;

                case R.id.public_link_settings:
                    menuItem.setVisible(getSharingPresenter().canCreatePublicLink());
                    break;

                case R.id.stop_sharing:
                    menuItem.setEnabled(getSharingPresenter().supportsUnshare());
                    break;

                case R.id.profile_add_contact:
                case R.id.profile_message_sync:
                case R.id.profile_clear_unread:
                case R.id.profile_config_link:
                case R.id.profile_message_setting:
                case R.id.cospace_stop_share_space:
                    menuItem.setVisible(false);
                    break;
            }

        }
    }

    @Override
    public int getToolbarMenuRes() {
        return R.menu.new_sharing_menu;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHideFragment();
        }
    }

    /**
     * Called from onHiddenChanged whenever the fragment becomes hidden, so the soft keyboard does
     * not stay open over the screen behind it.
     */
    public void onHideFragment() {

        // Hide keyboard
        KeyboardUtils.hideKeyboardFromActivity(mActivity);
    }

    /**
     * Every handled item returns true except share_to_qqzone, which breaks out of the switch and
     * still reaches the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item != null) {
            switch (item.getItemId()) {
                case R.id.copy_private_link:
                    Tracker2.trackEvent("sharing", "share_note", "share_internal_url");
                    getSharingPresenter().onUserClickPrivateLink();
                    return true;
                case R.id.copy_to_email:
                    // Goes through the presenter's view rather than calling this fragment
                    // directly, and does nothing if that view is gone. With this fragment as the
                    // view, showShareDialog opens the email screen with request code 235.
                    NewSharingPresenter presenter = getSharingPresenter();
                    String title = this.attachmentTitle;
                    SharingView view = (SharingView) presenter.getView();
                    if (view != null) {
                        view.showShareDialog(title, presenter.getShareUrl(), presenter.getAttachGuid() != null, presenter.getAttachGuid());
                    }
                    return true;
                case R.id.public_link_settings:
                    betterShowDialog(5476);
                    return true;
                // Sends the text typed in the message box through the send presenter, then hides
                // the keyboard. The result comes back through onMessageSendComplete,
                // onMessageSendFailed, setSelectionListener or setCallback.
                case R.id.share:
                    if (getSharingPresenter() instanceof NoteSharePresenter) {
                        Tracker2.trackEvent("sharing", "share_note", "share_invite");
                    } else {
                        Tracker2.trackEvent("sharing", "share_notebook", "share_invite");
                    }
                    getMessageSendPresenter().sendMessage(messageInput.getText().toString());
                    KeyboardUtils.hideKeyboard(mActivity);
                    return true;
                case R.id.stop_sharing:
                    betterShowDialog(5486);
                    return true;
                // Sets the host activity result to 7 and finishes the host activity before
                // recording the tracking event.
                case R.id.share_to_qqzone:
                    getHostActivity().setResult(7);
                    getHostActivity().finish();
                    Tracker2.trackEventWithCount("share", "click_share_qzone", "share_qzone", 1L);
                    break;
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getDialogId() {
        return 5475;
    }

    @Override
    protected String getFragmentName() {
        return "NewSharingFragment";
    }

    /**
     * Builds the numbered dialogs. Most single-button dialogs remove themselves by id when their
     * button is pressed, so they can be shown again later. Dialogs 5483 and 5484 fall back to the
     * generic 5478 dialog when pendingException does not carry what they need.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 5478: // generic sharing error
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_error_title)
                        .setMessage(R.string.new_sharing_error_body)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // id is the buildDialog parameter captured by this listener, so it
                                // removes exactly the dialog that was built.
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5479:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(R.string.no_valid_contacts_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5480:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.trying_to_chat_with_self_title)
                        .setMessage(R.string.trying_to_chat_with_self_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5481:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(String.format(mActivity.getString(R.string.too_many_contacts_message),
                                Integer.valueOf(49)))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5485:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_too_long_title)
                        .setMessage(mActivity.getString(R.string.new_sharing_too_long_body, getMessageSendPresenter().getRepositoryState()))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            // Lists the recipients from outside the business, using the question string, a <br/>
            // line break and a plural statement whose N is the count and whose USERLIST is the
            // joined names. The message is empty when pendingException is not an
            // ExternalUsersException.
            case 5482: // recipients outside the business
                String message = "";

                if (pendingException instanceof ExternalUsersException) {
                    ExternalUsersException e = (ExternalUsersException) pendingException;
                    List<String> externalUsers = e.getNamesOfExternalUsers();
                    StringBuilder sb = new StringBuilder()
                            .append(mActivity.getString(R.string.business_chat_share_question))
                            .append("<br/>")
                            .append(pluralsFormatter.format(R.string.plural_business_chat_share_statement,
                                    "N", Integer.toString(externalUsers.size()),
                                    "USERLIST", IdentityUtil.joinNames(mActivity, externalUsers)));
                    message = sb.toString();
                }
                // The text is built as HTML so that the <br/> above becomes a line break when the
                // dialog shows it.
                Spanned messageSpanned = Html.fromHtml(message);
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_chat_share_title)
                        .setMessage(messageSpanned)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retries the send with the same exception instance the dialog was
                                // built from, before removing the dialog.
                                getMessageSendPresenter().retrySend(pendingException);
                                betterRemoveDialog(id);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            // The items are filtered and marked for unsharing while the dialog is being built,
            // before the user confirms. Only the Stop sharing button calls unshareAll; Cancel
            // passes a null listener and does nothing more here.
            case 5486: // stop sharing with everyone
                // filterItems runs on getSelectableItems, the same presenter filter that
                // showRecipients applies before it shows rows.
                List<ShareItem> pruned = getSharingPresenter().filterItems(getSharingPresenter().getSelectableItems());
                getSharingPresenter().markForUnshare(pruned);
                int messageId, titleId;
                boolean isNote = attachmentType == AttachmentType.NOTE;
                if (isNote) {
                    titleId = R.string.unshare_all_note_title;
                    messageId = R.string.unshare_all_note_message;
                } else {
                    titleId = R.string.unshare_all_notebook_title;
                    messageId = R.string.unshare_all_notebook_message;
                }
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(titleId)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.stop_sharing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NewSharingPresenter presenter = getSharingPresenter();
                                if (presenter instanceof NoteSharePresenter) {
                                    Tracker2.trackEvent("sharing", "share_note", "stop_share_everyone");
                                } else {
                                    Tracker2.trackEvent("sharing", "share_notebook", "stop_share_everyone");
                                }
                                presenter.unshareAll();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // Asks whether to send even though a recipient is blocked. The contact's name is
            // inserted into an HTML string, and Send retries with the stored exception.
            case 5483: // blocked contact among recipients
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                builder.setTitle(R.string.unblock_contact_on_send_title);
                // When pendingException is not a BlockedContactException, the generic error dialog
                // is built in its place and the title set on this builder is not used.
                if (!(pendingException instanceof BlockedContactException)) {
                    return buildDialog(5478);
                }
                ChatParticipant blockedContact = ((BlockedContactException) pendingException).mBlockedContact;
                Spanned message2 = Html.fromHtml(mActivity.getString(
                        R.string.unblock_contact_on_send_body, blockedContact.contact.getName()));
                builder.setMessage(message2);
                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here the dialog is removed before the retry, while dialogs 5482 and 5484
                        // retry first and then remove.
                        betterRemoveDialog(id);
                        getMessageSendPresenter().retrySend(pendingException);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return builder.create();
            // Warns that some recipients cannot open the attachment, using the text from
            // getPrivilegeWarningMessage. Continue retries the send, and a null message turns this
            // into the generic error dialog.
            case 5484: // recipients without access to the attachment
                builder = new ENAlertDialogBuilder(mActivity);
                builder.setTitle(R.string.privilege_warning_dialog_title);
                String messageText = getPrivilegeWarningMessage();
                if (messageText == null) {
                    return buildDialog(5478);
                }
                builder.setMessage(messageText);
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMessageSendPresenter().retrySend(pendingException);
                        betterRemoveDialog(id);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return builder.create();
            // A single-choice picker for the public link. Its rows come from two string arrays,
            // and the first choice is index 0 when the presenter reports the link on and index 1
            // when it is off.
            case 5476: // public link settings picker
                final String[] titles = ((EvernoteFragmentActivity) mActivity).getResources().getStringArray(R.array.public_link_settings_title);
                final String[] descriptions = ((EvernoteFragmentActivity) mActivity).getResources().getStringArray(R.array.public_link_settings_desc);
                // A mutable holder is used because the adapter and the click listeners are
                // anonymous classes and can only capture final references, yet they must share the
                // selection as it changes.
                final ValueHolder<Integer> selected = new ValueHolder<Integer>(getSharingPresenter().isPublicLinkEnabled() ? 0 : 1);
                final BaseAdapter adapter = new BaseAdapter() {

                    @Override
                    public int getCount() {
                        // The row count comes from the titles array, so the descriptions array
                        // must have at least as many entries for the lookup in getView.
                        return titles.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are inflated only when no recycled view is supplied. Every other
                        // field of the row is reset on each call, so a reused row never shows
                        // stale text.
                        if (convertView == null) {
                            convertView = ((EvernoteFragmentActivity) mActivity).getLayoutInflater().inflate(R.layout.sharing_public_settings_row, parent, false);
                        }

                        TextView titleView = (TextView) convertView.findViewById(R.id.title);
                        titleView.setText(titles[position]);

                        TextView descView = (TextView) convertView.findViewById(R.id.desc);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                        // A non-empty description is shown and the title is centered vertically.
                        // An empty one hides the description and removes the centering rule.
                        if (!StringUtils.isEmpty(descriptions[position])) {
                            descView.setText(descriptions[position]);
                            descView.setVisibility(View.VISIBLE);
                            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        } else {
                            descView.setVisibility(View.GONE);
                            params.removeRule(RelativeLayout.CENTER_VERTICAL);
                        }
                        titleView.setLayoutParams(params);

                        CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.check);
                        // The check mark follows the holder, not the list's own checked state,
                        // which is why the click listener below calls notifyDataSetChanged after
                        // it updates the holder.
                        checkedTextView.setChecked(selected.value == position);
                        return convertView;
                    }
                };

                // The builder is given a themed context that applies the FitsSystemWindowsFalse
                // style.
                builder = new ENAlertDialogBuilder(new ContextThemeWrapper(mActivity, R.style.FitsSystemWindowsFalse));
                builder.setSingleChoiceItems(adapter, selected.value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected.value = which;
                        adapter.notifyDataSetChanged();
                    }
                });

                return builder.setTitle(R.string.shareable_link)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // in case publicLinkIcon is null (too slow), do nothing
                                if (publicLinkIcon == null) {
                                    LOG.warn("Link icon is null, showPublicLink() not called, background thread too slow", null);
                                    return;
                                }

                                // A toggle is requested only when the chosen index equals the
                                // icon's current level, because index 0 means on while level 1
                                // means on. Example: with the link on, the level is 1, so choosing
                                // index 1 toggles it, while keeping index 0 does nothing.
                                if (publicLinkIcon.getDrawable().getLevel() == selected.value) {
                                    requestPublicLink(NewSharingFragment.this);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create();
            // Shown by showEmptyState and removed by dismiss. It is indeterminate and cannot be
            // cancelled, so only dismiss closes it.
            case 5477: // share settings update in progress
                ProgressDialog pbar = new ProgressDialog(mActivity);
                pbar.setMessage(mActivity.getString(R.string.updating_share_settings));
                pbar.setIndeterminate(true);
                pbar.setCancelable(false);
                return pbar;
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Builds the warning from the recipients carried by a RecipientsException. One name uses the
     * single-name string, two names use the two-name string, and three or more use a general
     * string with no names. It returns null when the exception has no recipients.
     */
    @Nullable
    private String getPrivilegeWarningMessage() {
        List<String> unsharedRecipients = null;
        if (pendingException instanceof RecipientsException) {
            unsharedRecipients = ((RecipientsException) pendingException).getRecipients();
        }
        if (unsharedRecipients == null || unsharedRecipients.isEmpty()) {
            return null;
        }
        Resources res = ((EvernoteFragmentActivity) mActivity).getResources();
        if (unsharedRecipients.size() == 1) {
            return res.getString(
                    R.string.msg_attachment_does_not_have_permission_one,
                    unsharedRecipients.get(0));
        } else if (unsharedRecipients.size() == 2) {
            return res.getString(
                    R.string.msg_attachment_does_not_have_permission_two,
                    unsharedRecipients.get(0),
                    unsharedRecipients.get(1));
        } else {
            return res.getString(R.string.msg_attachment_does_not_have_permission_group);
        }
    }

    /**
     * Removes the 5477 progress dialog that showEmptyState shows.
     */
    @Override
    public void dismiss() {
        betterRemoveDialog(5477);
    }

    /**
     * The parameter is a failure flag: true shows email_failed and false shows email_success.
     * Before the fragment view exists, the snackbar is anchored to the activity's content view
     * instead.
     */
    @Override
    public void setSaveEnabled(boolean failed) {
        View view = rootView;
        if (view == null && null != this.mActivity) {
            view = ((EvernoteFragmentActivity) mActivity).findViewById(android.R.id.content);
        }
        int msgId;
        if (failed) {
            msgId = R.string.email_failed;
        } else {
            msgId = R.string.email_success;
        }
        SnackbarUtils.showSnackbarInView(view, msgId, 0);
    }

    /**
     * Logs the caller from the stack so the trigger of the progress dialog can be traced, then
     * shows the 5477 "updating share settings" dialog.
     */
    @Override
    public void showEmptyState() {
        LOG.debug("showShareUpdateProgressDialog(): " + ErrorReporter.getCallerInfo(5), null);
        betterShowDialog(5477);
    }

    @Override
    public void showMessage(@StringRes int resId) {
        SnackbarUtils.showSnackbarMessage(resId);
    }

    /**
     * The private link stub is inflated on first use, which makes its whole view start the
     * private-link action when clicked. The given resource is then set as its permissions text.
     */
    @Override
    public void showErrorMessage(@StringRes int resId) {
        // Once privateLinkView exists, setRowVisibility shows the divider at position 1 on rows
        // bound after this point.
        if (privateLinkView == null) {
            privateLinkView = privateLinkStub.inflate();
            privateLinkPermissionsText = (TextView) privateLinkView.findViewById(R.id.private_link_permissions_text);
            privateLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSharingPresenter().onUserClickPrivateLink();
                }
            });
        }
        privateLinkPermissionsText.setText(resId);
    }

    /**
     * Builds an intent from the request data through NetworkUtils.createIntent and sends it as an
     * app broadcast. This is skipped while no activity is attached.
     */
    @Override
    public void showNotebook(RequestData requestData) {
        if (null != this.mActivity) {
            EvernoteBroadcasts.sendEvernoteBroadcast(mActivity, NetworkUtils.createIntent(requestData));
        }
    }

    /**
     * Shows a "will send when online" toast for a note or a notebook, depending on the attachment
     * type, and then finishes the screen.
     */
    @Override
    public void showPermissions(Attachment2 sentPermissions) {
        String text = mActivity.getString(sentPermissions.getType() == AttachmentType.NOTE ? R.string.sending_after_online_note : R.string.sending_after_online_notebook);
        ToastUtils.showText(text, Toast.LENGTH_LONG);
        finishActivity();
    }

    @Override
    public void onMessageSendFailed(Exception e) {
        betterShowDialog(5478);
    }

    /**
     * Fills the fields that providePresenter reads before it calls super.onCreate. The arguments
     * bundle must exist, because it is read without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pluralsFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        Bundle args = this.getArguments();
        // A missing type yields -1, which skips the whole switch. attachmentType then stays null
        // and no load event is tracked.
        int attachmentTypeValue = args.getInt("ExtraAttachmentType", -1);
        fragmentId = args.getInt("FRAGMENT_ID");
        notebookGuid = null;
        storeUrl = args.getString("NOTE_STOREURL", "");
        String lbl_type = null;
        if (attachmentTypeValue >= 0) {
            attachmentType = AttachmentType.findByValue(attachmentTypeValue);
            switch (attachmentType) {
                case NOTE:
                    actionBarTitle = mActivity.getString(R.string.share_note_actionbar);
                    attachmentGuid = args.getString("ExtraAttachmentGuid");
                    extraNotebookGuid = args.getString("EXTRA_NOTEBOOK_GUID");
                    notebookTitle = args.getString("ExtraNotebookTitle");
                    isLinked = args.getBoolean("EXTRA_IS_LINKED", false);
                    // For a note, notebookGuid is filled only when the note is linked. In that
                    // case it copies extraNotebookGuid, which providePresenter then passes to the
                    // note presenter.
                    if (isLinked) {
                        notebookGuid = extraNotebookGuid;
                    }
                    isBusiness = args.getBoolean("EXTRA_IS_BUSINESS", false);
                    lbl_type = "note";
                    break;
                case NOTEBOOK:
                    actionBarTitle = mActivity.getString(R.string.share_notebook_actionbar);
                    isLinked = args.getBoolean("EXTRA_IS_LINKED", false);
                    // For a notebook, notebookGuid always comes from the linked-notebook argument.
                    // attachmentGuid takes that same value when the notebook is linked and the
                    // plain attachment guid otherwise.
                    notebookGuid = args.getString("ExtraAttachmentLinkedNBGuid");
                    if (!isLinked) {
                        attachmentGuid = args.getString("ExtraAttachmentGuid");
                    } else {
                        attachmentGuid = notebookGuid;
                    }
                    lbl_type = "notebook";
                    break;
                // Any other known type logs an error and asks the activity to finish, but the rest
                // of onCreate, including super.onCreate, still runs.
                default:
                    LOG.error("onCreate(): incorrect attachment type. finishing activity", null);
                    finishActivity();
                    break;
            }
        }
        // The load event is recorded only when the fragment is first created, not when it is
        // re-created from saved state.
        if (null != lbl_type && savedInstanceState == null) {
            Tracker2.trackEvent("sharing", "load_share_screen", lbl_type);
        }
        attachmentTitle = args.getString("ExtraAttachmentTitle");
        // The linked and business flags are read again for every type. This is the only place the
        // business flag is set for a notebook share.
        isLinked = args.getBoolean("EXTRA_IS_LINKED", false);
        isBusiness = args.getBoolean("EXTRA_IS_BUSINESS", false);
        // When offline, a toast is shown and finishing is requested. Execution then continues to
        // super.onCreate.
        if (NetworkUtils.isOffline(mActivity)) {
            ToastUtils.showShortResource(R.string.new_sharing_offline_error);
            finishActivity();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The icon toggles the link through requestPublicLink. The text and action text create or
     * fetch the link and offer it through an app chooser. Both paths work only after the stub has
     * been inflated and only for a note presenter.
     */
    private View.OnClickListener publicLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.public_link_icon:
                    requestPublicLink(NewSharingFragment.this);
                    break;
                case R.id.public_link_text:
                case R.id.public_link_action_text:
                    final NewSharingPresenter presenter = getSharingPresenter();
                    if (publicLinkView != null) {
                        if (presenter instanceof NoteSharePresenter) {
                            final NoteSharePresenter sharingPresenter = (NoteSharePresenter) presenter;
                            publicLinkIcon.setEnabled(false);
                            publicLinkActionText.setEnabled(false);
                            RotateAnimation savedAnimation = null;
                            // The icon spins only when the presenter has no link yet. With an
                            // existing link, rotation stays null and the completion code skips
                            // every animation step.
                            if (sharingPresenter.publicLink == null) {
                                savedAnimation = createRotateAnimation();
                                publicLinkIcon.startAnimation(savedAnimation);
                            }
                            final RotateAnimation rotation = savedAnimation;
                            // The result is delivered on the main thread, because the callback
                            // touches views and starts an activity. The timeout and the lifecycle
                            // binding end the request if it takes too long or the presenter goes
                            // away.
                            sharingPresenter.createPublicLink().timeout(NewSharingPresenter.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                                    .compose(PresenterLifecycle.<String>bindSingle(sharingPresenter))
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new io.reactivex.functions.BiConsumer<String, Throwable>() {
                                        @Override
                                        public void accept(String result, Throwable error) throws Exception {
                                            String link = (String) result;
                                            Throwable throwable = (Throwable) error;
                                            // Both controls are enabled again whatever the
                                            // outcome, undoing the lock applied before the request
                                            // started.
                                            publicLinkIcon.setEnabled(true);
                                            publicLinkActionText.setEnabled(true);
                                            // On error, a repeat count of 0 lets the spin stop
                                            // after the current turn, and a toast asks the user to
                                            // check the connection.
                                            if (throwable != null) {
                                                LOG.error("mPublicLinkIcon: error()", throwable);
                                                if (rotation != null) {
                                                    rotation.setRepeatCount(0);
                                                }
                                                ToastUtils.showShortResource(R.string.offline_check_your_connection);
                                            } else {
                                                // On success, the animation listener is attached
                                                // before the repeat count drops to 0, so it sees the
                                                // spin end.
                                                if (rotation != null) {
                                                    rotation.setAnimationListener(new PublicLinkAnimationListener(NewSharingFragment.this, false));
                                                    rotation.setRepeatCount(0);
                                                }
                                                // The link is offered as a plain-text ACTION_SEND,
                                                // and the activities that can receive it are listed
                                                // from the package manager.
                                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                emailIntent.setType("text/plain");
                                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);

                                                try {
                                                    PackageManager packageManager = ((EvernoteFragmentActivity) mActivity).getPackageManager();
                                                    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(emailIntent, 0);
                                                    List<LabeledIntent> intents = new ArrayList<>();
                                                    for (ResolveInfo resInfo : resInfos) {
                                                        String packageName = resInfo.activityInfo.packageName;
                                                        // Skips any activity whose package name contains the
                                                        // checked substring, so those packages are left out
                                                        // of the chooser.
                                                        if (packageName.contains("com.evernote")) {
                                                            continue;
                                                        }
                                                        Intent targetedIntent = new Intent(emailIntent);
                                                        targetedIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                                        intents.add(new LabeledIntent(targetedIntent, packageName, resInfo.loadLabel(packageManager), resInfo.icon));
                                                    }
                                                    // The last target becomes the chooser's main intent
                                                    // and the rest go in as initial intents. Example:
                                                    // targets A, B and C give C as the main intent and A
                                                    // and B as extras. With no targets, remove(-1)
                                                    // throws, and the catch below shows
                                                    // no_activity_found.
                                                    Intent chooserIntent = intents.remove(intents.size() - 1);

                                                    // convert intent to array
                                                    LabeledIntent[] extraIntents = intents.toArray(new LabeledIntent[intents.size()]);

                                                    Intent openInChooser = Intent.createChooser(chooserIntent, ((EvernoteFragmentActivity) mActivity).getString(R.string.share_note_link));
                                                    // The labeled intents carry each app's label and
                                                    // icon, so the chooser lists the filtered apps by
                                                    // name.
                                                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                                    startActivity(openInChooser);
                                                    Global2.tracker().trackEvent("sharing", "share_note", "share_public_url");
                                                } catch (Exception e) {
                                                    ToastUtils.showShortResource(R.string.no_activity_found);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Spins a half turn about the view's center every 500 ms and repeats without end. Callers stop
     * it by setting the repeat count to 0, which ends it after the current turn.
     */
    @NonNull
    private RotateAnimation createRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setDuration(500);
        return rotate;
    }

    /**
     * Shows the link text in a snackbar.
     */
    @Override
    public void showLink(String link) {
        SnackbarUtils.showSnackbar(null, link, null, null, 0);
    }

    /**
     * Reports only whether the fragment is attached to an activity.
     */
    @Override
    public boolean isPublicLinkEnabled() {
        return isAttachedToActivity();
    }

    /**
     * Copies the text to the clipboard and confirms with a snackbar in the root view.
     */
    @Override
    public void showText(String text) {
        ClipboardUtils.copyToClipboard(text, false);
        SnackbarUtils.showSnackbarInView(rootView, R.string.internal_link_copy_success, 0);
    }

    @Override
    public void refreshRecipients() {
        refreshToolbarMenu();
    }

    /**
     * Filters the presenter's items, logs the counts, then maps each item through ShareItemMapper
     * and collects the results. blockingGet makes the whole chain run on the calling thread before
     * setItems replaces the rows.
     */
    @Override
    public void showRecipients(List<ShareItem> recipients) {
        List filtered = getSharingPresenter().filterItems(recipients);
        LOG.debug("showRecipients(): adapter != null " + (this.adapter != null)
                + ", recipients " + (recipients != null ? Integer.valueOf(recipients.size()) : null)
                + ", filtered recipients " + filtered.size(), null);
        MyRecyclerViewAdapter adapter = this.adapter;
        if (adapter != null) {
            NewSharingPresenter presenter = getSharingPresenter();
            // fromIterable, map and toList run synchronously here, so the list given to setItems
            // is complete when it arrives and has the same order as the filtered input.
            adapter.setItems((List) io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableFromIterable<>(filtered))
                    .map(new ShareItemMapper(presenter)).toList().blockingGet());
        }
    }

    /**
     * The recipients are read straight from the recipient field in the header, so they reflect
     * whatever chips the user has entered at this moment.
     */
    @NonNull
    @Override
    public List<RecipientItem> getRecipients() {
        return recipientField.getRecipients();
    }

    /**
     * Stores the exception first, because the chosen dialog reads pendingException when it is
     * built and again when its button retries. External users map to 5482, blocked contacts to
     * 5483, other recipient lists to 5484, and anything else to 5478.
     */
    @Override
    public void setCallback(RecipientException e) {
        pendingException = e;
        if (pendingException instanceof ExternalUsersException) {
            betterShowDialog(5482);
        } else if (pendingException instanceof BlockedContactException) {
            betterShowDialog(5483);
        } else if (pendingException instanceof RecipientsException) {
            betterShowDialog(5484);
        } else {
            betterShowDialog(5478);
        }
    }

    /**
     * Shows a short toast for the given string resource.
     */
    @Override
    public void showToast(@StringRes int stringRes) {
        ToastUtils.showShortResource(stringRes);
    }

    /**
     * Only attachmentTitle and noteGuid reach the email intent; the type, url and forceHttps
     * arguments are not read. The result comes back to onActivityResult as code 235.
     */
    @Override
    public void showShareDialog(String type, String url, boolean forceHttps, String noteGuid) {
        // The email screen sends the note itself (by its guid) to the addresses typed in.
        final Intent intent = getAccount().getNoteHelper().createEmailIntent(mActivity, this.attachmentTitle, noteGuid, false, null);
        // The email screen is told not to show its own result toast, because onActivityResult
        // reports the outcome with a snackbar through setSaveEnabled.
        intent.putExtra("EXTRA_SHOW_RESULT_TOAST", false);
        startActivityForResult(intent, 235);
    }

}
