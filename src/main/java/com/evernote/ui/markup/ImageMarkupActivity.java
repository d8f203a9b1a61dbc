/*
 * Runs an image annotation editor. A loader supplies the document, and one shared DocumentCanvas
 * view state is bound to the drawing view, the tool menu, the analytics listener and the undo/redo
 * control. The action bar switches between a save bar, a text-done bar and a crop bar as the view
 * state notifies this observer. Saving renders the drawing to a bitmap and hands it to a
 * background archive task while a progress dialog shows. When the matching broadcast reports
 * success, the activity returns a JSON resource result. On recreation, the view state and document
 * info come back from the Bundle and the background bitmaps from per-account temporary storage; if
 * any bitmap is missing, the document is loaded again.
 */
package com.evernote.ui.markup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.markup.DocumentCanvas;

import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.markup.loaders.DaltetroDomDocumentLoader;
import com.evernote.markup.tasks.CreateArchiveImageTask;
import com.evernote.markup.tasks.DeleteUnneededFoldersTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.operations.PageOperation;
import com.evernote.skitchkit.operations.RotateDocumentOperation;
import com.evernote.skitchkit.views.DaltetroSingleDocumentView;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;
import com.evernote.skitchkit.views.active.wetpen.WetPenHolder;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.storage.TempActivityStorage;
import com.evernote.ui.markup.dialogs.SaveDiscardDialog;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.oldEverTask.R;

import app.document.DocumentInfo;

import events.EditingTextEvent;
import events.ToolChangeEvent;

import app.path.GestureListener;

import logging.Logger2;

import app.canvas.menu.CanvasAnalyticsListener;
import app.canvas.menu.CanvasConfigMenu;
import app.canvas.menu.ContainerListener;

import elbetix.RenderResourceProvider;

import app.stamp.ElbeTixFactory;

import drawing.ToolType;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import tracking.AnalyticsEvent;
import tracking.ElapsedTimer;
import tracking.LoadEvent;
import tracking.MarkupTracker;
import tracking.ScreenEvent;

public class ImageMarkupActivity extends FragmentActivity implements Observer, LoaderManager.LoaderCallbacks, View.OnClickListener, GestureListener, SaveDiscardDialog.SaveDiscardListener, GestureDetector.OnGestureListener, ContainerListener
{
    /**
     * Bundle key for the temporary storage folder id. The background bitmaps written in
     * onSaveInstanceState live in that folder.
     */
    private static final String STATE_STORAGE_ID = "STATE_STORAGE_ID";

    protected static final Logger2 LOG = new Logger2("ImageMarkupActivity", null);

    /**
     * Set as the state listener of each edit menu that setupLayout creates, and receives the view
     * state through applyViewState.
     */
    private CanvasAnalyticsListener viewStateController;

    private DaltetroDomDocument document;
    private DocumentInfo evernoteInfo;

    private DaltetroSingleDocumentView documentView;

    /**
     * Started in saveImage and stopped in archiveReceiver, so the elapsed time reported for
     * save_image covers the whole background archive task.
     */
    protected ElapsedTimer saveTimer = new ElapsedTimer();

    private Account account;

    private static final String STATE_DOCUMENT_INFO = "evernoteInformation";
    private static final String STATE_VIEW_STATE = "viewState";

    /**
     * Editing Bar
     **/
    private CanvasConfigMenu editController;
    private MenuItem editTextItem;
    private MenuItem cropItem;
    private MenuItem clearItem;
    private MenuItem rotateRightItem;
    private MenuItem rotateLeftItem;

    /**
     * The one editing state shared by all bound views. It stays null until the loader finishes or
     * a saved state is restored, which is why most callers check it for null first.
     */
    private DocumentCanvas viewState;

    private UndoRedoDeleteControl undoRedoControl;

    private MarkupTracker tracker;
    private ElapsedTimer loadTimer = new ElapsedTimer();

    private View loadingView;

    private Resources resources;
    private RenderResourceProvider elbeTixLoader;
    /**
     * Created on the first onSaveInstanceState and reused after that. finish deletes its folder
     * when the id is non-empty.
     */
    private String storageId = null;

