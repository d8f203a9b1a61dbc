/*
 * Hosts the PDF viewer and annotation editor. It copies the incoming PDF through a loader, shows
 * it in a DaltetroPDFDocumentView with a thumbnail drawer, and switches between read mode and edit
 * mode. Edit mode is allowed only when the PDF export entitlement or a trial permits it. Saving
 * runs a CreateRichPDFTask, and its outcome arrives as a broadcast that saveReceiver matches
 * against the loaded document's Uri before it sets the activity result and finishes. Across
 * recreation, onSaveInstanceState stores the document, temp file, view state and flags, and
 * onCreate rebuilds them through the rotation loader. pdfDocument, editingPdf and the canvas state
 * are shared by every path.
 */
package com.evernote.ui.markup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.account.ServiceLevel;

import app.canvas.menu.CanvasAnalyticsListener;
import app.canvas.menu.CanvasConfigMenu;
import app.canvas.menu.ContainerListener;

import app.document.EditorState;

import app.export.CompositeExportCheck;
import app.export.ExportCheck;
import app.export.ExportFormat;
import app.export.PremiumMessages;

import app.markup.DocumentCanvas;
import app.markup.DaltetroShareView;

import app.path.GestureListener;

import app.stamp.ElbeTixFactory;

import app.trial.TrialManager;
import app.trial.TrialPolicy;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountInfo3;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.markup.appservice.MarkupEvernoteAppHelper;
import com.evernote.markup.appservice.RemoteCallDispatcher;
import com.evernote.markup.loaders.PDFRotationLoader;
import com.evernote.markup.loaders.TempFileLoader;
import com.evernote.markup.tasks.CreateRichPDFTask;
import com.evernote.markup.views.ReadModeBar;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.pdf.views.PDFThumbnailListView;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.models.traversal.criteria.DocumentPageCountCriteria;
import com.evernote.skitchkit.models.traversal.criteria.FourLinesOfPlainTextCriteria;
import com.evernote.skitchkit.models.traversal.criteria.SkitchDomCriteria;
import com.evernote.skitchkit.models.traversal.criteria.SkitchDomDocCriteriaTraverser;
import com.evernote.skitchkit.models.traversal.criteria.ZeroAnnotationsExistOnDoc;
import com.evernote.skitchkit.operations.AllPagesOperation;
import com.evernote.skitchkit.operations.CompositeOperation;
import com.evernote.skitchkit.operations.Operation;
import com.evernote.skitchkit.views.DaltetroPDFDocumentView;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;
import com.evernote.skitchkit.views.active.wetpen.WetPenHolder;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailListView;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.markup.dialogs.ListenerDialogFragment;
import com.evernote.ui.markup.dialogs.SaveDiscardDialog;
import com.evernote.ui.markup.dialogs.SavingPDFDialogFragment;
import com.evernote.ui.markup.fragments.PDFAccessGrantedDialogFragment;
import com.evernote.ui.markup.fragments.PDFAccessOptionsFragment;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.radaee.pdf.Global;
import com.obnevio.oldEverTask.R;

import crop.PdfHelper;

import elbetix.RenderResourceProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import logging.Logger2;

import org.json.JSONException;

import events.EditingTextEvent;

import hints.CalloutDialog;
import hints.PanZoomDialog;

import drawing.ToolType;

import tracking.AnalyticsEvent;
import tracking.ElapsedTimer;
import tracking.LoadEvent;
import tracking.MarkupTracker;
import tracking.ScreenEvent;

/**
 * Main class used for reviewing and annotating PDF files.
 */
