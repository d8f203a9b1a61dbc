package com.evernote.client.gtm.tests;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry.TestStringPref;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Groups come from the enum's constants, in declaration order, and that order decides which group
 * wins when several are enabled.
 */
public abstract class BaseGroupTest<T extends ExperimentGroup> implements TestSpec<T> {

    protected static final Logger2 LOGGER = Logger2.forClass(BaseGroupTest.class);
    protected static final boolean DEBUG = !Evernote.isPublicBuild();
    protected final GtmExperiment mTestId;
    protected final List<T> mTestGroups;
    protected TestStringPref mPref;

    /**
     * Tests extending from this class should use ExperimentGroup enum that are similarly to this:
     *
         public enum CorpsAccountUpgradeButtonColorGroup implements ExperimentGroup {
            CONTROL("A_Control"),
            B_GREEN("B_Green");
            public String mGroupName;
                CorpsAccountUpgradeButtonColorGroup(String groupName) {
                    mGroupName = groupName;
                }
            public String getGroupName() {
                return mGroupName;
            }
        }
     */
    public BaseGroupTest(@NonNull GtmExperiment id, @NonNull Class<T> clazz) {
        mTestId = id;
        // The override preference is keyed by the experiment id's string form, so renaming the id
        // orphans saved overrides.
        mPref = new TestStringPref(getTestIdAsString(), null);

        // getEnumConstants returns null for a class that is not an enum; the test then has no
        // groups and getEnabledTestGroup can only return null.
        T[] groupValues = clazz.getEnumConstants();
        if (groupValues != null) {
            mTestGroups = Collections.unmodifiableList(Arrays.asList(groupValues));
        } else {
            mTestGroups = Collections.emptyList();
        }
    }


    /**
     * This method is used to cleanup test state for disabled/expired tests
     *
     * @return true if there was state to clear and it was cleared, false otherwise
     */
    public abstract boolean clearTestState();

    /**
     * Force the group for this test to be overridden.
     *
     * @param overrideGroup The name of the group to override to
     */
    public void setOverrideGroup(String overrideGroup) {
        // Any string is stored; a name matching no group later resolves to the default group.
        mPref.set(overrideGroup);
    }

    /**
     * @return whether or not the group is overridden
     */
    public boolean isGroupOverridden() {
        String overrideGroup = mPref.get();
        // An empty string counts as no override.
        return !TextUtils.isEmpty(overrideGroup);
    }

    /**
     * Clears any group overrides
     */
    public void clearGroupOverride() {
        mPref.clear();
    }

    /**
     * Getter method for a String representation of the given test id
     */
    public String getTestIdAsString() {
        return mTestId.toString();
    }

    /**
     * Getter for the {@code T} test id
     */
    @NonNull
    public final GtmExperiment getTestId() {
        return mTestId;
    }

    /**
     * Returns the groups associated with this test.
     */
    public List<String> getGroupNames() {
        ArrayList<String> groupNames = new ArrayList<String>();
        try {
            final int ts = mTestGroups.size();

            for (int i = 0; i < ts; i++) {
                groupNames.add(mTestGroups.get(i).getGroupName());
            }
        } catch (Exception ex) {
            LOGGER.error("getGroupNames - exception thrown: ", ex);
        }
        return groupNames;
    }

    /**
     * Returns the groups associated with this test.
     */
    public CharSequence[] getGroupNamesArray() {
        List<String> groupNames = getGroupNames();
        CharSequence[] groupArray = new CharSequence[groupNames.size()];
        for (int i = 0; i < groupNames.size(); i++) {
            groupArray[i] = groupNames.get(i);
        }
        return groupArray;
    }

    /**
     * Returns the overridden group name for this test.
     */
    @Nullable
    public String getOverrideGroup() {
        return mPref.get();
    }

    /**
     * Returns true if the analytics event for this test should be sent only once
     * @return the boolean value
     */
    public boolean sendAnalyticsEventOnlyOnce() {
        return false;
    }

    /**
     * Returns the enabled group for this test. If {@code override} is set and an override group exists,
     * that group is returned instead. Returns null if no group is enabled or an error occurs.
     */
    @Nullable
    public T getEnabledTestGroup(boolean override) {

        String overrideGroup = null;

        // A non-empty override wins before any real bucketing is consulted.
        if (override) {
            overrideGroup = getOverrideGroup();

            if (!TextUtils.isEmpty(overrideGroup)) {
                LOGGER.debug("getEnabledTestGroup - using an overridden test group", null);
                // An unknown override name falls back to the default group rather than null.
                return groupNameToGroup(overrideGroup);
            }
        }

        try {
            final int ts = mTestGroups.size();
            T defaultGroupValue = getDefaultGroup();
            // A null default group is passed on as a null default name.
            String defaultGroup = defaultGroupValue != null ? defaultGroupValue.getGroupName() : null;
            // The first enabled group in enum order is returned; later ones are not checked.
            for (int idx = 0; idx < ts; idx++) {

                String groupName = mTestGroups.get(idx).getGroupName();
                boolean isEnabled = TestGroups.isGroupEnabled(getTestId(), groupName,
                        defaultGroup, true);

                if (isEnabled) {
                    T theGroup = groupNameToGroup(groupName);
                    return theGroup;
                }
            }
        } catch (Exception ex) {
            // Any failure while bucketing is logged and reported as null, no enabled group.
            LOGGER.error("getEnabledTestGroup - exception thrown: ", ex);
        }
        return null;
    }

