package com.evernote

import account3.AccountRegistry
import app.account.resolve.AccountResolver
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModel
import app.threading.MainThreadFinder
import app.threading.MainThreadPoster
import app.threading.ProvidedWrapperFactory
import app.threading.SingletonFactory
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.AppStartHelperProvider
import com.evernote.android.arch.appstart.CurrentProcessResolver
import com.evernote.android.arch.appstart.ActivityManagerProvider
import com.evernote.android.arch.appstart.ProcessProvider
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory
import com.evernote.android.arch.rx.scheduler.IoSchedulerProvider
import com.evernote.android.arch.rx.scheduler.MainSchedulerProvider
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeJavascriptEventParserProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.formdialogrequest.FormDialogRequestProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestSubcomponent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModelProvider
import com.evernote.android.ce.formdialogrequest.FormDialogViewConverter
import com.evernote.android.ce.javascript.bridge.CeJsBridge
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapterProvider
import com.evernote.android.ce.javascript.bridge.CeJavascriptBridgeProvider
import com.evernote.android.ce.javascript.bridge.CeWebViewJsBridge
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.evernote.android.ce.javascript.bridge.WebViewBridgeProvider
import app.initializer.InitializerProvider
import editor.CeEditor
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer_Factory
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.evernote.android.ce.webview.WebViewCreator
import com.evernote.android.ce.webview.WebViewInkRendererProvider
import com.evernote.android.ce.webview.WebViewRendererProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.experiment.ExperimentFactory
import com.evernote.android.experiment.SharedPreferencesProvider
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinatorFactory
import com.evernote.android.experiment.firebase.RemoteConfigFactory
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.firebase.FirebaseModuleFactory
import com.evernote.android.firebase.GoogleApiAvailabilityFactory
import com.evernote.android.permission.sharing.SharingContentProvider
import app.util2.FileTypeResolver
import app.util2.MimeTypeResolver
import app.util2.UuidGenerator
import service.factory.ResourceLookup
import service.factory.ResourceRepository
import service.factory.SharingUriHelper
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.ui.pinlock.biometrics.BaseFingerprintAuthenticator
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorProvider
import app.biometrics.BiometricGate
import com.evernote.android.ui.pinlock.biometrics.DeviceFingerprintAuthenticatorProvider
import com.evernote.android.ui.pinlock.biometrics.PinLockAuthenticatorProvider
import com.evernote.android.ui.pinlock.biometrics.FingerprintPreferences
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticatorWrapperFactory
import com.evernote.android.ui.pinlock.biometrics.FingerprintAuthenticator
import com.evernote.client.Account
import com.evernote.client.AccountComponent
import com.evernote.client.LinkedAccount
import com.evernote.client.AccountManager
import com.evernote.client.ClientFactory
import com.evernote.storage.StorageManager
import com.evernote.storage.StorageManagerProvider
import com.evernote.client.AccountFileHelperProvider
import com.evernote.client.AccountMessageUtilProvider
import com.evernote.client.ProfileProviderSingleton
import com.evernote.client.SyncEventBus
import com.evernote.client.SyncEventSender
import com.evernote.client.AccountWorkspaceDaoProvider
import com.evernote.client.gtm.tests.BlueSaveTextExperiment
import com.evernote.client.gtm.tests.FirebaseOnlyFactory
import com.evernote.client.gtm.tests.BusinessCardFreeTrialExperiment
import com.evernote.client.gtm.tests.ExperimentTestFactory
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.gtm.tests.ExperimentLoggerFactory
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment
import com.evernote.client.gtm.tests.ExperimentGroupFactory
import com.evernote.client.gtm.tests.TiersFreeTrialExperiment
import com.evernote.client.gtm.tests.ExperimentPrefsFactory
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.client.tracker.WorkspaceTrackerProcess
import tracking.event.MainProcessTracker
import com.evernote.client.tracker.Tracker
import com.evernote.client.tracker.TrackerImpl
import com.evernote.client.tracker.TrackerImplFactory
import com.evernote.messages.EvernoteGCM
import com.evernote.messages.EvernoteGCMProvider
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialComponent
import com.evernote.messages.OfferCodeProvider
import com.evernote.messages.card.CardProducerFactory
import com.evernote.messages.card.HvaCarouselComponent
import com.evernote.messages.card.HvaCarouselPageFragment
import com.evernote.messages.card.HvaCarouselPresenter
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.messaging.ClaimContactUriBrokerActivity
import com.evernote.messaging.ClaimContactUriBrokerActivityMembersInjector
import com.evernote.messaging.ComponentDisabler
import com.evernote.messaging.notesoverview.CardHandler
import com.evernote.messaging.notesoverview.SharedDataFactory
import com.evernote.messaging.notesoverview.GroupOrderSettings
import com.evernote.messaging.notesoverview.GroupOrderProvider
import com.evernote.messaging.notesoverview.SharedWithMeComponent
import com.evernote.messaging.notesoverview.SharedWithMeFragment
import com.evernote.messaging.notesoverview.SharedWithMeViewModel
import com.evernote.messaging.notesoverview.SharedWithMeViewModelProvider
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.RichTextComposerCeInjector
import com.evernote.note.composer.richtext.jsexec.CeWebView
import com.evernote.note.composer.richtext.jsexec.CeWebViewMembersInjector
import com.evernote.preferences.WorkspaceFlagSource
import com.evernote.preferences.WorkspaceFlags
import com.evernote.preferences.ContextPreferencesProvider
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.util.AuthCookies
import com.evernote.util.FileStorageManager
import com.evernote.util.ProviderFactory
import com.evernote.sync.TemporaryTokenProvider
import com.evernote.sync.SyncTaskFactory
import com.evernote.client.EvernoteService
import app.account2.UserStoreClient
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.NoteListFragmentInjector
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityInjector
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.notebook.NotebookFragmentMembersInjector
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockActivity_FingerprintFragment_MembersInjector
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector
import com.evernote.ui.pinlock.biometrics.PinLockFingerprintEnabledValue
import com.evernote.ui.securitypreference.SecurityPreferenceFragment
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.ui.templates.gallery.CeOpenLinkParserProvider
import com.evernote.ui.templates.gallery.SingletonFactory as TemplateGallerySingletonFactory
import com.evernote.ui.templates.gallery.TemplateGalleryModule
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
import com.evernote.util.AccountPreferences
import com.evernote.util.AccountPrefsProvider
import com.evernote.util.ApplicationProvider
import com.evernote.util.NetworkUtil
import com.evernote.util.EvernoteServiceLocator
import com.evernote.util.FeatureAvailability
import com.evernote.util.FileStore
import com.evernote.util.SystemUtils
import com.squareup.moshi.Moshi
import activity2.ActivityProvider
import ce.dispatch.EditorManager
import ce.dispatch.HostFactory
import privinix.PriviNixData
import app.account.provider.EditorSettings
import editorsettings.EditorSettingsFactory
import environment.DefaultEnvironment
import environment.Environment
import messages.FreeTrialViewModelProvider
import app.inject.LogManager
import app.inject.FileTreeFactory
import app.inject.StorageFactory
import app.inject.provideLogFileMap
import network.NetworkClient
import networkmodule.NetworkClientFactory
import app.notebooks.NotebookManager
import com.evernote.util.RandomSupplier
import app.notifications.NotificationChannelHandler
import app.notifications.OreoChannelManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import settingsstore.SettingsStore
import app.quavavio.SharedWithMeFilterComponent
import app.quavavio.SharedWithMeFilterViewModelProvider
import app.sharing.SharingManager
import com.evernote.util.SystemServices
import templateapi.TemplateApiConfig
import templateapi.TemplateApiConfigFactory
import templateapi.TemplateApiFactory
import templateapi.TemplateDataSourceFactory
import download.DownloadLatestCeResolver
import templateapi.TemplateRepositoryFactory
import templateapi.TemplateServiceFactory
import templateassets.TemplateAssets
import templateassets.TemplateAssetsFactory
import templatecache.TemplateCache
import templatecache.TemplateCacheFactory
import app.experiment.interstitial.NoTierInterstitialViewModelFactory
import app.experiment.interstitial.TwoButtonInterstitialExperiment
import app.experiment.interstitial.TwoButtonInterstitialExperimentFactory
import priteto.PriteToDetector
import priteto.SettingsPriteToDetector
import dagger.internal.DoubleCheck
import release.ReleaseType
import dagger.internal.InstanceFactory
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Objects
import javax.inject.Provider
import app.util2.Clock
import app.util2.SystemClock2

