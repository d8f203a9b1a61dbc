/*
 * Lists the remote experiments and flags the client knows about. Each constant binds a string id
 * to an optional BaseGroupTest subclass and three settings: Firebase, pre-registration, and
 * whether the version code enters bucketing. Callers pick a constant, read its id or split-test
 * action, and call getBaseTest for the test object. That object is built by reflection on first
 * use and then kept on the constant, so each constant holds at most one instance per process.
 * Constants created with a null class act as plain flags and never get a test object.
 */
package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.BaseGroupTest;
import com.evernote.client.gtm.tests.BillingPresentationExperiment;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.gtm.tests.FreeTrialGlobalExperiment;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.gtm.tests.NoMaybeLaterExperiment;
import com.evernote.client.gtm.tests.NoteChoiceScreenTest;
import com.evernote.client.gtm.tests.OfflineNotebookCopyTest;
import com.evernote.client.gtm.tests.OfflineNotebookDialogVisual;
import com.evernote.client.gtm.tests.OfflineNotebookImageTest;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.gtm.tests.PremiumEducationReminderTest;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegValuePropCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.gtm.tests.RteSyncTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.gtm.tests.UpgradeIconColorTest;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;

import logging.Logger2;

/**
 * An int third argument of 1 marks a Firebase test, and a trailing boolean marks a
 * pre-registration test; constants without these use the false defaults of the shorter
 * constructors.
 */
public enum GtmExperiment {
    FREE_TRIALS_WITH_BASIC("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", FreeTrialPlacementWithBasicExperiment.class, 1),

    BILLING_PRESENTATION("DRDNOTE_27022_BillingPresentation", BillingPresentationExperiment.class, 1),

    FREE_TRIALS_GLOBAL("DRDNOTE_27015_FreeTrialGlobal", FreeTrialGlobalExperiment.class, 1),

    HVA_CAROUSEL("DRDNOTE_29043_HvaCarousel", HvaCarouselExperiment.class, 1),

    FORMATTING_BAR_EXPERIMENT("DRDNOTE_28351_NewFormattingBar", FormattingBarExperiment.class, 1),

    SKITTLE_EXPERIMENT_GROUPS("DRDNOTE_28759_SkittleExperimentGroup", SkittleExperimentGroups.class, 1),

    NO_MAYBE_LATER_EXPERIMENT("DRDNOTE_28308_NoMaybeLater", NoMaybeLaterExperiment.class, 1),

    AUTOFILL_EXPERIMENT("DRDNOTE_28241_Autofill", AutofillTest.class, 1),

    /**
     * Pre-registration constant, so getSplitTestAction returns
     * "+DRDNOTE_26668_RegAllocationTimeout" while getId keeps the bare id.
     */
    REGISTRATION_ALLOCATION_TIMEOUT("DRDNOTE_26668_RegAllocationTimeout", RegAllocationTimeoutExperiment.class, 1, true),

    PREMIUM_EDUCATION_REMINDER("DRDNOTE_27121_PremiumEducationReminder", PremiumEducationReminderTest.class, 1),

    PREMIUM_EDUCATION_POST_CONVERSION("DRDNOTE_27120_PremiumEducationPostConversion", PremiumEducationPostConversionTest.class, 1),

    QUOTA_CHOICE_SCREEN("DRDNOTE_26173_QuotaChoiceScreen_v2", QuotaChoiceScreenTest.class, 1),

    NOTE_CHOICE_SCREEN("DRDNOTE_26213_NoteChoiceScreen_v2", NoteChoiceScreenTest.class, 1),

    OFFLINE_NOTEBOOKS_COPY("DRDNOTE_26568_OfflineNotebookCopy", OfflineNotebookCopyTest.class, 1),
    OFFLINE_NOTEBOOKS_IMAGES("DRDNOTE_26567_OfflineNotebookImages", OfflineNotebookImageTest.class, 1),
    OFFLINE_NOTEBOOKS_DIALOG_VISUAL("DRDNOTE_26566_OfflineNotebookDialogVisual", OfflineNotebookDialogVisual.class, 1),

