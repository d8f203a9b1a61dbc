/*
 * Coordinates OCR entry points through one process-wide singleton: starting capture or the album
 * picker, receiving picked images in onActivityResult, and resolving a resource URI to a local
 * file. Picked images and resolved files both go through checkQuotaThenOcr, which asks the server
 * for the OCR quota. It then starts single-image OCR, opens the identify-list screen, or passes an
 * error code to handleQuotaError for plan-specific dialogs. Mutable fields carry state between
 * these calls: paths saved for replay after the bind-mobile flow, the note and notebook targets
 * read by returnOcrImages, and flags for note origin and URI mode.
 */
package app.ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.TutorialCards;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AppServices;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.MemoryUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.login.LoginHelper;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.oldEverTask.R;

import com.evernote.util.Global2;

import app.dialogs.DialogHelper;

import io.reactivex.internal.operators.single.SingleCreate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.ServiceLevel;

import logging.Logger2;

import app.notebook.NotebookDbUtil;

import app.ocr.OcrCallback;
import ocr.note.OcrNoteSaver;

import ocr.recognition.OcrQuotaCallback;
import ocr.recognition.OcrQuotaChecker;

import ocrsingle.SingleImageOcrStarter;

import app.paywall.PayWallDiscountHelper;

import account3.ServicePlan;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

import app.util.ViewAndStringUtils;

public class OcrManager implements OcrCallback {
    protected static final Logger2 LOG = Logger2.create(OcrManager.class);
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly built manager.
     */
    private static volatile OcrManager instance;
    private String linkedNoteGuid;
    private String noteGuid;
    private String notebookGuid;
    private ProgressDialog progressDialog;
    /**
     * Only tested for null. Non-null makes returnOcrImages hand images back as an activity result
     * instead of saving a note.
     */
    private NotebookDbUtil resultCallback;
    /**
     * Request saved by the 11405 branch of handleQuotaError and replayed by onActivityResult for
     * request code 1001. The flag chooses single-image OCR on replay.
     */
    private boolean pendingDirectEdit;
    private List<String> pendingImagePaths;
    /**
     * Set once the bind-mobile dialog is shown. onActivityResult replays the pending request only
     * while this is true, then clears it.
     */
    private boolean waitingForLogin;
    /**
     * Copied from startOcrCapture and passed to the identify-list screen. With a NewNoteFragment
     * host, it also makes that screen start for a result.
     */
    private boolean fromNote;
    /**
     * True after processImageUri and false after startOcrCapture. While true, the OK button of the
     * service-unavailable dialog does not pass images on.
     */
    private boolean resolvingUri;

    private OcrManager() {
        this.resultCallback = null;
        this.pendingImagePaths = new ArrayList();
        this.pendingDirectEdit = false;
        this.waitingForLogin = false;
        this.fromNote = false;
        this.resolvingUri = false;
    }

    /**
     * Discount promotion code for the OCR paywall. The upgrade Runnables use it as the offer code
     * when it is non-empty.
     */
    static String fetchDiscountOffer(OcrManager ocrManager) {
        return PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_ocr");
    }

    /**
     * Opens the tier carousel on the visible activity with PRO as the level and the given offer
     * code. With no visible activity, nothing happens.
     */
    static void launchUpgrade(OcrManager ocrManager, String offerCode) {
        Activity activity = AppServices.visibility().getActivity();
        Account account = AppServices.accountManager().getAccount();
        ServiceLevel level = ServiceLevel.PRO;
        if (activity != null) {
            activity.startActivity(TierCarouselActivity.createTaskIntent(account, activity, true, level, offerCode));
        }
    }

    /**
     * Lazily creates the single manager. The second null check inside the lock stops two threads
     * from both constructing one.
     */
    public static OcrManager getInstance() {
        if (instance == null) {
            synchronized (OcrManager.class) {
                if (instance == null) {
                    instance = new OcrManager();
                }
            }
        }
        return instance;
    }