public class MarkupPDFActivity
  extends FragmentActivity
  implements DrawerLayout.DrawerListener, PDFThumbnailListView.ThumbnailListener, LoaderManager.LoaderCallbacks, Observer, GestureListener, View.OnClickListener, SaveDiscardDialog
  .SaveDiscardListener, ReadModeBar.ReadModeListener, PDFAccessOptionsFragment.PDFAccessOptionsListener, PDFAccessGrantedDialogFragment.AccessGrantedListener, ContainerListener
{
  /**
   * Bundle keys written by onSaveInstanceState and read back in onCreate. The restore path is
   * taken only when both KEY_MULTIPAGE_DOC and KEY_PDF_FILE are present.
   */
  private static final String KEY_MULTIPAGE_DOC = "multipageDocument";
  private static final String KEY_PDF_FILE = "pdfFile";
  private static final String KEY_PDF_PAGE = "pdfPage";
  /**
   * Key under which the document Uri is saved. onCreate restores it with setUri, so saveReceiver
   * can still match a save broadcast after the activity is recreated.
   */
  private static final String KEY_STOLEN_FILE = "originalPdf";
  
  /**
   * Shown while a non-premium user edits. Showing it pushes undoRedoControl down by 48dp of top
   * padding, and hiding it removes that padding again.
   */
  private View trialBanner;

  // Intent Actions
  private static final String MARKUP_PDF_ACTION = "com.evernote.markup.pdfDone";
  /**
   * Loader ids. They also choose which timer and which load type logLoadEvent reports, and any
   * other id makes onCreateLoader return null.
   */
  private static final int LOADER_ACTION_COPY = 0;
  private static final int LOADER_ACTION_ROTATE = 2;

  /**
   * Trial length handed to TrialManager and to PDFAccessOptionsFragment. onCreate overwrites it
   * from the pdf_free_trial_time extra and falls back to 3 when the extra is absent; a value of 0
   * suppresses the paywall record in enterEditMode.
   */
  private int freeTrialTime = 3;

  /**
   * Fragment tags. They let dialogs and the options overlay be found again after recreation, so
   * onCreate can reattach listeners and dismiss methods can locate them.
   */
  private static final String DIALOG_SAVING_TAG = "pdfSavingDialog";
  private static final String DIALOG_OPTIONS_TAG = "pdfOptionsDialog";
  private static final String DIALOG_SAVE_DISCARD_TAG = "saveDiscardDialog";
  private static final String DIALOG_ACCESS_GRANTED_TAG = "pdfAccessGrantedDialog";

  /**
   * These menu items stay null until onCreateOptionsMenu has inflated the menu.
   */
  private MenuItem editTextItem;
  private MenuItem clearItem;
  private MenuItem includeSummaryItem;
  protected View loadingView;
  AccountInfo2 account;
  SharedPreferences preferences;
  private View saveButton;
  private View containerView;
  private ReadModeBar readModeBar;
  CalloutDialog calloutDialog;
  PanZoomDialog panZoomDialog;
  /**
   * Set while the callout or pan/zoom hint should be on screen. Both are saved as pdf_intro and
   * pdf_pan_zoom, and onLoadFinished shows the hint again after recreation.
   */
  protected boolean introShown = false;
  protected boolean panZoomShown = false;
  private Handler handler = new Handler();
  /**
   * onDestroy unregisters saveReceiver only when this is set. onCreate returns before registration
   * when native initialisation fails, and in that case the flag stays false.
   */
  private boolean receiverRegistered = false;
  /**
   * Read once in onCreate. For a read-only document it decides whether the save button becomes
   * INVISIBLE in landscape or GONE in portrait.
   */
  private boolean landscape;
  /**
   * Remains null until a load finishes or the saved state is restored. saveReceiver, saveMarkup
   * and finish all check it before use.
   */
  protected EditorState pdfDocument;
  /**
   * Three-valued. Null means the user has never toggled the summary item, so
   * updateIncludeSummaryItem computes a default; a non-null value is the user's choice and is kept
   * across recreation.
   */
  private Boolean includeSummaryChecked = null;
  protected ElapsedTimer saveTimer = new ElapsedTimer();
  private ElapsedTimer copyLoadTimer = new ElapsedTimer();
  private ElapsedTimer rotationTimer = new ElapsedTimer();
  /**
   * While true, onCreate opens the thumbnail drawer. It is cleared once the drawer auto-closes
   * after the loading fade, and it is persisted so a recreated activity does not reopen the
   * drawer.
   */
  protected boolean animateDrawerOnLoad = true;
  /**
   * Set at the end of onCreate so that the first onResume after creation takes the annotate-launch
   * branch instead of the premium re-check.
   */
  private boolean pendingResume = false;
  private String pdfTitle;
  /**
   * Set when the loaded result reports isModified. It stops the callout hint from being shown.
   */
  private boolean readOnlyDocument;
  /**
   * True between enterEditMode and exitEditMode. onBackPressed and onPrepareOptionsMenu branch on
   * it, and it is saved for restore.
   */
  private boolean editingPdf;
  protected DrawerLayout drawerLayout;
  private RenderResourceProvider elbeTixLoader;
  private CreateRichPDFTask richPdfTask;
  private CanvasAnalyticsListener markupObserver;

  /**
   * Receiver registered to listen for a PDF save action to complete
   */
  private BroadcastReceiver saveReceiver = new BroadcastReceiver()
  {
    //triggered when document has finished being converted
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A broadcast that arrives before any document is loaded is ignored, because there is no Uri
      // to compare it with.
      if (pdfDocument == null)
      {
        return;
      }

      // Only a broadcast whose uri extra equals the loaded document's Uri counts as this
      // activity's save result. Any other broadcast, including one without a uri, goes to the else
      // branch and shows an error.
      Uri resultURI = intent.getParcelableExtra("uri");
      if (resultURI != null && resultURI.equals(pdfDocument.getUri()))
      {
        // timeToSave defaults to 0 when missing. It and the summary flag become the duration and
        // the label of the save_pdf event.
        long saveTime = intent.getLongExtra("timeToSave", 0);
        final boolean includeSummaryPage = intent.getBooleanExtra("included_summary_page", false);
        final String summaryPageAppend = includeSummaryPage ? "summary_page" : "no_summary_page";

        if (intent.getBooleanExtra("success", false))
        {
          // A successful save is always reported as background. The extra foreground event further
          // down is added only when the user is waiting on the saving dialog.
          LoadEvent loadEvent = new LoadEvent("save_pdf", saveTime, "background", summaryPageAppend);
          reportPdfEvent(loadEvent);

          try
          {
            Intent result = new Intent();

            // The caller receives the saved file as a DraftResource serialised to JSON under
            // RESOURCE. Its app data marks it as a PDF markup, and the result code is RESULT_OK.
            DraftResource draftRes = new DraftResource();
            draftRes.setUri(resultURI);

            Bundle al = new Bundle();
            al.putString("evernote.markup", "type:PDF");
            draftRes.appData = al;
            result.putExtra("RESOURCE", draftRes.toJson().toString());
            MarkupPDFActivity.this.setResult(Activity.RESULT_OK, result);
          }
          catch (JSONException e)
          {
            // On a serialisation error the method returns before the dialog check. The saving
            // dialog then stays up and finish is not called from here.
            ErrorReporter.report(e);
            ToastUtils.showResourceAtGravity(R.string.unexpected_problem_saving, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            return;
          }
        }
        else
        {
          // A failed save is logged with the failed label, and the dialog check below still runs.
          LoadEvent loadEvent = new LoadEvent("save_pdf", saveTime, "failed", summaryPageAppend);
          reportPdfEvent(loadEvent);

          showUnknownError();
        }

        // Determines if the user is in the middle of waiting for a save
        // operation to complete
        SavingPDFDialogFragment savingDialogFragment = (SavingPDFDialogFragment)getSupportFragmentManager().findFragmentByTag
          (DIALOG_SAVING_TAG);
        // The saving dialog is visible only when finish was called during the save, meaning the
        // user is waiting to leave. In that case the dialog is closed and finish runs again; it
        // closes the activity once isSavingTaskActive reports false.
        boolean inProgress = savingDialogFragment != null && savingDialogFragment.isVisible();
        if (inProgress)
        {
          // The foreground duration comes from saveTimer, which finish started when it showed the
          // saving dialog.
          LoadEvent loadEvent = new LoadEvent("save_pdf", saveTimer.getElapsed(), "forground", summaryPageAppend);
          reportPdfEvent(loadEvent);
          dismissSavingDialog();
          finish();
        }
      }
      else
      {
        // For a broadcast that carries another Uri, both dialogs are closed and a generic error
        // toast is shown.
        dismissSavingDialog();
        dismissSaveDiscardDialog();
        showUnknownError();
      }
    }
  };

  /**
   * Created first in onCreate, even before super.onCreate. AndroidMarkupTracker and the trial and
   * upgrade analytics record through its session.
   */
  private MarkupEvernoteAppHelper appService;

  /**
   * Passed to PDFAccessOptionsFragment as its price provider, both on creation and when the
   * fragment is reattached.
   */
  private PremiumMessages pdfAccessHelper;

  /**
   * Runnable for fading out the progress indicator.
   */
  private Runnable fadeOutRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // drawerAnimationListener closes the drawer when this fade ends. The view is set to GONE
      // straight after the animation is attached, so it leaves the layout at once.
      Animation anim = AnimationUtils.loadAnimation(MarkupPDFActivity.this, R.anim.fade_out);
      anim.setAnimationListener(drawerAnimationListener);
      loadingView.setAnimation(anim);
      loadingView.animate();
      loadingView.setVisibility(View.GONE);
    }
  };
  private SkitchedPDFThumbnailListView thumbnailList;
  private CanvasConfigMenu markupController;
  private DaltetroPDFDocumentView pdfView;
  private UndoRedoDeleteControl undoRedoControl;
  private ContextualPopupView contextualPopup;
  /**
   * Incremented by every exitEditMode call. finish reports it as the read_edit_swaps value, and it
   * survives recreation through the bundle.
   */
  private int readEditCount = 0;
  private PdfHelper documentHelper;
  /**
   * The same TrialManager instance that entitlements wraps, so a trial started here changes what
   * entitlements.isAllowed later returns.
   */
  private TrialPolicy trialStatus;

  /**
   * Animation listener for fading out the progress indicator, to close the drawer once it has been hidden.
   */
  protected Animation.AnimationListener drawerAnimationListener = new Animation.AnimationListener()
  {
    @Override
    public void onAnimationEnd(Animation animation)
    {
      //Automatically close drawer
      if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT) && animateDrawerOnLoad)
      {
        // Clearing the flag makes the drawer close automatically only once, including across
        // recreation, since the flag is saved.
        drawerLayout.closeDrawer(Gravity.LEFT);
        animateDrawerOnLoad = false;
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

  };
  /**
   * A CompositeExportCheck built over the trial manager. enterEditMode asks it whether PDF editing
   * is allowed.
   */
  private ExportCheck entitlements;

  /**
   * Sends every event and screen to the base MarkupTracker and also to the app service session.
   * appService must already be set, and onCreate creates it before setViewState builds the first
   * tracker.
   */
  public class AndroidMarkupTracker extends
    MarkupTracker
  {
    public AndroidMarkupTracker()
    {
      super(MarkupPDFActivity.this, "ENAndroid");
    }

    @Override
    public void trackEvent(AnalyticsEvent event)
    {
      super.trackEvent(event);
      // The session gets the event's category, action, label and value, so both sinks receive the
      // same four fields.
      appService.getSession().recordTimedAction(event.getCategory(), event.getAction(), event.getLabel(), event.getValue());
    }

    @Override
    public void trackScreen(ScreenEvent event)
    {
      super.trackScreen(event);
      appService.getSession().recordMessage(event.getName());
    }
  }

  /**
   * An empty file name keeps the earlier pdfTitle, such as one restored from saved state, and the
   * bar is updated only when a non-empty title is known. isEmpty is called on getFileName
   * directly, so the name must be non-null.
   */
  private void updateTitle(EditorState pdfDocument)
  {
    if (!pdfDocument.getFileName().isEmpty())
    {
      pdfTitle = pdfDocument.getFileName();
    }
    if (pdfTitle != null && !pdfTitle.isEmpty())
    {
      readModeBar.setTitle(pdfTitle);
    }
  }

  private void showPanZoomHint()
  {
    // The first-time flag is cleared before the dialog appears, so the hint is not offered again
    // on a later launch.
    preferences.edit().putBoolean("pdf_first_time_markup",
      false).apply();
    panZoomShown = true;
    // The two hints are exclusive, so a callout that is showing is dismissed before the pan/zoom
    // dialog opens.
    if (isCalloutDialogShowing())
    {
      calloutDialog.dismiss();
    }

    // A new dialog is built only when none is showing, which keeps a repeated call from stacking a
    // second copy.
    if (!isPanZoomDialogShowing())
    {
      panZoomDialog = new PanZoomDialog(MarkupPDFActivity.this);
      panZoomDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          panZoomShown = false;
          reportEvent(new AnalyticsEvent("markup", "ExplainPanZoomPDF", "dismiss_on_back", 0));
        }
      });
      panZoomDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialogInterface)
        {
          panZoomShown = false;
          reportEvent(new AnalyticsEvent("markup", "ExplainPanZoomPDF", "dismiss_on_tap", 0));
        }
      });
      panZoomDialog.show();
    }
  }

  private void showCalloutHint()
  {
    // The first-time flag is cleared even when the method returns next, so annotate and view-only
    // launches also use up the hint.
    preferences.edit().putBoolean("pdf_first_time_read_mode", false).apply();

    // Annotate and view-only launches never show the callout.
    if (isAnnotateAction() || isViewOnlyAction())
    {
      return;
    }

    introShown = true;
    if (isPanZoomDialogShowing())
    {
      panZoomDialog.dismiss();
    }
    if (!isCalloutDialogShowing())
    {
      calloutDialog = new CalloutDialog(MarkupPDFActivity.this);
      calloutDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          introShown = false;
          reportEvent(new AnalyticsEvent("markup", "CalloutMarkupPDF", "dismiss_on_back", 0));
        }
      });
      calloutDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialogInterface)
        {
          introShown = false;
          reportEvent(new AnalyticsEvent("markup", "CalloutMarkupPDF", "dismiss_on_tap", 0));
        }
      });
      calloutDialog.show();
    }
  }

  private void showTrialBanner()
  {
    // Converts 48dp to pixels for the current screen density; at a density of 2.0 this gives 96
    // pixels. The padding keeps the undo controls below the banner.
    int paddingPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, getResources()
      .getDisplayMetrics());
    undoRedoControl.setPadding(0, paddingPixels, 0, 0);
    trialBanner.setVisibility(View.VISIBLE);

  }

  /**
   * Updates the state of the menu and the canvas.
   */
  private void showMarkupMenu()
  {
    // Called when full-screen text editing ends. It refreshes the title and makes the menu items
    // visible again that update hid while text was being edited.
    updateTitle(pdfDocument);
    editTextItem.setVisible(true);
    markupController.restoreAll();
    markupController.hideAll();
    includeSummaryItem.setVisible(true);
    clearItem.setVisible(true);
  }

  /**
   * Fires a "load_pdf" analytics event record the loading of the PDF, including basic metadata about the loaded file.
   *
   * @param document   Document that has been loaded
   * @param loaderType Type of load operation that was performed
   */
  private void logLoadEvent(DaltetroMultipageDomDocument document, int loaderType)
  {
    // The label is rich_pdf when the counter finds any annotation and standard_pdf otherwise.
    AnnotationsCount annotations = (new AnnotationsCounter()).getAnnotationsCount(document);
    String pdfType = annotations.hasAnnotations() ? "rich_pdf" : "standard_pdf";

    String loadType = null;
    long duration = 0;
    // Only the copy and rotate ids produce an event. Any other id leaves loadType null, and
    // nothing is reported.
    if (loaderType == LOADER_ACTION_COPY)
    {
      loadType = "copy";
      duration = copyLoadTimer.getElapsed();
    }
    else if (loaderType == LOADER_ACTION_ROTATE)
    {
      loadType = "rotation";
      duration = rotationTimer.getElapsed();
    }
    if (loadType != null)
    {
      LoadEvent loadEvent = new LoadEvent("load_pdf", duration, loadType, pdfType);
      reportPdfEvent(loadEvent);
    }
  }

  /**
   * Reports a screen view to the tracker and the app service
   */
  private void reportScreen(ScreenEvent event)
  {
    // When the tracker chain is incomplete, the screen is not tracked; reportMissingTracker
    // reports it as an exception instead.
    if (isPdfViewReady())
    {
      getMarkupTracker().trackScreen(event);
    }
    else
    {
      reportMissingTracker(event);
    }
  }

  /**
   * Sets the "Include Summary page" toggle button in the menu.
   */
  private void updateIncludeSummaryItem()
  {

    if (includeSummaryItem == null)
    {
      return;
    }
    // The item starts disabled. It is enabled only when a document is loaded and contains
    // annotations.
    boolean disableInclude = true;
    if (pdfView != null && pdfView.getDocument() != null)
    {
      DaltetroMultipageDomDocument document = pdfView.getDocument();
      // the document has annotations when the "zero annotations" criteria is not met
      boolean containsAnnotations = false;
      if (document != null)
      {
        // The traverser evaluates the ZeroAnnotationsExistOnDoc criterion over the document. If
        // that criterion is met, the document has no annotations and containsAnnotations ends up
        // false.
        ArrayList<SkitchDomCriteria> criteria = new ArrayList<>();
        criteria.add(new ZeroAnnotationsExistOnDoc());
        containsAnnotations = true;
        Iterator<SkitchDomCriteria> iterator = new SkitchDomDocCriteriaTraverser(criteria, document).getCriteriaList().iterator();
        while (iterator.hasNext())
        {
          if (iterator.next().isCriteriaMet())
          {
            containsAnnotations = false;
            break;
          }
        }
      }
      disableInclude = !containsAnnotations;
    }
    if (disableInclude)
    {
      includeSummaryItem.setChecked(false);
      includeSummaryItem.setEnabled(false);
      return;
    }

    includeSummaryItem.setEnabled(true);
    // A toggle made by the user overrides the computed default, so their choice survives menu
    // refreshes and recreation.
    if (includeSummaryChecked != null)
    {
      includeSummaryItem.setChecked(includeSummaryChecked);
      return;
    }

    // checked by default only when none of the criteria is met
    boolean shouldInclude = false;
    DaltetroMultipageDomDocument document = pdfView.getDocument();
    if (document != null)
    {
      // The default turns on only when none of the three criteria is met. If any one of them is
      // met, the item starts unchecked.
      ArrayList<SkitchDomCriteria> criteria = new ArrayList<>();
      criteria.add(new DocumentPageCountCriteria(document));
      criteria.add(new FourLinesOfPlainTextCriteria());
      criteria.add(new ZeroAnnotationsExistOnDoc());
      shouldInclude = true;
      Iterator<SkitchDomCriteria> iterator = new SkitchDomDocCriteriaTraverser(criteria, document).getCriteriaList().iterator();
      while (iterator.hasNext())
      {
        if (iterator.next().isCriteriaMet())
        {
          shouldInclude = false;
          break;
        }
      }
    }
    includeSummaryItem.setChecked(shouldInclude);
  }

  /**
   * Triggers a delayed back press when the activity was started to annotate a PDF.
   */
  private void scheduleBackPress()
  {
    // Only annotate launches leave automatically. The 50 ms post makes onBackPressed run after the
    // current work; because editingPdf is false by then, the press normally takes the navigation
    // branch and the activity finishes.
    if (isAnnotateAction())
    {
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          onBackPressed();
        }
      }, 50);
    }
  }

  /**
   * Sets a given DaltetroShareView on the requisite listeners.
   */
  private void setViewState(DaltetroShareView viewState)
  {
    // Every component that reads or changes canvas state is pointed at the same view state.
    // Registering the activity as an observer makes update run on each state change.
    pdfView.getState().setTracker(new AndroidMarkupTracker());
    pdfView.setState(viewState);
    markupController.setViewState(viewState);
    markupObserver.setViewState(viewState);
    undoRedoControl.setViewState(viewState);
    contextualPopup.setViewState(viewState);
    viewState.addObserver(this);
  }

  private void exitEditMode()
  {
    // Switches to read mode. It ends any touch interaction and selection, hides the trial banner,
    // the save button and the undo controls, and makes the config menu read-only.
    reportScreen(new ScreenEvent("pdf_read"));
    pdfView.endInteraction();
    markupController.collapseAll();
    pdfView.getState().removeActiveNode();

    hideTrialBanner();

    editingPdf = false;
    // Annotate launches do not get the read-mode bar back, because they leave right after saving
    // or discarding.
    if (!isAnnotateAction())
    {
      readModeBar.setVisibility(View.VISIBLE);
      readModeBar.setWriteable();
    }
    if (saveButton != null)
    {
      saveButton.setVisibility(View.INVISIBLE);
    }
    markupController.setAllReadOnly();
    markupController.refreshAll();

    // With editingPdf now false, the rebuild makes onPrepareOptionsMenu clear the menu.
    invalidateOptionsMenu();
    pdfView.setReadOnly(true);
    // The current tool is stored before switching to pan. enterEditMode restores it with
    // setCurrentToolToPreviouslySelectedTool.
    pdfView.getState().setCurrentToolAndSavePreviouslySelected(ToolType.PAN);
    undoRedoControl.setVisibility(View.GONE);
    readEditCount++;
  }

  private MarkupTracker getMarkupTracker() throws NullPointerException
  {
    // Callers check isPdfViewReady first. Without that check, a null view or state throws here.
    return pdfView.getState().getMarkupTracker();
  }

  private void hideTrialBanner()
  {
    undoRedoControl.setPadding(0, 0, 0, 0);

    trialBanner.setVisibility(View.INVISIBLE);
  }

  private boolean isSavingTaskActive()
  {
    // A task counts as active while PENDING as well as RUNNING, so a save that has been executed
    // but not yet started still keeps finish from closing.
    return richPdfTask != null && (richPdfTask.getStatus() == AsyncTask.Status.RUNNING || richPdfTask.getStatus() == AsyncTask.Status.PENDING);
  }

  private boolean isAnnotateAction()
  {
    Intent intent = getIntent();
    String action = intent.getAction();
    // The launch mode comes from the intent action. Annotate launches skip the callout and leave
    // automatically after saving or discarding.
    return "com.evernote.ANNOTATE_PDF_ACTION".equals(action);
  }

  private boolean isCalloutDialogShowing()
  {
    return calloutDialog != null && calloutDialog.isShowing();
  }

  private boolean isPanZoomDialogShowing()
  {
    return panZoomDialog != null && panZoomDialog.isShowing();
  }

  private boolean isPdfViewReady()
  {
    return !(pdfView == null || pdfView.getState() == null || pdfView.getState().getMarkupTracker() == null);
  }

  private boolean isViewOnlyAction()
  {
    Intent intent = getIntent();
    String action = intent.getAction();
    return "com.evernote.VIEW_PDF_WITHOUT_ANNOTATE_ACTION".equals(action);
  }

  private void reportMissingTracker(Object event)
  {
    // Runs only while the chain is incomplete. The checks go from the view inward, so the message
    // names the first missing link together with the event that was dropped.
    if (isPdfViewReady())
    {
      return;
    }

    String errorMessage;
    if (pdfView == null)
    {
      errorMessage = "PDF view was null when attempting to report event. " + event.toString();
    }
    else if (pdfView.getState() == null)
    {
      errorMessage = "PDF view had null state when attempting to report event. " + event.toString();
    }
    else if (pdfView.getState().getMarkupTracker() == null)
    {
      errorMessage = "PDF State had null tracker when attempting to report event. " + event.toString();
    }
    else
    {
      errorMessage = "Reporting tracker unavailable for event. " + event.toString();
    }
    ErrorReporter.report(new Exception(errorMessage));
  }

  private void saveMarkup()
  {
    if (pdfDocument == null)
    {
      return;
    }
    // The exit analytics are wrapped in try/catch, so a failure while counting annotations cannot
    // stop the save.
    reportEvent(new AnalyticsEvent("send", "option_selected", "save_markup_button", 0));
    try
    {
      if (pdfDocument.getDocument() != null)
      {
        AnnotationsCount counts = (new AnnotationsCounter()).getAnnotationsCount(pdfDocument.getDocument());
        if (counts.hasAnnotations())
        {
          long annotationCount = counts.getAnnotationsCount();
          reportEvent(new AnalyticsEvent
            ("pdf", "pdf_exited", "annotated", annotationCount));

        }
        else
        {
          reportEvent(new AnalyticsEvent("pdf", "pdf_exited", "not_annotated", 0));
        }

      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Uri pdfUri = pdfDocument.getUri();
    File pdfFile = pdfDocument.getFile();
    DaltetroMultipageDomDocument document = pdfView.getDocument();
    // The summary choice is read from the menu item, not from includeSummaryChecked, so the
    // computed default applies when the user never toggled it.
    boolean includeSummary = includeSummaryItem.isChecked();
    String userId = null;

    // The user id is the username, or the email if the username is null, or null when there is no
    // account.
    if (account != null)
    {
      userId = account.getUsername();
      if (userId == null)
      {
        userId = account.getEmail();
      }
    }

    // The task is started before exitEditMode and scheduleBackPress. The back press that follows
    // therefore reaches finish while the task is active, and finish shows the saving dialog
    // instead of closing.
    richPdfTask = new CreateRichPDFTask(this, pdfUri, pdfFile, document, includeSummary, userId);
    richPdfTask.execute();
    exitEditMode();
    scheduleBackPress();
  }

  /**
   * Changes to interact mode for the PDF canvas
   */
  protected void enterEditMode()
  {
    reportScreen(new ScreenEvent("pdf_markup"));
    reportEvent(new AnalyticsEvent("canvas", "canvas_button", "markup_mode", 0));

    // Entering edit mode again cancels a save that is still pending or running.
    if (isSavingTaskActive() && richPdfTask != null)
    {
      richPdfTask.cancel(true);
    }

    // Without the PDF entitlement, the access options are shown and edit mode is not entered. The
    // paywall record is written only when the trial length is non-zero, a trial can still start
    // and the tracker chain exists.
    if (!entitlements.isAllowed(ExportFormat.PDF))
    {
      if (freeTrialTime != 0 && trialStatus.canStartTrial(ExportFormat.PDF) && isPdfViewReady())
      {
        appService.getSession().recordTimedAction("paywall-enforced", "paywall_type",
          "offline_notebooks", 0);
      }
      showAccessOptions();
      return;
    }

    // Any non-premium account edits with the trial banner visible. account is dereferenced here,
    // so it must be set.
    if (!account.isPremium())
    {
      showTrialBanner();
    }

    editingPdf = true;
    pdfView.setReadOnly(false);
    readModeBar.setVisibility(View.INVISIBLE);
    if (saveButton != null)
    {
      saveButton.setVisibility(View.VISIBLE);
    }
    markupController.showAll();
    markupController.restoreAll();
    invalidateOptionsMenu();
    pdfView.setReadOnly(false);

    // Restores the tool that was saved when exitEditMode switched to pan.
    pdfView.getState().setCurrentToolToPreviouslySelectedTool();

    undoRedoControl.setVisibility(View.VISIBLE);
    if (preferences.getBoolean("pdf_first_time_markup", true)
      || panZoomShown)
    {
      Logger2.debug("not showing FTUE for write mode currently because design has changed");
    }
  }

  protected void showUnknownError()
  {
    Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
  }

  protected void showAccessOptions()
  {
    // Full-screen text editing is exited and the selection dropped before the overlay covers the
    // canvas.
    DocumentCanvas state = pdfView.getState();
    if (state != null)
    {
      if (state.isEditingTextFullScreen())
      {
        pdfView.getDrawingView().exitFullScreenTextEdit();
      }

      state.removeActiveNode();
    }

    FragmentManager manager = getSupportFragmentManager();
    PDFAccessOptionsFragment optionsFragment = (PDFAccessOptionsFragment)manager.findFragmentByTag(DIALOG_OPTIONS_TAG);
    // An overlay that is already added is left alone. One that is found by tag but not added is
    // reused with its original arguments; otherwise a new one is built carrying freeTrialTime.
    if (optionsFragment != null && optionsFragment.isAdded())
    {
      return;
    }
    if (optionsFragment == null)
    {
      PDFAccessOptionsFragment optionsDialog = new PDFAccessOptionsFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("pdf_free_trial_time", freeTrialTime);
      optionsDialog.setArguments(bundle);
      optionsFragment = optionsDialog;
    }
    optionsFragment.setListener(this);
    optionsFragment.setTrialStatus(trialStatus);
    optionsFragment.setPriceProvider(pdfAccessHelper);
    FragmentTransaction transaction = manager.beginTransaction();
    // The overlay is added over the content view and pushed onto the back stack. Back removes it,
    // and dismissAccessOptions pops it.
    transaction.add(android.R.id.content, optionsFragment, DIALOG_OPTIONS_TAG);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void onTrialClicked()
  {
    // Starting the trial changes what entitlements reports for PDF. The access-granted step is
    // posted, so it runs after this callback returns, and the banner is shown at once.
    trialStatus.startTrial(ExportFormat.PDF);

    handler.post(new ShowAccessGrantedRunnable(this));

    showTrialBanner();
  }

  protected void reportEvent(AnalyticsEvent event)
  {
    if (isPdfViewReady())
    {
      // When the tracker chain is incomplete, the event is sent to reportMissingTracker instead of
      // being tracked.
      getMarkupTracker().trackEvent(event);
    }
    else
    {
      reportMissingTracker(event);
    }
  }

  @Override
  public void onOkClicked()
  {
    PDFAccessGrantedDialogFragment fragment = (PDFAccessGrantedDialogFragment)getSupportFragmentManager().findFragmentByTag
      (DIALOG_ACCESS_GRANTED_TAG);
    // Acts only while the access-granted dialog is still present. Its listener is detached before
    // the dialog is dismissed, and then edit mode is entered.
    if (fragment != null)
    {
      fragment.setListener(null);
      fragment.dismissAllowingStateLoss();
      enterEditMode();
    }
  }

  protected void reportPdfEvent(LoadEvent event)
  {
    if (isPdfViewReady())
    {
      // Load and save timings follow the same tracker-or-error path as other events.
      getMarkupTracker().trackLoad(event);
    }
    else
    {
      reportMissingTracker(event);
    }
  }

  @Override
  public void onUnlockClicked()
  {
    try
    {
      if (this.trialStatus.isStarted(ExportFormat.PDF))
      {
        // Integer division by 86,400,000 ms, which is one day, truncates. For example, 129,600,000
        // ms (1.5 days) gives 1 and the label ctxt_pdf_trial_expiring_1.
        long remainingDays = this.trialStatus.remainingMillis(ExportFormat.PDF) / 86400000;
        appService.getSession().recordAction(Tracker2.upgradeCategory(), "accepted_upsell",
          String.format("ctxt_pdf_trial_expiring_%d", remainingDays));
      }

      appService.getSession().recordAction(Tracker2.upgradeCategory(), "clicked_premium", "annotation_pdf");
      final boolean showPremiumData = true;
      final String analyticsLabel = "annotation_pdf";
      // Opens the tier carousel at the premium level with the PDF annotation feature highlighted.
      // Any exception in this path is only printed, so the activity stays as it is.
      Intent intent = TierCarouselActivity.createTaskIntent(account.getAccount(), this, showPremiumData, ServiceLevel.PREMIUM, analyticsLabel);
      TierCarouselActivity.addHighlightedFeatureToIntent(intent, "ANNOTATE_PDFS");
      startActivity(intent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onNodeDrag(MotionEvent downEvent, MotionEvent moveEvent,
                         float distanceX, float distanceY, DaltetroDomNode activeNode)
  {
    // Not used
  }

  @Override
  public void onNodeTouch(DaltetroDomNode touchedNode, MotionEvent event)
  {
    // A null node means the touch hit empty canvas. Only touches on a node are logged as
    // selections.
    if (touchedNode != null)
    {
      reportEvent(new AnalyticsEvent("canvas", "object_interact", "selection", 0));
    }
  }

  @Override
  public void onNodeRelease(DaltetroDomNode activeNode, MotionEvent releaseEvent)
  {
    // close the config menu
    if (markupController != null)
    {
      // Releasing a node collapses any open config container.
      markupController.collapseAll();
    }
  }

  @Override
  public void onDiscard()
  {
    // Read mode is entered first, so edit-mode controls are hidden before the document is
    // reverted.
    exitEditMode();
    dismissSaveDiscardDialog();

    reportEvent(new AnalyticsEvent("send", "option_selected", "discard_button", 0));

    // Undo all previously applied ops. The ops are in undoStack so just undo and clear
    DocumentCanvas state = pdfView.getState();
    // Operations are popped and unapplied from newest to oldest, which reverses the edits in the
    // opposite order to how they were made. The redo stack is then emptied, so none of the
    // discarded edits can be replayed.
    Stack<Operation> undoOperations = state.getUndoStack();
    while (!undoOperations.isEmpty())
    {
      Operation op = undoOperations.pop();
      op.unapply();
    }
    undoOperations.clear();
    state.getRedoStack().clear();

    scheduleBackPress();

  }

  public RemoteCallDispatcher getAppService()
  {
    return appService.getSession();
  }

  @Override
  public void finish()
  {
    // Every call logs the read/edit swap count, including calls that only show the saving dialog.
    reportEvent(new AnalyticsEvent("pdf", "pdf_exited", "read_edit_swaps", readEditCount));

    // Check to see if we are currently processing a save request
    if (isSavingTaskActive())
    {
      SavingPDFDialogFragment savingDialogFragment = (SavingPDFDialogFragment)getSupportFragmentManager().findFragmentByTag
        (DIALOG_SAVING_TAG);
      if (savingDialogFragment == null)
      {
        SavingPDFDialogFragment dialog = new SavingPDFDialogFragment();
        dialog.show(getSupportFragmentManager(), DIALOG_SAVING_TAG);
        saveTimer.start();

      }
    }
    else
    {
      // Delete the temporary file used when editing the
      // PDF document in the markup activity
      if (pdfDocument != null)
      {
        // The temporary copy made by the copy loader is deleted before the activity finishes.
        // getFile is assumed to be non-null whenever pdfDocument is set.
        pdfDocument.getFile().delete();
      }
      super.finish();
    }
  }

  public int getFreeTrialTime()
  {
    return freeTrialTime;
  }

  /**
   * Hides the "Save/Discard" changes dialog
   */
  protected void dismissSaveDiscardDialog()
  {
    // A missing dialog is not an error. dismissAllowingStateLoss lets this run after the
    // activity's state has already been saved, for example from the broadcast receiver.
    SaveDiscardDialog dialog = (SaveDiscardDialog)getSupportFragmentManager().findFragmentByTag
      (DIALOG_SAVE_DISCARD_TAG);
    if (dialog == null)
    {
      return;
    }

    dialog.dismissAllowingStateLoss();
  }

  /**
   * <p>Hides the "pdf options" fragment</p>
   *
   */
  protected void dismissAccessOptions()
  {
    // Removal is posted to the handler, so it runs after the current callback. The listener is
    // detached first, and popBackStackImmediate takes off the top back-stack entry, which is where
    // showAccessOptions placed the overlay.
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        FragmentManager localFragmentManager = getSupportFragmentManager();
        PDFAccessOptionsFragment localPDFAccessOptionsFragment =
          (PDFAccessOptionsFragment)localFragmentManager.findFragmentByTag(DIALOG_OPTIONS_TAG);

        if (localPDFAccessOptionsFragment != null && localPDFAccessOptionsFragment.isAdded())
        {
          localPDFAccessOptionsFragment.setListener(null);
          localFragmentManager.popBackStackImmediate();
        }
      }
    });
  }

  /**
   * @return True if the dialog was shown and subsequently hidden, false
   * if it was not visible before the method was called.
   */
  protected boolean dismissSavingDialog()
  {
    SavingPDFDialogFragment dialog = (SavingPDFDialogFragment)getSupportFragmentManager().findFragmentByTag
      (DIALOG_SAVING_TAG);
    // Returns false when no saving dialog exists. In that case saveTimer is left untouched.
    if (dialog == null)
    {
      return false;
    }

    dialog.dismissAllowingStateLoss();

    saveTimer.stop();
    return true;
  }

  @Override
  public void onContainerClosed(CanvasConfigCollapsibleContainer canvasConfigCollapsibleContainer)
  {
    // The undo controls follow the config container. The trial banner is hidden along with them
    // only during an active, unexpired trial.
    undoRedoControl.setVisibility(View.INVISIBLE);
    if(trialBanner != null)
    {
      if(trialStatus.isStarted(ExportFormat.PDF) && !trialStatus.isExpired(ExportFormat.PDF)) trialBanner.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onContainerOpened(CanvasConfigCollapsibleContainer canvasConfigCollapsibleContainer)
  {
    // Mirrors onContainerClosed. The banner returns only while a PDF trial is started and not
    // expired.
    undoRedoControl.setVisibility(View.VISIBLE);
    if(trialBanner != null)
    {
      if(trialStatus.isStarted(ExportFormat.PDF) && !trialStatus.isExpired(ExportFormat.PDF)) trialBanner.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Premium status is checked again on any activity result, and the banner is hidden once the
    // account is premium.
    if(account.isPremium())
    {
      hideTrialBanner();
    }
  }

  /**
   * Event invoked whenever the back button is pressed.
   */
  @Override
  public void onBackPressed()
  {
    reportEvent(new AnalyticsEvent("send", "option_selected", "back_button", 0));
    WetInkStroke currentDrawing = WetPenHolder.getInstance().getCurrent();
    FragmentManager fm = getSupportFragmentManager();
    // Back first closes anything on the fragment back stack, such as the access options overlay,
    // before edit state is considered.
    if (fm.getBackStackEntryCount() > 0)
    {
      reportEvent(new AnalyticsEvent("send", "back_button", "navigation", 0));
      super.onBackPressed();
    }
    else if (((pdfView.getState() != null && !pdfView.getState().getUndoStack().isEmpty()) || (currentDrawing != null && currentDrawing.isDrying())) && editingPdf)
    {
      // While editing, unsaved work means a non-empty undo stack or an ink stroke still drying. In
      // that case the save/discard dialog is shown, reusing the existing instance if one is found.
      reportEvent(new AnalyticsEvent("send", "back_button", "show_dialog", 0));
      SaveDiscardDialog dialog = (SaveDiscardDialog)fm.findFragmentByTag(DIALOG_SAVE_DISCARD_TAG);
      if (dialog == null)
      {
        dialog = new SaveDiscardDialog();
      }

      dialog.setListener(this);
      dialog.show(getSupportFragmentManager(), DIALOG_SAVE_DISCARD_TAG);
    }
    else if (editingPdf)
    {
      // Edit mode with nothing to save: both stacks are emptied, read mode is entered and, for
      // annotate launches, a second back press is scheduled that leaves the activity.
      reportEvent(new AnalyticsEvent("send", "back_button", "exit_edit_mode", 0));
      DocumentCanvas state = pdfView.getState();
      Stack<Operation> undoOperations = state.getUndoStack();
      undoOperations.clear();
      Stack<Operation> redoOperations = state.getRedoStack();
      redoOperations.clear();
      exitEditMode();
      scheduleBackPress();

    }
    else
    {
      // In read mode, back navigates normally, which reaches finish.
      reportEvent(new AnalyticsEvent("send", "back_button", "navigation", 0));
      super.onBackPressed();
    }
  }

  /**
   * <p>Main entrypoint for button presses; currently this only detects presses to the "save" button for the PDF activity.</p>
   */
  @Override
  public void onClick(View v)
  {
    // When full-screen text editing is active, the first press only ends it and restores the menu;
    // a later press saves. Saving closes the access options overlay first.
    if (v.getId() == R.id.save)
    {
      // Check for full screen text editing first
      if (pdfView.getState().isEditingTextFullScreen())
      {
        pdfView.getDrawingView().exitFullScreenTextEdit();
        showMarkupMenu();
      }
      else
      {
        dismissAccessOptions();
        saveMarkup();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {

    // Created before super.onCreate, so anything restored during super.onCreate can already use
    // getAppService.
    appService = new MarkupEvernoteAppHelper(this, null, false);
    documentHelper = new PdfHelper();

    super.onCreate(savedInstanceState);
    // requestFeature has to be called before setContentView, which is why it comes first.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    setContentView(R.layout.markup_pdf_activity_layout);

    freeTrialTime = getIntent().getIntExtra("pdf_free_trial_time", 3);
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(R.layout.markup_pdf_actionbar_layout);
    View abCustomView = actionBar.getCustomView();

    ToolbarUtils.applyWindowColors(this, getResources().getColor(R.color.white));

    markupController = new CanvasConfigMenu(this, this, true);

    thumbnailList = (SkitchedPDFThumbnailListView)findViewById(R.id.left_drawer);
    thumbnailList.setListener(this);
    drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    // sets a callback to receive notification of the drawer state changes
    drawerLayout.setDrawerListener(this);

    // account is null when the intent names no account. TrialManager receives the same parent
    // account, which may also be null.
    Account parentAcct = Global2.accountManager().getAccount(getIntent());
    account = parentAcct != null ? parentAcct.getInfo() : null;
    TrialManager trialManager = new TrialManager(parentAcct, this, freeTrialTime);
    trialStatus = trialManager;
    entitlements = new CompositeExportCheck(this, trialManager);
    pdfAccessHelper = new PremiumMessages(this);


    preferences = AppPreferences.getAppPreferences(this);

    elbeTixLoader = new ElbeTixFactory(getResources());

    containerView = findViewById(R.id.container);


    readModeBar = (ReadModeBar)abCustomView.findViewById(R.id.read_mode_bar);
    readModeBar.setListener(this);
    readModeBar.setNotWritable();

    contextualPopup = (ContextualPopupView)findViewById(R.id.contextual_popup);
    // The cast holds because elbeTixLoader was just created as an ElbeTixFactory.
    contextualPopup.setStampRenderer(((ElbeTixFactory)elbeTixLoader).createStampSet());
    pdfView = (DaltetroPDFDocumentView)findViewById(R.id.pdf_view);
    pdfView.setReadOnly(true);

    pdfView.getTouchHandler().addGestureListener(this);
    pdfView.setElbeTixLoader(elbeTixLoader);
    pdfView.getTouchHandler().setContextualPopup(contextualPopup);
    // The popup and the drawing view share one operation producer, so popup actions go through the
    // same operations the canvas uses.
    contextualPopup.setOperationProducer(pdfView.getDrawingView().getOperationProducer());

    markupObserver = new CanvasAnalyticsListener();
    markupController.setStateListener(markupObserver);
    undoRedoControl = (UndoRedoDeleteControl)findViewById(R.id.undo_redo_control);
    undoRedoControl.setDrawingView(pdfView.getDrawingView());
    loadingView = findViewById(R.id.loading);
    landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    trialBanner = findViewById(R.id.trial_banner);
    trialBanner.setVisibility(View.INVISIBLE);
    trialBanner.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showAccessOptions();
      }
    });

    // The save button lives in the action bar's custom view. It starts hidden and appears only in
    // edit mode or after a loaded edit session.
    saveButton = getActionBar().getCustomView().findViewById(R.id.save);
    if (saveButton != null)
    {
      saveButton.setVisibility(View.INVISIBLE);
      saveButton.setOnClickListener(this);
    }

    try
    {
      // Initialises the native PDF library. If the native code cannot be linked, the activity
      // shows a toast and closes through super.finish before the receiver is registered, so
      // receiverRegistered stays false.
      Global.Init(this);
    }
    catch (UnsatisfiedLinkError e)
    {
      ErrorReporter.report(e);
      Toast.makeText(this, R.string.wrong_proc_error, Toast.LENGTH_SHORT).show();
      super.finish();
      return;
    }

    // Wires the view's own initial state into every component; a restored state replaces it
    // further down.
    setViewState(pdfView.getState());

    // Log new PDF mark up state to tracker
    if (savedInstanceState == null && isPdfViewReady())
    {
      getMarkupTracker().start();
      MarkupTracker tracker = getMarkupTracker();
      if (Global2.accountManager() != null && account != null)
      {
        if (account.isPremium())
        {
          tracker.setPremium(true);
        }
        else if(((AccountInfo3) account).isPremiumRecurring())
        {
          tracker.setSubscribed(true);
        }
      }
      reportScreen(new ScreenEvent("/markupPDF"));
    }

    boolean recoveredFromSavedState = savedInstanceState != null && savedInstanceState.containsKey(KEY_MULTIPAGE_DOC) && savedInstanceState
      .containsKey(KEY_PDF_FILE);
    // Without a saved document, the copy loader imports the intent's data Uri. forceLoad starts
    // loading immediately instead of waiting for the loader's own start logic.
    if (!recoveredFromSavedState)
    {
      copyLoadTimer.start();
      getSupportLoaderManager().initLoader(LOADER_ACTION_COPY, null, this).forceLoad();
    }
    else
    {
      try
      {
        // Rebuilds EditorState from the bundle before initLoader, because onCreateLoader reads the
        // document, file and Uri from pdfDocument for the rotation loader.
        pdfDocument = new EditorState();
        DaltetroMultipageDomDocument document = (DaltetroMultipageDomDocument)savedInstanceState.getSerializable(KEY_MULTIPAGE_DOC);
        File tempFile = (File)savedInstanceState.getSerializable(KEY_PDF_FILE);
        Uri stolenFile = savedInstanceState.getParcelable(KEY_STOLEN_FILE);
        pdfDocument.setDocument(document);
        pdfDocument.setFile(tempFile);
        pdfDocument.setUri(stolenFile);
        rotationTimer.start();

        getSupportLoaderManager().initLoader(LOADER_ACTION_ROTATE, null, this).forceLoad();

        DaltetroShareView viewState = (DaltetroShareView)savedInstanceState.getSerializable("viewState");
        // Observers are cleared before setViewState registers this activity's components, so each
        // one is attached to the restored state exactly once.
        viewState.deleteObservers();
        viewState.setupFromContext(this);

        if (viewState.getElbeTixLoader() == null)
        {
          viewState.setElbeTixLoader(elbeTixLoader);
        }

        setViewState(viewState);

        float pdfPage = savedInstanceState.getFloat(KEY_PDF_PAGE);
        pdfView.setCurrentPage(pdfPage);

        // Re-entering edit mode goes through enterEditMode again, so the entitlement check runs
        // again after recreation.
        editingPdf = savedInstanceState.getBoolean("isEditingPdf");
        if (editingPdf)
        {
          enterEditMode();
        }

        introShown = savedInstanceState.getBoolean("pdf_intro", false);
        panZoomShown = savedInstanceState.getBoolean("pdf_pan_zoom", false);

        if (savedInstanceState.containsKey("pdfTitle"))
        {
          pdfTitle = savedInstanceState.getString("pdfTitle");
        }
        else
        {
          // An empty title counts as unknown in updateTitle.
          pdfTitle = "";
        }

        if (savedInstanceState.containsKey("include_summary_checked"))
        {
          includeSummaryChecked = savedInstanceState.getBoolean("include_summary_checked");
        }
        readEditCount = savedInstanceState.getInt("read_edit_count", 0);
        animateDrawerOnLoad = savedInstanceState.getBoolean("animatedrawerclosedafterload", true);

      }
      catch (Exception e)
      {
        // Any failure while restoring is rethrown as a RuntimeException, so the activity does not
        // continue with partly restored state.
        throw new RuntimeException(e);
      }
    }

    if (animateDrawerOnLoad)
    {
      // The drawer is open during loading. drawerAnimationListener closes it after the loading
      // view fades out.
      drawerLayout.openDrawer(Gravity.LEFT);
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(MARKUP_PDF_ACTION);
    // On Android 13 and later the receiver is registered as not exported; on earlier versions,
    // only senders that hold the permission can reach it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(saveReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else registerReceiver(saveReceiver, filter, "com.obnevio.oldEverTask.android.permission.APP_EVENT", null);
    receiverRegistered = true;
    // Fragments restored by tag get their listeners and providers set again, so their callbacks
    // reach this activity instance.
    PDFAccessOptionsFragment optionsFragment = (PDFAccessOptionsFragment)getSupportFragmentManager().findFragmentByTag
      (DIALOG_OPTIONS_TAG);
    if (optionsFragment != null)
    {
      optionsFragment.setTrialStatus(trialStatus);
      optionsFragment.setPriceProvider(pdfAccessHelper);
      optionsFragment.setListener(this);
    }

    ListenerDialogFragment saveDiscardDialog = (SaveDiscardDialog)getSupportFragmentManager().findFragmentByTag
      (DIALOG_SAVE_DISCARD_TAG);
    if (saveDiscardDialog != null)
    {
      saveDiscardDialog.setListener(this);
    }

    ListenerDialogFragment accessGrantedDialog = (PDFAccessGrantedDialogFragment)getSupportFragmentManager().findFragmentByTag(DIALOG_ACCESS_GRANTED_TAG);
    if (accessGrantedDialog != null)
    {
      accessGrantedDialog.setListener(this);
    }
    pendingResume = true;
  }

  @Override
  public Loader<EditorState> onCreateLoader(int id, Bundle args)
  {
    // The copy loader reads the intent's data Uri. The rotation loader rebuilds from pdfDocument,
    // which must already be restored.
    if (id == LOADER_ACTION_COPY)
    {
      Uri sourceUri = getIntent().getData();
      return new TempFileLoader(this, sourceUri);
    }
    else if (id == LOADER_ACTION_ROTATE)
    {
      return new PDFRotationLoader(this, pdfDocument.getDocument(), pdfDocument.getFile(), null, null, pdfDocument.getUri());
    }
    else
    {
      return null;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.markup_pdf_menu, menu);

    editTextItem = menu.findItem(R.id.edit_text);
    includeSummaryItem = menu.findItem(R.id.include_summary_menu_item);
    clearItem = menu.findItem(R.id.markup_pdf_clear);

    // During full-screen text editing, the summary and clear items are hidden as soon as the menu
    // is created.
    if (pdfView.getState().isEditingTextFullScreen())
    {
      includeSummaryItem.setVisible(false);
      clearItem.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);

  }

  @Override
  protected void onDestroy()
  {
    // The PDF view is released before super.onDestroy. The references are then cleared so the
    // destroyed activity no longer holds these views.
    if(pdfView != null) pdfView.release();

    super.onDestroy();
    if (receiverRegistered)
    {
      unregisterReceiver(saveReceiver);
    }

    pdfView = null;
    undoRedoControl = null;
    contextualPopup = null;
    markupController = null;
    loadingView = null;
    saveButton = null;
    trialBanner = null;
    readModeBar = null;
    System.gc();
  }

  @Override
  public void onDrawerClosed(View view)
  {
    // Translation optimisation stays on only while the drawer is open.
    pdfView.setOptimizeForTranslation(false);
  }

  @Override
  public void onDrawerOpened(View view)
  {
    // Opening the drawer collapses the config menu and ends any canvas interaction that is still
    // in progress.
    pdfView.setOptimizeForTranslation(true);
    markupController.collapseAll();
    if (pdfView.isInteracting())
    {
      pdfView.endInteraction();
    }
  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset)
  {
    // Not used
  }

  @Override
  public void onDrawerStateChanged(int i)
  {
    // Not used
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Ignore the menu key if we are editing text in full screen
    // (let Android handle if appropriate)
    if (keyCode == KeyEvent.KEYCODE_MENU && pdfView.getState().isEditingTextFullScreen())
    {
      return true;
    }
    else
    {
      return super.onKeyDown(keyCode, event);
    }

  }

  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    EditorState result = (EditorState)data;
    // A null loader is ignored before any timer is stopped.
    if (loader == null)
    {
      return;
    }

    // The loader id decides which timer stops and, later, which load type logLoadEvent reports.
    boolean isImporting = loader.getId() == LOADER_ACTION_COPY;
    boolean isRotating = loader.getId() == LOADER_ACTION_ROTATE;

    if (isImporting)
    {
      copyLoadTimer.stop();
    }
    else if (isRotating)
    {
      rotationTimer.stop();
    }

    markupController.setAllReadOnly();
    markupController.refreshAll();

    // A null result ends the activity. For the copy loader, an unsupported file gets the
    // password-PDF message, and every other failure gets the generic error.
    if (result == null)
    {
      if (isImporting)
      {
        TempFileLoader fileLoader = (TempFileLoader)loader;
        if (fileLoader.isUnsupported())
        {
          Toast.makeText(this, R.string.password_pdf_error, Toast.LENGTH_SHORT).show();
        }
        else
        {
          showUnknownError();
        }
      }
      else
      {
        showUnknownError();
      }

      finish();
      return;
    }

    try
    {
      // The loading view fades out after 100 ms. The fade's end listener then closes the drawer.
      loadingView.postDelayed(fadeOutRunnable, 100);

      applyLoadedDocument(result);

      logLoadEvent(result.getDocument(), loader.getId());
      // Destroying the loader keeps its result from being delivered again later.
      getSupportLoaderManager().destroyLoader(loader.getId());

      // The callout appears on the first read-mode launch, or again after recreation if it was
      // showing, but never for a read-only document.
      if (((preferences.getBoolean("pdf_first_time_read_mode", true)) || introShown) && !readOnlyDocument)
      {
        showCalloutHint();
      }

      if (panZoomShown)
      {
        showPanZoomHint();
      }

      updateIncludeSummaryItem();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      showUnknownError();
    }
  }

  @Override
  public void onLoaderReset(Loader loader)
  {
    // Not used
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item == editTextItem)
    {
      // Opens the active node for editing; onPrepareOptionsMenu shows this item only for Text or
      // Stamp nodes.
      pdfView.editActiveNode();
    }
    else if (item.getItemId() == R.id.markup_pdf_clear)
    {
      if (markupController != null)
      {
        markupController.collapseAll();
      }
      reportEvent(new AnalyticsEvent("document", "doc_change", "clear_markup", 0));
      if (pdfView != null && pdfView.getDocument() != null && pdfView.getState
        () != null && pdfView.getDrawingView() != null)
      {
        if (pdfView != null && pdfView.getState() != null)
        {
          pdfView.getState().removeActiveNode();
          if (pdfView.getDrawingView().getActionMode() != null)
          {
            pdfView.getDrawingView().getActionMode().finish();
          }
          pdfView.getDrawingView().clearActiveNode();
          // Clearing runs as an AllPagesOperation over the whole document and is pushed onto the
          // undo stack, so undo can restore the markup and discard can revert it.
          CompositeOperation clearMarkup = new AllPagesOperation(pdfView.getDocument());
          clearMarkup.apply();
          pdfView.getState().addOperationToUndoStack(clearMarkup);
        }
      }

    }
    else if (item.getItemId() == R.id.include_summary_menu_item)
    {
      if (includeSummaryChecked == null)
      {
        includeSummaryChecked = false;
      }
      // The new value is the inverse of the current check state. For example, a checked item gives
      // includeSummaryChecked false and becomes unchecked, and that choice then overrides the
      // computed default.
      includeSummaryChecked = !includeSummaryItem.isChecked();
      includeSummaryItem.setChecked(!includeSummaryItem.isChecked());
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // When the activity leaves the foreground, the selection is dropped and either full-screen
    // text editing or the current interaction is ended.
    DocumentCanvas state = pdfView.getState();
    if (state.hasActiveNode())
    {
      state.removeActiveNode();
    }
    if (state.isEditingTextFullScreen())
    {
      pdfView.getDrawingView().exitFullScreenTextEdit();
    }
    else
    {
      pdfView.endInteraction();
    }

    pdfView.setOptimizeForTranslation(false);

    markupController.collapseAll();

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    DocumentCanvas state = pdfView.getState();

    if (editTextItem != null)
    {
      // The edit item is shown only for an active Text or Stamp node, and never during full-screen
      // text editing.
      if (state.hasActiveNode() && !state.isEditingTextFullScreen())
      {
        DaltetroDomNode node = state.getActiveNode();
        String nodeType = node.getType();

        boolean shouldDisplay = nodeType.equals("Text") || nodeType.equals("Stamp");
        if (shouldDisplay)
        {
          editTextItem.setVisible(true);
        }
        else
        {
          editTextItem.setVisible(false);
        }
      }
      else
      {
        editTextItem.setVisible(false);
      }
    }

    if (editingPdf)
    {
      if (pdfView != null && pdfView.getDocument() != null && pdfView.getDocument().containsAnnotations())
      {
        clearItem.setEnabled(true);
      }
      else
      {
        clearItem.setEnabled(false);
      }
    }
    else
    {
      // In read mode, the whole menu is cleared, so no options are offered.
      menu.clear();
    }

    updateIncludeSummaryItem();
    // While the callout is showing, clear and summary stay disabled even when they would otherwise
    // be enabled.
    if (introShown)
    {
      if (clearItem != null)
      {
        clearItem.setEnabled(false);
      }
      if (includeSummaryItem != null)
      {
        includeSummaryItem.setEnabled(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);

  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Annotate and view-only launches never get a writable read-mode bar.
    if(isAnnotateAction() || isViewOnlyAction())
    {
      readModeBar.setNotWritable();
    }

    // The first resume after onCreate only schedules the annotate-launch runnable after 50 ms.
    // Later resumes check premium status again, for example after the user returns from the
    // upgrade screen.
    if(pendingResume)
    {
      pendingResume = false;
      if(isAnnotateAction())
      {
        handler.postDelayed(new MarkupPDFActivityRunnable(this), 50);
      }
    }
    else
    {
      if(account != null && account.isPremium())
      {
        dismissAccessOptions();
        hideTrialBanner();

        // A premium account closes the overlay and hides the banner. An unmodified annotate launch
        // that is not editing schedules the runnable; otherwise the bar becomes writable, except
        // for view-only launches.
        if(!pdfDocument.isModified() && !this.editingPdf && isAnnotateAction())
        {
          handler.postDelayed(new MarkupPDFActivityRunnable(this), 50);
        }
        else if(!isViewOnlyAction())
        {
          readModeBar.setWriteable();
        }
      }
    }

    // Sync preferences are written on a background thread, so resume is not blocked. Any failure
    // is only logged.
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          SyncService.writePreferences(EvernoteService.getSession2
            (getApplicationContext(), Global2.accountManager().getAccount().getInfo()));
        }
        catch (final Exception e)
        {
          Log.e("MarkupPDFActivity", "failed to write preferences from user: " + e.getMessage());
        }
      }
    }.start();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    float currentPage = pdfView.getCurrentPage();
    DocumentCanvas state = pdfView.getState();
    if (state != null)
    {
      // The current tool and colour are stored in the state before it is serialised with it.
      state.saveCurrentTool();
      state.saveCurrentColor();
    }
    // Document keys are written only once a document is loaded. A recreation that happens before
    // loading finishes therefore takes the fresh copy path again.
    if (pdfDocument != null && pdfDocument.getDocument() != null)
    {
      outState.putSerializable(KEY_MULTIPAGE_DOC, pdfDocument.getDocument());
      outState.putSerializable(KEY_PDF_FILE, pdfDocument.getFile());
      outState.putSerializable("viewState", state);
      outState.putFloat(KEY_PDF_PAGE, currentPage);
      outState.putParcelable(KEY_STOLEN_FILE, pdfDocument.getUri());
    }

    outState.putBoolean("isEditingPdf", editingPdf);
    // The hint flags record whether each dialog is actually showing at this moment.
    outState.putBoolean("pdf_intro", isCalloutDialogShowing());
    outState.putBoolean("pdf_pan_zoom", isPanZoomDialogShowing());
    if (includeSummaryChecked != null)
    {
      outState.putBoolean("include_summary_checked", includeSummaryChecked);
    }

    if (pdfTitle != null && !pdfTitle.isEmpty())
    {
      outState.putString("pdfTitle", pdfTitle);
    }
    outState.putInt("read_edit_count", readEditCount);
    outState.putBoolean("animatedrawerclosedafterload", animateDrawerOnLoad);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  public void enterMarkupFromAccess()
  {
    // Gives other classes a public way into enterEditMode, including its entitlement check.
    enterEditMode();
  }

  public void setPdfPage(int pdfPage)
  {
    // Moves the viewer to the given page.
    pdfView.goToPage(pdfPage);
  }

  @Override
  public void update(Observable observable, Object data)
  {
    DocumentCanvas state = (DocumentCanvas)observable;
    /*
     * Certain button options are not available when in the process of editing
     * a text field. This can occur when adding text, but also when editing
     * text that has been previously added.
     */
    invalidateOptionsMenu();
    // When text editing starts, the menu items are hidden, the config menu is refreshed and
    // scrolling is turned off; when it ends, scrolling returns and showMarkupMenu restores the
    // items.
    if (data instanceof EditingTextEvent)
    {
      EditingTextEvent editingEvent = (EditingTextEvent)data;
      final boolean isEditingText = editingEvent.editing;
      if (isEditingText)
      {
        editTextItem.setVisible(false);
        markupController.refreshAll();
        includeSummaryItem.setVisible(false);
        clearItem.setVisible(false);
        pdfView.setScrollingEnabled(false);
      }
      else
      {
        pdfView.setScrollingEnabled(true);
        showMarkupMenu();
      }
    }

    if (pdfView != null)
    {
      // After every state change, the thumbnails' annotated-page markers are refreshed from the
      // view.
      List<Integer> annotatedPages = pdfView.getAnnotatedPages();
      thumbnailList.setAnnotatedPageList(annotatedPages);
    }
  }

  // Called from SaveDiscardDialog
  @Override
  public void onSave()
  {
    // Closes the save/discard dialog first, then runs the same save path as the save button.
    dismissSaveDiscardDialog();
    saveMarkup();
  }

  @Override
  public void onBlockingAreaClicked()
  {
    // Tapping outside the access options overlay closes it.
    dismissAccessOptions();
  }

  public void applyLoadedDocument(EditorState result) throws Exception
  {
    pdfDocument = result;
    // The primary style renders the main view and the secondary style renders the thumbnails. The
    // annotated pages are read only after the view has received the document.
    pdfView.setPDFProducer(result.getPrimaryStyle());
    pdfView.setMultipageDocument(result.getDocument());

    thumbnailList.setPdfProducer(result.getSecondaryStyle());
    List<Integer> annotatedPageList = pdfView.getAnnotatedPages();
    thumbnailList.setAnnotatedPageList(annotatedPageList);

    thumbnailList.setMultipageDoc(result.getDocument());

    // A result that reports isModified is shown as read-only: a toast appears, the config menu
    // becomes read-only, the save button is hidden and the bar is made non-writable.
    if (result.isModified())
    {
      Toast.makeText(getApplicationContext(), getString(R.string.this_pdf_is_read_only), Toast.LENGTH_LONG).show();
      readOnlyDocument = true;
      if (markupController != null)
      {
        markupController.setAllReadOnly();
      }
      if (saveButton != null)
      {
        if (landscape)
        {
          saveButton.setVisibility(View.INVISIBLE);
        }
        else
        {
          saveButton.setVisibility(View.GONE);
        }
      }

      if (readModeBar != null)
      {
        readModeBar.setNotWritable();
      }
    }
    else
    {
      updateTitle(result);
      // When editingPdf was restored as true, edit mode is entered again with the save button
      // visible. Other normal launches get a writable read-mode bar.
      if (editingPdf)
      {
        readOnlyDocument = false;
        if (saveButton != null)
        {
          saveButton.setVisibility(View.VISIBLE);
        }
        readModeBar.setVisibility(View.INVISIBLE);
        enterEditMode();
      }
      else if(!isAnnotateAction() && !isViewOnlyAction())
      {
        readModeBar.setWriteable();
      }
    }
  }
}