    REGISTRATION_REASSURE_COPY("DRDNOTE_26556_RegReassureCopy", RegReassureCopyTest.class, 1, true),
    REGISTRATION_VALUE_PROPS_COPY("DRDNOTE_26557_RegValuePropCopy", RegValuePropCopyTest.class, 1, true),
    REGISTRATION_IMAGES("DRDNOTE_26558_RegImages", RegImagesTest.class, 1, true),
    REGISTRATION_VISUAL_CLEANUP("DRDNOTE_26555_RegVisualCleanup", RegVisualCleanupTest.class, 1, true),

    TIERS_SINGLE_VIEW_TRANSITION("DRDNOTE_26477_TiersSingleViewTransition", TiersSingleViewTransitionTest.class, 1),
    TIERS_NO_PLUS("DRDNOTE_26559_TiersNoPlus", TiersNoPlusTest.class, 1),
    TIERS_DEVICE_FEATURE_HIGHLIGHT("DRDNOTE_26476_TiersDeviceFeatureHighlight", TiersDeviceFeatureHighlightTest.class, 1),
    TIERS_VISUAL_CHANGES("DRDNOTE_26475_TiersVisualChanges", TiersVisualChangesTest.class, 1),
    TIERS_PRICE_CTA("DRDNOTE_26473_TiersPriceCTA", TiersPriceCtaTest.class, 1),

    COLLECT_VALUE_PROPS("DRDNOTE_26626_CollectValueProps", CollectValuePropsTest.class, 1),

    FIRST_NOTE_REMINDER_EXPERIMENT("DRDNOTE_26360_FLEReminder", FirstNoteReminderTest.class, 1),

    UPGRADE_ICON_COLOR("DRDNOTE_25982_PermUpgradeColor", UpgradeIconColorTest.class, 1),

    UPGRADE_IN_TOP_DRAWER("DRDNOTE_25983_PermUpgradeTopDrawer", UpgradeInTopDrawerTest.class, 1),

    OFFLINE_NOTEBOOKS("DRDNOTE_24611_v2", OfflineNotebooksTest.class, 1),

    /**
     * Two-argument form: not Firebase and not pre-registration, but it has a test class, so
     * isV2Test is true.
     */
    IAP_VS_WEB_BILLING("conv_drd_webBilling_DRDNOTE-19975_v1", InAppVsWebBillingTest.class),

    /**
     * The only shown constant using the full constructor, and the only one that turns on the
     * version code in bucketing; Firebase is 0, so isFirebaseTest is false.
     */
    APP_RATER_TEST("flag_drd_appRater_DRDNOTE-19940", AppRaterTest.class, true, 0, false),

    /**
     * Constants with a null test class are id-only flags: getBaseTest returns null for them and
     * isV2Test is false.
     */
    DUMMY_FOR_REGRESSION("regression", null),
    PURCHASE_ELIGIBILITY("PlusToPremium", null),
    FEATURE_CUSTOM_FONTS("feature_custom_fonts", null),
    FEATURE_CE("feature_ce", null),
    FEATURE_APP_INDEX("feature_app_index", null),
    APP_INDEX_SERVICE_PERIOD("app_index_service_period", null),
    TEALIUM_ENABLED("tealium_enabled", null),

    RTE_SYNC_V2("DRDNOTE_27394_rte_sync_v2", RteSyncTest.class, 1),

    ENGINE_CONTROLLER("flag_drd_commEngine_DRDNOTE-20204", EngineControllerTest.class),
    INK_SHARED_BUFFER_ENABLED("DRDNOTE_26749", InkSharedBufferTest.class, 1),

