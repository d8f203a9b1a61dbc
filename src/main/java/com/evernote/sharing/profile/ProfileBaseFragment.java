/*
 * Shared base for the profile sharing screens. It reads the attachment and notebook details from
 * the fragment arguments and registers a receiver for single-note share changes that lives until
 * onDestroy. It also binds permission spinners inside list rows. Most SharingView and
 * progress-host callbacks are empty here, and a few are mapped onto fragment dialogs, snackbars
 * and broadcasts. Subclasses react to a permission change by overriding onPermissionSelected,
 * which bindSpinner's listener calls with the row position and the chosen index.
 */
package com.evernote.sharing.profile;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.evernote.RequestData;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker2;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionsAdapter;
import com.evernote.sharing.SharingView;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.SnackbarUtils;
import com.obnevio.oldEverTask.R;

import broadcast.EvernoteBroadcasts;
import component.ComponentLocator;

import java.util.HashMap;
import java.util.List;

/**
 * the base fragment for profile share Fragments
 */

public abstract class ProfileBaseFragment extends TiEvernoteFragment<TiPresenter<TiView>, TiView>  implements SharingView,SharingProgressHost {

    /**
     * Holds integer-to-integer spinner positions; this class only declares it.
     */
    public static class SelectionCache {
        HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
    }

    /**
     * Registered in onCreate only while still null, and unregistered in onDestroy.
     */
    BroadcastReceiver shareChangeReceiver;
    /**
     * Filled from the fragment arguments in onCreate and defaults to false when the argument is
     * absent.
     */
    boolean isBusiness;
    boolean isLinked;
    String attachmentTitle;
    String notebookGuid;
    String attachmentGuid;
    protected PluralFormatter viewModel;
    protected SelectionCache positionCache;


    /**
     * Rebinds a row's spinner to index cachedPosition, or to 1 when cachedPosition is -1, and
     * disables the spinner when arrowHidden is set. The old listener is cleared first so that the
     * selections made while binding do not reach it; the new listener is attached last.
     */
    protected void bindSpinner(final int position, int cachedPosition, @NonNull final ProfileBaseViewHolder holder, boolean testMode, boolean arrowHidden, boolean showRemoveMember) {

        Spinner spinner = holder.spinner;
        spinner.setEnabled(!arrowHidden);
        spinner.setClickable(!arrowHidden);

        spinner.setOnItemSelectedListener(null);

        spinner.setSelection(cachedPosition, false);

        // A new adapter is created on every bind rather than reused.
        PermissionsAdapter permissions = new ProfileMemberAdapter(this, getHostActivity(),showRemoveMember,testMode,showRemoveMember);
        permissions.setArrowHidden(arrowHidden);
        permissions.setDropDownLayout(R.layout.profile_sharing_spinner_dropdown_row);
        spinner.setAdapter(permissions);
        // -1 marks a row with no cached choice, which defaults to index 1.
        if (cachedPosition == -1) {
            spinner.setSelection(1, false);
        } else {
            spinner.setSelection(cachedPosition, false);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int pos, long id) {
                onPermissionSelected(position, pos);

                String key = "Shared_Member_page";
                // Events from the start-sharing subclass are filed under a different page key.
                if(ProfileBaseFragment.this instanceof ProfileStartSharingFragment){
                    key = "Add_Members_page";
                }


                // Indices 0 to 2 are the three permission levels; any other index is tracked as
                // removing the member.
                if (pos == 0) {
                    Tracker2.sendEvent("SHARING_NOTE", key, "Permission_Edit_and_invite", null);
                } else if (pos == 1) {
                    Tracker2.sendEvent("SHARING_NOTE", key, "Permission_Edit", null);
                } else if (pos == 2) {
                    Tracker2.sendEvent("SHARING_NOTE", key, "Permission_View", null);
                } else {
                    Tracker2.sendEvent("SHARING_NOTE", key, "Remove_Member", null);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

    }

    /**
     * Empty hook for subclasses; position is the list row and selected is the spinner index.
     */
    protected void onPermissionSelected(final int position, final int selected) {
    }


    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @NonNull
    @Override
    public TiPresenter<TiView> providePresenter() {
        return null;
    }


    @Override
    public void setPublicLinkEnabled(final boolean enable) {

    }

    @Override
    public void showNotebook(final RequestData request) {
        // Skipped when the fragment holds no activity reference.
        if (mActivity != null) {
            EvernoteBroadcasts.sendEvernoteBroadcast(mActivity, NetworkUtils.createIntent(request));
        }
    }

    @Override
    public void refreshRecipients() {

    }

    @Override
    public void showShareDialog(final String notebookGuid, final String noteGuid, final boolean publicRecipientsEnabled, final String recipient) {

    }

    @Override
    public void showRecipients(final List<NewSharingPresenter.ShareItem> items) {

    }

    @Override
    public void showEmptyState() {
        // Shown here and removed by dismiss under the same dialog id.
        betterShowDialog(5477);
    }

    @Override
    public void setLoading(final boolean loading) {

    }

    @Override
    public void showErrorMessage(final int messageResId) {

    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    public void dismiss() {
        betterRemoveDialog(5477);
    }

    @Override
    public void setSaveEnabled(final boolean enabled) {

    }

    @Override
    public void showText(final String message) {

    }

    @Override
    public void showToast(final int message) {

    }

    @Override
    public void hideProgress() {
        // Removes every dialog the fragment shows, not only a progress dialog.
        betterRemoveAllDialogs();
    }

    @Override
    public void hideProgress2() {

    }

    @Override
    public void showMessage(final int messageId) {
        SnackbarUtils.showSnackbarMessage(messageId);
    }

    @Override
    public void showLink(final String link) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (getArguments() != null) {
            attachmentGuid = getArguments().getString("ExtraAttachmentGuid");
            attachmentTitle = getArguments().getString("ExtraAttachmentTitle");
            notebookGuid = getArguments().getString("EXTRA_NOTEBOOK_GUID");
            isLinked = getArguments().getBoolean("EXTRA_IS_LINKED", false);
            isBusiness = getArguments().getBoolean("EXTRA_IS_BUSINESS", false);
        }

        //init view model for pluralize Labels
        viewModel = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();

        // Registering only while the field is null keeps a second onCreate on the same instance
        // from registering the receiver twice.
        IntentFilter intentFilter = new IntentFilter("com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED");
        if (shareChangeReceiver == null) {
            shareChangeReceiver = new ProfileFragmentReceiver(this);
            mActivity.registerReceiver(shareChangeReceiver, intentFilter);
        }

        // The arguments, the formatter and the receiver are all set up before the superclass
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        mActivity.unregisterReceiver(shareChangeReceiver);
    }
}