/**
 * Application-scoped Dagger component: wires the app-wide providers and creates the per-account subcomponents.
 */
class DaggerApplicationComponent private constructor(builder: ApplicationComponentBuilder) :
    ApplicationComponent {
    /**
     * Each property below is assigned exactly once in init. Because they are vals read by later
     * steps, a provider must be assigned before any line that passes it into another factory.
     */
    private val applicationProvider: Provider<Application>
    private val contextProvider: Provider<Context>
    private val appStartProviderFactory: Provider<CurrentProcessResolver>
    private val appStartModule: ProcessProvider
    private val versionCodeTracker: Provider<VersionCodeTracker>
    private val plurals: Provider<PluralFormatter>
    private val accountRegistryProvider: Provider<AccountRegistry>
    private val accountResolver: Provider<AccountResolver>
    private val settingsStore: Provider<SettingsStore>
    private val logDirectories: Provider<Map<AppProcess, File?>>
    private val logStorage: Provider<FileTreeFactory>
    private val logManager: Provider<LogManager>
    private val messagingController: Provider<ComponentDisabler>
    private val playServicesProvider: Provider<PlayServicesChecker>
    private val notificationChannelHandler: Provider<NotificationChannelHandler>
    private val application: Application
    private val biometricAuthProvider: Provider<BaseFingerprintAuthenticator.CryptoProvider<BiometricPrompt.CryptoObject, CancellationSignal>>
    private val compatCryptoProvider: Provider<BaseFingerprintAuthenticator.CryptoProvider<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>
    private val fingerprintPreferences: Provider<FingerprintPreferences>
    private val biometricAuthenticatorProvider: BiometricAuthenticatorProvider
    private val fingerprintSubjectHolder: Provider<BiometricGate>
    private val fileStorageProvider: Provider<FileStorageManager>
    private val randomSupplier: Provider<RandomSupplier>
    private val fileStoreProvider: Provider<FileStorageManager>
    private val systemUtils: Provider<SystemUtils>
    private val accountManager: Provider<AccountManager>
    private val webViewSettings: Provider<PriteToDetector>
    private val webViewVersionProvider: Provider<WebViewVersionProvider>
    private val jsonProvider: Provider<Moshi>
    private val remoteConfig: Provider<FirebaseRemoteConfig>
    private val experimentPreferences: Provider<SharedPreferences>
    private val experimentEvents: Provider<MainProcessTracker>
    private val experimentManager: Provider<ExperimentAllocationTracker>
    private val firebaseConfigCoordinator: Provider<FirebaseConfigCoordinator>
    private val headlineExperiment: Provider<OfflineNbHeadlineExperiment>
    private val incentiveExperiment: Provider<OfflineNbIncentiveExperiment>
    private val businessCardExperiment: Provider<BusinessCardFreeTrialExperiment>
    private val tiersFreeTrialExperiment: Provider<TiersFreeTrialExperiment>
    private val blueSaveTextExperiment: Provider<BlueSaveTextExperiment>
    private val twoButtonExperiment: Provider<TwoButtonInterstitialExperiment>
    private val deviceInfo: Provider<ActivityProvider>
    private val capabilityRegistry: Provider<MainThreadPoster>
    private val featureAvailability: Provider<FeatureAvailability>
    private val workspaceRepository: Provider<WorkspaceRepository>
    private val sharingManager: Provider<SharingManager>
    private val trackerImpl: Provider<TrackerImpl>
    private val syncEventSender: Provider<SyncEventSender>
    private val systemServices: Provider<SystemServices>
    private val evernoteGcm: Provider<EvernoteGCM>
    private val jsEventParser: Provider<CeJavascriptEventParser>
    private val templateApiConfig: Provider<TemplateApiConfig>
    private val templateApiFactory: TemplateApiFactory
    private val networkClient: Provider<NetworkClient>
    private val templateCache: Provider<TemplateCache>
    private val templateAssets: Provider<TemplateAssets>
    private val templateRepository: Provider<DownloadLatestCeResolver>
    private val templateGalleryCache: Provider<TemplateGalleryModule>
    private val editorConfigFactory: Provider<EditorManager>
    private val sharedWithMeGroupOrder: Provider<GroupOrderSettings>

    /**
     * Construction order follows the dependency graph. Every factory receives only providers
     * already assigned above it, so moving a line above one of its inputs will not compile. The
     * builder's build() has already rejected a missing application, so the !! here does not throw
     * on that path.
     */
    init {
        applicationProvider = InstanceFactory.create(builder.application!!)
        contextProvider = InstanceFactory.create<Context>(builder.application!!)
        val processInfoFactory = Provider { builder.application!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager }
        // The process resolver is built from the process info, and both the version-code tracker
        // and log storage read the process through appStartModule. That makes this line a
        // prerequisite for both of them.
        appStartProviderFactory = DoubleCheck.provider(ActivityManagerProvider(processInfoFactory))
        appStartModule = ProcessProvider(appStartProviderFactory)
        versionCodeTracker = DoubleCheck.provider(AppStartHelperProvider(contextProvider, appStartModule) as Provider<VersionCodeTracker>)
        plurals = DoubleCheck.provider(Provider { PluralFormatter(applicationProvider.get()) })
        // The account registry has no inputs, but the account resolver, the settings store and the
        // account manager all take it. It must stay ahead of all three.
        accountRegistryProvider = DoubleCheck.provider(Provider { AccountRegistry() })
        accountResolver = DoubleCheck.provider(Provider { AccountResolver(accountRegistryProvider.get()) })
        settingsStore = DoubleCheck.provider(ContextPreferencesProvider(contextProvider, accountRegistryProvider) as Provider<SettingsStore>)
        logDirectories = DoubleCheck.provider(Provider { provideLogFileMap(builder.application!!) })
        logStorage = DoubleCheck.provider(StorageFactory(appStartModule, logDirectories) as Provider<FileTreeFactory>)
        // The log manager gets its own config and IO scheduler instances. Other consumers further
        // down create separate ones rather than sharing these.
        val logAppConfig = Provider { ReleaseType.CURRENT }
        val logScheduler = IoSchedulerProvider.instance
        logManager = DoubleCheck.provider(app.inject.ServiceFactory(contextProvider, logStorage, logAppConfig, logDirectories, logScheduler) as Provider<LogManager>)
        messagingController = DoubleCheck.provider(Provider { ComponentDisabler(builder.application!!) })
        playServicesProvider = DoubleCheck.provider(FirebaseModuleFactory(contextProvider, GoogleApiAvailabilityFactory.getInstance()))
        // The raw Application is kept alongside its provider because biometricsAuthenticator()
        // passes the instance itself, not a provider.
        application = builder.application!!
        @Suppress("UNCHECKED_CAST")
        biometricAuthProvider = DoubleCheck.provider(PinLockAuthenticatorProvider.getInstance()) as Provider<BaseFingerprintAuthenticator.CryptoProvider<BiometricPrompt.CryptoObject, CancellationSignal>>
        @Suppress("UNCHECKED_CAST")
        compatCryptoProvider = DoubleCheck.provider(DeviceFingerprintAuthenticatorProvider.getInstance()) as Provider<BaseFingerprintAuthenticator.CryptoProvider<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>
        fingerprintPreferences = DoubleCheck.provider(Provider<FingerprintPreferences> { PinLockFingerprintEnabledValue() })
        // The authenticator provider takes the three crypto and preference providers above, plus
        // the application provider. The fingerprint subject holder and feature availability both
        // depend on it, so it must come before them.
        biometricAuthenticatorProvider = BiometricAuthenticatorProvider(contextProvider, biometricAuthProvider, compatCryptoProvider, fingerprintPreferences)
        fingerprintSubjectHolder = DoubleCheck.provider(BiometricAuthenticatorWrapperFactory(biometricAuthenticatorProvider))
        fileStorageProvider = DoubleCheck.provider(ProviderFactory.getInstance())
        randomSupplier = DoubleCheck.provider(Provider { RandomSupplier.getInstance() })
        notificationChannelHandler = DoubleCheck.provider(Provider<NotificationChannelHandler> { OreoChannelManager() })
        // The file store is the file storage manager: one instance serves both.
        fileStoreProvider = fileStorageProvider
        systemUtils = DoubleCheck.provider(Provider { SystemUtils() })
        // The account manager needs the messaging controller, the file storage, the registry, the
        // random supplier, the file store and the system utils. All of these are assigned above
        // it. The sharing helper, the experiments and the workspace repository then depend on it.
        accountManager = DoubleCheck.provider(ClientFactory(contextProvider, messagingController,
                StorageManagerProvider.getInstance() as Provider<StorageManager>, accountRegistryProvider, notificationChannelHandler,
                fileStoreProvider as Provider<FileStore>, Provider { authCookies }))
        webViewSettings = DoubleCheck.provider(Provider<PriteToDetector> { SettingsPriteToDetector(application) })
        // The web view creator and the version provider each receive a separately created
        // computation scheduler instance.
        val versionScheduler = Provider<Scheduler> { Schedulers.computation() }
        val webViewCreator = DoubleCheck.provider(WebViewRendererProvider(contextProvider, versionScheduler) as Provider<WebViewCreator>)
        val webViewScheduler = Provider<Scheduler> { Schedulers.computation() }
        webViewVersionProvider = DoubleCheck.provider(WebViewInkRendererProvider(contextProvider, webViewCreator, webViewScheduler) as Provider<WebViewVersionProvider>)
        jsonProvider = DoubleCheck.provider(Provider { Moshi.Builder().build() })
        val remoteConfigAppConfig = Provider { ReleaseType.CURRENT }
        remoteConfig = DoubleCheck.provider(RemoteConfigFactory(contextProvider, remoteConfigAppConfig))
        // The experiment manager reads the preferences factory, the allocation tracker and a time
        // source. The Firebase coordinator below needs the manager, so this block must precede it.
        experimentPreferences = SharedPreferencesProvider(contextProvider)
        experimentEvents = DoubleCheck.provider(Provider<MainProcessTracker> { WorkspaceTrackerProcess(appStartModule.get()) })
        val experimentTimeSource = Provider<Clock> { SystemClock2 }
        experimentManager = DoubleCheck.provider(Provider { ExperimentFactory(experimentPreferences, experimentEvents, experimentTimeSource).get() as ExperimentAllocationTracker })
        val coordinatorScheduler = IoSchedulerProvider.instance
        val coordinatorAppConfig = Provider { ReleaseType.CURRENT }
        // The coordinator takes the remote config, the Play Services checker and the experiment
        // manager. Every experiment assigned right after it reads the coordinator, so it must stay
        // above them.
        firebaseConfigCoordinator = DoubleCheck.provider(FirebaseConfigCoordinatorFactory(contextProvider, remoteConfig,
                playServicesProvider, experimentManager, coordinatorScheduler, coordinatorAppConfig))
        headlineExperiment = DoubleCheck.provider(ExperimentLoggerFactory(firebaseConfigCoordinator, accountManager))
        incentiveExperiment = DoubleCheck.provider(ExperimentGroupFactory(firebaseConfigCoordinator, accountManager))
        businessCardExperiment = DoubleCheck.provider(ExperimentTestFactory(firebaseConfigCoordinator, accountManager))
        tiersFreeTrialExperiment = DoubleCheck.provider(ExperimentPrefsFactory(firebaseConfigCoordinator, accountManager))
        blueSaveTextExperiment = DoubleCheck.provider(FirebaseOnlyFactory(firebaseConfigCoordinator))
        twoButtonExperiment = DoubleCheck.provider(TwoButtonInterstitialExperimentFactory(firebaseConfigCoordinator))
        deviceInfo = DoubleCheck.provider(ApplicationProvider(applicationProvider) as Provider<ActivityProvider>)
        val capabilityCheckerFactory = SingletonFactory.getInstance() as Provider<MainThreadFinder>
        capabilityRegistry = DoubleCheck.provider(ProvidedWrapperFactory(capabilityCheckerFactory) as Provider<MainThreadPoster>)
        // Feature availability combines the main-thread poster, Play Services and the biometric
        // authenticator provider. The workspace repository below takes it, so the order matters.
        featureAvailability = DoubleCheck.provider(Provider {
            FeatureAvailability(application, capabilityRegistry.get(), playServicesProvider.get()).apply {
                biometricsHelper = biometricAuthenticatorProvider.get()
            }
        })
        // The workspaces of whichever account is current when the repository is asked for.
        workspaceRepository = AccountWorkspaceDaoProvider(Provider { accountManager.get().getAccount() })
        sharingManager = DoubleCheck.provider(Provider { SharingManager() })
        val trackingInfoFactory = RandomSupplier.getInstance()
        val trackerTimeSource = Provider<Clock> { SystemClock2 }
        trackerImpl = DoubleCheck.provider(TrackerImplFactory(trackingInfoFactory, trackerTimeSource))
        // The sync event sender is also returned as the SyncEventBus from syncEventBus(), so both
        // views come from this one provider.
        syncEventSender = DoubleCheck.provider(ProfileProviderSingleton.getInstance() as Provider<SyncEventSender>)
        systemServices = DoubleCheck.provider(Provider { SystemServices() })
        evernoteGcm = DoubleCheck.provider(EvernoteGCMProvider(playServicesProvider))
        jsEventParser = DoubleCheck.provider(CeJavascriptEventParserProvider(jsonProvider))
        templateApiConfig = DoubleCheck.provider(TemplateApiConfigFactory.create())
        // The template API factory is passed to both the template service factory and the
        // repository factory. The same apiFactory instance feeds both.
        templateApiFactory = TemplateApiFactory(templateApiConfig)
        networkClient = DoubleCheck.provider(NetworkClientFactory.create())
        templateCache = DoubleCheck.provider(TemplateCacheFactory.create())
        templateAssets = DoubleCheck.provider(TemplateAssetsFactory(applicationProvider))
        val apiFactory = templateApiFactory
        // The template chain runs service, then data source, then repository. Each step wraps the
        // previous factory, so network, cache and assets must exist before the service factory.
        val templateServiceFactory = TemplateServiceFactory(apiFactory, networkClient, templateCache, templateAssets)
        val templateDataSourceFactory = TemplateDataSourceFactory(templateServiceFactory)
        templateRepository = DoubleCheck.provider(TemplateRepositoryFactory(templateDataSourceFactory, apiFactory))
        templateGalleryCache = DoubleCheck.provider(TemplateGallerySingletonFactory.getInstance() as Provider<TemplateGalleryModule>)
        // This factory is handed to the template gallery and JS bridge subcomponents. The
        // editorConfig() method does not use it and builds its own EditorManager.
        editorConfigFactory = HostFactory(contextProvider, webViewVersionProvider, Provider { ReleaseType.CURRENT }, Provider { PriviNixData(application) }) as Provider<EditorManager>
        sharedWithMeGroupOrder = DoubleCheck.provider(GroupOrderProvider.getInstance())
    }

    // A new authenticator is built for every injection.
    private fun biometricsAuthenticator(): FingerprintAuthenticator {
        // A new authenticator is built for every injection. PinLockActivity and
        // SecurityPreferenceFragment therefore never share the instance.
        return BiometricAuthenticatorProvider.createAuthenticator(application, biometricAuthProvider.get(),
                compatCryptoProvider.get(), fingerprintPreferences.get())
    }

    /**
     * The experiment set order is: business card, tiers trial, incentive, headline, blue save
     * text, two button. setOf keeps insertion order, so anything iterating the set sees
     * this order.
     */
    override fun inject(activity: SplitTestPreferenceActivity) {
        val businessCard: BusinessCardFreeTrialExperiment = businessCardExperiment.get()
        val tiersFreeTrial: TiersFreeTrialExperiment = tiersFreeTrialExperiment.get()
        val incentive: OfflineNbIncentiveExperiment = incentiveExperiment.get()
        val headline: OfflineNbHeadlineExperiment = headlineExperiment.get()
        val blueSaveText: BlueSaveTextExperiment = blueSaveTextExperiment.get()
        val twoButton: TwoButtonInterstitialExperiment = twoButtonExperiment.get()
        activity.experiments = setOf<Experiment<out ExperimentGroup>>(businessCard, tiersFreeTrial, incentive, headline, blueSaveText, twoButton)
    }

    override fun playServicesChecker(): PlayServicesChecker {
        return playServicesProvider.get()
    }

    /**
     * Each call builds a new EditorManager with fresh PriviNix settings and the current release type.
     * Callers that compare instances will never see the same one twice.
     */
    override fun editorConfig(): EditorManager {
        return EditorManager(application, webViewVersionProvider.get(), ReleaseType.CURRENT, PriviNixData(application))
    }

    override fun ceWebViewProvider(): WebViewVersionProvider {
        return webViewVersionProvider.get()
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
        LandingActivityInjector.injectPluralsResolver(activity, plurals.get())
        LandingActivityInjector.injectReleaseType(activity, ReleaseType.CURRENT)
        LandingActivityInjector.injectPlayServicesResolver(activity, playServicesProvider.get())
    }

    override fun systemServices(): SystemServices {
        return systemServices.get()
    }

    override fun inject(provider: SharingContentProvider) {
        provider.mimeTypeFinder = DoubleCheck.lazy(Provider<FileTypeResolver> { MimeTypeResolver })
        provider.fileSharingAppAdapter = DoubleCheck.lazy(Provider<ResourceLookup> { ResourceRepository(accountManager.get()) })
    }

    /** A view model factory over the given view model classes and their providers. */
    @Suppress("UNCHECKED_CAST")
    private fun viewModels(vararg entries: Pair<Class<out ViewModel>, Provider<*>>): ViewModelFactory =
        ViewModelFactory(entries.associate { (modelClass, provider) -> modelClass to (provider as Provider<ViewModel>) })

    override fun sharingUriHelper(): SharingUriHelper {
        return SharingUriHelper(application, UuidGenerator, MimeTypeResolver, ResourceRepository(accountManager.get()))
    }

    override fun inject(activity: HomeActivity) {
        // The checker is resolved but not stored.
        playServicesProvider.get()
    }

    override fun inject(fragment: NotebookFragment) {
        NotebookFragmentMembersInjector.injectPlurals(fragment, plurals.get())
        NotebookFragmentMembersInjector.injectGtmTest(fragment, headlineExperiment.get())
        NotebookFragmentMembersInjector.injectGtmGroup(fragment, incentiveExperiment.get())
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
        return ProcessProvider.resolveProcess(DoubleCheck.lazy(appStartProviderFactory))
    }

    override fun deviceInfo(): ActivityProvider {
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
        LandingActivityInjector.injectPluralsResolver(activity, plurals.get())
        LandingActivityInjector.injectReleaseType(activity, ReleaseType.CURRENT)
        LandingActivityInjector.injectPlayServicesResolver(activity, playServicesProvider.get())
        PinLockActivity_MembersInjector.injectMBiometricsAuthenticator(activity, biometricsAuthenticator())
    }

    override fun inject(activity: ClaimContactUriBrokerActivity) {
        ClaimContactUriBrokerActivityMembersInjector.injectMembers(activity, messagingController.get())
    }

    override fun featureAvailability(): FeatureAvailability {
        return featureAvailability.get()
    }

    override fun versionCodeTracker(): VersionCodeTracker {
        return versionCodeTracker.get()
    }

    override fun inject(receiver: AccountAppStartedReceiver) {
        receiver.accountInterceptor = accountResolver.get()
    }

    override fun accountRegistry(): AccountRegistry {
        return accountRegistryProvider.get()
    }

    override fun sharingManager(): SharingManager {
        return sharingManager.get()
    }

    override fun evernoteGCM(): EvernoteGCM {
        return evernoteGcm.get()
    }

    private val authCookies: AuthCookies by lazy { AuthCookies() }

    override fun cookieUtil(): AuthCookies = authCookies

    /**
     * The application object receives the random supplier and the workspace repository. Both are
     * assigned in init, so this must run after construction.
     */
    override fun inject(evernote: Evernote) {
        evernote.randomSupplier = randomSupplier.get()
        evernote.workspaceRepository = workspaceRepository.get()
        evernote.notificationChannelHandler = notificationChannelHandler.get()
        // The checker is resolved but not stored.
        playServicesProvider.get()
    }

    override fun systemUtils(): SystemUtils {
        return systemUtils.get()
    }

    /** The same tracker of the activity in front, for the theme receiver that each process start registers. */
    override val event: ActivityProvider
        get() = deviceInfo.get()

    override fun inject(locator: EvernoteServiceLocator) {
        locator.mVisibilityTracker = deviceInfo.get()
        locator.mReleaseType = ReleaseType.CURRENT
    }

    override fun experimentManager(): ExperimentAllocationTracker {
        return experimentManager.get()
    }

    override fun experimentTracker(): ExperimentAllocationTracker {
        return experimentManager.get()
    }

    override fun clock(): Clock {
        return SystemClock2
    }

    override fun inject(view: CeWebView) {
        CeWebViewMembersInjector.injectEventHandler(view, webViewSettings.get())
        CeWebViewMembersInjector.injectCeWebViewHandler(view, webViewVersionProvider.get())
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
     * valid only as long as the owning DaggerApplicationComponent is alive.
     */
    private inner class AccountComponentImpl(builder: AccountComponentBuilder) : AccountComponent, LinkedAccount {
        private val accountProvider: Provider<Account>
        private val o2Provider: Provider<AccountPreferences>
        private val account: Account
        private val fileHelperProvider: AccountFileHelperProvider
        private val editorSettingsProvider: Provider<EditorSettings>
        private val syncProvider: Provider<TemporaryTokenProvider>
        private val workspaceDao: AccountWorkspaceDaoProvider
        private val notebookManager: Provider<NotebookManager>
        private val messageUtil: AccountMessageUtilProvider
        private val groupFactory: Provider<CardHandler>

        init {
            // The builder has already rejected a null account in build(), so the !! does not throw
            // when created through AccountComponentBuilder.
            accountProvider = InstanceFactory.create(builder.account!!)
            val preferenceFileFactory = Provider<WorkspaceFlagSource> { WorkspaceFlags }
            o2Provider = DoubleCheck.provider(AccountPrefsProvider(accountProvider, preferenceFileFactory) as Provider<AccountPreferences>)
            account = builder.account!!
            fileHelperProvider = AccountFileHelperProvider(accountProvider)
            editorSettingsProvider = DoubleCheck.provider(EditorSettingsFactory(accountProvider))
            // The temporary token provider asks the user store of the account's session.
            val userStoreProvider = Provider<UserStoreClient> { EvernoteService.getSession(accountProvider.get()).getUserStoreClient() }
            val syncScheduler = IoSchedulerProvider.instance
            syncProvider = DoubleCheck.provider(SyncTaskFactory(userStoreProvider, accountProvider, syncScheduler) as Provider<TemporaryTokenProvider>)
            workspaceDao = AccountWorkspaceDaoProvider(accountProvider)
            notebookManager = DoubleCheck.provider(Provider { NotebookManager(accountProvider.get()) })
            messageUtil = AccountMessageUtilProvider(accountProvider)
            // The group factory takes the message util, which must be assigned on the line above.
            groupFactory = DoubleCheck.provider(SharedDataFactory(contextProvider, messageUtil) as Provider<CardHandler>)
        }

        override fun temporaryTokenProvider(): TemporaryTokenProvider {
            return syncProvider.get()
        }

        /** Builds the per-account component of another account. */
        override val clientBuilder: LinkedAccount.ClientBuilder
            get() = object : LinkedAccount.ClientBuilder {
                private val accountBuilder = AccountComponentBuilder()

                override fun withAccount(account: Account): LinkedAccount.ClientBuilder {
                    accountBuilder.account(account)
                    return this
                }

                override fun build(): LinkedAccount = accountBuilder.build() as LinkedAccount
            }

        // The same components under the names the screens look them up by.

        override val accountResolver: AccountResolver
            get() = this@DaggerApplicationComponent.accountResolver.get()

        override fun pageComponent(): HvaCarouselComponent = hvaCarouselComponent()

        override fun componentBuilder(): TemplateGalleryComponent.Builder = templateGalleryComponentBuilder()

        override fun getComponentBuilder(): SharedWithMeComponent.Builder = sharedWithMeComponentBuilder()

        override fun onComposerReady(composer: RichTextComposerCe) = inject(composer)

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
            provider.fileHelper = DoubleCheck.lazy(fileHelperProvider)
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
         * a newly built EditorManager.
         */
        override fun inject(composer: RichTextComposerCe) {
            RichTextComposerCeInjector.injectEditorSettings(composer, editorSettingsProvider.get())
            RichTextComposerCeInjector.injectJavascriptEventParser(composer, jsEventParser.get())
            RichTextComposerCeInjector.injectEditorManager(composer, this@DaggerApplicationComponent.editorConfig())
            RichTextComposerCeInjector.injectFirebaseTracker(composer, playServicesProvider.get())
        }

        override fun sharedWithMeFilterComponentBuilder(): SharedWithMeFilterComponent.Builder {
            return SharedWithMeFilterSubcomponentBuilder()
        }

        /**
         * The view model is wired from the account's group factory, the app-wide tracker and the
         * group order settings, with its own IO scheduler.
         */
        private inner class SharedWithMeSubcomponentImpl(builder: SharedWithMeSubcomponentBuilder) : SharedWithMeComponent {
            private val viewModel: Provider<SharedWithMeViewModel>

            init {
                val viewModelScheduler = IoSchedulerProvider.instance
                viewModel = DoubleCheck.provider(SharedWithMeViewModelProvider(groupFactory, trackerImpl as Provider<Tracker>, sharedWithMeGroupOrder,
                        viewModelScheduler) as Provider<SharedWithMeViewModel>)
            }

            override fun inject3(fragment: SharedWithMeFragment) {
                // The factory map has exactly one entry. Requesting any other view model class
                // from this fragment's factory finds no provider.
                fragment.factory = viewModels(SharedWithMeViewModel::class.java to viewModel)
                fragment.mainThreadScheduler = AndroidSchedulers.mainThread()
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

            override fun setFragment(fragment: SharedWithMeFragment): SharedWithMeComponent.Builder {
                this.fragment = fragment
                return this
            }
        }

        private inner class SharedWithMeFilterSubcomponentImpl(builder: SharedWithMeFilterSubcomponentBuilder) :
            SharedWithMeFilterComponent {
            private val viewModel: Provider<SharedWithMeFilterViewModel>

            init {
                // The filter view model depends only on the account's message util.
                viewModel = DoubleCheck.provider(SharedWithMeFilterViewModelProvider(messageUtil) as Provider<SharedWithMeFilterViewModel>)
            }

            override fun inject(fragment: SharedWithMeFilterFragment) {
                fragment.factory = viewModels(SharedWithMeFilterViewModel::class.java to viewModel)
                fragment.mainScheduler = AndroidSchedulers.mainThread()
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

            override fun setFragment(fragment: SharedWithMeFilterFragment): SharedWithMeFilterComponent.Builder {
                this.fragment = fragment
                return this
            }
        }

        private inner class InterstitialSubcomponentImpl(builder: InterstitialSubcomponentBuilder) : InterstitialComponent {
            private val activityProvider: Provider<InterstitialActivity>
            private val offerCodeProvider: OfferCodeProvider
            private val noTierProvider: NoTierInterstitialViewModelFactory
            private val freeTrialProvider: FreeTrialViewModelProvider
            private val activity: InterstitialActivity

            /**
             * The activity passed to the builder feeds the offer-code provider, and a direct copy
             * is kept for inject().
             */
            init {
                activityProvider = InstanceFactory.create(builder.activity!!)
                offerCodeProvider = OfferCodeProvider(activityProvider)
                // The no-tier view model needs the two-button experiment, while the free-trial one
                // needs only the tracker.
                noTierProvider = NoTierInterstitialViewModelFactory(trackerImpl as Provider<Tracker>, offerCodeProvider, twoButtonExperiment)
                freeTrialProvider = FreeTrialViewModelProvider(trackerImpl as Provider<Tracker>)
                activity = builder.activity!!
            }

            override fun inject(activity: InterstitialActivity) {
                // The map supplies two view model classes, NoTierInterstitialViewModel and
                // FreeTrialInterstitialViewModel.
                activity.viewModelFactory = viewModels(NoTierInterstitialViewModel::class.java to noTierProvider,
                        FreeTrialInterstitialViewModel::class.java to freeTrialProvider)
                // The offer code is read from the activity given to the builder, not from the
                // inject() parameter. If they differ, the builder's activity wins.
                activity.offerCode = OfferCodeProvider.getOfferCode(this.activity)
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
            private val activityProvider: Provider<FormDialogRequestActivity>
            private val requestProvider: FormDialogRequestViewModelProvider
            private val activity: FormDialogRequestActivity

            init {
                activityProvider = InstanceFactory.create(builder.activity!!)
                val formDialogRequestProvider = FormDialogRequestProvider(activityProvider)
                requestProvider = FormDialogRequestViewModelProvider(formDialogRequestProvider)
                activity = builder.activity!!
            }

            /**
             * The request is read from the builder's activity, not from the inject() argument. The
             * view converter is always the shared FormDialogViewConverter object.
             */
            override fun inject(activity: FormDialogRequestActivity) {
                activity.factory = viewModels(FormDialogRequestViewModel::class.java to requestProvider)
                activity.request = FormDialogRequestProvider.provideRequest(this.activity)
                activity.viewConverter = FormDialogViewConverter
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
            private val openLinkParserProvider: Provider<CeOpenLinkParser>
            private val jsBridgeProvider: Provider<NoteData>
            private val viewModelProvider: TemplateGalleryViewModelProvider

            /**
             * The note data has already been checked non-null both by the setter and by build(),
             * so the !! cannot throw on that path.
             */
            init {
                openLinkParserProvider = CeOpenLinkParserProvider(jsonProvider)
                jsBridgeProvider = InstanceFactory.create(builder.noteData!!)
                val galleryAppConfig = Provider { ReleaseType.CURRENT }
                // The gallery view model combines app-wide template state with this account's
                // editor settings and account, plus the note data.
                viewModelProvider = TemplateGalleryViewModelProvider(openLinkParserProvider, galleryAppConfig, templateRepository,
                        templateGalleryCache, editorConfigFactory, editorSettingsProvider, accountProvider, jsBridgeProvider)
            }

            override fun inject(fragment: TemplateGalleryFragment) {
                fragment.viewModelFactory = viewModels(TemplateGalleryViewModel::class.java to viewModelProvider)
                fragment.featureAvailability = featureAvailability.get()
                fragment.eventParser = jsEventParser.get()
            }

            override val editorBuilder: CeEditor.Builder
                get() = JsBridgeSubcomponentBuilder()

            private inner class JsBridgeSubcomponentImpl(builder: JsBridgeSubcomponentBuilder) : CeEditor {
                private val editorSetupProvider: Provider<CommonEditorSetup>
                private val hostProvider: Provider<EditorUrlBuilder>
                private val jsInitializer: Provider<TemplateGalleryJsInitializer>
                private val webViewProvider: Provider<com.evernote.android.ce.webview.CeWebView>
                private val bridgeProvider: Provider<CeJsBridge>
                private val bridgeAdapter: Provider<CeJsBridgeAdapter>

                init {
                    // All three builder values were checked in build(), so these !! lines do not
                    // throw when built through JsBridgeSubcomponentBuilder.
                    editorSetupProvider = InstanceFactory.create(builder.editorSetup!!)
                    hostProvider = InstanceFactory.create(builder.host!!)
                    // The JS initializer needs the editor setup and the host, so both must be read
                    // from the builder before this line.
                    jsInitializer = DoubleCheck.provider(TemplateGalleryJsInitializer_Factory.create(contextProvider, editorSetupProvider,
                            MainSchedulerProvider.getInstance(), hostProvider))
                    webViewProvider = InstanceFactory.create(builder.webView!!)
                    val jsExecutorFactory = WebViewBridgeProvider(webViewProvider) as Provider<CeWebViewJsBridge>
                    val bridgeScheduler = MainSchedulerProvider.getInstance()
                    // The bridge depends on the initializer, the web view and the host. The
                    // adapter below depends on the bridge, so the order of these three steps is
                    // fixed.
                    bridgeProvider = DoubleCheck.provider(CeJavascriptBridgeProvider(jsInitializer as Provider<InitializerProvider>, webViewProvider,
                            hostProvider, jsExecutorFactory, bridgeScheduler, jsEventParser) as Provider<CeJsBridge>)
                    val adapterScheduler = MainSchedulerProvider.getInstance()
                    bridgeAdapter = DoubleCheck.provider(CeJsBridgeAdapterProvider(bridgeProvider, adapterScheduler, templateRepository,
                            editorConfigFactory, hostProvider, Provider { ReleaseType.CURRENT }, webViewProvider) as Provider<CeJsBridgeAdapter>)
                }

                override val jsBridge: CeJsBridgeAdapter
                    get() = bridgeAdapter.get()
            }

            private inner class JsBridgeSubcomponentBuilder : CeEditor.Builder {
                var host: EditorUrlBuilder? = null
                var editorSetup: CommonEditorSetup? = null
                var webView: com.evernote.android.ce.webview.CeWebView? = null

                /**
                 * The checks run in order: host, then editor setup, then web view. The first
                 * missing one is the one reported.
                 */
                override fun build(): CeEditor {
                    if (host == null) {
                        throw IllegalStateException(EditorUrlBuilder::class.java.canonicalName + " must be set")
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
                 * The setters take non-null values; build() reports the first one never set.
                 */
                override fun setJsBridge(jsBridge: EditorUrlBuilder): CeEditor.Builder {
                    this.host = jsBridge
                    return this
                }

                override fun setWebView(webView: com.evernote.android.ce.webview.CeWebView): CeEditor.Builder {
                    this.webView = webView
                    return this
                }

                override fun setEditorSetup(editorSetup: CommonEditorSetup): CeEditor.Builder {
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
            private val fragmentProvider: Provider<WorkspaceDetailFragment>
            private val guidFactory: WorkspaceGuidFactory
            private val viewModelProvider: Provider<WorkspaceDetailViewModel>

            init {
                // The fragment feeds the workspace GUID factory, which the view model provider
                // needs.
                fragmentProvider = InstanceFactory.create(builder.fragment!!)
                guidFactory = WorkspaceGuidFactory(fragmentProvider)
                // The view model combines the account's workspace DAO and notebook manager with
                // the app-wide sync event sender.
                viewModelProvider = DoubleCheck.provider(
                        WorkspaceDetailViewModelProvider(
                                workspaceDao, accountProvider, syncEventSender as Provider<SyncEventBus>, guidFactory, notebookManager)
                                as Provider<WorkspaceDetailViewModel>)
            }

            override fun inject(fragment: WorkspaceDetailFragment) {
                fragment.viewModelFactory = viewModels(WorkspaceDetailViewModel::class.java to viewModelProvider)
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
                val messageManagerFactory = NetworkUtil.getInstance()
                val cardSettingsFactory = CardSettingsFactory.create()
                cardProducer = CardProducerFactory(accountProvider, messageManagerFactory, cardSettingsFactory, trackerImpl as Provider<Tracker>)
            }

            override fun inject(fragment: HvaCarouselPageFragment) {
                fragment.cardProducer = DoubleCheck.lazy(cardProducer as Provider<HvaCarouselPresenter>)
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

    companion object {
        @JvmStatic
        fun builder(): ApplicationComponentBuilder {
            return ApplicationComponentBuilder()
        }
    }

    /**
     * This is the entry point. application() rejects null immediately, and build() rejects a
     * builder that never received one.
     */
    class ApplicationComponentBuilder : ApplicationComponent.Builder {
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
            return DaggerApplicationComponent(this)
        }
    }
}
