/*
 * Keeps one process-wide record of the latest bootstrap result, which of its profiles is selected,
 * and the flags the sign-in screens read to tell whether a login, registration, password reset or
 * logout is running. setLastBootstrapInfoWrapper stores a new result, moves the selection back to
 * index 0 and pushes the selected profile into a replaying relay. getProfileObservable hands that
 * relay out, and starts a background bootstrap fetch while no result is stored. The host, URL and
 * China checks all go through getSelectedBootstrapProfile, which falls back to the first profile
 * when the stored index is out of range. clearFlags and reset2 both clear flags, but they cover
 * different sets of them.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.util.LocaleHelper;

import java.util.List;

import app.util.ViewAndStringUtils;
import app.account2.BootstrapInfo;
import app.account2.BootstrapProfile;
import app.account2.ServiceConfig;
import android.utils.ContextExtensionsKt;
import logging.Logger2;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Process-wide holder of the last bootstrap result, the selected profile index and the sign-in
 * flow's flags. Flag accessors are synchronized, except for ssoPrompted, afterLogout and checkedItems.
 */
public final class BootstrapManager {
    protected static final Logger2 LOG = new Logger2(BootstrapManager.class.getSimpleName(), null);
    /**
     * Latest bootstrap result. It is null until setLastBootstrapInfoWrapper runs, and every
     * profile lookup returns null while it is. It is read and written without the object lock.
     */
    private BootstrapSession.BootstrapResult bootstrapWrapper;
    private boolean loginPending = false;
    private boolean loggingOut = false;
    private boolean registerPending = false;
    private boolean resettingPassword = false;
    private boolean resetPasswordPending = false;
    private boolean ssoPrompted = false;
    private boolean afterLogout = false;
    /**
     * Checked state per int item. SparseBooleanArray.get returns false for any key that was never
     * put.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();
    private boolean registrationDone = false;
    /** A sign-in is needed again before the account can be used; nothing in the process sets it yet. */
    private boolean reauthRequired = false;
    /**
     * BehaviorRelay keeps the last accepted profile and replays it to each new subscriber, so a
     * screen that subscribes late still gets the current profile. toSerialized lets accept be
     * called from more than one thread.
     */
    private final com.jakewharton.rxrelay2.Relay<BootstrapProfile> profileSubject = com.jakewharton.rxrelay2.BehaviorRelay.<BootstrapProfile>create().toSerialized();
    /**
     * Index into the bootstrap profile list. It is stored unchecked, and
     * getSelectedBootstrapProfile uses 0 whenever it is not below the list size.
     */
    private int selectedProfileIndex = 0;

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so INSTANCE is
     * created lazily and only once.
     */
    static final class InstanceHolder {
        static final BootstrapManager INSTANCE = new BootstrapManager();
    }

    private BootstrapManager() {
    }