    /**
     * Return the current bucket [0, 99] that the given test will splits on.
     */
    public int getTestBucket(Context context) {
        long toBucket = SplitTestManager.getHashForTestId(context, getTestIdAsString(), useVersionCodeInBucketCalculation());
        // The remainder is taken before the int cast, so the bucket stays within 0 to 99 for a
        // non-negative hash; a negative hash gives a bucket between -99 and 0, e.g. a hash of 250
        // gives bucket 50.
        return (int) (toBucket % 100L);
    }

    /**
     * Return a long that takes device id into account
     */
    public long getTestHash(Context context) {
        // Same hash the bucket is taken from, with no modulus applied.
        return SplitTestManager.getHashForTestId(context, getTestIdAsString(), useVersionCodeInBucketCalculation());
    }

    /**
     * Returns true if versionCode is used to determine the bucket. False otherwise
     */
    public boolean useVersionCodeInBucketCalculation() {
        return getTestId().useVersionCodeInBucketCalculation();
    }

    /**
     * return the ExperimentGroup corresponding to the groupName
     *
     * @param groupName the name of the group, this should match one of the items in getGroupNames()
     * @return the corresponding group, or the default group if the name is empty or matches no known group
     */
    public T groupNameToGroup(@Nullable String groupName) {
        // Null and empty names both give the default group, never null unless getDefaultGroup
        // returns null.
        if (TextUtils.isEmpty(groupName)) {
            LOGGER.warn("groupNameToGroup - param groupName is empty; returning default group", null);
            return getDefaultGroup();
        }

        try {
            int ts = mTestGroups.size();

            for (int i = 0; i < ts; i++) {
                T group = mTestGroups.get(i);
                // Matching is exact and case-sensitive.
                if (groupName.equals(group.getGroupName())) {
                    return group;
                }
            }
        } catch(Exception ex) {
            LOGGER.error("groupNameToGroup - exception thrown: ", ex);
        }
        // no match found
        LOGGER.warn("groupNameToGroup - no match found; returning default group", null);
        return getDefaultGroup();
    }

    @NonNull
    @SuppressWarnings("unused")
    public final List<T> getTestGroups() {
        return mTestGroups;
    }


    /**
     * Helper method that lets you know if the currently active account has a paid account.
     */
    public static boolean isPayingCurrentAccount() {
        return isPaying(true);
    }

    public static boolean isCurrentAccountPremiumOrBetter() {
        AccountManager accountManager = Global2.accountManager();
        Account account = accountManager.getAccount();
        // Throws if there is no active account.
        return account.info().isPremiumOrHigher();
    }

    /**
     * Helper method that lets you know if the any of the accounts on the device have paid account.
     */
    public static boolean hasPayingAccount() {
        return isPaying(false);
    }

    /**
     * Helper method that lets you know if the current account, or any account, has a paid account.
     */
    private static boolean isPaying(boolean currentOnly) {

        if (currentOnly) {
            AccountManager accountManager = Global2.accountManager();
            Account account = accountManager.getAccount();
            // Throws if there is no active account.
            return account.info().isPayingUser();

        } else {
            // Returns true at the first paying account found; with no accounts the result is
            // false.
            Iterator accountIterator = Global2.accountManager().getAccounts().iterator();
            while (true) {
                if (accountIterator.hasNext()) {
                    Account next = (Account) accountIterator.next();
                    if (next.info().isPayingUser()) {
                        return true;
                    }
                    continue;
                }
                break;
            }
            return false;
        }
    }

    /**
     * My bad. We presented the incorrect test group.
     * Clear all state related to that test
     */
    public void clearSavedTestState() {
        // Refuses on public builds, so the clearing path runs only in internal builds.
        if (Evernote.isPublicBuild()) {
            LOGGER.warn("clearTestState - called on a public build; aborting!", null);
            return;
        }

        // The toast reports whether the subclass said it cleared anything; every test shown
        // returns false.
        if (clearTestState()) {
            ToastUtils.showText("Test state cleared for test = " + getTestIdAsString(), Toast.LENGTH_LONG);
        } else {
            ToastUtils.showText("No test state cleared for test = " + getTestIdAsString(), Toast.LENGTH_LONG);
        }


    }

}
