/*
 * Activity that hosts the collaboration-space sharing screens. createFragment picks the first
 * fragment from intent extras, currentFragment tracks whichever fragment is showing so buildDialog
 * can delegate to it, and showShareLinkSetting shows the link-setting fragment as a dialog with
 * three extra flags. Activity results are passed to ResultDispatcher, and share outcomes and menu
 * opens are sent to Tracker2.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.oldEverTask.R;
import share2.ShareTarget;
import result.ResultDispatcher;

public class ProfileSharingActivity extends EvernoteFragmentActivity {

    /**
     * Set by createFragment and by showShareLinkSetting; it is null when createFragment found no
     * matching page type.
     */
    Fragment currentFragment;

    /**
     * createFragment handles only COOPERATION_SPACE_TYPE; the other two values produce no
     * fragment.
     */
    public enum SharingPageType {
        COOPERATION_SPACE_TYPE,
        COOPERATION_SPACE_NOTEBOOK_TYPE,
        COOPERATION_SPACE_NOTE_TYPE,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Example: COOPERATION_SPACE_TYPE with EXTRA_IS_SHARED true gives ProfileSharingListFragment,
     * while false or an absent extra gives ProfileStartSharingFragment; a missing or different
     * page type returns null.
     */
    @Override
    public EvernoteFragment createFragment() {
        boolean isShared = getIntent().getBooleanExtra("EXTRA_IS_SHARED", false);
        SharingPageType sharingPageType = (SharingPageType) getIntent().getSerializableExtra(
                "EXTRA_PAGE_TYPE");
        getIntent().getBooleanExtra("EXTRA_IS_SPACE_NOTE", false);
        ProfileBaseFragment profileBaseFragment = null;
        if (sharingPageType != null) {
            switch (sharingPageType) {
                case COOPERATION_SPACE_TYPE:
                    if (isShared) {
                        profileBaseFragment = new ProfileSharingListFragment();
                    } else {
                        profileBaseFragment = new ProfileStartSharingFragment();
                    }
                    break;
                default:
                    break;
            }
        }
        currentFragment = profileBaseFragment;
        return profileBaseFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result data goes to ResultDispatcher before the superclass handles the result.
        ResultDispatcher.get().dispatch(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.new_sharing_menu;
    }

    @Override
    public String getGAName() {
        return "NewSharingActivity";
    }

    /**
     * Once showShareLinkSetting has run, dialog requests go to the link-setting fragment instead
     * of the first fragment.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (currentFragment == null) {
            return null;
        }
        // Any other fragment type gets no dialog.
        if (currentFragment instanceof ProfileBaseFragment) {
            return ((ProfileBaseFragment) currentFragment).buildDialog(id);
        } else if (currentFragment instanceof ProfileShareLinkSettingFragment) {
            return ((ProfileShareLinkSettingFragment) currentFragment).buildDialog(id);
        }
        return null;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Tracker2.trackValueEvent("share", "click_share_more", "share_more", 1L);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * The arguments are the launching intent's extras plus the three flags, so the intent must
     * carry extras; otherwise getExtras returns null and the first put throws.
     */
    void showShareLinkSetting(boolean unshareFlag, boolean disablePrivateFlag, int editPrivilegeFlag) {
        ProfileShareLinkSettingFragment fragment = new ProfileShareLinkSettingFragment();
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("EXTRA_UNSHARE_FLAG", unshareFlag);
        bundle.putBoolean("EXTRA_DISABLE_PRIVATE_FLAG", disablePrivateFlag);
        bundle.putInt("EXTRA_EDIT_PRIVILEGE_FLAG", editPrivilegeFlag);
        fragment.setArguments(bundle);
        showDialogFragment(fragment);
        currentFragment = fragment;
    }

    /**
     * QQ and Weibo shares send an extra SPACE event along with a success label; any other target
     * sends the Add_Members_page event with an empty label.
     */
    public void trackShareResult(ShareTarget target) {
        String result = "";
        switch (target) {
            case QQ:
                Tracker2.trackEvent("SPACE", "Member_from_QQ", "", null);
                result = "QQ_Share_Success";
                break;
            case WEIBO:
                Tracker2.trackEvent("SPACE", "Member_from_Weibo", "", null);
                result = "Weibo_Share_Success";
                break;
            default:
                break;
        }
        Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", result, null);
    }
}