    /**
     * Every view that holds the view state must get the same instance. After setupLayout recreates
     * the views on a configuration change, this runs again so the new views receive it.
     */
    private void applyViewState(DocumentCanvas vs)
    {
        documentView.setViewState(vs);
        editController.setViewState(vs);
        viewStateController.setViewState(vs);
        undoRedoControl.setViewState(vs);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It acts only when the broadcast's
     * original URI equals this activity's output URI, so results of other saves are ignored.
     */
    private BroadcastReceiver archiveReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Uri uri = intent.getParcelableExtra("com.evernote.markup.EXTRA_ORIGINAL_URI");
            if (uri != null && uri.equals(getIntent().getParcelableExtra("com.evernote.daltetro.EXTRA_OUTPUT")))
            {
                saveTimer.stop();
                // A failed archive only stops the timer: the saving dialog stays up and the
                // activity stays open.
                if (intent.getBooleanExtra("success", false))
                {
                    String compressionFormat = intent.getStringExtra("compressionFormat");
                    // Normalizes the reported format for analytics. For example, "image/jpg"
                    // becomes "jpeg" and "image/png" becomes "png"; any other value is passed
                    // through unchanged.
                    if (compressionFormat.contains("jpg") || compressionFormat.contains("jpeg"))
                    {
                        compressionFormat = "jpeg";
                    }
                    else if (compressionFormat.contains("png"))
                    {
                        compressionFormat = "png";
                    }
                    trackLoadEvent(new LoadEvent("save_image", saveTimer.getElapsed(), "forground", compressionFormat));
                    done(uri);
                }
            }
        }
    };

    /**
     * Uses account, so it can only be called after onCreate has assigned it.
     */
    private TempActivityStorage getStorage()
    {
        return TempActivityStorage.getInstance(account.getUserId(), TempActivityStorage.StorageCategory.MAIN);
    }

    /**
     * A non-empty undo stack counts as a change. So does a wet ink stroke that is still drying, so
     * a just-drawn stroke that has not reached the undo stack yet still triggers the save prompt.
     */
    private boolean hasUnsavedChanges()
    {
        WetInkStroke activeStroke = WetPenHolder.getInstance().getCurrent();
        return (viewState != null && !viewState.getUndoStack().isEmpty()) || (
                activeStroke != null && activeStroke.isDrying());
    }

    private boolean hasMarkupTracker()
    {
        return viewState != null && viewState.getMarkupTracker() != null;
    }

    /**
     * Only logs an error, and returns early when a tracker does exist. Callers can therefore call
     * it straight from their else branch.
     */
    private void reportTrackerUnavailable(Object event)
    {
        if (hasMarkupTracker())
        {
            return; // shouldn't happen!
        }

        String errorMsg;
        if (viewState == null)
        {
            errorMsg = "ViewState null when trying to track event. " + event.toString();
        }
        else if (viewState.getMarkupTracker() == null)
        {
            errorMsg = "MarkupTracker null when trying to track event. " + event.toString();
        }
        else
        {
            errorMsg = "Reporting tracker unavailable for event. " + event.toString();
        }

        LOG.error(errorMsg, null);
    }

    /**
     * Commits any pending operation first so it reaches the undo stack before hasUnsavedChanges
     * looks at it. With nothing changed, the activity just finishes without writing anything.
     */
    private void saveImage()
    {
        documentView.commitPendingOperation();
        if (hasUnsavedChanges())
        {
            Bitmap bitmap = documentView.createBitmap();
            // A null bitmap stops the save quietly: no task starts, no dialog shows, and the
            // activity stays open.
            if (bitmap == null)
            {
                return;
            }

            saveTimer.start();
            Uri outUri = (Uri) getIntent().getParcelableExtra("com.evernote.daltetro.EXTRA_OUTPUT");
            // The task reports back through the ARCHIVE_IMAGE_CREATED broadcast that
            // archiveReceiver handles, which then calls done with the output URI.
            new CreateArchiveImageTask(this, bitmap, document, evernoteInfo, viewState.getModelToViewTransform(), outUri)
                    .execute();

            // Shows the non-cancelable progress dialog built in onCreateDialog. onPause removes
            // it.
            showDialog(800);
        }
        else
        {
            finish();
        }
    }

    /**
     * Rebuilds the whole content view. On a configuration change it first ends full-screen text
     * editing or cancels a crop, because those modes belong to the drawing view that is about to
     * be replaced.
     */
    private void setupLayout(Configuration config, boolean firstLoad)
    {
        if (!firstLoad && documentView != null && viewState != null)
        {
            if (viewState.isEditingTextFullScreen())
            {
                documentView.getDrawingView().exitFullScreenTextEdit();
            }
            else if (viewState.isCropping())
            {
                cancelCrop();
            }
        }
        setContentView(R.layout.canvas_activity);
        // A new menu is made on every call, so the view state has to be applied to it again
        // afterwards.
        editController = new CanvasConfigMenu(this, this, false);
        editController.setStateListener(viewStateController);

        loadingView = findViewById(R.id.loading);
        // Starts hidden. onCreateLoader shows it and onLoadFinished hides it. updateMenuItems
        // reads its visibility to decide whether crop and rotate may be enabled.
        loadingView.setVisibility(View.GONE);

        documentView = (DaltetroSingleDocumentView) findViewById(R.id.daltetro_view);
        documentView.setListener(this);

        undoRedoControl = (UndoRedoDeleteControl) findViewById(R.id.undo_redo_control);
        undoRedoControl.setDrawingView(documentView.getDrawingView());

        // Landscape runs full screen. Portrait clears the flag, since the same window persists
        // through rotations and would otherwise keep it.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        showSaveActionBar();
        if (!firstLoad && viewState != null)
        {
            // On first load viewState is either still null or is restored and applied later in
            // onCreate, so it is bound here only on a configuration change once it exists.
            viewState.setupFromContext(this);
            applyViewState(viewState);
            documentView.invalidate();
        }
    }

    /**
     * Every menu item is null-checked, so this can run before onCreateOptionsMenu has looked up
     * the items; nothing changes until they exist.
     */
    private void updateMenuItems()
    {
        if (viewState != null && editTextItem != null)
        {
            // Edit-text is shown for an active Text or Stamp node and hidden when there is no
            // active node or full-screen editing is on. With an active node of another type, the
            // item keeps its current visibility.
            if (viewState.hasActiveNode() && !viewState.isEditingTextFullScreen())
            {
                String type = viewState.getActiveNode().getType();
                if (type.equals("Text") || (
                        type.equals("Stamp") && !viewState.isEditingTextFullScreen()))
                {
                    editTextItem.setVisible(true);
                }
            }
            else
            {
                editTextItem.setVisible(false);
            }
        }
        if (viewState != null && clearItem != null)
        {
            boolean enableClearItem = false;
            // Clear is enabled only when the loaded document actually contains annotations, so
            // there is nothing to wipe on a plain image.
            if (viewState.getDocument() != null && viewState.getDocument().containsAnnotations())
            {
                enableClearItem = true;
            }
            clearItem.setEnabled(enableClearItem);
        }
        // This method only ever enables crop and rotate, once loading has ended; it never disables
        // them.
        boolean enableEditItems = loadingView.getVisibility() == View.GONE;
        if (enableEditItems)
        {
            if (cropItem != null)
            {
                cropItem.setEnabled(true);
            }
            if (rotateRightItem != null)
            {
                rotateRightItem.setEnabled(true);
            }
            if (rotateLeftItem != null)
            {
                rotateLeftItem.setEnabled(true);
            }
        }
    }

    /**
     * Restores the normal save bar and edit items and collapses the tool containers; it is the
     * counterpart of showCustomActionBar. It uses the menu items without null checks, so the
     * options menu must already exist.
     */
    private void showEditMenu()
    {
        showSaveActionBar();
        if (editTextItem != null && viewState.hasActiveNode() && !viewState.isEditingTextFullScreen())
        {
            editTextItem.setVisible(true);
        }
        clearItem.setVisible(true);
        rotateRightItem.setVisible(true);
        rotateLeftItem.setVisible(true);
        cropItem.setVisible(true);

        editController.hideAll();
    }

    /**
     * Swaps in a text-done or crop-done layout and routes its done button to onClick. It hides the
     * edit items and expands all tool containers while that mode lasts.
     */
    private void showCustomActionBar(int barResId)
    {
        getActionBar().setCustomView(barResId);
        View v = getActionBar().getCustomView().findViewById(R.id.textDoneButton);
        if (v != null)
        {
            v.setOnClickListener(this);
        }
        if (editTextItem != null)
        {
            editTextItem.setVisible(false);
        }
        clearItem.setVisible(false);
        rotateRightItem.setVisible(false);
        rotateLeftItem.setVisible(false);
        cropItem.setVisible(false);

        editController.expandAll();
    }

    /**
     * The save button goes through onClick to saveImage.
     */
    private void showSaveActionBar()
    {
        getActionBar().setCustomView(R.layout.save_on_left_actionbar);
        View v = getActionBar().getCustomView().findViewById(R.id.save);
        if (v != null)
        {
            v.setOnClickListener(this);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before a view state with a tracker exists, for example while the loader is still running,
     * events are dropped and an error is logged instead.
     */
    private void trackEvent(AnalyticsEvent event)
    {
        if (hasMarkupTracker())
        {
            viewState.getMarkupTracker().trackEvent(event);
        }
        else
        {
            reportTrackerUnavailable(event);
        }
    }

    @Override
    public void onNodeDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, DaltetroDomNode activeNode)
    {    }

    @Override
    public void onNodeTouch(DaltetroDomNode node, MotionEvent event)
    {
        if (node != null)
        {
            trackEvent(new AnalyticsEvent("canvas", "object_interact", "selection", 0L));
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent)
    {
        return false;
    }

    /**
     * Called by the save/discard dialog. It dismisses the dialog allowing state loss, then
     * finishes, so unsaved edits are dropped.
     */
    @Override
    public void onDiscard()
    {
        trackEvent(new AnalyticsEvent(
                "send",
                "option_selected",
                "discard_button",
                0L
        ));
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                "saveDiscardDialogCanvas");
        if (saveDiscardDialog != null)
        {
            saveDiscardDialog.dismissAllowingStateLoss();
        }
        finish();
    }

    @Override
    public void onNodeRelease(DaltetroDomNode activeNode, MotionEvent event)
    {
        if (editController != null)
        {
            editController.collapseAll();
        }
    }

    /**
     * Clears the in-progress crop operation. If crop is still the current tool, it restores the
     * tool that was chosen before crop, as saved when the crop item was selected.
     */
    public void cancelCrop()
    {
        documentView.getDrawingView().clearCurrentOperation();
        if (viewState.getCurrentlySelectedTool() == ToolType.CROP)
        {
            viewState.setCurrentToolToPreviouslySelectedTool();
        }
        showEditMenu();
        undoRedoControl.setVisibility(View.VISIBLE);
        trackEvent(new AnalyticsEvent("document", "doc_change", "crop_cancel_button", 0L));
    }

    /**
     * On back release it ends a crop or full-screen text edit. The event still goes on to super,
     * so onBackPressed may run as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (viewState != null && viewState.isCropping())
            {
                cancelCrop();
            }
            else if (viewState != null && viewState.isEditingTextFullScreen())
            {
                documentView.getDrawingView().exitFullScreenTextEdit();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * After finishing, it starts cleanup of unneeded folders for the document info and deletes the
     * temporary bitmap folder, if one was created.
     */
    @Override
    public void finish()
    {
        super.finish();
        new DeleteUnneededFoldersTask(this).execute(evernoteInfo);

        if (!TextUtils.isEmpty(storageId))
        {
            TempActivityStorage storage = getStorage();
            if (storage != null)
            {
                storage.deleteTempActivityFolder(storageId);
            }
        }
    }

    /**
     * Called before each rotation and in onPause. Does nothing while no view state exists.
     */
    public void applyContentScale()
    {
        if (viewState != null)
        {
            viewState.setContentScaleFactorIfNeeded();
        }
    }

    /**
     * Closing a tool container hides the undo/redo control; onContainerOpened shows it again.
     */
    @Override
    public void onContainerClosed(CanvasConfigCollapsibleContainer container)
    {
        undoRedoControl.setVisibility(View.INVISIBLE);
    }

    /**
     * With unsaved changes, the save/discard dialog decides what happens; otherwise the activity
     * leaves at once. Either path records a back_button event.
     */
    @Override
    public void onBackPressed()
    {
        if (hasUnsavedChanges())
        {
            showSaveDiscardDialog();
            trackEvent(new AnalyticsEvent(
                    "send",
                    "back_button",
                    "show_dialog",
                    0L
            ));
        }
        else
        {
            trackEvent(new AnalyticsEvent(
                    "send",
                    "back_button",
                    "navigation",
                    0L
            ));
            finish();
        }
    }

    /**
     * Handles three buttons. Save runs saveImage. The custom bar's done button ends text editing
     * or applies a crop by committing it. The crop cancel button runs cancelCrop.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.save)
        {
            saveImage();
        }
        else if (v.getId() == R.id.textDoneButton)
        {
            if (viewState.isEditingTextFullScreen())
            {
                documentView.getDrawingView().exitFullScreenTextEdit();
            }
            else if (viewState.isCropping())
            {
                documentView.commitPendingOperation();
                showEditMenu();
                undoRedoControl.setVisibility(View.VISIBLE);
                trackEvent(new AnalyticsEvent("document", "doc_change", "crop_apply_button", 0L));
            }
        }
        else if (v.getId() == R.id.crop_cancel_button)
        {
            cancelCrop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setupLayout(newConfig, false);
    }

    @Override
    public void onContainerOpened(CanvasConfigCollapsibleContainer container)
    {
        undoRedoControl.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters here. Tracker and account are set before super.onCreate, the action bar
     * feature is requested before setupLayout sets the content view, and setupLayout must run
     * before any restored view state is applied to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        tracker = new MarkupTracker(this, "ENAndroid");
        account = Global2.accountManager().getAccount(getIntent());
        // The page view and the screen are tracked only on a fresh start, not when the activity is
        // recreated.
        if (savedInstanceState == null)
        {
            // first load
            Tracker2.trackPageView("/markupImage");
            tracker.trackScreen(new ScreenEvent("canvas"));
        }
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        resources = getResources();
        viewStateController = new CanvasAnalyticsListener();
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM
        );
        showSaveActionBar();
        ToolbarUtils.applyWindowColors(this, getResources().getColor(R.color.white));
        elbeTixLoader = new ElbeTixFactory(resources);
        boolean restored = false;
        setupLayout(resources.getConfiguration(), true);

        // Restoring needs both the view state key and the document info key. If either is missing,
        // the code falls through to loading the document.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_VIEW_STATE) && savedInstanceState
                .containsKey(STATE_DOCUMENT_INFO))
        {

            storageId = savedInstanceState.getString(STATE_STORAGE_ID, null);

            if (TextUtils.isEmpty(storageId))
            {
                LOG.warn("setupFromInstanceState(): mActivityStorageId is aempty", null);
            }
            else
            {
                TempActivityStorage storage = getStorage();
                if (storage == null)
                {
                    LOG.warn("setupFromInstanceState(): storage == null", null);
                }
                else
                {
                    evernoteInfo = (DocumentInfo) savedInstanceState.getSerializable(STATE_DOCUMENT_INFO);

                    viewState = (DocumentCanvas) savedInstanceState.getSerializable(STATE_VIEW_STATE);
                    viewState.setElbeTixLoader(elbeTixLoader);
                    // Clears observers on the deserialized object before this activity registers
                    // itself further down.
                    viewState.deleteObservers();
                    document = viewState.getDocument();
                    // a missing cached bitmap makes the document load again through the loader
                    boolean bitmapsRestored = true;
                    // Bitmaps are not stored in the Bundle. Child i of the background layer is
                    // read from storage under the name String.valueOf(i), matching
                    // onSaveInstanceState. For three children, "0", "1" and "2" are read; if "1"
                    // is missing, the loop stops and the loader runs instead.
                    DaltetroDomNodeImpl backgroundLayer = document.getBackgroundLayer();
                    if (backgroundLayer != null)
                    {
                        CopyOnWriteArrayList<DaltetroDomNode> children = backgroundLayer.getChildren();
                        for (int i = 0; i < children.size(); ++i)
                        {
                            // The cast assumes every background-layer child is a DaltetroDomBitmap;
                            // any other node type would throw here.
                            DaltetroDomBitmap bitmapNode = (DaltetroDomBitmap) children.get(i);
                            Bitmap bmp = storage.readBitmap(storageId, String.valueOf(i));
                            if (bmp == null)
                            {
                                bitmapsRestored = false;
                                break;
                            }
                            bitmapNode.setBitmap(bmp);
                        }
                    }
                    // The restored state is bound and observed only when every background bitmap
                    // came back; otherwise it is left unused.
                    if (bitmapsRestored)
                    {
                        viewState.setupFromContext(this);
                        viewState.addObserver(this);
                        applyViewState(viewState);
                        documentView.invalidate();

                        restored = true;
                    }
                }
            }
        }

        // The loader id 2 matches the only id onCreateLoader accepts.
        if (!restored)
        {
            loadTimer.start();
            getSupportLoaderManager().initLoader(2, null, this);
        }

        // Registered on every create to pair with the unregister in onDestroy, so the save result
        // reaches this instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evernote.markup.ARCHIVE_IMAGE_CREATED");
        registerReceiver(archiveReceiver, filter);

        // Rebinds a save/discard dialog that survived recreation to this new activity instance, so
        // its save and discard callbacks reach onSave and onDiscard here.
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                "saveDiscardDialogCanvas");
        if (saveDiscardDialog != null)
        {
            saveDiscardDialog.setListener(this);
        }
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The saving dialog cannot be cancelled, so the user waits for the archive broadcast that
        // finishes the activity.
        if (id == 800)
        {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.saving));
            return dialog;
        }

        // Error dialog shown by onLoadFinished when loading failed. Its OK button finishes the
        // activity, since there is nothing to edit.
        if (id == 5)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.load_image_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    finish();
                }
            }).setCancelable(false);
            return builder.create();
        }

        return null;
    }

    @Override
    public Loader<Pair<DocumentInfo, DaltetroDomDocument>> onCreateLoader(int id, Bundle args)
    {
        // The loading view stays visible for the whole load, which also keeps crop and rotate from
        // being enabled.
        if (id == 2)
        {
            loadingView.setVisibility(View.VISIBLE);
            return new DaltetroDomDocumentLoader(this, getIntent());
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.markup_menu, menu);
        editTextItem = menu.findItem(R.id.edit_text);
        /**
         * menu needs to be created before updateMenuItems can be called
         */
        cropItem = menu.findItem(R.id.crop);
        clearItem = menu.findItem(R.id.clear);
        rotateRightItem = menu.findItem(R.id.rotate_right);
        rotateLeftItem = menu.findItem(R.id.rotate_left);
        updateMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the view state's tracker before the receiver is unregistered.
     */
    @Override
    protected void onDestroy()
    {
        if (hasMarkupTracker())
        {
            viewState.getMarkupTracker().stop();
        }
        super.onDestroy();
        unregisterReceiver(archiveReceiver);
    }

    /**
     * The RESOURCE extra is the JSON of a DraftResource that points at the saved URI and carries
     * the image-markup tag. If JSON building fails, the error is reported and a toast shown, and
     * the activity stays open with no result set.
     */
    private void done(Uri uri)
    {
        try
        {
            Intent result = new Intent();

            DraftResource resultResource = new DraftResource();
            resultResource.setUri(uri);
            Bundle bundle = new Bundle();
            bundle.putString("evernote.markup", "type:image");
            resultResource.appData = bundle;
            result.putExtra("RESOURCE", resultResource.toJson().toString());
            setResult(Activity.RESULT_OK, result);
        }
        catch (JSONException e)
        {
            ErrorReporter.report(e);
            ToastUtils.showResourceAtGravity(R.string.unexpected_problem_saving, 1, 0);
            return;
        }

        finish();
    }

    /**
     * Swallows the menu key during full-screen text editing so the options menu does not open over
     * it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (viewState != null && viewState.isEditingTextFullScreen())
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
    {
        return false;
    }

    /**
     * data is a Pair of document info and document. A null pair means loading failed.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Pair resultPair = (Pair) data;
        loadTimer.stop();
        if (resultPair != null)
        {
            evernoteInfo = (DocumentInfo) resultPair.first;
            document = (DaltetroDomDocument) resultPair.second;

            // A freshly loaded state gets the shared tracker and starts it here. The restore path
            // in onCreate does neither.
            viewState = new DocumentCanvas(this);
            viewState.addObserver(this);
            viewState.setElbeTixLoader(elbeTixLoader);
            viewState.setTracker(tracker);
            tracker.start();
            MarkupTracker markupTracker = viewState.getMarkupTracker();
            // Premium takes precedence. The business flag is set only for a logged-in, non-premium
            // account whose business id is positive.
            if (account.isLoggedIn())
            {
                AccountInfo2 accountInfo = account.getInfo();
                if (accountInfo.isPremium())
                {
                    markupTracker.setPremium(true);
                }
                else if (accountInfo.getBusinessId() > 0)
                {
                    markupTracker.setBusiness(true);
                }
            }
            if (document != null) {
                // A document that already has annotations is reported as rich_image; any other is
                // reported as standard_image.
                boolean hasAnnotations = new AnnotationsCounter().getAnnotationsCount(document).hasAnnotations();
                String origin = "standard_image";

                if (hasAnnotations) {
                    origin = "rich_image";
                }

                LoadEvent event = new LoadEvent("load_image", loadTimer.getElapsed(), "evernote_dom_loader", origin);
                if (hasMarkupTracker()) {
                    viewState.getMarkupTracker().trackLoad(event);
                } else {
                    reportTrackerUnavailable(event);
                }
            }

            // The document is set before applyViewState so every bound view sees it on its first
            // draw.
            viewState.setDocument(document);

            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            applyViewState(viewState);
            documentView.invalidate();
            getSupportLoaderManager().destroyLoader(loader.getId());
            // The loading view is gone by now, so this call enables crop and rotate.
            updateMenuItems();
        }
        else
        {
            // No view state exists on failure, so a separate tracker records the failed load
            // before the error dialog shows.
            new MarkupTracker(this, "ENAndroid").trackLoad(new LoadEvent("load_pdf", loadTimer.getElapsed(), "failed", "unknown"));
            showDialog(5);
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    { }

    /**
     * Each editing action collapses the tool containers and records an analytics event. It pushes
     * its operation onto the undo stack, where undo can reach it and hasUnsavedChanges will count
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.save)
        {
            trackEvent(new AnalyticsEvent(
                    "send",
                    "option_selected",
                    "save_markup_button",
                    0L
            ));
            saveImage();
            return true;
        }
        else if (item.getItemId() == android.R.id.home)
        {
            // Home with unsaved changes shows the dialog and returns true. Without changes it
            // finishes and falls through to super.
            if (hasUnsavedChanges())
            {
                showSaveDiscardDialog();
                return true;
            }
            else
            {
                finish();
            }
        }
        else if (item.getItemId() == R.id.clear)
        {
            if (editController != null)
            {
                editController.collapseAll();
            }
            trackEvent(new AnalyticsEvent("document", "doc_change", "clear_markup", 0L));

            if (viewState != null && viewState.getDocument() != null)
            {
                viewState.removeActiveNode();
                // Clearing is a single PageOperation, applied and then pushed as one undo step, so
                // one undo brings every removed annotation back.
                PageOperation pageOperation = new PageOperation(viewState.getDocument());
                pageOperation.apply();
                viewState.addOperationToUndoStack(pageOperation);
            }
        }
        else if (item.getItemId() == R.id.rotate_right)
        {
            if (editController != null)
            {
                editController.collapseAll();
            }
            trackEvent(new AnalyticsEvent("document", "doc_change", "rotate_right", 0L));

            // Content scale is settled before the rotation operation is built from the view state.
            applyContentScale();
            RotateDocumentOperation operation = new RotateDocumentOperation(Path.Direction.CW, viewState);
            operation.apply();
            if (viewState.hasActiveNode())
            {
                viewState.removeActiveNode();
            }
            viewState.addOperationToUndoStack(operation);
        }
        else if (item.getItemId() == R.id.rotate_left)
        {
            if (editController != null)
            {
                editController.collapseAll();
            }
            trackEvent(new AnalyticsEvent("document", "doc_change", "rotate_left", 0L));

            applyContentScale();
            RotateDocumentOperation operation = new RotateDocumentOperation(Path.Direction.CCW, viewState);
            operation.apply();
            if (viewState.hasActiveNode())
            {
                viewState.removeActiveNode();
            }
            viewState.addOperationToUndoStack(operation);
        }
        else if (item == editTextItem)
        {
            documentView.editActiveText();
        }
        else if (item.getItemId() == R.id.crop)
        {
            if (editController != null)
            {
                editController.collapseAll();
            }
            if (viewState != null)
            {
                viewState.isEditingTextFullScreen();
                viewState.removeActiveNode();
                // Saves the previous tool so cancelCrop can restore it. The view state then sends
                // a ToolChangeEvent, and update uses it to install the crop bar and start
                // cropping.
                viewState.setCurrentToolAndSavePreviouslySelected(ToolType.CROP);
                trackEvent(new AnalyticsEvent("document", "doc_change", "crop_tool", 0L));
            }
        }
        else if (item == editTextItem)
        {
            documentView.editActiveText();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves any modal mode on pause: full-screen text editing is ended, a crop is cancelled, or
     * else a pending operation is committed. The state saved next then holds no half-done edit.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (viewState != null && viewState.isEditingTextFullScreen())
        {
            documentView.getDrawingView().exitFullScreenTextEdit();
        }
        else if (viewState != null && viewState.isCropping())
        {
            cancelCrop();
        }
        else
        {
            documentView.commitPendingOperation();
        }

        if (viewState != null)
        {
            viewState.saveCurrentTool();
            viewState.saveCurrentColor();
        }
        if (viewState != null && viewState.hasActiveNode())
        {
            viewState.removeActiveNode();
        }
        applyContentScale();
        // Removes the saving dialog created by showDialog(800).
        removeDialog(800);
        if (editController != null)
        {
            editController.collapseAll();
        }
    }

    /**
     * The Bundle holds the storage id, the document info and the view state. Background bitmaps go
     * to temporary storage instead, one per child, named by its index.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        TempActivityStorage storage = getStorage();
        if (storage == null)
        {
            LOG.error("onSaveInstanceState(): storage == null", null);
        }
        else
        {
            // The folder is created once per activity instance and reused on every later save. The
            // id is stored even when the document is not ready, which lets finish delete the
            // folder.
            if (storageId == null)
            {
                storageId = storage.createActivityFolder(this);
            }
            outState.putSerializable(STATE_STORAGE_ID, storageId);

            if (viewState != null && evernoteInfo != null && viewState.getDocument() != null && !TextUtils.isEmpty(
                    storageId))
            {
                outState.putSerializable(STATE_DOCUMENT_INFO, evernoteInfo);
                outState.putSerializable(STATE_VIEW_STATE, viewState);
                DaltetroDomNodeImpl backgroundLayer = viewState.getDocument().getBackgroundLayer();
                if (backgroundLayer != null)
                {
                    CopyOnWriteArrayList<DaltetroDomNode> children = backgroundLayer.getChildren();
                    for (int i = 0; i < children.size(); ++i)
                    {
                        DaltetroDomBitmap bitmapNode = (DaltetroDomBitmap) children.get(i);
                        storage.writeBitmap(storageId, String.valueOf(i), bitmapNode.getBitmap());
                    }
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent)
    {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent)
    {

    }

    @Override
    public void onLongPress(MotionEvent motionEvent)
    {

    }

    /**
     * Reuses a dialog fragment already registered under the tag, and sets the listener each time
     * before showing it.
     */
    public void showSaveDiscardDialog()
    {
        SaveDiscardDialog dialogFragment = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                "saveDiscardDialogCanvas");
        if (dialogFragment == null)
        {
            dialogFragment = new SaveDiscardDialog();
        }
        dialogFragment.setListener(this);
        dialogFragment.show(getSupportFragmentManager(), "saveDiscardDialogCanvas");
    }

    protected void trackLoadEvent(LoadEvent event)
    {
        if (hasMarkupTracker())
        {
            viewState.getMarkupTracker().trackLoad(event);
        }
        else
        {
            reportTrackerUnavailable(event);
        }
    }

    /**
     * Only events from the current view state switch the action bar. Any notification refreshes
     * the menu items.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (observable == viewState)
        {
            // Starting text editing shows the text-done bar; stopping it restores the edit menu.
            if (data instanceof EditingTextEvent)
            {
                boolean editing = ((EditingTextEvent) data).editing;
                if (editing)
                {
                    showCustomActionBar(R.layout.text_done_actionbar);
                }
                else
                {
                    showEditMenu();
                }
            }
            else if (data instanceof ToolChangeEvent && (((ToolChangeEvent) data).tool == ToolType.CROP))
            {
                // Choosing crop swaps in the crop-done bar, wires its cancel button, hides
                // undo/redo and starts the crop in the document view.
                showCustomActionBar(R.layout.crop_done_bar);
                View cancel = getActionBar().getCustomView().findViewById(R.id.crop_cancel_button);
                if (cancel != null)
                {
                    cancel.setOnClickListener(this);
                }
                undoRedoControl.setVisibility(View.GONE);
                documentView.startCrop();
            }
        }
        updateMenuItems();
    }

    /**
     * The dialog's save path dismisses the dialog, then runs saveImage, which finishes at once if
     * nothing changed.
     */
    @Override
    public void onSave()
    {
        trackEvent(new AnalyticsEvent("send", "option_selected", "save_markup_button", 0L));
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                "saveDiscardDialogCanvas");
        if (saveDiscardDialog != null)
        {
            saveDiscardDialog.dismissAllowingStateLoss();
        }
        saveImage();
    }
}