    public static BootstrapManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** A logout starts (true) or ends (false); from the first logout on, the process runs after a logout. */
    public synchronized void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
        if (loggingOut) {
            this.afterLogout = true;
        }
    }

    /** A login, registration, password reset or logout is running. */
    public synchronized boolean isBusy() {
        return this.loginPending || this.registerPending || this.loggingOut || this.resettingPassword;
    }

    public synchronized void setRegisterPending(boolean registerPending) {
        this.registerPending = registerPending;
    }

    public synchronized void setResettingPassword(boolean resettingPassword) {
        this.resettingPassword = resettingPassword;
    }

    public synchronized void setResetPasswordPending(boolean resetPasswordPending) {
        this.resetPasswordPending = resetPasswordPending;
    }

    public void putItemChecked(int item, boolean checked) {
        this.checkedItems.put(item, checked);
    }

    public synchronized boolean isRegistrationDone() {
        return this.registrationDone;
    }

    /**
     * Unlike reset2, this leaves loginPending, ssoPrompted and registrationDone as they are, so a
     * pending login still makes isBusy return true afterwards.
     */
    public synchronized void clearFlags() {
        this.loggingOut = false;
        this.registerPending = false;
        this.resettingPassword = false;
        this.resetPasswordPending = false;
    }

    public synchronized boolean isReauthRequired() {
        return this.reauthRequired;
    }

    public synchronized boolean isResetPasswordPending() {
        return this.resetPasswordPending;
    }

    /**
     * Returns false without touching the selection when the googleLoginUnderGoint preference is
     * on. Otherwise it selects profile 0 if a profile list exists, and returns true even when
     * there is none. Only an exception thrown during selection gives false.
     * InstanceHolder.INSTANCE is the same object as this.
     */
    public boolean setupBootstrapProfile() {
        if (PreferenceRegistry.googleLoginUnderGoint.isEnabled()) {
            return false;
        }
        try {
            BootstrapSession.BootstrapResult bootstrapResult = InstanceHolder.INSTANCE.bootstrapWrapper;
            if (bootstrapResult != null && bootstrapResult.getBootstrapInfo() != null && bootstrapResult.getBootstrapInfo().getProfiles() != null) {
                InstanceHolder.INSTANCE.selectBootstrapProfile(0);
            }
            return true;
        } catch (Exception e) {
            LOG.error("Error setting bootstrap profile", e);
            return false;
        }
    }

    public BootstrapSession.BootstrapResult getBootstrapWrapper() {
        return this.bootstrapWrapper;
    }

    public synchronized boolean isRegisterPending() {
        return this.registerPending;
    }

    public BootstrapProfile getSelectedBootstrapProfile() {
        BootstrapSession.BootstrapResult bootstrapResult = this.bootstrapWrapper;
        if (bootstrapResult == null) {
            LOG.debug("getSelectedBootstrapProfile :: wrapper is null", null);
            return null;
        }
        BootstrapInfo bootstrapInfo = bootstrapResult.getBootstrapInfo();
        if (bootstrapInfo == null) {
            LOG.debug("getSelectedBootstrapProfile :: wrapper.getBootstrapInfo() is null", null);
            return null;
        }
        List<BootstrapProfile> profiles = bootstrapInfo.getProfiles();
        if (profiles == null) {
            LOG.debug("getSelectedBootstrapProfile :: info.getProfiles() is null", null);
            return null;
        }
        int size = profiles.size();
        int index = this.selectedProfileIndex;
        // With more than one profile, an in-range index is used and any other index falls back to
        // 0. For example, 3 profiles with index 2 give the third profile, and 3 profiles with
        // index 5 give the first. With a single profile the index is ignored.
        BootstrapProfile bootstrapProfile = size > 1 ? bootstrapInfo.getProfiles().get(index < profiles.size() ? index : 0) : bootstrapInfo.getProfiles().get(0);
        LOG.debug("getSelectedBootstrapProfile :: selected profile is " + com.evernote.client.BootstrapManager.describeProfile(bootstrapProfile), null);
        return bootstrapProfile;
    }

    public int getSelectedProfileIndex() {
        return this.selectedProfileIndex;
    }

    /** The selected profile's service address, "https://" and its host; null without a profile. */
    public String getServiceUrl() {
        String host = getServiceHost();
        return host == null ? null : "https://" + host;
    }

    /**
     * Returns null when there is no selected profile or when the profile carries no settings.
     * getServiceUrl builds on this.
     */
    public String getServiceHost() {
        ServiceConfig settings;
        BootstrapProfile selectedBootstrapProfile = getSelectedBootstrapProfile();
        if (selectedBootstrapProfile != null && (settings = selectedBootstrapProfile.getSettings()) != null) {
            return settings.getServiceHost();
        }
        return null;
    }

    public boolean isAfterLogout() {
        return this.afterLogout;
    }

    /**
     * An item that was never put reads as unchecked.
     */
    public boolean isItemChecked(int item) {
        return this.checkedItems.get(item);
    }

    /**
     * True only when the settings show the Evernote login but hide registration. It dereferences
     * the selected profile and its settings without null checks, so a bootstrap result with
     * profiles must already be stored.
     */
    public boolean isEnLoginOnly() {
        ServiceConfig settings = getSelectedBootstrapProfile().getSettings();
        if (settings.isIsShowENLogin() && !settings.isIsShowENRegister()) {
            return true;
        }
        return false;
    }

    public synchronized boolean isLoginPending() {
        return this.loginPending;
    }

    public boolean isSsoPrompted() {
        return this.ssoPrompted;
    }

    public synchronized boolean isLoggingOut() {
        return this.loggingOut;
    }

    public synchronized boolean isResettingPassword() {
        return this.resettingPassword;
    }

    /**
     * With no profile selected, the device locale decides. With a profile, only an exact match on
     * the profile name counts.
     */
    public boolean isChinaProfile() {
        BootstrapProfile selectedBootstrapProfile = getSelectedBootstrapProfile();
        if (selectedBootstrapProfile == null) {
            return LocaleHelper.isChinese();
        }
        return "Evernote-China".equals(selectedBootstrapProfile.getName());
    }

    /**
     * The first subscriber triggers a background bootstrap fetch. The relay emits once
     * setLastBootstrapInfoWrapper is given a result.
     */
    public Observable<BootstrapProfile> getProfileObservable() {
        // Every call made while no result is stored starts another fetch. The fetch's own items
        // are ignored here, and the relay changes only through setLastBootstrapInfoWrapper.
        if (this.bootstrapWrapper == null) {
            EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io()).subscribe();
        }
        return this.profileSubject;
    }

    /**
     * Clears every flow flag, including loginPending, ssoPrompted and registrationDone. It keeps
     * afterLogout, reauthRequired, checkedItems, the bootstrap result and the selected index.
     */
    public synchronized void reset2() {
        LOG.debug("reset()", null);
        this.loginPending = false;
        this.loggingOut = false;
        this.registerPending = false;
        this.resettingPassword = false;
        this.resetPasswordPending = false;
        this.ssoPrompted = false;
        this.registrationDone = false;
    }

    /**
     * Does nothing when the googleLoginUnderGoint preference is on. The selection-changed
     * broadcast is sent only when the index actually changes: 0 then 0 sends nothing, while 0 then
     * 1 sends one broadcast.
     */
    public void selectBootstrapProfile(int index) {
        if (PreferenceRegistry.googleLoginUnderGoint.isEnabled()) {
            return;
        }
        ViewAndStringUtils.logError("selectBootstrapProfile(): select:", index, LOG, null);
        boolean changed = this.selectedProfileIndex != index;
        this.selectedProfileIndex = index;
        if (changed) {
            ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        }
    }

    public synchronized void setRegistrationDone(boolean registrationDone) {
        this.registrationDone = registrationDone;
    }

    /**
     * This is the only way afterLogout returns to false; setLoggingOut(false), clearFlags and
     * reset2 all leave it set.
     */
    public void setAfterLogout(boolean afterLogout) {
        this.afterLogout = afterLogout;
    }

    /**
     * The selection is forced back to 0 before the lookup, so the relay receives the first profile
     * of the new result, unless the googleLoginUnderGoint preference keeps the old index. A null
     * result, or one without profiles, is still stored but emits nothing, so subscribers keep the
     * previous profile.
     */
    public void setLastBootstrapInfoWrapper(BootstrapSession.BootstrapResult bootstrapResult) {
        LOG.debug("setLastBootstrapInfoWrapper(): " + bootstrapResult, null);
        this.bootstrapWrapper = bootstrapResult;
        selectBootstrapProfile(0);
        BootstrapProfile selectedBootstrapProfile = getSelectedBootstrapProfile();
        if (selectedBootstrapProfile != null) {
            this.profileSubject.accept(selectedBootstrapProfile);
        }
    }

    public synchronized void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }

    public void setSsoPrompted(boolean ssoPrompted) {
        this.ssoPrompted = ssoPrompted;
    }
}
