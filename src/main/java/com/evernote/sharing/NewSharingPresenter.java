package com.evernote.sharing;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.operators.observable.ObservableFromIterable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import app.search.ShareSettings;
import io.reactivex.functions.Predicate;

public abstract class NewSharingPresenter extends TiPresenter {

    @com.evernote.android.state.State
    protected String mAttachGuid;
    @com.evernote.android.state.State
    protected String mAttachLNBGuid;
    protected String mSharedItemId;
    protected Logger2 logger;
    protected Account mAccount;
    protected final boolean mIsLinked;
    protected String mMessage;

    /**
     * 650 ms by default; subclasses may change it.
     */
    protected long mDebounceMillis = 650;

    /**
     * 15 seconds, that is 15000 ms.
     */
    static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15);

    public enum ShareAction {
        READ_NOTE, MODIFY_NOTE, FULL_ACCESS, UNSHARE
    }

    /**
     * 1 gives MODIFY_NOTE, 2 gives READ_NOTE and 3 gives UNSHARE. 0 and every other value fall to
     * FULL_ACCESS.
     */
    @NonNull
    public static ShareAction toPrivilegeLevel(int privilegeLevel) {
        switch (privilegeLevel) {
            case 1:
                return ShareAction.MODIFY_NOTE;
            case 2:
                return ShareAction.READ_NOTE;
            case 3:
                return ShareAction.UNSHARE;
            default:
                return ShareAction.FULL_ACCESS;
        }
    }

    /**
     * Plain value object class to represent share permissions in the view.
     */

    public static class ItemPermission {
        /**
         * Every flag starts true, so createDefault allows everything and is not linked.
         */
        public boolean canReadNote = true;
        public boolean canReadNotebookPlusActivity = true;
        public boolean canModify = true;
        public boolean canFullAccess = true;
        public boolean isLinked = false;
        public boolean canChangePermission = true;

        private ItemPermission() {
        }

        /**
         * With null settings, the three settings-based flags stay true. canReadNote is false only
         * when the note is shared and the notebook is not: noteShared=true with
         * notebookShared=false gives false, and any other pair gives true.
         */
        public ItemPermission(@Nullable ShareSettings settings, boolean isLinked, boolean noteShared, boolean notebookShared) {
            if (settings != null) {
                canFullAccess = !settings.isNoSetFullAccess();
                canModify = !settings.isNoSetModify();
                canReadNotebookPlusActivity = !settings.isNoSetReadPlusActivity();
            }
            this.isLinked = isLinked;
            canReadNote = !noteShared || notebookShared;
        }

        public static ItemPermission createDefault() {
            return new ItemPermission();
        }

        /**
         * Clears only canReadNote; every other permission stays true.
         */
        public static ItemPermission createReadOnly() {
            ItemPermission itemPermission = new ItemPermission();
            itemPermission.canReadNote = false;
            return itemPermission;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when all five flags match.
            if (o instanceof ItemPermission) {
                ItemPermission otherItem = (ItemPermission) o;
                return canReadNote == otherItem.canReadNote &&
                        canReadNotebookPlusActivity == otherItem.canReadNotebookPlusActivity &&
                        canModify == otherItem.canModify &&
                        canFullAccess == otherItem.canFullAccess &&
                        isLinked == otherItem.isLinked;
            }
            // Reached only for null or non-ItemPermission arguments, so it returns false.
            return super.equals(o);
        }
    }

    /**
     * Which rows of the permissions spinner a person's row offers: edit and invite, edit, view and
     * remove, in that order, and whether the spinner shows its icon.
     */
    public static class PermissionOptions {
        public boolean canEditAndInvite;
        public boolean canEdit;
        public boolean canView = true;
        public boolean canRemove;
        public boolean iconHidden;

        /** The owner may give any privilege and remove anyone. */
        public static PermissionOptions forOwner() {
            PermissionOptions options = new PermissionOptions();
            options.canEditAndInvite = true;
            options.canEdit = true;
            options.canRemove = true;
            return options;
        }

        /** Another member only sees the privileges. */
        public static PermissionOptions forMember() {
            return new PermissionOptions();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PermissionOptions)) {
                return false;
            }
            PermissionOptions other = (PermissionOptions) o;
            return canEditAndInvite == other.canEditAndInvite && canEdit == other.canEdit && canView == other.canView
                    && canRemove == other.canRemove && iconHidden == other.iconHidden;
        }

        @Override
        public int hashCode() {
            return (canEditAndInvite ? 1 : 0) | (canEdit ? 2 : 0) | (canView ? 4 : 0) | (canRemove ? 8 : 0) | (iconHidden ? 16 : 0);
        }
    }

    /** The spinner rows that the item's permission allows. */
    public PermissionOptions getPermissionOptions(ShareItem item) {
        ItemPermission permission = getPermissions(item);
        PermissionOptions options = new PermissionOptions();
        options.canEditAndInvite = permission.canFullAccess;
        options.canEdit = permission.canModify;
        options.canRemove = isModifiable(item) && supportsUnshare();
        return options;
    }

    public NewSharingPresenter(Logger2 logger, String attachGuid, String attachLNBGuid,
                               Account account, boolean isLinked, boolean isBusiness) {

        this.logger = logger;
        mAttachGuid = attachGuid;
        mAttachLNBGuid = attachLNBGuid;
        mAccount = account;
        mIsLinked = isLinked;
    }

    @Override
    protected void onAttachView(@NonNull TiView view) {
        super.onAttachView((SharingView) view);
        attachView((SharingView) view);
        onStart();
        // Refreshes as soon as a view attaches, so a reattached view shows current state.
        refreshView();
    }

    /** The attached view, or null between stop and start. */
    protected TiView attachedView() {
        return getView();
    }

    /**
     * Sets the message for this share
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    public void refreshView() {
        refresh();
    }

    /** Reloads what the screen shows; subclasses load through fetchData or loadRecipients. */
    public void refresh() {
        fetchData();
    }

    public void fetchData() {
        loadRecipients();
    }

    public void loadRecipients() {
    }

    /** Called while a view is attached, after attachView. */
    protected void onStart() {
    }

    /** Called when the view detaches. */
    protected void onStop() {
    }

    /** Hands the attached screen to a subclass that keeps it. */
    public void attachView(SharingView sharingView) {
    }

    @Override
    protected void onDetachView() {
        onStop();
        super.onDetachView();
    }

    public Account getAccount() {
        return mAccount;
    }

    public ItemPermission getPermissions(ShareItem item) {
        return ItemPermission.createDefault();
    }

    /**
     * Set the stored permission level for the given item
     */
    public abstract void setItemPrivilege(@NonNull ShareItem item, @NonNull ShareAction privilege);

    /**
     * return the number of the selected items
     */
    public int countSelected(@NonNull List<ShareItem> models) {
        return models.size();
    }

    /**
     * return whether or not there are pending changes that can be saved. Each change is sent as
     * it is made, so none wait.
     */
    public boolean hasPendingChanges() {
        return false;
    }

    /**
     * persists any changes that have been made; each change is already sent by setItemPrivilege.
     */
    public void save() {
    }

    public String getAttachGuid() {
        return mAttachGuid;
    }

    /**
     * 获取分享的链接
     */
    public String getShareUrl() {
        return null;
    }

    /**
     * 当前 attachLNBGuid
     */
    public String getAttachLNBGuid() {
        return mAttachLNBGuid;
    }

    /**
     * 当前文件是否分享到某笔记本
     */
    public boolean isNotebookShared() {
        return false;
    }

    /**
     * 判断当前分享的是不是笔记
     */
    public boolean isNoteShared() {
        return false;
    }

    public boolean canEditPermission(ShareItem item) {
        return true;
    }

    public boolean isModifiable(ShareItem item) {
        return true;
    }

    public boolean isPrivilegeEnabled(ShareItem item) {
        return isModifiable(item);
    }

    /**
     * Marks the items that a confirmed unshareAll removes (the stop-sharing dialog marks the
     * visible ones as it opens); presenters that notify the removed people keep them.
     */
    public void markForUnshare(List<ShareItem> items) {
    }

    public abstract void unshareAll();

    public void unshareAll(String noteTitle) {
        unshareAll();
    }

    public boolean canCreatePublicLink() {
        return false;
    }

    public boolean isPublicLinkEnabled() {
        return getShareUrl() != null;
    }

    public boolean isLinkSharingEnabled() {
        return false;
    }

    public boolean canShowBusinessSection() {
        return false;
    }

    public boolean canShareWithEmail() {
        return false;
    }

    public void onUserClickPrivateLink() {
    }

    public void onLinkUpdated(String link) {
    }

    public void onPrivilegeChanged(SharingView view) {
    }

    /**
     * To convert the shared settings privileges to spinner index.
     *
     */
    @NonNull
    public int toSpinnerIndex(int privilegeLevel) {
        // Spinner order: 2 maps to 0, 1 to 1 and 0 to 2. Any other level lands on index 1.
        if (privilegeLevel == 2) {
            return 0;
        } else if (privilegeLevel == 1) {
            return 1;
        } else if (privilegeLevel == 0) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * An item that can be shown in the sharing list.
     */
    public interface ShareItem<T> {

        int getType();

        T getValue();
    }

    /**
     * 这个 item 是否可以修改、被选中
     */
    public boolean isItemSelectable(@NonNull ShareItem item) {
        return true;
    }
    /**
     * 这个item 是否可以显示到列表、是否可见，比如共享笔记本是否可见
     */
    public boolean isItemVisible(@NonNull ShareItem item) {
        return true;
    }

    /**
     * 是否支持移除联系人的分享
     */
    public boolean supportsUnshare() {
        // Unshare is off by default; subclasses override this to enable it.
        return false;
    }

    /**
     * 过滤出可见的 items
     *
     * @param shareItems shareItems
     */
    @NonNull
    public List<ShareItem> filterItems(@Nullable final List<ShareItem> shareItems) {
        List<ShareItem> list = null;
        // A null input gives an immutable empty list, never null.
        if (shareItems == null) {
            list = Collections.emptyList();
            return list;
        }
        // Keeps the items for which isItemVisible is true, in input order.
        list = (List) RxJavaPlugins.onAssembly(new ObservableFromIterable<>(shareItems))
                .filter(new Predicate<ShareItem>() {
                    @Override
                    public boolean test(ShareItem shareItem) throws Exception {
                        final boolean visible = isItemVisible(shareItem);
                        return visible;
                    }
                }).toList().blockingGet();
        return list;
    }

    public void onViewCreated() {

    }

    public void onViewDestroyed() {

    }

    public List<ShareItem> getSelectableItems() {
        return Collections.emptyList();
    }

}
