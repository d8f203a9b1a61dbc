/*
 * Decides whether billing is forced through the web flow, based on the group of the
 * IAP_VS_WEB_BILLING experiment. The answer is computed on the first call and stored in a static
 * field. Every later call returns that stored value without consulting the group again. A null
 * group lookup is stored as false.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

import logging.Logger2;

public class InAppVsWebBillingTest extends BaseGroupTest<InAppVsWebBillingTest.InAppVsWebBillingGroup> {

    protected static final Logger2 LOGGER = Logger2.forClass(InAppVsWebBillingTest.class);
    /**
     * Null means not yet computed; once set, nothing here changes it again for the life of the
     * process.
     */
    private static Boolean sForceWebBillingEnabled = null;


    public InAppVsWebBillingTest() {
        super(GtmExperiment.IAP_VS_WEB_BILLING, InAppVsWebBillingGroup.class);
    }


    // The result is cached after the first lookup
    public static boolean isForceWebBillingEnabled() {
        // Later calls return here, so a group change after the first lookup has no effect on the
        // result.
        if (sForceWebBillingEnabled != null) {
            if (DEBUG) {
                LOGGER.debug("isForceWebBillingEnabled - returning cached value = " + sForceWebBillingEnabled, null);
            }
            return sForceWebBillingEnabled;
        }

        InAppVsWebBillingGroup enabledTestGroup = (InAppVsWebBillingGroup) TestGroups.getEnabledTestGroupStatic(GtmExperiment.IAP_VS_WEB_BILLING, false);

        if (enabledTestGroup == null) {
            if (DEBUG) {
                LOGGER.warn("isForceWebBillingEnabled - getEnabledTestGroup returned null; setting sForceWebBillingEnabled to false and returning", null);
            }
            // The assignment expression both caches false and returns it, so a null lookup is not
            // retried.
            return sForceWebBillingEnabled = Boolean.FALSE;
        }

        if (DEBUG) {
            LOGGER.debug("isForceWebBillingEnabled - enabled test name = " + enabledTestGroup.name(), null);
        }

        // True only for WEB_BILLING; BILLING_CONTROL caches false.
        return sForceWebBillingEnabled = InAppVsWebBillingGroup.WEB_BILLING.equals(enabledTestGroup);
    }


    /**
     * Control is the fallback group, which means in-app billing rather than forced web billing.
     */
    @Override
    public InAppVsWebBillingGroup getDefaultGroup() {
        return InAppVsWebBillingGroup.BILLING_CONTROL;
    }


    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }


    @Override
    public boolean clearTestState() {
        return false;
    }


    public enum InAppVsWebBillingGroup implements ExperimentGroup {
        BILLING_CONTROL("A_control"),
        WEB_BILLING("B_webbilling");

        public String mGroupName;


        InAppVsWebBillingGroup(String groupName) {
            mGroupName = groupName;
        }


        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