    PLUS_ENABLED("plus_enabled", null),
    APP_VERSION_THRESHOLD("app_version_threshold", null),
    INACTIVITY_SYNC_TIMEOUT("inactivity_sync_timeout_days", null),
    DYNAMIC_FOREGROUND_SYNC_ENABLED("dynamic_foreground_sync_enabled", null),
    ;

    protected static final Logger2 LOGGER = new Logger2(GtmExperiment.class.getSimpleName(), null);

    private final String mId;
    /**
     * Null for flag constants; getBaseTest and isV2Test both check for this.
     */
    private final Class<? extends BaseGroupTest> mTestClass;
    private final boolean mUseVersionCodeInBucketCalculation;
    /**
     * Derived from an int, where only the value 1 counts as true.
     */
    private final boolean mIsFireBaseTest;
    private final boolean mIsPreRegistrationTest;
    /**
     * Lazily filled cache and not final, because getBaseTest assigns it after construction; it
     * stays null until a successful instantiation.
     */
    private BaseGroupTest<?> mTest;


    /**
     * Defaults to no version-code bucketing, not Firebase, and not pre-registration.
     */
    GtmExperiment(String id, Class<? extends BaseGroupTest> testClass) {
        this(id, testClass, false, 0, false);
    }


    /**
     * Forwards the Firebase marker and keeps the other two settings false.
     */
    GtmExperiment(String id, Class<? extends BaseGroupTest> testClass, int isFireBaseTest) {
        this(id, testClass, false, isFireBaseTest, false);
    }


    /**
     * Forwards the Firebase marker and pre-registration setting, with version-code bucketing off.
     */
    GtmExperiment(String id, Class<? extends BaseGroupTest> testClass, int isFireBaseTest, boolean isPreRegistrationTest) {
        this(id, testClass, false, isFireBaseTest, isPreRegistrationTest);
    }


    GtmExperiment(String id, Class<? extends BaseGroupTest> testClass, boolean useVersionCodeInBucketCalculation, int isFireBaseTest, boolean isPreRegistrationTest) {
        mId = id;
        mTestClass = testClass;
        mUseVersionCodeInBucketCalculation = useVersionCodeInBucketCalculation;
        // Only an exact 1 maps to true, so 1 gives true while 0 or 2 give false.
        mIsFireBaseTest = (isFireBaseTest == 1);
        mIsPreRegistrationTest = isPreRegistrationTest;
    }


    /**
     * Builds the test through the class's no-argument constructor on first call and returns the
     * cached object afterwards. If construction throws, the error is logged and null is returned;
     * because mTest is still null, the next call tries again.
     */
    public BaseGroupTest getBaseTest() {
        if (mTest == null && mTestClass != null) {
            try {
                mTest = mTestClass.newInstance();
            } catch (Exception e) {
                LOGGER.error("getBaseTest - failed to create object for " + mTestClass, e);
            }
        }
        return mTest;
    }


    public String getId() {
        return mId;
    }


    // Pre-registration tests are marked with a leading "+"
    public String getSplitTestAction() {
        // Example: REGISTRATION_IMAGES yields "+DRDNOTE_26558_RegImages", and TIERS_NO_PLUS yields
        // "DRDNOTE_26559_TiersNoPlus".
        return mIsPreRegistrationTest ? ("+" + mId) : mId;
    }


    public boolean isFirebaseTest() {
        return mIsFireBaseTest;
    }


    /**
     * True only when a test class exists and the Firebase marker is off. For example,
     * IAP_VS_WEB_BILLING gives true, FREE_TRIALS_WITH_BASIC gives false because it is Firebase,
     * and FEATURE_CE gives false because it has no class.
     */
    public boolean isV2Test() {
        return mTestClass != null && !mIsFireBaseTest;
    }


    /**
     * Returns the remote id instead of the constant name, so string concatenation and logging show
     * the id.
     */
    @Override
    public String toString() {
        return mId;
    }


    public boolean useVersionCodeInBucketCalculation() {
        return mUseVersionCodeInBucketCalculation;
    }
}