    private void showServiceUnavailableDialog(final List<String> paths) {
        Tracker2.trackEvent("ocr", "show_ocr_dialog", "unavailable_service", null);
        DialogHelper.showDialogWithResIds(R.string.ocr_dialog_service_unavailable_title, R.string.ocr_dialog_service_unavailable_message, R.string.ocr_dialog_btn_ok, 0, new Runnable() {
            @Override
            public void run() {
                // Pass the images on as they are, unless they came from a resolved URI
                if (!resolvingUri) {
                    if (paths != null && paths.size() != 0) {
                        // Each path becomes an OcrImage with only its path set, so two paths give
                        // two images for returnOcrImages.
                        ArrayList<OcrImage> images = new ArrayList<>();
                        for (String path : paths) {
                            OcrImage image = new OcrImage();
                            image.setImagePath(path);
                            images.add(image);
                        }
                        returnOcrImages(images);
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        }).show();
    }

    /**
     * Shows a toast for a null or empty list, otherwise asks the server for the quota and branches
     * on the answer. hostActivity is read only on the multi-image branch, so single-image calls
     * such as startOcrOnFile may pass null. The progress dialog is dismissed on every outcome
     * except a single-image start, where it is left to that flow.
     */
    private void checkQuotaThenOcr(final Activity hostActivity, final EvernoteFragment hostFragment, final List<String> paths, final boolean single) {
        if (paths == null || paths.size() == 0) {
            ToastUtils.showShortResource(R.string.no_pic_captured);
        } else {
            new OcrQuotaChecker().requestLimit(new OcrQuotaCallback() {
                @Override
                public void onLimitError(int code) {
                    ViewAndStringUtils.logError("getQuotaFail code=", code, LOG, null);
                    dismissProgress();
                    handleQuotaError(code, paths, single);
                }

                @Override
                public void onLimitLoaded(OcrLimitResultBean bean) {
                    // A null result closes the dialog and returns before resetPendingImages, so
                    // any pending paths stay stored.
                    if (bean == null) {
                        dismissProgress();
                        return;
                    }
                    // Example: quota 20 and used 15 give 5. Seven images then open the
                    // insufficient-quota dialog showing 5, while five or fewer open the identify
                    // list.
                    int remaining = bean.getQuota() - bean.getUsed();
                    LOG.debug("getQuotaSuccess() quota=" + bean.toString(), null);
                    if (remaining > 0) {
                        if (single) {
                            // Only the first path is read on this branch.
                            new SingleImageOcrStarter(OcrManager.this).start((String) paths.get(0));
                        } else {
                            dismissProgress();
                            if (paths.size() > remaining) {
                                showInsufficientQuotaDialog(hostActivity, remaining);
                            } else {
                                launchOcrIdentifyList(hostActivity, hostFragment, paths, fromNote);
                            }
                        }
                    } else {
                        dismissProgress();
                        // No remaining quota, including a negative value, goes through the same
                        // dialogs as a server error code 11429.
                        handleQuotaError(11429, paths, single);
                    }
                    // When paths is pendingImagePaths, as on the replay from onActivityResult,
                    // this clears that same list. Anything that needs it must therefore run before
                    // this call.
                    resetPendingImages();
                }
            });
        }
    }

    /**
     * Public access to dismissProgress, for closing the processing dialog left open on the
     * single-image branch of checkQuotaThenOcr.
     */
    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Maps an error code to a dialog. 200, 11401, 11404, 11414 and any unlisted code show the
     * service-unavailable dialog. 11405 starts the bind-mobile flow, 11429 shows a plan-specific
     * no-quota dialog, and 11410 shows the exceed-4M dialog.
     */
    public void handleQuotaError(int errorCode, List<String> paths, boolean singleImage) {
        if (errorCode == 200) {
            showServiceUnavailableDialog(paths);
        } else if (errorCode == 11405) {
            // Paths are appended, not replaced, and the single-image flag is kept, so
            // onActivityResult can replay the request after binding.
            pendingImagePaths.addAll(paths);
            pendingDirectEdit = singleImage;
            Activity currentActivity = AppServices.visibility().getActivity();
            if (currentActivity != null) {
                LoginHelper.showOcrBindMobileDialog(currentActivity);
                waitingForLogin = true;
            } else {
                // With no visible activity, showing the bind dialog is retried on a timer.
                scheduleLoginRetry(0);
            }
        } else if (errorCode == 11414) {
            showServiceUnavailableDialog(paths);
        } else if (errorCode == 11401) {
            showServiceUnavailableDialog(paths);
        } else if (errorCode == 11404) {
            showServiceUnavailableDialog(paths);
        } else if (errorCode == 11429) {
            ServicePlan servicePlan = AppServices.accountManager().getAccount().getAccountType();
            // Basic and Plus share one dialog, whose upgrade button shows the discount text when
            // there is one. Plans other than the four checked here get no dialog.
            if (servicePlan == ServicePlan.BASIC || servicePlan == ServicePlan.PLUS) {
                Activity currentActivity = AppServices.visibility().getActivity();
                // The Basic, Plus and Premium dialogs need a visible activity and are skipped
                // without one.
                if (currentActivity != null) {
                    String discountLabel = getDiscountLabel();
                    Tracker2.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_no_quota_left", null);
                    DialogHelper.createConfirmDialog(currentActivity, currentActivity.getString(R.string.ocr_dialog_basic_reached_title), currentActivity.getString(R.string.ocr_dialog_basic_reached_message), TextUtils.isEmpty(discountLabel) ? currentActivity.getString(R.string.ocr_dialog_btn_upgrade) : discountLabel, currentActivity.getString(R.string.ocr_dialog_btn_cancel), new FreeNoQuotaUpgrade(this), new FreeNoQuotaCancel(this)).show();
                }
            } else if (servicePlan == ServicePlan.PREMIUM) {
                Activity currentActivity = AppServices.visibility().getActivity();
                if (currentActivity != null) {
                    String discountLabel = getDiscountLabel();
                    Tracker2.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_no_quota_left", null);
                    DialogHelper.createConfirmDialog(currentActivity, currentActivity.getString(R.string.ocr_dialog_premium_reached_title), currentActivity.getString(R.string.ocr_dialog_premium_reached_message), TextUtils.isEmpty(discountLabel) ? currentActivity.getString(R.string.ocr_dialog_btn_upgrade) : discountLabel, currentActivity.getString(R.string.ocr_dialog_btn_cancel), new PremiumNoQuotaUpgrade(this), new PremiumNoQuotaCancel(this)).show();
                }
            } else if (servicePlan == ServicePlan.BUSINESS) {
                // Business and Pro get a one-button dialog from showDialogWithResIds, which is
                // called here without an activity.
                Tracker2.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left", null);
                DialogHelper.showDialogWithResIds(R.string.ocr_dialog_biz_reached_title, R.string.ocr_dialog_biz_reached_message, R.string.ocr_dialog_btn_ok, 0, new BusinessNoQuotaOk(this), null).show();
            } else if (servicePlan == ServicePlan.PRO) {
                Tracker2.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left", null);
                DialogHelper.showDialogWithResIds(R.string.ocr_dialog_pro_reached_title, R.string.ocr_dialog_pro_reached_message, R.string.ocr_dialog_btn_ok, 0, new ProNoQuotaOk(this), null).show();
            }
        } else if (errorCode == 11410) {
            DialogHelper.showDialogWithResIds(R.string.ocr_dialog_exceed_4M_title, R.string.ocr_dialog_exceed_4M_message, R.string.ocr_dialog_btn_ok, 0, new ExceedFourMegOk(this), new ExceedFourMegCancel(this)).show();
        } else {
            showServiceUnavailableDialog(paths);
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so every branch can call it
     * unconditionally.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each tick runs 500 ms later on the main thread and looks for a visible activity. Called with
     * 0, checks run at about 500, 1000, 1500 and 2000 ms. A miss on attempt 3 stops silently,
     * leaving the pending paths stored and waitingForLogin false.
     */
    private void scheduleLoginRetry(final int attempt) {
        // Wait for a visible activity, giving up after the third retry
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Activity currentActivity = AppServices.visibility().getActivity();
                if (currentActivity == null) {
                    if (attempt < 3) {
                        scheduleLoginRetry(attempt + 1);
                    }
                    return;
                }
                LoginHelper.showOcrBindMobileDialog(currentActivity);
                waitingForLogin = true;
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private String getDiscountLabel() {
        return PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_ocr");
    }

    /**
     * The ArrayList cast holds because every list reaching here is built as an ArrayList in this
     * class. Only a request from a note with a NewNoteFragment host starts the screen for result
     * 123 through the fragment; every other case uses a plain startActivity.
     */
    private void launchOcrIdentifyList(final Activity activity, final BetterFragment fragment, final List<String> paths, final boolean fromNote) {
        Intent intent = new Intent(activity, OcrIdentifyListActivity.class);
        intent.putStringArrayListExtra("EXTRA_OCR_IMGS", (ArrayList) paths);
        intent.putExtra("EXTRA_FROM_NOTE", fromNote);
        if (!fromNote || fragment == null || !(fragment instanceof NewNoteFragment)) {
            activity.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, 123);
        }
    }

    /**
     * Formats the remaining count into a plan-specific title, so 5 images left puts 5 into the
     * title string. Basic and Plus share one dialog and Premium has its own upgrade and cancel
     * actions. Business and Pro get an OK dialog, and any other plan shows nothing.
     */
    private void showInsufficientQuotaDialog(Activity activity, int remainingQuota) {
        ServicePlan plan = AppServices.accountManager().getAccount().getAccountType();
        if (plan == ServicePlan.BASIC || plan == ServicePlan.PLUS) {
            String discountLabel = getDiscountLabel();
            Tracker2.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_insufficient_quota", null);
            DialogHelper.createConfirmDialog(activity, activity.getString(R.string.ocr_dialog_basic_insufficient_title, new Object[]{remainingQuota}), activity.getString(R.string.ocr_dialog_basic_insufficient_message), TextUtils.isEmpty(discountLabel) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountLabel, activity.getString(R.string.ocr_dialog_btn_cancel), new FreeUpgradeClick(this), new FreeCancel(this)).show();
        } else if (plan == ServicePlan.PREMIUM) {
            Tracker2.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_insufficient_quota", null);
            String discountLabel = getDiscountLabel();
            DialogHelper.createConfirmDialog(activity, activity.getString(R.string.ocr_dialog_premium_insufficient_title, new Object[]{remainingQuota}), activity.getString(R.string.ocr_dialog_premium_insufficient_message), TextUtils.isEmpty(discountLabel) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountLabel, activity.getString(R.string.ocr_dialog_btn_cancel), new PremiumInsufficientUpgrade(this), new PremiumInsufficientCancel(this)).show();
        } else if (plan == ServicePlan.BUSINESS) {
            Tracker2.trackEvent("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota", null);
            DialogHelper.createDialogWithTitleRes(activity, activity.getString(R.string.ocr_dialog_biz_insufficient_title, new Object[]{remainingQuota}), R.string.ocr_dialog_biz_insufficient_message, R.string.ocr_dialog_btn_ok, 0, new BusinessInsufficientOk(this), null).show();
        } else if (plan == ServicePlan.PRO) {
            Tracker2.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota", null);
            DialogHelper.createDialogWithTitleRes(activity, activity.getString(R.string.ocr_dialog_pro_insufficient_title, new Object[]{remainingQuota}), R.string.ocr_dialog_pro_insufficient_message, R.string.ocr_dialog_btn_ok, 0, new ProInsufficientOk(this), null).show();
        }
    }

    private void resetPendingImages() {
        if (!this.pendingImagePaths.isEmpty()) {
            // Drops the stored request once it has been handled or abandoned.
            this.pendingImagePaths.clear();
        }
        if (!this.pendingDirectEdit) {
            this.pendingDirectEdit = false;
        }
    }

    /**
     * Clearing resultCallback makes returnOcrImages save a note, and the two guids are what it
     * passes to OcrNoteSaver. fromNote is set false, so the identify list starts with a plain
     * startActivity.
     */
    public void startOcrForNote(Activity activity, String noteGuidParam, String linkedNoteGuidParam) {
        this.resultCallback = null;
        this.noteGuid = noteGuidParam;
        this.linkedNoteGuid = linkedNoteGuidParam;
        startOcrCapture(activity, null, false);
        Tracker2.trackEvent("new_note", "click_ocr_btn", "skittle", null);
    }

    /**
     * Dispatches on the request code. 1001 replays the request saved for the bind-mobile flow, and
     * 403 and 404 carry the album picker's selection. 401 and 402 only dump memory info when
     * features are unlimited, and other codes are ignored.
     */
    public void onActivityResult(Activity activity, EvernoteFragment fragment, int requestCode, Intent data) {
        if (requestCode != 1001) {
            switch (requestCode) {
                case 401:
                case 402:
                    if (AppServices.features().isUnlimited()) {
                        MemoryUtils.dumpMemoryInfo();
                    }
                    break;
                case 403:
                case 404:
                    if (data != null) {
                        ArrayList<AlbumFile> albumFiles = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                        if (albumFiles != null && albumFiles.size() != 0) {
                            // More than nine picks shows the limit dialog and starts no OCR. For
                            // example, ten picks stop here while nine go on.
                            if (albumFiles.size() > 9) {
                                Tracker2.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit", null);
                                DialogHelper.createDialogWithResIds(activity, R.string.ocr_dialog_max_9_per_title, R.string.ocr_dialog_max_9_per_message, R.string.ocr_dialog_btn_ok, 0, new MaxNineOk(this), new MaxNineCancel(this)).show();
                            } else {
                                List<String> paths = new ArrayList<>();
                                for (AlbumFile album : albumFiles) {
                                    paths.add(album.getPath());
                                }
                                // Album picks always take the multi-image path, even when only one
                                // image is chosen.
                                checkQuotaThenOcr(activity, fragment, paths, false);
                            }
                        }
                    }
                    break;
            }
        } else if (!waitingForLogin) {
        } else {
            // Back from login: resume the pending request once the account is bound
            if (!TextUtils.isEmpty(AppServices.accountManager().getAccount().getInfo().getPhoneNumber())) {
                checkQuotaThenOcr(activity, fragment, pendingImagePaths, pendingDirectEdit);
            } else {
                resetPendingImages();
            }
            waitingForLogin = false;
        }
    }

    /**
     * With a resultCallback set, the images become a result of -1 (RESULT_OK) on the visible
     * activity, which is finished only if it is the identify-list screen. With no callback,
     * OcrNoteSaver saves them and opens the note.
     */
    public void returnOcrImages(ArrayList<OcrImage> images) {
        if (resultCallback != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EXTRA_OCR_IMAGES", images);
            Activity activity = AppServices.visibility().getActivity();
            if (activity != null) {
                activity.setResult(-1, intent);
                if (activity instanceof OcrIdentifyListActivity) {
                    activity.finish();
                }
            }
        } else {
            String targetNotebookGuid = notebookGuid;
            // If the widget intent supplied no notebook, the account's default notebook is used.
            if (TextUtils.isEmpty(targetNotebookGuid)) {
                targetNotebookGuid = AppServices.accountManager().getAccount().getInfo().getDefaultNotebookGuid();
            }
            OcrNoteSaver noteSaver = new OcrNoteSaver(targetNotebookGuid, images, null, noteGuid, linkedNoteGuid);
            noteSaver.saveAndOpen(true);
        }
    }

    /**
     * Nulls both note guids, so the next save from returnOcrImages is not tied to the previous
     * note.
     */
    public void clearNoteGuids(String note, String linkedNote) {
        noteGuid = null;
        linkedNoteGuid = null;
    }

    public void setResultCallback(NotebookDbUtil callback) {
        resultCallback = callback;
    }

    /**
     * Resets URI mode and records whether the request came from a note. It then takes the first
     * matching route: album picker when canUseFeature is false, multishot preparation when that
     * feature is allowed and usable, otherwise a camera permission request, then a storage one.
     */
    public void startOcrCapture(Activity activity, EvernoteFragment fragment, boolean fromNoteParam) {
        resolvingUri = false;
        fromNote = fromNoteParam;
        // The picker's result comes back to onActivityResult as 403 through the fragment or 404
        // through the activity, and both are handled the same.
        if (!AppServices.features().canUseFeature(activity)) {
            Intent intent = new Intent(activity, AlbumActivity.class);
            if (fragment != null) {
                fragment.startActivityForResult(intent, 403);
            } else {
                activity.startActivityForResult(intent, 404);
            }
        } else if (AppServices.features().isAllowedFor(activity, FeatureAvailabilityChecker.FeatureType.MULTISHOT_CAMERA, null) && AppServices.features().canUse(activity)) {
            // Any exception in these preparation steps is logged and shows a toast, then the
            // method returns before the tracking event fires.
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
                MemoryUtils.dumpMemoryInfo();
                SmartNotebookSettingsActivity.SmartTagCache.refresh(AppServices.accountManager().getAccount());
                TutorialCards.updateFeatureUsed(activity, TutorialCards.TutorialFeature.SNAPSHOT, true);
                StorageMigrationJob.pauseService();
            } catch (Exception e) {
                LOG.error("exception launching multishot camera in ocr", e);
                ToastUtils.showResourceAtGravity(R.string.no_activity_found, 0, 0);
                return;
            }
            Tracker2.trackEvent("ocr", "enter_batch_ocr", "", null);
        } else if (!PermissionManager.get().isGranted(Permission.CAMERA)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.CAMERA, activity);
        } else if (!PermissionManager.get().isGranted(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, activity);
        }
    }

    /**
     * Acts only on the widget OCR action when the account has OCR enabled. The intent's notebook
     * guid, possibly null, becomes the save target, and clearing the callback makes the result
     * save as a note.
     */
    public void handleWidgetIntent(Intent intent, Activity activity) {
        if (intent != null && "com.evernote.widget.action.WIDGET_OCR".equals(intent.getAction()) && Global2.accountManager().getAccount().getInfo().isOcrEnabled()) {
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            getInstance().setResultCallback(null);
            getInstance().startOcrCapture(activity, null, false);
        }
    }

    /**
     * Marks URI mode and shows a processing dialog when an activity is visible. It then resolves
     * the URI to a local file path on the io scheduler and continues on the main thread. An empty
     * uriString does nothing beyond setting resolvingUri.
     */
    public void processImageUri(final String uriString) {
        resolvingUri = true;
        if (!StringUtils.isEmpty(uriString)) {
            LOG.debug("resUriString=" + uriString, null);
            Activity currentActivity = AppServices.visibility().getActivity();
            if (currentActivity != null) {
                progressDialog = DialogHelper.createProgressDialog(currentActivity, currentActivity.getString(R.string.processing), null);
                progressDialog.show();
            } else {
                // With no activity there is no new dialog, and one left from an earlier call is
                // closed.
                dismissProgress();
            }
            RxJavaPlugins.onAssembly(new SingleCreate<>(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> emitter) throws Exception {
                    Account account = AppServices.accountManager().getAccount();
                    // The user prefix is stripped before the local store looks up the resource
                    // file path with mode "r".
                    Uri strippedUri = ProviderUris.stripUserPrefix(Uri.parse(uriString));
                    String path = account.getLocalStore().getResourceFilePath(strippedUri, "r");
                    if (!StringUtils.isEmpty(path)) {
                        emitter.onSuccess(path);
                    } else {
                        // An empty path becomes an error, so the error consumer below closes the
                        // dialog and shows the not-found toast.
                        emitter.onError(new Exception());
                    }
                }
            })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String filePath) throws Exception {
                    if (StringUtils.isEmpty(filePath)) {
                        ToastUtils.showShortResource(R.string.ocr_toast_filepath_not_found);
                    } else {
                        // A resolved file always takes the single-image route, and the processing
                        // dialog stays up for that flow.
                        startOcrOnFile(filePath, true);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dismissProgress();
                    ToastUtils.showShortResource(R.string.ocr_toast_filepath_not_found);
                }
            });
        }
    }

    /**
     * Wraps one path in a list and checks quota with no host activity or fragment; the
     * single-image branch never reads them.
     */
    private void startOcrOnFile(String path, boolean singleImage) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        checkQuotaThenOcr(null, null, paths, singleImage);
    }
}
