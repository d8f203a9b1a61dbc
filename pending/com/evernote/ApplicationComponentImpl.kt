package com.evernote

import account3.AccountRegistry
import accountregistry.AccountRegistryFactory
import app.account.resolve.AccountResolver
import accountresolver.AccountResolverFactory
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import appconfig.AppConfigFactory
import capabilities.CapabilityCheckerFactory
import capabilities.CapabilityRegistry
import capabilities.CapabilityRegistryFactory
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.AppStartHelperProvider
import com.evernote.android.arch.appstart.CurrentProcessResolver
import com.evernote.android.arch.appstart.CurrentProcessResolverFactory
import com.evernote.android.arch.appstart.ProcessProvider
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.arch.rx.scheduler.ComputationSchedulerFactory
import com.evernote.android.arch.rx.scheduler.IoSchedulerFactory
import com.evernote.android.arch.rx.scheduler.MainSchedulerFactory
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeJavascriptEventParserFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.FormDialogRequestProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestSubcomponent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModelProvider
import com.evernote.android.ce.formdialogrequest.FormDialogResultParser
import com.evernote.android.ce.javascript.bridge.CeJsBridge
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapterFactory
import com.evernote.android.ce.javascript.bridge.CeJsBridgeFactory
import com.evernote.android.ce.javascript.bridge.CeJsBridgeHost
import com.evernote.android.ce.javascript.bridge.JsExecutorFactory
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer_Factory
import com.evernote.android.ce.webview.CeWebViewProvider
import com.evernote.android.ce.webview.CeWebViewProviderFactory
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.evernote.android.ce.webview.WebViewVersionProviderFactory
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.ExperimentManager
import com.evernote.android.experiment.ExperimentManagerFactory
import com.evernote.android.experiment.ExperimentPreferencesFactory
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinatorFactory
import com.evernote.android.experiment.firebase.RemoteConfigFactory
import com.evernote.android.firebase.FirebaseAppFactory
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.firebase.PlayServicesCheckerFactory
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterFactory
import com.evernote.android.ui.pinlock.biometrics.Authenticators
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorProvider
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorWrapper
import com.evernote.android.ui.pinlock.biometrics.BiometricPromptCryptoProviderFactory
import com.evernote.android.ui.pinlock.biometrics.FingerprintCryptoProviderFactory
import com.evernote.android.ui.pinlock.biometrics.FingerprintPreferences
import com.evernote.android.ui.pinlock.biometrics.FingerprintSubjectHolderFactory
import com.evernote.client.Account
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.AccountManagerFactory
import com.evernote.client.EdamProvider
import com.evernote.client.FileHelperProvider
import com.evernote.client.MessageUtil
import com.evernote.client.ProfileProviderSingleton
import com.evernote.client.SyncEventBus
import com.evernote.client.SyncEventSender
import com.evernote.client.WorkspaceDao
import com.evernote.client.gtm.tests.BlueSaveTextExperiment
import com.evernote.client.gtm.tests.BlueSaveTextExperimentFactory
import com.evernote.client.gtm.tests.BusinessCardFreeTrialExperiment
import com.evernote.client.gtm.tests.BusinessCardFreeTrialExperimentFactory
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperimentFactory
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperimentFactory
import com.evernote.client.gtm.tests.TiersFreeTrialExperiment
import com.evernote.client.gtm.tests.TiersFreeTrialExperimentFactory
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.client.tracker.ExperimentAllocationTrackerFactory
import com.evernote.client.tracker.Tracker
import com.evernote.client.tracker.TrackerImpl
import com.evernote.client.tracker.TrackerImplFactory
import com.evernote.messages.EvernoteGCM
import com.evernote.messages.EvernoteGCMFactory
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialComponent
import com.evernote.messages.OfferCodeProvider
import com.evernote.messages.card.CardProducerFactory
import com.evernote.messages.card.HvaCarouselComponent
import com.evernote.messages.card.HvaCarouselPageFragment
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.messaging.ClaimContactUriBrokerActivityInjector
import com.evernote.messaging.MessagingController
import com.evernote.messaging.MessagingControllerFactory
import com.evernote.messaging.notesoverview.GroupFactory
import com.evernote.messaging.notesoverview.GroupFactoryProvider
import com.evernote.messaging.notesoverview.GroupOrderSettings
import com.evernote.messaging.notesoverview.GroupOrderSettingsFactory
import com.evernote.messaging.notesoverview.SharedWithMeComponent
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.SharedWithMeViewModel
import com.evernote.messaging.notesoverview.SharedWithMeViewModelFactory
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.RichTextComposerCeInjector
import com.evernote.note.composer.richtext.jsexec.CeWebView
import com.evernote.note.composer.richtext.jsexec.CeWebViewInjector
import com.evernote.preferences.PreferenceFileFactory
import com.evernote.preferences.SettingsStoreFactory
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.util.FileStorageManager
import com.evernote.storage.FileStorageManagerFactory
import com.evernote.sync.TemporaryTokenProvider
import com.evernote.sync.TemporaryTokenProviderFactory
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NoteListFragmentInjector
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityInjector
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.notebook.NotebookFragmentInjector
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockActivity_FingerprintFragment_MembersInjector
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.ui.templates.gallery.OpenLinkParserProvider
import com.evernote.ui.templates.gallery.TemplateGalleryCache
import com.evernote.ui.templates.gallery.TemplateGalleryCacheFactory
import com.evernote.ui.templates.gallery.TemplateGalleryComponent
import com.evernote.ui.templates.gallery.TemplateGalleryFragment
import com.evernote.ui.templates.gallery.TemplateGalleryViewModel
import com.evernote.ui.templates.gallery.TemplateGalleryViewModelProvider
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModelProvider
import com.evernote.ui.workspace.detail.WorkspaceGuidFactory
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.ui.workspace.detail.WorkspaceRepositoryFactory
import com.evernote.util.AccountPreferences
import com.evernote.util.AccountPrefsProvider
import com.evernote.util.DeviceInfoFactory
import com.evernote.util.DisplayMetricsFactory
import com.evernote.util.EvernoteServiceLocator
import com.evernote.util.EvernoteServiceLocatorInjector
import com.evernote.util.FeatureAvailability
import com.evernote.util.FeatureAvailabilityImpl
import com.evernote.util.FeatureAvailabilityImplFactory
import com.evernote.util.FileStore
import com.evernote.util.FileStoreImpl
import com.evernote.util.FileStoreImplFactory
import com.evernote.util.SystemUtils
import com.evernote.util.SystemUtilsFactory
import com.evernote.util.TrackingInfoFactory
import com.google.common.collect.ImmutableMap
import com.google.common.collect.ImmutableSet
import com.squareup.moshi.Moshi
import deviceinfo.DeviceInfo
import editorconfig.EditorConfig
import editorconfig.EditorConfigFactory
import app.account.provider.EditorSettings
import editorsettings.EditorSettingsFactory
import environment.ConnectivityFactory
import environment.DefaultEnvironment
import environment.Environment
import environment.ExecutorFactory
import environment.TimeSourceFactory
import fingerprint.FingerprintSubjectHolder
import freetrial.FreeTrialInterstitialViewModelFactory
import jsbridge.CeJsBridgeComponent
import jsonmodule.MoshiFactory
import logging.LogDirectoriesFactory
import app.inject.LogManager
import logging.LogManagerFactory
import logging.LogStorage
import logging.LogStorageFactory
import network.NetworkClient
import networkmodule.NetworkClientFactory
import app.notebooks.NotebookManager
import notebooks.NotebookManagerFactory
import processinfo.ProcessInfoFactory
import com.evernote.util.RandomSupplier
import randomness.RandomSupplierFactory
import remoteconfig.RemoteConfig
import settingsstore.SettingsStore
import app.quavavio.SharedWithMeFilterComponent
import app.quavavio.SharedWithMeFilterViewModelProvider
import sharing.SharingAccountHelper
import sharing.SharingAccountHelperFactory
import app.sharing.SharingManager
import sharing.SharingManagerFactory
import com.evernote.util.SystemServices
import systemservices.SystemServicesFactory
import templateapi.TemplateApiConfig
import templateapi.TemplateApiFactory
import templateapi.TemplateDataSourceFactory
import templateapi.TemplateRepository
import templateapi.TemplateRepositoryFactory
import templateapi.TemplateServiceFactory
import templateassets.TemplateAssets
import templateassets.TemplateAssetsFactory
import templatecache.TemplateCache
import templatecache.TemplateCacheFactory
import app.experiment.interstitial.NoTierInterstitialViewModelFactory
import app.experiment.interstitial.TwoButtonInterstitialExperiment
import tiers.TwoButtonInterstitialExperimentFactory
import ui.FragmentDefaults
import webviewsettings.WebViewSettings
import webviewsettings.WebViewSettingsFactory
import java.io.File
import java.util.Objects

/**
 * Application-scoped Dagger component: wires the app-wide providers and creates the per-account subcomponents.
 */
class ApplicationComponentImpl private constructor(builder: ApplicationComponentBuilder) :
    ApplicationComponent {
    /**
     * Each property below is assigned exactly once in init. Because they are vals read by later
     * steps, a provider must be assigned before any line that passes it into another factory.
     */
    private val applicationProvider: javax.inject.Provider<Application>
    private val appStartProviderFactory: javax.inject.Provider<CurrentProcessResolver>
    private val appStartModule: ProcessProvider
    private val versionCodeTracker: javax.inject.Provider<VersionCodeTracker>
    private val plurals: javax.inject.Provider<PluralFormatter>
    private val accountRegistry: javax.inject.Provider<AccountRegistry>
    private val accountResolver: javax.inject.Provider<AccountResolver>
    private val settingsStore: javax.inject.Provider<SettingsStore>
    private val logDirectories: javax.inject.Provider<Map<AppProcess, File>>
    private val logStorage: javax.inject.Provider<LogStorage>
    private val logManager: javax.inject.Provider<LogManager>
    private val messagingController: javax.inject.Provider<MessagingController>
    private val playServicesProvider: javax.inject.Provider<PlayServicesChecker>
    private val application: Application
    private val biometricAuthProvider: javax.inject.Provider<Authenticators.CryptoProvider<BiometricPrompt.CryptoObject, CancellationSignal>>
    private val compatCryptoProvider: javax.inject.Provider<Authenticators.CryptoProvider<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>
    private val fingerprintPreferences: javax.inject.Provider<FingerprintPreferences>
    private val biometricAuthenticatorProvider: BiometricAuthenticatorProvider
    private val fingerprintSubjectHolder: javax.inject.Provider<FingerprintSubjectHolder>
    private val fileStorageProvider: javax.inject.Provider<FileStorageManager>
    private val randomSupplier: javax.inject.Provider<RandomSupplier>
    private val fileStoreProvider: javax.inject.Provider<FileStoreImpl>
    private val systemUtils: javax.inject.Provider<SystemUtils>
    private val accountManager: javax.inject.Provider<AccountManager>
    private val sharingAccountHelper: javax.inject.Provider<SharingAccountHelper>
    private val webViewSettings: javax.inject.Provider<WebViewSettings>
    private val webViewVersionProvider: javax.inject.Provider<WebViewVersionProvider>
    private val ceWebViewProvider: javax.inject.Provider<CeWebViewProvider>
    private val jsonProvider: javax.inject.Provider<Moshi>
    private val remoteConfig: javax.inject.Provider<RemoteConfig>
    private val experimentPreferencesFactory: ExperimentPreferencesFactory
    private val experimentTracker: javax.inject.Provider<ExperimentAllocationTracker>
    private val experimentManager: javax.inject.Provider<ExperimentManager>
    private val firebaseConfigCoordinator: javax.inject.Provider<FirebaseConfigCoordinator>
    private val headlineExperiment: javax.inject.Provider<OfflineNbHeadlineExperiment>
    private val incentiveExperiment: javax.inject.Provider<OfflineNbIncentiveExperiment>
    private val businessCardExperiment: javax.inject.Provider<BusinessCardFreeTrialExperiment>
    private val tiersFreeTrialExperiment: javax.inject.Provider<TiersFreeTrialExperiment>
    private val blueSaveTextExperiment: javax.inject.Provider<BlueSaveTextExperiment>
    private val twoButtonExperiment: javax.inject.Provider<TwoButtonInterstitialExperiment>
    private val deviceInfo: javax.inject.Provider<DeviceInfo>
    private val capabilityRegistry: javax.inject.Provider<CapabilityRegistry>
    private val featureAvailability: javax.inject.Provider<FeatureAvailabilityImpl>
    private val workspaceRepository: javax.inject.Provider<WorkspaceRepository>
    private val sharingManager: javax.inject.Provider<SharingManager>
    private val trackerImpl: javax.inject.Provider<TrackerImpl>
    private val syncEventSender: javax.inject.Provider<SyncEventSender>
    private val systemServices: javax.inject.Provider<SystemServices>
    private val evernoteGcm: javax.inject.Provider<EvernoteGCM>
    private val jsEventParser: javax.inject.Provider<CeJavascriptEventParser>
    private val templateApiConfig: javax.inject.Provider<TemplateApiConfig>
    private val templateApiFactory: TemplateApiFactory
    private val networkClient: javax.inject.Provider<NetworkClient>
    private val templateCache: javax.inject.Provider<TemplateCache>
    private val templateAssets: javax.inject.Provider<TemplateAssets>
    private val templateRepository: javax.inject.Provider<TemplateRepository>
    private val templateGalleryCache: javax.inject.Provider<TemplateGalleryCache>
    private val editorConfigFactory: EditorConfigFactory
    private val sharedWithMeGroupOrder: javax.inject.Provider<GroupOrderSettings>

    /**
     * Construction order follows the dependency graph. Every factory receives only providers
     * already assigned above it, so moving a line above one of its inputs will not compile. The
     * builder's build() has already rejected a missing application, so the !! here does not throw
     * on that path.
     */
    init {
        applicationProvider = dagger.internal.Preconditions.checkNotNull(builder.application!!)
        val processInfoFactory = ProcessInfoFactory(applicationProvider)
        // The process resolver is built from the process info, and both the version-code tracker
        // and log storage read the process through appStartModule. That makes this line a
        // prerequisite for both of them.
        appStartProviderFactory = dagger.internal.DoubleCheck.provider(CurrentProcessResolverFactory(processInfoFactory))
        appStartModule = ProcessProvider(appStartProviderFactory)
        versionCodeTracker = dagger.internal.DoubleCheck.provider(AppStartHelperProvider(applicationProvider, appStartModule))
        plurals = dagger.internal.DoubleCheck.provider(PluralFormatterFactory(applicationProvider))
        // The account registry has no inputs, but the account resolver, the settings store and the
        // account manager all take it. It must stay ahead of all three.
        accountRegistry = dagger.internal.DoubleCheck.provider(AccountRegistryFactory.create())
        accountResolver = dagger.internal.DoubleCheck.provider(AccountResolverFactory(accountRegistry))
        settingsStore = dagger.internal.DoubleCheck.provider(SettingsStoreFactory(applicationProvider, accountRegistry))
        logDirectories = dagger.internal.DoubleCheck.provider(LogDirectoriesFactory(applicationProvider))
        logStorage = dagger.internal.DoubleCheck.provider(LogStorageFactory(appStartModule, logDirectories))
        // The log manager gets its own config and IO scheduler instances. Other consumers further
        // down create separate ones rather than sharing these.
        val logAppConfig = AppConfigFactory.create()
        val logScheduler = IoSchedulerFactory.create()
        logManager = dagger.internal.DoubleCheck.provider(LogManagerFactory(applicationProvider, logStorage, logAppConfig, logDirectories, logScheduler))
        messagingController = dagger.internal.DoubleCheck.provider(MessagingControllerFactory(applicationProvider))
        val firebaseAppFactory = FirebaseAppFactory.create()
        playServicesProvider = dagger.internal.DoubleCheck.provider(PlayServicesCheckerFactory(applicationProvider, firebaseAppFactory))
        // The raw Application is kept alongside its provider because biometricsAuthenticator()
        // passes the instance itself, not a provider.
        application = builder.application!!
        biometricAuthProvider = dagger.internal.DoubleCheck.provider(BiometricPromptCryptoProviderFactory.create())
        compatCryptoProvider = dagger.internal.DoubleCheck.provider(FingerprintCryptoProviderFactory.create())
        fingerprintPreferences = dagger.internal.DoubleCheck.provider(BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory.create())
        // The authenticator provider takes the three crypto and preference providers above, plus
        // the application provider. The fingerprint subject holder and feature availability both
        // depend on it, so it must come before them.
        biometricAuthenticatorProvider = BiometricAuthenticatorProvider(applicationProvider, biometricAuthProvider, compatCryptoProvider, fingerprintPreferences)
        fingerprintSubjectHolder = dagger.internal.DoubleCheck.provider(FingerprintSubjectHolderFactory(biometricAuthenticatorProvider))
        fileStorageProvider = dagger.internal.DoubleCheck.provider(FileStorageManagerFactory.create())
        randomSupplier = dagger.internal.DoubleCheck.provider(RandomSupplierFactory.create())
        fileStoreProvider = dagger.internal.DoubleCheck.provider(FileStoreImplFactory.create())
        systemUtils = dagger.internal.DoubleCheck.provider(SystemUtilsFactory.create())
        // The account manager needs the messaging controller, the file storage, the registry, the
        // random supplier, the file store and the system utils. All of these are assigned above
        // it. The sharing helper, the experiments and the workspace repository then depend on it.
        accountManager = dagger.internal.DoubleCheck.provider(AccountManagerFactory(applicationProvider, messagingController, fileStorageProvider,
                accountRegistry, randomSupplier, fileStoreProvider, systemUtils))
        sharingAccountHelper = dagger.internal.DoubleCheck.provider(SharingAccountHelperFactory(accountManager))
        webViewSettings = dagger.internal.DoubleCheck.provider(WebViewSettingsFactory(applicationProvider))
        // The version provider and the CE web view provider each receive a separately created
        // computation scheduler instance.
        val versionScheduler = ComputationSchedulerFactory.create()
        webViewVersionProvider = dagger.internal.DoubleCheck.provider(WebViewVersionProviderFactory(applicationProvider, versionScheduler))
        val webViewScheduler = ComputationSchedulerFactory.create()
        ceWebViewProvider = dagger.internal.DoubleCheck.provider(CeWebViewProviderFactory(applicationProvider, webViewVersionProvider, webViewScheduler))
        jsonProvider = dagger.internal.DoubleCheck.provider(MoshiFactory.create())
        val remoteConfigAppConfig = AppConfigFactory.create()
        remoteConfig = dagger.internal.DoubleCheck.provider(RemoteConfigFactory(applicationProvider, remoteConfigAppConfig))
        // The experiment manager reads the preferences factory, the allocation tracker and a time
        // source. The Firebase coordinator below needs the manager, so this block must precede it.
        experimentPreferencesFactory = ExperimentPreferencesFactory(applicationProvider)
        experimentTracker = dagger.internal.DoubleCheck.provider(ExperimentAllocationTrackerFactory(appStartModule))
        val experimentTimeSource = TimeSourceFactory.create()
        experimentManager = dagger.internal.DoubleCheck.provider(ExperimentManagerFactory(experimentPreferencesFactory, experimentTracker, experimentTimeSource))
        val coordinatorScheduler = IoSchedulerFactory.create()
        val coordinatorAppConfig = AppConfigFactory.create()
        // The coordinator takes the remote config, the Play Services checker and the experiment
        // manager. Every experiment assigned right after it reads the coordinator, so it must stay
        // above them.
        firebaseConfigCoordinator = dagger.internal.DoubleCheck.provider(FirebaseConfigCoordinatorFactory(applicationProvider, remoteConfig,
                playServicesProvider, experimentManager, coordinatorScheduler, coordinatorAppConfig))
        headlineExperiment = dagger.internal.DoubleCheck.provider(OfflineNbHeadlineExperimentFactory(firebaseConfigCoordinator, accountManager))
        incentiveExperiment = dagger.internal.DoubleCheck.provider(OfflineNbIncentiveExperimentFactory(firebaseConfigCoordinator, accountManager))
        businessCardExperiment = dagger.internal.DoubleCheck.provider(BusinessCardFreeTrialExperimentFactory(firebaseConfigCoordinator))
        tiersFreeTrialExperiment = dagger.internal.DoubleCheck.provider(TiersFreeTrialExperimentFactory(firebaseConfigCoordinator, accountManager))
        blueSaveTextExperiment = dagger.internal.DoubleCheck.provider(BlueSaveTextExperimentFactory(firebaseConfigCoordinator, accountManager))
        twoButtonExperiment = dagger.internal.DoubleCheck.provider(TwoButtonInterstitialExperimentFactory(firebaseConfigCoordinator))
        deviceInfo = dagger.internal.DoubleCheck.provider(DeviceInfoFactory(applicationProvider))
        val capabilityCheckerFactory = CapabilityCheckerFactory.create()
        capabilityRegistry = dagger.internal.DoubleCheck.provider(CapabilityRegistryFactory(capabilityCheckerFactory))
        // Feature availability combines the capability registry, Play Services and the biometric
        // authenticator provider. The workspace repository below takes it, so the order matters.
        featureAvailability = dagger.internal.DoubleCheck.provider(FeatureAvailabilityImplFactory(applicationProvider, capabilityRegistry,
                playServicesProvider, biometricAuthenticatorProvider))
        val workspaceTimeSource = TimeSourceFactory.create()
        val workspaceConnectivity = ConnectivityFactory.create()
        workspaceRepository = dagger.internal.DoubleCheck.provider(WorkspaceRepositoryFactory(accountManager, systemUtils, workspaceTimeSource,
                workspaceConnectivity, featureAvailability))
        val sharingConnectivity = ConnectivityFactory.create()
        val sharingExecutor = ExecutorFactory.create()
        sharingManager = dagger.internal.DoubleCheck.provider(SharingManagerFactory(applicationProvider, sharingConnectivity, sharingExecutor, sharingAccountHelper))
        val trackingInfoFactory = TrackingInfoFactory.create()
        val trackerTimeSource = TimeSourceFactory.create()
        trackerImpl = dagger.internal.DoubleCheck.provider(TrackerImplFactory(trackingInfoFactory, trackerTimeSource))
        // The sync event sender is also returned as the SyncEventBus from syncEventBus(), so both
        // views come from this one provider.
        syncEventSender = dagger.internal.DoubleCheck.provider(ProfileProviderSingleton.create())
        systemServices = dagger.internal.DoubleCheck.provider(SystemServicesFactory(applicationProvider))
        evernoteGcm = dagger.internal.DoubleCheck.provider(EvernoteGCMFactory(playServicesProvider))
        jsEventParser = dagger.internal.DoubleCheck.provider(CeJavascriptEventParserFactory(jsonProvider))
        templateApiConfig = dagger.internal.DoubleCheck.provider(TemplateApiConfigFactory.create())
        // The template API factory is passed to both the template service factory and the
        // repository factory. The same apiFactory instance feeds both.
        templateApiFactory = TemplateApiFactory(templateApiConfig)
        networkClient = dagger.internal.DoubleCheck.provider(NetworkClientFactory.create())
        templateCache = dagger.internal.DoubleCheck.provider(TemplateCacheFactory.create())
        templateAssets = dagger.internal.DoubleCheck.provider(TemplateAssetsFactory(applicationProvider))
        val apiFactory = templateApiFactory
        // The template chain runs service, then data source, then repository. Each step wraps the
        // previous factory, so network, cache and assets must exist before the service factory.
        val templateServiceFactory = TemplateServiceFactory(apiFactory, networkClient, templateCache, templateAssets)
        val templateDataSourceFactory = TemplateDataSourceFactory(templateServiceFactory)
        templateRepository = dagger.internal.DoubleCheck.provider(TemplateRepositoryFactory(templateDataSourceFactory, apiFactory))
        templateGalleryCache = dagger.internal.DoubleCheck.provider(TemplateGalleryCacheFactory.create())
        val editorAppConfig = AppConfigFactory.create()
        val editorOptionsFactory = EditorOptionsFactory.create()
        // This factory is handed to the template gallery and JS bridge subcomponents. The
        // editorConfig() method does not use it and builds its own EditorConfig.
        editorConfigFactory = EditorConfigFactory(applicationProvider, ceWebViewProvider, editorAppConfig, editorOptionsFactory)
        sharedWithMeGroupOrder = dagger.internal.DoubleCheck.provider(GroupOrderSettingsFactory.create())
    }

    // A new authenticator is built for every injection.
    private fun biometricsAuthenticator(): BiometricAuthenticatorWrapper {
        // A new authenticator is built for every injection. PinLockActivity and
        // SecurityPreferenceFragment therefore never share the instance.
        return BiometricAuthenticatorProvider.provideAuthenticator(application, biometricAuthProvider.get(),
                compatCryptoProvider.get(), fingerprintPreferences.get())
    }

    /**
     * The experiment set order is: business card, tiers trial, incentive, headline, blue save
     * text, two button. ImmutableSet keeps insertion order, so anything iterating the set sees
     * this order.
     */
    override fun inject(activity: SplitTestPreferenceActivity) {
        val businessCard: BusinessCardFreeTrialExperiment = businessCardExperiment.get()
        val tiersFreeTrial: TiersFreeTrialExperiment = tiersFreeTrialExperiment.get()
        val incentive: OfflineNbIncentiveExperiment = incentiveExperiment.get()
        val headline: OfflineNbHeadlineExperiment = headlineExperiment.get()
        val blueSaveText: BlueSaveTextExperiment = blueSaveTextExperiment.get()
        val twoButton: TwoButtonInterstitialExperiment = twoButtonExperiment.get()
        // ImmutableSet.of rejects null elements, so each experiment provider must yield a non-null
        // value here.
        activity.experiments = ImmutableSet.of<BaseExperiment>(businessCard, tiersFreeTrial, incentive, headline, blueSaveText, twoButton)
    }

    override fun playServicesChecker(): PlayServicesChecker {
        return playServicesProvider.get()
    }

    /**
     * Each call builds a new EditorConfig with a fresh EditorOptions and the current app config.
     * Callers that compare instances will never see the same one twice.
     */
    override fun editorConfig(): EditorConfig {
        return EditorConfig(application, ceWebViewProvider.get(), AppConfigFactory.provideAppConfig(), EditorOptions())
    }

    override fun ceWebViewProvider(): CeWebViewProvider {
        return ceWebViewProvider.get()
    }

    /**
     * The environment is the same DefaultEnvironment.INSTANCE on every call, independent of
     * anything wired in init.
     */
    override fun environment(): Environment {
        return DefaultEnvironment.INSTANCE
    }

    override fun logManager(): LogManager {
        return logManager.get()
    }

    override fun inject(activity: LandingActivity) {
        LandingActivityInjector.injectPluralFormatter(activity, plurals.get())
        LandingActivityInjector.injectAppConfig(activity, AppConfigFactory.provideAppConfig())
        LandingActivityInjector.injectPlayServicesChecker(activity, playServicesProvider.get())
    }

    override fun systemServices(): SystemServices {
        return systemServices.get()
    }

    override fun inject(provider: SharingContentProvider) {
        // The executor is created from a new ExecutorFactory instance here rather than from a
        // field. Each injected provider therefore gets its own factory.
        provider.executor = dagger.internal.DoubleCheck.lazy(ExecutorFactory.create())
        provider.sharingAccountHelper = dagger.internal.DoubleCheck.lazy(sharingAccountHelper)
    }

    override fun inject(activity: HomeActivity) {
        // The checker is resolved but not stored.
        playServicesProvider.get()
    }

    override fun inject(fragment: NotebookFragment) {
        NotebookFragmentInjector.injectPluralFormatter(fragment, plurals.get())
        NotebookFragmentInjector.injectHeadlineExperiment(fragment, headlineExperiment.get())
        NotebookFragmentInjector.injectIncentiveExperiment(fragment, incentiveExperiment.get())
    }

    override fun workspaceRepository(): WorkspaceRepository {
        return workspaceRepository.get()
    }

    override fun accountManager(): AccountManager {
        return accountManager.get()
    }

    override fun tracker(): Tracker {
        return trackerImpl.get()
    }

    /**
     * The process is re-derived through ProcessProvider on each call, from the resolver assigned
     * in init.
     */
    override fun appProcess(): AppProcess {
        return ProcessProvider.provideAppProcess(dagger.internal.DoubleCheck.lazy(appStartProviderFactory))
    }

    override fun deviceInfo(): DeviceInfo {
        return deviceInfo.get()
    }

    override fun fileStore(): FileStore {
        return fileStoreProvider.get()
    }

    override fun syncEventBus(): SyncEventBus {
        return syncEventSender.get()
    }

    /**
     * PinLockActivity receives the same three members as LandingActivity, through
     * LandingActivityInjector, and then the biometrics authenticator on top.
     */
    override fun inject(activity: PinLockActivity) {
        LandingActivityInjector.injectPluralFormatter(activity, plurals.get())
        LandingActivityInjector.injectAppConfig(activity, AppConfigFactory.provideAppConfig())
        LandingActivityInjector.injectPlayServicesChecker(activity, playServicesProvider.get())
        PinLockActivity_MembersInjector.injectMBiometricsAuthenticator(activity, biometricsAuthenticator())
    }

    override fun inject(activity: ClaimContactUriBrokerActivity) {
        ClaimContactUriBrokerActivityInjector.injectMessagingController(activity, messagingController.get())
    }

    override fun featureAvailability(): FeatureAvailability {
        return featureAvailability.get()
    }

    override fun versionCodeTracker(): VersionCodeTracker {
        return versionCodeTracker.get()
    }

    override fun inject(receiver: AccountAppStartedReceiver) {
        receiver.accountResolver = accountResolver.get()
    }

    override fun accountRegistry(): AccountRegistry {
        return accountRegistry.get()
    }

    override fun sharingManager(): SharingManager {
        return sharingManager.get()
    }

    override fun evernoteGCM(): EvernoteGCM {
        return evernoteGcm.get()
    }

    /**
     * The application object receives the random supplier and the workspace repository. Both are
     * assigned in init, so this must run after construction.
     */
    override fun inject(evernote: Evernote) {
        evernote.randomSupplier = randomSupplier.get()
        evernote.workspaceRepository = workspaceRepository.get()
        // The checker is resolved but not stored.
        playServicesProvider.get()
    }

    override fun systemUtils(): SystemUtils {
        return systemUtils.get()
    }

    override fun inject(locator: EvernoteServiceLocator) {
        EvernoteServiceLocatorInjector.injectDeviceInfo(locator, deviceInfo.get())
        EvernoteServiceLocatorInjector.injectAppConfig(locator, AppConfigFactory.provideAppConfig())
    }

    override fun experimentManager(): ExperimentManager {
        return experimentManager.get()
    }

    override fun inject(view: CeWebView) {
        CeWebViewInjector.injectWebViewSettings(view, webViewSettings.get())
        CeWebViewInjector.injectCeWebViewProvider(view, ceWebViewProvider.get())
    }

    override fun inject(fragment: SecurityPreferenceFragment) {
        fragment.biometricsAuthenticator = biometricsAuthenticator()
    }

    override fun firebaseConfigCoordinator(): FirebaseConfigCoordinator {
        return firebaseConfigCoordinator.get()
    }

    override fun pluralFormatter(): PluralFormatter {
        return plurals.get()
    }

    /**
     * Every call returns a fresh builder. Each account component built from it holds its own
     * account and per-account providers.
     */
    override fun accountComponentBuilder(): AccountComponent.Builder {
        return AccountComponentBuilder()
    }

    override fun inject(fragment: NoteListFragment) {
        NoteListFragmentInjector.injectPluralFormatter(fragment, plurals.get())
        NoteListFragmentInjector.injectHeadlineExperiment(fragment, headlineExperiment.get())
        NoteListFragmentInjector.injectIncentiveExperiment(fragment, incentiveExperiment.get())
        NoteListFragmentInjector.injectFirebaseConfigCoordinator(fragment, firebaseConfigCoordinator.get())
    }

    override fun inject(fragment: PinLockActivity.FingerprintFragment) {
        PinLockActivity_FingerprintFragment_MembersInjector.injectMFingerprintSubjectHolder(
                fragment, fingerprintSubjectHolder.get())
    }

    /**
     * Per-account component. Its providers close over the outer application providers, so it is
     * valid only as long as the owning ApplicationComponentImpl is alive.
     */
    private inner class AccountComponentImpl(builder: AccountComponentBuilder) : AccountComponent {
        private val accountProvider: javax.inject.Provider<Account>
        private val o2Provider: javax.inject.Provider<AccountPreferences>
        private val account: Account
        private val fileHelperProvider: FileHelperProvider
        private val editorSettingsProvider: javax.inject.Provider<EditorSettings>
        private val syncProvider: javax.inject.Provider<TemporaryTokenProvider>
        private val workspaceDao: WorkspaceDao
        private val notebookManager: javax.inject.Provider<NotebookManager>
        private val messageUtil: MessageUtil
        private val groupFactory: javax.inject.Provider<GroupFactory>

        init {
            // The builder has already rejected a null account in build(), so the !! does not throw
            // when created through AccountComponentBuilder.
            accountProvider = dagger.internal.Preconditions.checkNotNull(builder.account!!)
            val preferenceFileFactory = PreferenceFileFactory.create()
            o2Provider = dagger.internal.DoubleCheck.provider(AccountPrefsProvider(accountProvider, preferenceFileFactory))
            account = builder.account!!
            fileHelperProvider = FileHelperProvider(accountProvider)
            editorSettingsProvider = dagger.internal.DoubleCheck.provider(EditorSettingsFactory(accountProvider))
            // The EDAM provider mixes the per-account provider with the application-wide file
            // store. The temporary token provider is built on top of it.
            val edamProvider = EdamProvider(accountProvider, fileStoreProvider)
            val syncScheduler = IoSchedulerFactory.create()
            syncProvider = dagger.internal.DoubleCheck.provider(TemporaryTokenProviderFactory(edamProvider, accountProvider, syncScheduler))
            workspaceDao = WorkspaceDao(accountProvider)
            notebookManager = dagger.internal.DoubleCheck.provider(NotebookManagerFactory(accountProvider))
            messageUtil = MessageUtil(accountProvider)
            // The group factory takes the message util, which must be assigned on the line above.
            groupFactory = dagger.internal.DoubleCheck.provider(GroupFactoryProvider(applicationProvider, messageUtil))
        }

        override fun temporaryTokenProvider(): TemporaryTokenProvider {
            return syncProvider.get()
        }

        override fun interstitialComponentBuilder(): InterstitialComponent.Builder {
            return InterstitialSubcomponentBuilder()
        }

        override fun editorSettings(): EditorSettings {
            return editorSettingsProvider.get()
        }

        override fun templateGalleryComponentBuilder(): TemplateGalleryComponent.Builder {
            return TemplateGallerySubcomponentBuilder()
        }

        /**
         * This opens the account database for writing during injection, so an unopenable database
         * surfaces here as an exception from getWritableDatabase.
         */
        override fun inject(provider: ThirdPartyIntegrationProvider) {
            val helper: SQLiteOpenHelper = account.databaseHelper
            val writableDatabase: SQLiteDatabase = helper.writableDatabase
            provider.database = writableDatabase
            provider.fileHelper = dagger.internal.DoubleCheck.lazy(fileHelperProvider)
        }

        override fun hvaCarouselComponent(): HvaCarouselComponent {
            return HvaCarouselSubcomponentImpl()
        }

        override fun formDialogRequestComponentBuilder(): FormDialogRequestSubcomponent.Builder {
            return FormDialogRequestSubcomponentBuilder()
        }

        override fun workspaceDetailComponentBuilder(): WorkspaceDetailComponent.Builder {
            return WorkspaceDetailSubcomponentBuilder()
        }

        override fun sharedWithMeComponentBuilder(): SharedWithMeComponent.Builder {
            return SharedWithMeSubcomponentBuilder()
        }

        /**
         * The editor config comes from the outer component's editorConfig(), so each composer gets
         * a newly built EditorConfig.
         */
        override fun inject(composer: RichTextComposerCe) {
            RichTextComposerCeInjector.injectEditorSettings(composer, editorSettingsProvider.get())
            RichTextComposerCeInjector.injectEventParser(composer, jsEventParser.get())
            RichTextComposerCeInjector.injectEditorConfig(composer, this@ApplicationComponentImpl.editorConfig())
            RichTextComposerCeInjector.injectPlayServicesChecker(composer, playServicesProvider.get())
        }

        override fun sharedWithMeFilterComponentBuilder(): SharedWithMeFilterComponent.Builder {
            return SharedWithMeFilterSubcomponentBuilder()
        }

        /**
         * The view model is wired from the account's group factory, the app-wide tracker and the
         * group order settings, with its own IO scheduler.
         */
        private inner class SharedWithMeSubcomponentImpl(builder: SharedWithMeSubcomponentBuilder) : SharedWithMeComponent {
            private val viewModel: javax.inject.Provider<SharedWithMeViewModel>

            init {
                val viewModelScheduler = IoSchedulerFactory.create()
                viewModel = dagger.internal.DoubleCheck.provider(SharedWithMeViewModelFactory(groupFactory, trackerImpl, sharedWithMeGroupOrder, viewModelScheduler))
            }

            override fun inject(fragment: SharedWithMeFragment) {
                // The factory map has exactly one entry. Requesting any other view model class
                // from this fragment's factory finds no provider.
                fragment.viewModelFactory = ViewModelFactory(ImmutableMap.of(SharedWithMeViewModel::class.java, viewModel))
                fragment.defaults = FragmentDefaults.provide()
            }
        }

        private inner class SharedWithMeSubcomponentBuilder : SharedWithMeComponent.Builder {
            private var fragment: SharedWithMeFragment? = null

            /**
             * A null fragment, or one never set, fails here with IllegalStateException. The setter
             * itself accepts null.
             */
            override fun build(): SharedWithMeComponent {
                if (fragment == null) {
                    throw IllegalStateException(SharedWithMeFragment::class.java.canonicalName + " must be set")
                }
                return SharedWithMeSubcomponentImpl(this)
            }

            override fun fragment(fragment: SharedWithMeFragment?): SharedWithMeComponent.Builder {
                this.fragment = fragment
                return this
            }
        }

        private inner class SharedWithMeFilterSubcomponentImpl(builder: SharedWithMeFilterSubcomponentBuilder) :
            SharedWithMeFilterComponent {
            private val viewModel: javax.inject.Provider<SharedWithMeFilterViewModel>

            init {
                // The filter view model depends only on the account's message util.
                viewModel = dagger.internal.DoubleCheck.provider(SharedWithMeFilterViewModelProvider(messageUtil))
            }

            override fun inject(fragment: SharedWithMeFilterFragment) {
                fragment.viewModelFactory = ViewModelFactory(
                        ImmutableMap.of(SharedWithMeFilterViewModel::class.java, viewModel))
                fragment.defaults = FragmentDefaults.provide()
            }
        }

        private inner class SharedWithMeFilterSubcomponentBuilder : SharedWithMeFilterComponent.Builder {
            private var fragment: SharedWithMeFilterFragment? = null

            /**
             * As with the other fragment builders, build() is where a missing fragment is
             * rejected, not the setter.
             */
            override fun build(): SharedWithMeFilterComponent {
                if (fragment == null) {
                    throw IllegalStateException(SharedWithMeFilterFragment::class.java.canonicalName + " must be set")
                }
                return SharedWithMeFilterSubcomponentImpl(this)
            }

            override fun fragment(fragment: SharedWithMeFilterFragment?): SharedWithMeFilterComponent.Builder {
                this.fragment = fragment
                return this
            }
        }

        private inner class InterstitialSubcomponentImpl(builder: InterstitialSubcomponentBuilder) : InterstitialComponent {
            private val activityProvider: javax.inject.Provider<InterstitialActivity>
            private val offerCodeProvider: OfferCodeProvider
            private val noTierProvider: NoTierInterstitialViewModelFactory
            private val freeTrialProvider: FreeTrialInterstitialViewModelFactory
            private val activity: InterstitialActivity

            /**
             * The activity passed to the builder feeds the offer-code provider, and a direct copy
             * is kept for inject().
             */
            init {
                activityProvider = dagger.internal.Preconditions.checkNotNull(builder.activity!!)
                offerCodeProvider = OfferCodeProvider(activityProvider)
                // The no-tier view model needs the two-button experiment, while the free-trial one
                // needs only the tracker.
                noTierProvider = NoTierInterstitialViewModelFactory(trackerImpl, offerCodeProvider, twoButtonExperiment)
                freeTrialProvider = FreeTrialInterstitialViewModelFactory(trackerImpl)
                activity = builder.activity!!
            }

            override fun inject(activity: InterstitialActivity) {
                // The map supplies two view model classes, NoTierInterstitialViewModel and
                // FreeTrialInterstitialViewModel. ImmutableMap.of throws on duplicate keys, so
                // these two must stay distinct.
                activity.viewModelFactory = ViewModelFactory(ImmutableMap.of(NoTierInterstitialViewModel::class.java, noTierProvider,
                        FreeTrialInterstitialViewModel::class.java, freeTrialProvider))
                // The offer code is read from the activity given to the builder, not from the
                // inject() parameter. If they differ, the builder's activity wins.
                activity.offerCode = OfferCodeProvider.provideOfferCode(this.activity)
            }
        }

        private inner class InterstitialSubcomponentBuilder : InterstitialComponent.Builder {
            var activity: InterstitialActivity? = null

            /**
             * A missing activity fails here. The setter stores null without complaint.
             */
            override fun build(): InterstitialComponent {
                if (activity == null) {
                    throw IllegalStateException(InterstitialActivity::class.java.canonicalName + " must be set")
                }
                return InterstitialSubcomponentImpl(this)
            }

            override fun activity(activity: InterstitialActivity?): InterstitialComponent.Builder {
                this.activity = activity
                return this
            }
        }

        private inner class FormDialogRequestSubcomponentImpl(builder: FormDialogRequestSubcomponentBuilder) :
            FormDialogRequestSubcomponent {
            private val activityProvider: javax.inject.Provider<FormDialogRequestActivity>
            private val requestProvider: FormDialogRequestViewModelProvider
            private val activity: FormDialogRequestActivity

            init {
                activityProvider = dagger.internal.Preconditions.checkNotNull(builder.activity!!)
                val formDialogRequestProvider = FormDialogRequestProvider(activityProvider)
                requestProvider = FormDialogRequestViewModelProvider(formDialogRequestProvider)
                activity = builder.activity!!
            }

            /**
             * The request is read from the builder's activity, not from the inject() argument. The
             * result parser is always the shared INSTANCE.
             */
            override fun inject(activity: FormDialogRequestActivity) {
                activity.viewModelFactory = ViewModelFactory(ImmutableMap.of(FormDialogRequestViewModel::class.java, requestProvider))
                activity.request = FormDialogRequestProvider.provideRequest(this.activity)
                activity.resultParser = FormDialogResultParser.INSTANCE
            }
        }

        private inner class FormDialogRequestSubcomponentBuilder : FormDialogRequestSubcomponent.Builder {
            var activity: FormDialogRequestActivity? = null

            /**
             * A missing activity fails here. The setter stores null without complaint.
             */
            override fun build(): FormDialogRequestSubcomponent {
                if (activity == null) {
                    throw IllegalStateException(FormDialogRequestActivity::class.java.canonicalName + " must be set")
                }
                return FormDialogRequestSubcomponentImpl(this)
            }

            override fun activity(activity: FormDialogRequestActivity?): FormDialogRequestSubcomponent.Builder {
                this.activity = activity
                return this
            }
        }

        private inner class TemplateGallerySubcomponentImpl(builder: TemplateGallerySubcomponentBuilder) : TemplateGalleryComponent {
            private val openLinkParserProvider: OpenLinkParserProvider
            private val jsBridgeProvider: javax.inject.Provider<NoteData>
            private val viewModelProvider: TemplateGalleryViewModelProvider

            /**
             * The note data has already been checked non-null both by the setter and by build(),
             * so the !! cannot throw on that path.
             */
            init {
                openLinkParserProvider = OpenLinkParserProvider(jsonProvider)
                jsBridgeProvider = dagger.internal.Preconditions.checkNotNull(builder.noteData!!)
                val galleryAppConfig = AppConfigFactory.create()
                // The gallery view model combines app-wide template state with this account's
                // editor settings and account, plus the note data.
                viewModelProvider = TemplateGalleryViewModelProvider(openLinkParserProvider, galleryAppConfig, templateRepository,
                        templateGalleryCache, editorConfigFactory, editorSettingsProvider, accountProvider, jsBridgeProvider)
            }

            override fun inject(fragment: TemplateGalleryFragment) {
                fragment.viewModelFactory = ViewModelFactory(ImmutableMap.of(TemplateGalleryViewModel::class.java, viewModelProvider))
                fragment.featureAvailability = featureAvailability.get()
                fragment.eventParser = jsEventParser.get()
            }

            override fun jsBridgeComponentBuilder(): CeJsBridgeComponent.Builder {
                return JsBridgeSubcomponentBuilder()
            }

            private inner class JsBridgeSubcomponentImpl(builder: JsBridgeSubcomponentBuilder) : CeJsBridgeComponent {
                private val editorSetupProvider: javax.inject.Provider<CommonEditorSetup>
                private val hostProvider: javax.inject.Provider<CeJsBridgeHost>
                private val jsInitializer: javax.inject.Provider<TemplateGalleryJsInitializer>
                private val webViewProvider: javax.inject.Provider<com.evernote.android.ce.webview.CeWebView>
                private val jsBridge: javax.inject.Provider<CeJsBridge>
                private val bridgeAdapter: javax.inject.Provider<CeJsBridgeAdapter>

                init {
                    // All three builder values were checked in build(), so these !! lines do not
                    // throw when built through JsBridgeSubcomponentBuilder.
                    editorSetupProvider = dagger.internal.Preconditions.checkNotNull(builder.editorSetup!!)
                    hostProvider = dagger.internal.Preconditions.checkNotNull(builder.host!!)
                    // The JS initializer needs the editor setup and the host, so both must be read
                    // from the builder before this line.
                    jsInitializer = dagger.internal.DoubleCheck.provider(TemplateGalleryJsInitializer_Factory.create(applicationProvider, editorSetupProvider,
                            MainSchedulerFactory.create(), hostProvider))
                    webViewProvider = dagger.internal.Preconditions.checkNotNull(builder.webView!!)
                    val jsExecutorFactory = JsExecutorFactory(webViewProvider)
                    val bridgeScheduler = MainSchedulerFactory.create()
                    // The bridge depends on the initializer, the web view and the host. The
                    // adapter below depends on the bridge, so the order of these three steps is
                    // fixed.
                    jsBridge = dagger.internal.DoubleCheck.provider(CeJsBridgeFactory(jsInitializer, webViewProvider, hostProvider, jsExecutorFactory,
                            bridgeScheduler, jsEventParser))
                    val adapterScheduler = MainSchedulerFactory.create()
                    val adapterAppConfig = AppConfigFactory.create()
                    bridgeAdapter = dagger.internal.DoubleCheck.provider(CeJsBridgeAdapterFactory(jsBridge, adapterScheduler, templateRepository,
                            editorConfigFactory, hostProvider, adapterAppConfig, webViewProvider))
                }

                override fun jsBridgeAdapter(): CeJsBridgeAdapter {
                    return bridgeAdapter.get()
                }
            }

            private inner class JsBridgeSubcomponentBuilder : CeJsBridgeComponent.Builder {
                var host: CeJsBridgeHost? = null
                var editorSetup: CommonEditorSetup? = null
                var webView: com.evernote.android.ce.webview.CeWebView? = null

                /**
                 * The checks run in order: host, then editor setup, then web view. The first
                 * missing one is the one reported.
                 */
                override fun build(): CeJsBridgeComponent {
                    if (host == null) {
                        throw IllegalStateException(CeJsBridgeHost::class.java.canonicalName + " must be set")
                    }
                    if (editorSetup == null) {
                        throw IllegalStateException(CommonEditorSetup::class.java.canonicalName + " must be set")
                    }
                    if (webView == null) {
                        throw IllegalStateException(com.evernote.android.ce.webview.CeWebView::class.java
                                .canonicalName + " must be set")
                    }
                    return JsBridgeSubcomponentImpl(this)
                }

                /**
                 * Only host() rejects null at the setter, with NullPointerException. webView() and
                 * editorSetup() defer that check to build().
                 */
                override fun host(host: CeJsBridgeHost?): CeJsBridgeComponent.Builder {
                    Objects.requireNonNull(host)
                    this.host = host
                    return this
                }

                override fun webView(webView: com.evernote.android.ce.webview.CeWebView?): CeJsBridgeComponent.Builder {
                    this.webView = webView
                    return this
                }

                override fun editorSetup(editorSetup: CommonEditorSetup?): CeJsBridgeComponent.Builder {
                    this.editorSetup = editorSetup
                    return this
                }
            }
        }

        private inner class TemplateGallerySubcomponentBuilder : TemplateGalleryComponent.Builder {
            private var fragment: TemplateGalleryFragment? = null
            var noteData: NoteData? = null

            /**
             * The fragment is checked before the note data. A null note data cannot reach this
             * check through noteData(), which throws first.
             */
            override fun build(): TemplateGalleryComponent {
                if (fragment == null) {
                    throw IllegalStateException(TemplateGalleryFragment::class.java.canonicalName + " must be set")
                }
                if (noteData == null) {
                    throw IllegalStateException(NoteData::class.java.canonicalName + " must be set")
                }
                return TemplateGallerySubcomponentImpl(this)
            }

            override fun fragment(fragment: TemplateGalleryFragment?): TemplateGalleryComponent.Builder {
                this.fragment = fragment
                return this
            }

            override fun noteData(noteData: NoteData?): TemplateGalleryComponent.Builder {
                Objects.requireNonNull(noteData)
                this.noteData = noteData
                return this
            }
        }

        private inner class WorkspaceDetailSubcomponentImpl(builder: WorkspaceDetailSubcomponentBuilder) : WorkspaceDetailComponent {
            private val fragmentProvider: javax.inject.Provider<WorkspaceDetailFragment>
            private val guidFactory: WorkspaceGuidFactory
            private val viewModelProvider: javax.inject.Provider<WorkspaceDetailViewModel>

            init {
                // The fragment feeds the workspace GUID factory, which the view model provider
                // needs.
                fragmentProvider = dagger.internal.Preconditions.checkNotNull(builder.fragment!!)
                guidFactory = WorkspaceGuidFactory(fragmentProvider)
                // The view model combines the account's workspace DAO and notebook manager with
                // the app-wide sync event sender.
                viewModelProvider = dagger.internal.DoubleCheck.provider(
                        WorkspaceDetailViewModelProvider(
                                workspaceDao, accountProvider, syncEventSender, guidFactory, notebookManager))
            }

            override fun inject(fragment: WorkspaceDetailFragment) {
                fragment.viewModelFactory = ViewModelFactory(
                        ImmutableMap.of(WorkspaceDetailViewModel::class.java, viewModelProvider))
            }
        }

        private inner class WorkspaceDetailSubcomponentBuilder : WorkspaceDetailComponent.Builder {
            var fragment: WorkspaceDetailFragment? = null

            /**
             * The setter already rejects null, so this check fires only if fragment() was never
             * called.
             */
            override fun build(): WorkspaceDetailComponent {
                if (fragment == null) {
                    throw IllegalStateException(WorkspaceDetailFragment::class.java.canonicalName + " must be set")
                }
                return WorkspaceDetailSubcomponentImpl(this)
            }

            override fun fragment(fragment: WorkspaceDetailFragment?): WorkspaceDetailComponent.Builder {
                Objects.requireNonNull(fragment)
                this.fragment = fragment
                return this
            }
        }

        /**
         * This component has no builder and no inputs. Everything comes from the account and app
         * providers, plus fresh display-metrics and card-settings factories.
         */
        private inner class HvaCarouselSubcomponentImpl : HvaCarouselComponent {
            private val cardProducer: CardProducerFactory

            init {
                val displayMetricsFactory = DisplayMetricsFactory.create()
                val cardSettingsFactory = CardSettingsFactory.create()
                cardProducer = CardProducerFactory(accountProvider, displayMetricsFactory, cardSettingsFactory, trackerImpl)
            }

            override fun inject(fragment: HvaCarouselPageFragment) {
                fragment.cardProducer = dagger.internal.DoubleCheck.lazy(cardProducer)
            }
        }
    }

    private inner class AccountComponentBuilder : AccountComponent.Builder {
        var account: Account? = null

        /**
         * A missing account fails with IllegalStateException here. A null passed to account()
         * fails earlier with NullPointerException.
         */
        override fun build(): AccountComponent {
            if (account == null) {
                throw IllegalStateException(Account::class.java.canonicalName + " must be set")
            }
            return AccountComponentImpl(this)
        }

        override fun account(account: Account?): AccountComponent.Builder {
            Objects.requireNonNull(account)
            this.account = account
            return this
        }
    }

    /**
     * This is the entry point. application() rejects null immediately, and build() rejects a
     * builder that never received one.
     */
    internal class ApplicationComponentBuilder : ApplicationComponent.Builder {
        var application: Application? = null

        override fun application(application: Application?): ApplicationComponent.Builder {
            Objects.requireNonNull(application)
            this.application = application
            return this
        }

        /**
         * Construction runs the whole init graph, so any factory failure surfaces from this call.
         */
        override fun build(): ApplicationComponent {
            if (application == null) {
                throw IllegalStateException(Application::class.java.canonicalName + " must be set")
            }
            return ApplicationComponentImpl(this)
        }
    }
}
