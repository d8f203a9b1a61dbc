/*
 * Hosts a note's body as a vertical stack of rich text view groups, where each child view carries
 * its RichTextViewGroup in its tag, so child indexes are group positions. It tracks which group
 * takes typed text, saves and rebuilds the stack through a Bundle, and writes content to temp
 * files through the subclass's writeContent. For ink, it swaps a run of resource groups for an ink
 * fragment hosted in a FrameLayout inserted at inkStartRvg; closing goes through
 * stopInkEditorAndSave2 and the subclass's onInkClosed. While content loads, loadingContent and
 * waitLock make insert requests wait up to 500 ms before running on the main thread.
 */
package com.evernote.note.composer.richtext;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.eninkcontrol.ENInkBaseControlFragment;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.ENInkHuaWeiControlFragment;
import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.InkEventListener;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.ViewGroupFactory;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.oldEverTask.R;

import app.types.ResultCallback;
import ce.dispatch.EditorType;
import inkbuffer.SharedBufferConfig;
import backend.ErrorReport;
import backend.GaTracker;
import backend.PageBackend;
import app.notebook2.OriginalResource;
import app.notebook2.PenKitUtils;
import app.signature.PageSignature2;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import notefiles.ContentFiles;
import richtext.undo.ActionCapabilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * This is the main class for whatever UI we present the rich text with, scrollview layout, edittext,
 * etc.
 */
public abstract class RichTextComposer<EditNoteFragment extends NewNoteFragment<?>> extends LinearLayout {

    /**
     * Context given to the constructor; it inflates groups, reads resources and strings, and is
     * cast to the hosting activity.
     */
    protected final Context          context;
    
    /**
     * The composer is its own container, so container.getChildCount and indexOfChild give
     * positions in the group stack.
     */
    protected final LinearLayout     container = this;
    
    /**
     * Main fragment of the hosting activity, or null when the activity is none of the three known
     * types or the cast failed; several callers check it for null before use.
     */
    protected final EditNoteFragment       noteFragment;
    protected final EvernoteFragmentActivity      activity;
    /**
     * Built with the application context; the constructor binds it to a FormattingBar and installs
     * the click and ink menu handlers.
     */
    protected final ToolbarManager toolbarController = new ToolbarManager(Evernote.getAppContext());
    protected RichTextWatcher       richTextWatcher;
    protected RvgFactoryRegistry        rvgFactory;
    /**
     * Maps style ids to span handlers: 1 bold, 2 italic, 3 underline, 6 highlight, as registered
     * in the constructor; applyActiveFormats sends ids back through it.
     */
    protected final SpanManager    actionRegistry = new SpanManager();
    /**
     * Main-looper handler for delayed keyboard focus, padding changes, toolbar refreshes and
     * deferred text insertion.
     */
    protected final Handler        mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Group that receives appended or typed text; changed through setFocussedRvg so the subclass's
     * focus state follows.
     */
    protected RichTextViewGroup    focusedRvg;
    /**
     * Found lazily by findScrollView when the ink editor opens; the ink listener's scroll math
     * needs it.
     */
    protected StretchScrollView    scrollView;

    /**
     * Saved under SI_RVG_UNDER_INK_RVG_BLOCK and taken out of the container once the ink control
     * attaches.
     */
    protected List<RichTextViewGroup> underInkRVGs; // the views hidden under the ink editor
    /**
     * Keyed by attachment Uri and rebuilt on each ink start, so createInkRvgBlock can hand back an
     * existing group for a page instead of making a new attachment.
     */
    protected Map<Uri, RichTextViewGroup> inkResourceGroups;

    /**
     * Stays null until the ink listener's attachControl runs; reportError treats null as "control
     * not yet attached". The style listener and updateInkToolbar cast it to PageController.
     */
    protected PageBackend inkControl;

    protected String textHint;
    protected String todoHint;

    /**
     * Both start at 0 in the constructor; height sizes the ink layout and the resource editor, and
     * both together form the ink fragment's default page size.
     */
    protected int width;
    protected int height;

    protected int startOffset = 0;
    protected int endOffset = 0;

    protected int inkStartRvg = -1; // this is the rvg index under the block when we started the ink
    protected int inkClickRvg = -1; // this is the rvg index we were actually on when we clicked
    /**
     * Filled by requestInkSave; notifyInkCallbacks fires each entry once and then empties the
     * list.
     */
    protected List<InkDoneCallback> inkCallbacks = new ArrayList<>();
    protected final KeyboardUtils.InputMethodBridge inputMethodHelper;

    protected int pendingCount = 0;
    /**
     * Monitor that content-insertion waiters sleep on; restoreRvgList notifies it when
     * loadingContent drops to false.
     */
    protected final Object waitLock = new Object();
    /**
     * True while restoreRvgList rebuilds the stack; the insert*WhenReady methods and
     * TextInsertThread wait while it is set.
     */
    protected boolean loadingContent;

    protected int horizontalPadding = 0;
    protected boolean restoringState;

    protected ENInkBaseControlFragment inkFragment;

    /**
     * Forwards every analytics event from the ink fragment to Tracker2 unchanged.
     */
    protected GaTracker inkTracker = new GaTracker() {
        @Override
        public void trackEvent(String category, String action, String label,
                long value) {
            Tracker2.trackEvent(category, action, label, value);
        }
    };
    /**
     * Set by setChanged and cleared by isChanged, reset and setSimpleText; isChanged reports it
     * once and then clears it.
     */
    protected boolean changed;
    /**
     * Set at the end of startInkEditor2; while true, keyboard focus requests do nothing and
     * setHorizontalPadding only stores the value.
     */
    protected boolean inkOpen;
    /**
     * The one resource editor made by ensureResourceRvg; saveState takes it out of the container
     * first so it is not saved among the groups.
     */
    protected RichTextViewGroup resourceGroup;
    /**
     * Built once by ensureInkEditorLayout with id R.id.ink_editor, which the fragment transaction
     * uses as the fragment's container.
     */
    protected FrameLayout inkEditorLayout;

    protected static final Logger2 logger = new Logger2("RichTextComposer", null);

    /**
     * Posted by the ink listener's flush; it refreshes the toolbar fragment only while ink is open
     * and the fragment is still attached.
     */
    protected final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            if(inkOpen && noteFragment != null && noteFragment.isAttachedToActivity()) {
                toolbarController.refreshFragment();
            }
        }
    };

    /**
     * Refreshes the note fragment's action bar, skipped when the fragment is null or detached.
     */
    protected final Runnable toolbarUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (noteFragment != null && noteFragment.isAttachedToActivity())
                noteFragment.refreshActionBar();
        }
    };

    /**
     * Created lazily by decryptSpan and filled with one DraftResource per en-media tag found in
     * decrypted content.
     */
    protected ArrayList<DraftResource> draftResources;

    /**
     * Field initializers run before the subclass's own fields are set, so the subclass's
     * createClickListener runs before those fields have values.
     */
    protected View.OnClickListener toolbarClickListener = createClickListener();

    RVGSavedInstance pendingInstance = null;
    ArrayList<String> pendingTexts = new ArrayList<>();

    int pendingIndex = 0;

    public AtomicBoolean readyFlag = new AtomicBoolean(true);

    /**
     * Ink style popup whose content view holds the stroke and color ImageViews that
     * updateInkToolbar reads; it must be set before updateInkToolbar runs.
     */
    PopupWindow stylePopup;

    // handles the pen color and stroke buttons of the ink style popup
    View.OnClickListener inkStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Color buttons load their color resource and set it as the pen color. stroke_one,
            // stroke_two and stroke_three map to pen styles 0, 1 and 2, the same numbering
            // updateInkToolbar switches on. Unknown ids fall through and still redraw the toolbar
            // below.
            switch (view.getId()) {
                case R.id.color_four: {
                    Tracker2.trackEvent("note", "ink", "set_color_4", 0L);
                    int color = context.getResources().getColor(R.color.ink_color_four);
                    ((PageController) inkControl).setPenColor(color);
                    break;
                }
                case R.id.color_one: {
                    Tracker2.trackEvent("note", "ink", "set_color_1", 0L);
                    int color = context.getResources().getColor(R.color.ink_color_one);
                    ((PageController) inkControl).setPenColor(color);
                    break;
                }
                case R.id.color_three: {
                    Tracker2.trackEvent("note", "ink", "set_color_3", 0L);
                    int color = context.getResources().getColor(R.color.ink_color_three);
                    ((PageController) inkControl).setPenColor(color);
                    break;
                }
                case R.id.color_two: {
                    Tracker2.trackEvent("note", "ink", "set_color_2", 0L);
                    int color = context.getResources().getColor(R.color.ink_color_two);
                    ((PageController) inkControl).setPenColor(color);
                    break;
                }
                case R.id.stroke_one:
                    Tracker2.trackEvent("note", "ink", "set_size_1", 0L);
                    ((PageController) inkControl).setPenStyle(0);
                    break;
                case R.id.stroke_three:
                    Tracker2.trackEvent("note", "ink", "set_size_3", 0L);
                    ((PageController) inkControl).setPenStyle(2);
                    break;
                case R.id.stroke_two:
                    Tracker2.trackEvent("note", "ink", "set_size_2", 0L);
                    ((PageController) inkControl).setPenStyle(1);
                    break;
                default:
                    break;
            }
            // Re-reads the pen style and color from the controller so the popup's highlights match
            // the new choice before the toolbar fragment is refreshed.
            updateInkToolbar();
            toolbarController.refreshFragment();
        }
    };

    /**
     * Resolves the hint, finds the owning fragment, sets up a vertical layout without animations
     * and registers the toolbar and span handlers. The context must be an EvernoteFragmentActivity
     * unless running in the layout editor, or the cast throws ClassCastException.
     */
    public RichTextComposer(Context c, AttributeSet attrs) {

        super(c, attrs);

        String textHint = null;
        // Only an Activity has an Intent to read EXTRA_TEXT_HINT from; if the extra is missing or
        // empty, the note_content_new string is used instead.
        if(c instanceof Activity) {
            Activity a = (Activity)c;
            Intent i = a.getIntent();
            if(i.hasExtra("EXTRA_TEXT_HINT")) {
                textHint = i.getStringExtra("EXTRA_TEXT_HINT");
            }
        }
        if(TextUtils.isEmpty(textHint)) {
            if(c != null) {
                textHint = c.getString(R.string.note_content_new);
            } else {
                textHint = Evernote.getAppContext().getString(R.string.note_content_new);
            }

        }
        // The container has no children yet, so updateHints does nothing here and the call only
        // stores the hint.
        setHint(textHint);

        // In the layout editor preview there is no real activity, so activity stays null there.
        if (isInEditMode()) {
            activity = null;
        } else {
            activity = (EvernoteFragmentActivity) c;
        }

        EvernoteFragment mainFragment = null;

        // Only these three activity types expose a main fragment; any other context leaves
        // noteFragment null and logs a warning.
        if (c instanceof NewNoteActivity) {
            mainFragment = ((NewNoteActivity) c).getMainFragment();
        } else if (c instanceof TabletMainActivity) {
            mainFragment = ((TabletMainActivity) c).getMainFragment();
        } else if(c instanceof MainActivity) {
            mainFragment = ((MainActivity) c).getMainFragment();
        }

        EditNoteFragment activeFrag = null;
        
        if (mainFragment == null) {
            logger.warn("RichTextComposer - context is not NewNoteActivity; cannot get the fragment", null);
        } else {
            // The cast is checked only against the erased bound NewNoteFragment; a fragment that
            // is not one throws, the exception is reported, and noteFragment stays null.
            try {
                //noinspection unchecked
                activeFrag = (EditNoteFragment) mainFragment;
            } catch (Exception e) {
                logger.warn("RichTextComposer - exception thrown casting to EditNoteFragment: ", e);
                ErrorReporter.report(e);
            }
        }
        
        noteFragment = activeFrag;
        context = c;
        this.width = 0;
        this.height = 0;
        this.inputMethodHelper = SystemServices.getInputMethodManagerWrapper(c);
        
        if (!isClickable()) {
            setClickable(true);
        }            
        setOrientation(VERTICAL);

        // All five transition types are turned off, so children are added and removed without
        // animation; setLayoutTransitionsEnabled later toggles only the two disappearing types.
        LayoutTransition transition = new LayoutTransition();

        transition.disableTransitionType(LayoutTransition.APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);

        transition.disableTransitionType(LayoutTransition.CHANGING);

        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

        container.setLayoutTransition(transition);
        
        setOnFocusChangeListener(new LinearLayout.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        
        // The FormattingBar variant depends on whether the fragment is a CeNoteFragment; a null
        // fragment counts as false.
        toolbarController.bindFormattingBar(new FormattingBar(c, noteFragment instanceof CeNoteFragment));
        
        toolbarController.setClickListener(toolbarClickListener);
        toolbarController.actionHandler = new InkMenuCallback(this);
        // The ids given here are the keys applyActiveFormats passes back to actionRegistry; only
        // 1–3 are produced from toolbar button states in this class.
        actionRegistry.registerSpan(new BoldSpanHandler(), 1);
        actionRegistry.registerSpan(new ItalicSpanHandler(), 2);
        actionRegistry.registerSpan(new UnderlineSpanHandler(), 3);
        actionRegistry.registerSpan(new HighlightSpanHandler(), 6);
    }

    /**
     * Marks the content as changed and notifies the rich text watcher.
     */
    protected void setChanged(boolean forceState, boolean suppressEvent) {

        // The watcher is cast to NewNoteFragment.ComposerWatcher, so another RichTextWatcher type
        // would throw ClassCastException. The watcher is notified unless suppressEvent is set; a
        // suppressed change is committed at once instead.
        if(richTextWatcher != null) {
            ((NewNoteFragment.ComposerWatcher)richTextWatcher).onContentChanged(forceState, !suppressEvent);
            if(suppressEvent) {
                ((NewNoteFragment.ComposerWatcher)richTextWatcher).onChangeCommitted();
            }
        }

        logger.log(2, new StringBuilder("RichTextComposer.setChanged() :: mIsChanged set to true").toString(), null);

        changed = true;
        // Set only for an ink-enabled fragment with forceState true and suppressEvent false; for
        // example setChanged(true, false) sets it, and setChanged(false, x) clears any earlier
        // pending start.
        startInkPending = noteFragment != null && noteFragment.isInkEnabled() && forceState && !suppressEvent;
    }

    /**
     * Passes forceState false, so this overload always clears startInkPending.
     */
    protected void setChanged(boolean suppressEvent) {
        setChanged(false, suppressEvent);
    }

    public void setRichTextWatcher(RichTextWatcher listener) {
        richTextWatcher = listener;
    }

    /**
     * Read-and-clear: the first call after a change returns true and resets the flag, so a second
     * call returns false until setChanged runs again.
     */
    public synchronized boolean isChanged() {
        if(changed) {
            logger.debug("RichTextComposer.isChanged() :: mIsChanged set to false", null);
            changed = false;
            return true;
        }
        return changed;
    }

    /**
     * Clears the toolbar buttons and drops any unreported change without telling the watcher.
     */
    public void reset() {
        toolbarController.clearButtons();
        logger.debug("RichTextComposer.reset() :: mIsChanged set to false", null);
        changed = false;
    }
    
    public abstract void setNoteListener(EditorType type, ActionCallback listener) ;

    // ************************************************************************
    // * HTML Clipping methods
    // ************************************************************************

    public static String toEnml(CharSequence content) {
        // Builds a complete en-note document with the XML declaration, doctype and styled root,
        // around one div whose inner markup comes from SpannedHtmlWriter. The content is copied
        // into a SpannableStringBuilder so the writer gets a Spannable.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
        sb.append("<").append("div").append(">");
        SpannedHtmlWriter.toHtml(new SpannableStringBuilder(content), sb);
        sb.append("</").append("div").append(">");
        sb.append("</en-note>");
        return sb.toString();
    }

    /**
     * Same header and wrapper as toEnml, but content is appended verbatim, so it must already be
     * valid markup; a raw "<" in text passes straight through.
     */
    public static String wrapEnml(String content) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
        sb.append("<").append("div").append(">")
                .append(content)
                .append("</").append("div").append(">")
                .append("</en-note>");
        return sb.toString();
    }

    /**
     * Only the changed flag is reset here, without notifying the watcher; the text argument is not
     * read in this body.
     */
    public void setSimpleText(CharSequence text) {

        logger.debug("RichTextComposer.setSimpleText() :: mIsChanged set to false", null);

        changed = false;
    }

    /**
     * Only the disappearing transitions are toggled; appearing and changing stay off from the
     * constructor. Setting the same object again applies the change, and the call relies on the
     * constructor having installed a transition.
     */
    public void setLayoutTransitionsEnabled(boolean enabled) {
        LayoutTransition t = container.getLayoutTransition();
        if(enabled) {
            t.enableTransitionType(LayoutTransition.DISAPPEARING);
            t.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        } else {
            t.disableTransitionType(LayoutTransition.DISAPPEARING);
            t.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        }
        container.setLayoutTransition(t);
    }
    
    /**
     * Creates a group from the factory and inserts its root view at index, where -1 appends. It
     * then applies the bold, italic and underline states active on the toolbar and puts the caret
     * at 0; defaultText is not used.
     */
    private RichTextViewGroup addRichViewGroup(final ViewGroupFactory factory, int index,
            CharSequence defaultText) {

            RichTextViewGroup vg = factory.createView(context);

            container.addView(vg.getRootView(), index);
            
            applyActiveFormats(vg);
            
            EvernoteEditText text = vg.getEditText();
            text.setSelection(0);
            
            return vg;
    }
    
    /**
     * Both export files share the same millisecond stamp, for example temp_123.enml and
     * temp_123.ydoc, so they form a pair. A null cache file is turned into an IOException.
     */
    private File createTempFile(long createdTime, String extension) throws IOException {
        String fileName = "temp_" + createdTime + "." + extension;
        boolean useUri = false;
        File f = NetworkUtils.createCacheFile(fileName, useUri);
        if (f == null) {
            throw new IOException(extension + "File is null");
        }
        return f;
    }


    /**
     * Synchronized, so two exports do not interleave. The writers are closed in finally, even when
     * writeContent throws; the ydoc Uri is null when withYdoc is false.
     */
    public synchronized ContentFiles exportToFiles(boolean withYdoc) throws IOException {
        long createdTime = System.currentTimeMillis();

        File enml = createTempFile(createdTime, "enml");

        File ydocFile = null;
        if (withYdoc) {
            ydocFile = createTempFile(createdTime, "ydoc");
        }

        BufferedWriter enmlWriter = null;
        BufferedWriter ydocWriter = null;

        try {
            enmlWriter = new BufferedWriter(new FileWriter(enml));
            // When withYdoc is true, ydocFile is non-null, because createTempFile throws instead
            // of returning null.
            if (withYdoc && ydocFile != null) {
                ydocWriter = new BufferedWriter(new FileWriter(ydocFile));
            }
            writeContent(enmlWriter, ydocWriter);
        } finally {

            if (enmlWriter != null) {
                enmlWriter.close();
            }

            if (ydocWriter != null) {
                ydocWriter.close();
            }

        }
        return new ContentFiles(Uri.fromFile(enml), ydocFile != null ? Uri.fromFile(ydocFile) : null);
    }    
    
    protected abstract void writeContent(BufferedWriter enml, BufferedWriter ydoc) throws IOException ;

    public abstract void clearRichText();

    /**
     * Returns the undo/redo capabilities of this composer.
     */
    public abstract ActionCapabilities getRichTextModel();

	/**
	 * Stores the hint and re-runs the hint rules, so an existing single empty field can pick it
	 * up.
	 */
	public void setHint(String hint) {
        this.textHint = hint;
        updateHints();
	}

    protected void updateHints() {
        int childCount = container.getChildCount();
        if (childCount > 0) {
            // A child without a group tag yields null and falls into the clearing branch.
            RichTextViewGroup vg = (RichTextViewGroup) container.getChildAt(0).getTag();

            if (vg != null && vg.isReady()) {
                EvernoteEditText et = vg.getEditText();
                if (et != null) {
                    if (childCount == 1 && "EditTextViewGroup".equals(vg.getTypeName())) {
                        if (TextUtils.isEmpty(et.getHint())) { // only set the default hint if none is set yet
                            et.setHint(this.textHint);
                        }
                    } else if (childCount == 1 && "ToDoViewGroup".equals(vg.getTypeName())) {
                        if (TextUtils.isEmpty(et.getHint())) {
                            et.setHint(this.todoHint);
                        }
                    } else {
                        et.setHint("");
                    }
                }
            } else {
                // empty the hints for any other first field besides text
                for (int i = 0; i < childCount; i++) {
                    vg = (RichTextViewGroup) container.getChildAt(i).getTag();
                    if (vg != null && "EditTextViewGroup".equals(vg.getTypeName())) {
                        vg.getEditText().setHint("");
                    }
                }
            }
        }
    }

    public void setTodoHint(String todoHint) {
        this.todoHint = todoHint;
    }

    /**
     * When nothing editable is focused, the last editable group becomes the target, created if
     * needed. It returns false only if no focused group can be found.
     */
    public boolean appendText2(String text) {

        boolean success = true;

        // make sure the focused rvg is an editable one
        if (focusedRvg == null || !focusedRvg.isReady()) {
            setFocussedRvg(getOrCreateLastRvg());
        }

        if (focusedRvg != null) {
            focusedRvg.getEditText().append(text);
        } else {
            success = false;
        }


        return success;
    }


    public boolean isInkEditorActive() {
        return inkOpen;
    }

    public boolean isInkEditorOpen() {
        return inkOpen;
    }

    /**
     * Copies the shared-buffer experiment flag into SharedBufferConfig; startInkEditor2 calls this
     * only when building a new fragment.
     */
    protected void initSharedBufferMode() {
        boolean sharedMode = InkSharedBufferTest.isEnabled();
        logger.debug("Shared buffer mode allowed ? " + sharedMode, null);
        SharedBufferConfig.setEnabled(sharedMode);
    }

    /**
     * Set by setChanged and read once through consumeStartInkEditor.
     */
    private boolean startInkPending;

    /**
     * One-shot: returns true once after setChanged armed the flag, then false until it is armed
     * again.
     */
    public synchronized boolean consumeStartInkEditor() {
        if(startInkPending) {
            startInkPending = false;
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread, so it does not race with requestInkSave adding entries. Each
     * non-null callback gets the result once, and the list is emptied, so a later save never
     * re-notifies old callers.
     */
    @UiThread
    protected void notifyInkCallbacks(final boolean successful) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for(InkDoneCallback callback : inkCallbacks) {
                    if(callback != null) {
                        callback.onInkDone(successful);
                    }
                }
                inkCallbacks.clear();
            }
        });
    }

    /**
     * Handles creating a new {@link RichTextViewGroup} from saved data
     * 
     * @param instance - the saved state to restore with
     * @param index - The index in the container to add the rvg to.
     * 
     * @return - the rvg that was added, NULL if the index is out of range
     */
    protected RichTextViewGroup createRichViewGroup(RVGSavedInstance instance, int index)
    {
        // An index past the end returns null; -1 passes this check, and restoreRvgList uses it to
        // mean append.
        if(index > container.getChildCount()) {
            return null;
        }

        RichTextViewGroup vg = null;
        try 
        {
            // The factory is looked up by the saved type name. If restoring throws, the error is
            // reported and an empty group of the same type is made instead, so one bad entry loses
            // its content rather than aborting the whole list.
            vg = rvgFactory.getFactory(instance.type).restoreView(context, instance, index);
        } 
        catch (Exception e) 
        {
            logger.error("createAndAddRichViewGroup()::", e);
            ErrorReporter.report(e);
            vg = rvgFactory.getFactory(instance.type).createView(context);
        }

        return vg;
    }

    /**
     * Acts only when no descendant still holds focus: it disables the toolbar, clears the focused
     * group and closes ink with ReasonFocusLost. Without an open ink session, that close only
     * tells waiting callbacks false.
     */
    public void onFocusLost()
    {
        
        try 
        {
            if (container != null)
            {
                if(!container.hasFocus())
                {
                    toolbarController.disableAllButtons();
                    setFocussedRvg(null);
                    stopInkEditorAndSaveAsync2(InkEventListener.RestartReason.ReasonFocusLost);
                }
            }
        }
        catch(Exception e) 
        {
            logger.error("onFocusLost", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Puts a default group at index 0 and makes it the focused one with the text hint. The
     * keyboard is requested after 1000 ms only when focus is asked for and the container is
     * visible.
     */
    protected void addInitialRvg(boolean focus)
    {
        setFocussedRvg(addRichViewGroup(rvgFactory.getDefaultFactory(), 0, null));
        focusedRvg.getEditText().setHint(textHint);

        if (focus && container.getVisibility() == View.VISIBLE) {
            focusedRvg.update();
            requestKeyboardFocus(focusedRvg.getEditText(), 1000);
        }
    }
    
    /**
     * Reads the keys saveState writes, rebuilds the main list with focus, and then rebuilds
     * under-ink groups as ResourceViewGroups outside the container. If any survive and inkStartRvg
     * is not -1, the ink editor reopens in restore mode, reusing the fragment found by tag.
     */
    public void restoreState(Bundle inState) {
        textHint = inState.getString(SI_TEXT_HINT);
        inkClickRvg = inState.getInt(SI_RVG_UNDER_INK_CLICK_RVG);
        inkStartRvg = inState.getInt(SI_RVG_UNDER_INK_START_RVG);

        List<Parcelable> list = inState.getParcelableArrayList(SI_RVG_LIST);
        restoreRvgList(list, true);
        if(inState.containsKey(SI_RVG_UNDER_INK_RVG_BLOCK)) {
            List<Parcelable> rvgListUnderInk = inState.getParcelableArrayList(SI_RVG_UNDER_INK_RVG_BLOCK);
            restoringState = true;
            if(rvgListUnderInk != null && !rvgListUnderInk.isEmpty()) {

                // Assumes the "ResourceViewGroup" factory is a ResourceViewFactory, since
                // restoreFromState lives there.
                ResourceViewFactory factory = (ResourceViewFactory) rvgFactory.getFactory("ResourceViewGroup");

                underInkRVGs = new ArrayList<>();
                for (Parcelable p : rvgListUnderInk) {
                    RVGSavedInstance instance = (RVGSavedInstance) p;
                    try {
                        ResourceViewGroup vg = factory.restoreFromState(context, instance);
                        underInkRVGs.add(vg);
                    } catch (Exception e) {
                        logger.error("createAndAddRichViewGroup()::", e);
                        ErrorReporter.report(e);
                    }
                }
                if (!underInkRVGs.isEmpty() && inkStartRvg != -1) {
                    startInkEditor2(underInkRVGs, true);
                }
            }
        }
    }

    /**
     * Maps ink pages back to groups. A page whose Uri is in inkResourceGroups reuses that group;
     * any other page gets a new ink Attachment and ResourceViewGroup and sets hasNew. For example,
     * pages [A, B] with only A opened give [groupA, newB] with hasNew true. A null or empty list
     * gives a block with rvgs null. Needs inkResourceGroups, which startInkEditor2 creates.
     */
    protected InkRvgBlock createInkRvgBlock(List<OriginalResource> resources) {
        logger.debug("createInkRVGBlockFromInkResponse(): size: " + (resources != null ? resources.size() : 0), null);
        InkRvgBlock block = new InkRvgBlock();
        if (resources != null && !resources.isEmpty()) {
            block.rvgs = new ArrayList<>();
            for (OriginalResource resource : resources) {
                ResourceViewGroup existing = (ResourceViewGroup) inkResourceGroups.get(resource.uri);
                if (existing != null) {
                    block.rvgs.add(existing);
                    continue;
                }
                try {
                    // If the Attachment or its ink signature cannot be built, the IOException
                    // skips just this page and shows an error toast; the other pages still go into
                    // the block.
                    Attachment attachment = new Attachment(context, resource.uri, 11, null, resource.mime, -1L, null,
                            resource.hash);
                    attachment.inkSignature = PageSignature2.fromUri(context, attachment.getUri(), attachment.mime);
                    attachment.timestamp = System.nanoTime();
                    attachment.setInk(true);
                    ResourceViewGroup group = (ResourceViewGroup) rvgFactory.getFactory("ResourceViewGroup").createView(context);
                    group.attachment = attachment;
                    block.rvgs.add(group);
                    block.hasNew = true;
                } catch (IOException e) {
                    logger.error("Failed to create Attachment", e);
                    ToastUtils.showResourceAtGravity(R.string.unknown_error, Toast.LENGTH_LONG, 0);
                }
            }
        }
        return block;
    }

    /**
     * Rebuilds the container from saved instances in order, tracking the first editable group and
     * the one saved as focused with its cursor. A null or empty list leaves the container as it
     * was.
     */
    protected void restoreRvgList(List<Parcelable> list, boolean focus) {
        restoringState = true;
        if (list != null && list.size() > 0) {

            RichTextViewGroup vgToSelect = null;
            RichTextViewGroup firstEditableVg = null;

            RichTextViewGroup vg = null;

            // The old children go first; loadingContent stays true until focus is settled, so
            // insertion requests wait instead of landing in a half-built stack.
            container.removeAllViews();
            loadingContent = true;

            boolean delayedFocus = false;
            boolean focusPosted = false;

            int acursorPosition = -1;

            for (Parcelable p : list) {
                RVGSavedInstance instance = (RVGSavedInstance) p;

                // Index -1 means append, so groups come back in saved order.
                vg = createRichViewGroup(instance, -1);

                // A resource group means focus will be given later, so the immediate keyboard
                // request below is skipped.
                if(vg.isResource()) {
                    delayedFocus = true;
                }
                // Only editable groups count. The first is kept as a fallback focus target, and a
                // saved focused text group also yields its cursor position.
                if (vg.isReady()) {
                    if (firstEditableVg == null) {
                        firstEditableVg = vg;
                    }
                    if (instance.focused) {
                        if(p instanceof EditTextViewGroup.EditTextRVGSavedInstance) {
                            acursorPosition = ((EditTextViewGroup.EditTextRVGSavedInstance)p).cursorPosition;
                        }
                        vgToSelect = vg;
                    }
                }
            }

            // The focus branch runs only when no ink session is being restored. It posts a 200 ms
            // task that focuses the chosen edit, puts the caret at the saved position or at the
            // end when it is -1, and only then ends loading and wakes waiters. An out-of-range
            // position throws, is logged, and loading still ends.
            if (focus) {

                if (inkStartRvg < 0) {

                    EvernoteEditText edit = null;

                    if (vgToSelect != null) {
                        edit = vgToSelect.getEditText();

                    } else if (firstEditableVg != null) {
                        edit = firstEditableVg.getEditText();
                    }

                    if (edit != null) {
                        final EvernoteEditText finalEdit = edit;
                        final int cursorPosition = acursorPosition;
                        edit.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finalEdit.requestFocus();
                                if(cursorPosition == -1) {
                                    finalEdit.setSelection(finalEdit.getText().length());
                                } else {
                                    try {
                                        finalEdit.setSelection(cursorPosition);
                                    } catch (Throwable t ) {
                                        logger.error("", t);
                                    }
                                }


                                loadingContent = false;
                                synchronized(waitLock) {
                                    waitLock.notifyAll();
                                }
                            }
                        }, 200);

                        focusPosted = true;
                    }
                }

            } else {
                // Focus the first field
                vg = (RichTextViewGroup) container.getChildAt(0).getTag();

                // When the first child is not editable, the last editable group is used, created
                // if needed. Otherwise the first field is focused at 0, and the keyboard is
                // skipped if any resource group was restored.
                if (!vg.isReady()) {
                    vg = getOrCreateLastRvg();
                } else {
                    EvernoteEditText edit = vg.getEditText();
                    edit.requestFocus();
                    edit.setSelection(0);
                    if(!delayedFocus) {
                        requestKeyboardFocus(edit, 200);
                    }
                }
            }
            restoringState = false;

            // In the focus branch, vg is the last group restored, not the one chosen for focus.
            setFocusedRvgState(vg, true /* isSelected*/);
            // Numbered bullets are renumbered once after the whole list is in, so numbering
            // follows final positions.
            NumBulletViewGroup.renumberAll(container);

            // When no delayed focus was posted, loading ends and waiters are woken at once.
            if(!focusPosted) {
                loadingContent = false;
                synchronized(waitLock) {
                    waitLock.notifyAll();
                }
            }
        }
    }

    /**
     * The resource editor is taken out first so it is not saved among the groups. Each tagged
     * child then saves in container order, followed by both ink indexes and, when present, the
     * under-ink groups as their own list.
     */
    public void saveState(Bundle outState) {
        if (resourceGroup != null) {
            container.removeView(resourceGroup.getRootView());
        }
        outState.putString(SI_TEXT_HINT, textHint);

        List<Parcelable> rvgs = new ArrayList<Parcelable>();
        int childCount = container.getChildCount();
        // save each field
        for (int i = 0; i < childCount; ++i) {
            View v = container.getChildAt(i);
            if (v != null) {
                RichTextViewGroup vg = (RichTextViewGroup) v.getTag();
                if (vg != null) {
                    rvgs.add(vg.saveState());
                }
            }
        }
        
        // rvgs was created as an ArrayList, so this cast holds.
        outState.putParcelableArrayList(SI_RVG_LIST, (ArrayList<? extends Parcelable>) rvgs);
        outState.putInt(SI_RVG_UNDER_INK_CLICK_RVG, inkClickRvg);
        outState.putInt(SI_RVG_UNDER_INK_START_RVG, inkStartRvg);

        if(underInkRVGs != null) {
            ArrayList<Parcelable> list = new ArrayList<>();
            for(RichTextViewGroup v : underInkRVGs) {
                list.add(v.saveState());
            }
            outState.putParcelableArrayList(SI_RVG_UNDER_INK_RVG_BLOCK, list);
        }
    }

    /**
     * When the focused direct child's tag is a group, that group becomes the focused one through
     * setFocussedRvg, which also updates the subclass's focus state.
     */
    protected void syncFocusedRvg() {
        View focused = getFocusedChild();
        if (focused != null) {

            Object tag = focused.getTag();

            if (focusedRvg != focused) {

                if (tag instanceof RichTextViewGroup) {
                    setFocussedRvg((RichTextViewGroup) tag);
                }
            }
        }
    }

    /**
     * neighbors must have room for two entries: [0] gets the group before focused and [1] the
     * group after, each null at the ends of the stack.
     */
    public void getNeighbors(RichTextViewGroup focused, RichTextViewGroup[] neighbors) {

        int index = container.indexOfChild(focused.getRootView());

        if(index > 0) {
            RichTextViewGroup first = (RichTextViewGroup) container.getChildAt(index-1).getTag();
            neighbors[0] = first;
        } else {
            neighbors[0] = null;
        }


        if(index < container.getChildCount()-1) {
            RichTextViewGroup last = (RichTextViewGroup) container.getChildAt(index+1).getTag();
            neighbors[1] = last;
        } else {
            neighbors[1] = null;
        }
    }

    /**
     * Removes the given RVG and focuses the view group that takes its place.
     *
     * @param vg - the rvg to remove
     */
    public void removeRichViewGroup2(RichTextViewGroup vg)
    {
        logger.debug("removeRichViewGroup()::", null);

        if(vg != null) {
            // createNewView builds the group that takes vg's place, using the container and the
            // default factory. That group becomes focused with its caret at the end of any text.
            // The change is then committed at once, and hints are recomputed because the first
            // child may have changed.
            setFocussedRvg(vg.createNewView(context, container, rvgFactory.getDefaultFactory()));

            focusedRvg.update();

            if (focusedRvg.isReady()) {
                int length = focusedRvg.getEditText().getEditableText().length();
                if (length > 0) {

                    focusedRvg.getEditText().setSelection(length);
                }
            }

            setChanged(false, true);
            updateHints();
        }
    }

    /**
     * Reuses the following group when it is editable, selected, or an ink resource (its attachment
     * has an inkSignature); otherwise a default group is inserted right after the source. For
     * example, a source at 2 followed by an unselected plain image inserts a text group at 3.
     */
    protected RichTextViewGroup getOrCreateNextRvg(RichTextViewGroup sourceRvg)
    {
        RichTextViewGroup next = null;
        int index = container.indexOfChild(sourceRvg.getRootView()) + 1;

        if (index < container.getChildCount()) {
            next = (RichTextViewGroup) container.getChildAt(index).getTag();
        }

        if (next == null ||
                (!next.isReady() && !next.isSelected() &&
                        !(next instanceof ResourceViewGroup && ((ResourceViewGroup)next).attachment != null
                          && ((ResourceViewGroup)next).attachment.inkSignature != null))
                ) {
            next = addRichViewGroup(rvgFactory.getDefaultFactory(), index, null);
        }
        return next;
    }

    /**
     * After ensureHasRvg there is at least one child. If the last child is not editable, a default
     * group is appended after it, so the result is editable.
     */
    protected RichTextViewGroup getOrCreateLastRvg()
    {
        ensureHasRvg();

        int index = container.getChildCount() - 1;
        RichTextViewGroup next = (RichTextViewGroup)container.getChildAt(index).getTag();

        if (!next.isReady()) {
            next = addRichViewGroup(rvgFactory.getDefaultFactory(), ++index, null);
        }

        return next;

    }

    /**
     * An empty container gets the initial group with keyboard focus requested.
     */
    protected void ensureHasRvg()
    {
        if (container.getChildCount() == 0) {
            addInitialRvg(true);
        }
    }

    /**
     * On the main thread, starts a worker thread that reads the current fragment's pages (null
     * when there is no fragment) and passes them to onInkClosed with a null reason. The callback
     * is queued in the same main-thread task for notifyInkCallbacks to fire.
     */
    @UiThread
    public void requestInkSave(final InkDoneCallback callback) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        ENInkBaseControlFragment fragment = inkFragment;
                        List<OriginalResource> pages = fragment != null ? fragment.getPages(true) : null;
                        onInkClosed(pages, null);
                    }
                }.start();
                if (callback != null) {
                    inkCallbacks.add(callback);
                }
            }
        });
    }

    /**
     * Walks up the ancestors to the first StretchScrollView. At the window root, getParent returns
     * a parent that is not a View, so the cast throws and the empty catch turns that into null.
     */
    protected StretchScrollView findScrollView() {
        try {
            for (View parent = (View) container.getParent(); parent != null; parent = (View) parent.getParent()) {
                if (parent instanceof StretchScrollView) {
                    return (StretchScrollView) parent;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    
	public abstract boolean replaceAttachment2(Attachment oldAttachment, Attachment newAttachment);

    public abstract void loadDraftResources(ResultCallback<List<DraftResource>> cb);

	protected abstract void setFocusedRvgState(RichTextViewGroup oldRvg, boolean b);

	public abstract void onAttachmentAdded(Attachment resource);

    public abstract void onAttachmentRemoved(Attachment attachment);

    /**
     * If the group above is editable, the caret moves to its end. Otherwise a default group is
     * inserted at the current group's index, pushing it down; for example, a current group at 0
     * gets a new group at 0. The keyboard comes up after 200 ms.
     */
    public void startTypingAbove2(RichTextViewGroup currentRVG) {
        logger.debug("startTypingAbove", null);
        try {

            int index = container.indexOfChild(currentRVG.getRootView());

            RichTextViewGroup typeGroup = null;

            if(index > 0) {

                RichTextViewGroup nextGroup = (RichTextViewGroup)container.getChildAt(index-1).getTag();

                if(nextGroup.isReady()) {
                    typeGroup = nextGroup;

                    typeGroup.update();

                    EvernoteEditText textEdit = typeGroup.getEditText();

                    int selectionPos = textEdit.getText().length();

                    textEdit.setSelection(selectionPos);

                }

            }

            if(typeGroup == null) {
                typeGroup = addRichViewGroup(rvgFactory.getDefaultFactory(), index, null);
            }

            typeGroup.update();

            requestKeyboardFocus(typeGroup.getEditText(), 200);

        } catch (Exception e) {
            logger.error("startTypingAbove()", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Focuses the edit text and shows the keyboard for it.
     * @param edit - the edit that should have the focus
     * @param delay - how long to delay before trying to focus
     */
    protected void requestKeyboardFocus(final EvernoteEditText edit, final int delay)
    {
        // Both paths skip focusing while ink is open or the container is hidden, checked when the
        // task runs rather than when it is posted. The delayed path also returns early when the
        // edit's group has left the container in the meantime.
        if(edit != null) {
            if (delay == 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                         if (!inkOpen && container.getVisibility() == View.VISIBLE) {
                            edit.requestFocus();
                            syncFocusedRvg();
                            inputMethodHelper.showSoftInput(edit, 1);
                        }
                    }
                });
            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!inkOpen && container.getVisibility() == View.VISIBLE) {
                                RichTextViewGroup vg = (RichTextViewGroup) edit.getTag();
                                if (vg == null || container.indexOfChild(vg.getRootView()) == -1) {
                                    return; // edit text has been removed from the layout
                                }
                                logger.debug("getKeyboardUp::delay=" + delay + "::mIsInkEditorOpen=" + inkOpen, null);

                                edit.requestFocus();

                                syncFocusedRvg();
                                inputMethodHelper.showSoftInput(edit, 1);
                            }
                        } catch (Exception e) {
                            logger.error(e, null);
                        }
                    }
                }, delay);
            }
            // The back listener is attached at once, before either posted focus task runs.
            edit.setBackListeningInterface(toolbarController);
        }
    }

    public ToolbarManager getToolbarController() {
        return toolbarController;
    }

    public abstract String getEnml();
    
    // ***************************************************************************************************
    // * Ink Controls
    // ***************************************************************************************************

    public final void insertNewInk2() {
        // Logs the caller's five topmost frames and the ink state, records the add_ink event, then
        // leaves the insertion itself to the subclass.
        logger.debug("insertNewInk()::mIsInkEditorOpen=" + inkOpen + " " + ErrorReporter.getStackTraceString(5), null);

        Tracker2.trackEvent("note", "note_editor_action", "add_ink", 0L);
        insertInkBlock();
    }

    protected abstract void insertInkBlock();

    /**
     * Host lifecycle hooks; the base versions do nothing.
     */
    public void onHostResume() {
        //not implemented by default
    }

    public void onHostPause() {
        //not implemented by default
    }

    public void onHostDestroy() {
        //not implemented by default
    }

    public void onHostStop() {
        //not implemented by default
    }

    /**
     * After any size change, an open, visible ink editor is scrolled back into place.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollToInkEditor(false);
    }


    /**
     * Groups backing the ink pages; hasNew is set when any page needed a new group, and
     * selectedIndex starts at -1.
     */
    protected class InkRvgBlock {
        List<RichTextViewGroup> rvgs;
        int selectedIndex = -1;
        boolean hasNew;
    }

    /**
     * Uses the parent's window token, so the composer must be attached to a parent when this runs.
     */
    protected void hideKeyboard() {
        logger.debug("hideSoftInputFromWindow keyboard", null);
        inputMethodHelper.hideSoftInput(((View)getParent()).getWindowToken(), 0);
    }

    protected abstract void setEditorMode(String mode);


    /**
     * Every entry in currentRVGs must be a ResourceViewGroup, since each is cast. Each attachment
     * becomes an ink page keyed by Uri, and the mode switches to "InkEditor". Then either the
     * fragment tagged INK_CONTROL_FRAGMENT is reused (restore) or a new one is built and added.
     * The layout is inserted at inkStartRvg and inkOpen is set; the groups leave the container
     * only in attachControl.
     */
    protected void startInkEditor2(List<RichTextViewGroup> currentRVGs, boolean restore) {
        logger.debug("startInkEditor", null);
        StorageMigrationJob.pauseService();

        hideKeyboard();

        ensureInkEditorLayout();

        if (inkResourceGroups == null) {
            inkResourceGroups = new HashMap<>();
        } else {
            inkResourceGroups.clear();
        }

        ArrayList<OriginalResource> resources = new ArrayList<>();
        for (RichTextViewGroup vg : currentRVGs) {
            ResourceViewGroup rvg = (ResourceViewGroup) vg;
            resources.add(new OriginalResource(null, rvg.attachment.getUri(), rvg.attachment.mime, rvg.attachment.hash));
            inkResourceGroups.put(rvg.attachment.getUri(), vg);
        }

        // Taking the layout out here lets addView below succeed again, since adding a view that
        // already has a parent throws IllegalStateException.
        container.removeView(inkEditorLayout);

        if (scrollView == null) {
            scrollView = findScrollView();
        }

        setEditorMode("InkEditor");

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        // If no fragment with the tag survived, the restore turns into a fresh start.
        if (restore && (inkFragment = (ENInkControlFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("INK_CONTROL_FRAGMENT")) == null) {
            restore = false; // no fragment left to restore
        }

        if (!restore) {

            initSharedBufferMode();
            // The fragment class is chosen by PenKitUtils.isPenKitReady, and the choice is
            // recorded as the event label.
            if (PenKitUtils.isPenKitReady()) {
                inkFragment = new ENInkHuaWeiControlFragment();
                Tracker2.trackEvent("handwriting", "open_handwriting_note", "huawei", 0L);
            } else {
                inkFragment = new ENInkControlFragment();
                Tracker2.trackEvent("handwriting", "open_handwriting_note", "obnevio", 0L);
            }

            // The scroll position is the clicked group's offset inside the ink block; for example,
            // start 3 and click 5 open at 2.
            inkFragment.setScrollPosition(inkClickRvg - inkStartRvg);
            inkFragment.setPages(resources);
            inkFragment.setAutoAddEmptyPage(PreferenceRegistry.TestPrefs.allowLiveStrokesRenderingToggles.value());
            inkFragment.setDefaultPageSize(new PUSizeF(width, height));
            // Without the cache folder (the ink files' working folder) the editor is not opened, but the keyboard is already hidden
            // and the mode already switched.
            try {
                inkFragment.setNoteTitle(Global2.file().getCachePath());
            } catch (FileNotFoundException e) {
                logger.error("startInkEditor()::", e);
                return;
            }
        }

        // Tracker and owner are set for both new and restored fragments, so a restored fragment
        // reports back to this composer.
        inkFragment.setTracker(inkTracker);
        inkFragment.setOwner(new InkEventListener() {

            // Offset of the editor's top within the scrolled content: scrollY plus the editor's
            // screen top minus the scroll view's screen top. For example, scrollY 400 with the
            // editor 150 px below the scroll view's top gives 550.
            private int currentScrollOffset() {
                int location[] = new int[]{0, 0};

                inkEditorLayout.getLocationOnScreen(location);
                int editorScreenTop = location[1];

                scrollView.getLocationOnScreen(location);

                int editorTopInScroller = editorScreenTop - location[1];

                return scrollView.getScrollY() + editorTopInScroller;
            }

            // An error before the control attached (inkControl still null) closes the session as a
            // discard.
            @Override
            public void reportError(ErrorReport error) {
                logger.error("onInkControlException", error);
                ErrorReporter.report(error);
                if(inkControl == null) {
                    onInkClosed(null, InkEventListener.RestartReason.ReasonDiscard);
                }
            }

            // Pages come from the control, or null without one, and go to onInkClosed with the
            // fragment's reason.
            @Override
            public void finishSave(InkControl control, long generationID, String path, InkEventListener.RestartReason reason) {
                logger.debug("requestToCloseControl()::reason=" + reason + "::pageName=" + path, null);

                List<OriginalResource> pages = control != null ? control.getPages(true) : null;

                onInkClosed(pages, reason);
            }

            // Any pending refresh is removed first, so a burst of flushes runs the refresh once;
            // when detached, only the removal happens.
            @Override
            public void flush() {
                if(noteFragment.isAttachedToActivity()) {
                    mainHandler.removeCallbacks(refreshRunnable);
                    mainHandler.post(refreshRunnable);
                } else {
                    mainHandler.removeCallbacks(refreshRunnable);
                }
            }

            // Returns scrollY minus current, which is the editor's top relative to the viewport
            // top, negated; 150 px below the top gives -150. room[0] is the upward slack, minus
            // the smaller of a third of the editor height and current. room[1] is the downward
            // slack, up to that third or the space below the editor. For example, height 900,
            // current 550 and 100 px below give -300 and 100. Without a layout or scroll view, all
            // values are 0.
            @Override
            public int getScrollPosition(int[] room) {
                if(inkEditorLayout != null && scrollView != null && inkEditorLayout.getParent() != null) {

                    final int current = currentScrollOffset();
                    final int height = inkEditorLayout.getHeight();
                    final int parent_height = ((View)inkEditorLayout.getParent()).getHeight();
                    final int scroll_Y = scrollView.getScrollY();
                    final int slop = height / 3;
                    final int bottom_space = parent_height - (((int)inkEditorLayout.getY()) + height);

                    if(room != null) {
                        room[0] = -Math.min(slop, current);
                        room[1] = Math.min(slop, bottom_space);
                    }

                    return scroll_Y - current;
                }

                if(room != null) {
                    room[0] = 0;
                    room[1] = 0;
                }

                return 0;
            }

            // delta is the editor's top relative to the viewport top. Upward moves are capped at
            // delta, or delta plus a third of the height when animated; downward moves are capped
            // at delta, or delta minus that third. For example, delta 150, slop 300 and dist 500
            // scroll 450 when animated and 150 otherwise. The return value is the actual scrollY
            // change, which can be less at the content edges.
            @Override
            public int scrollBy(int dist, boolean animated) {
                if(dist == 0) {
                    return 0;
                }

                final int scroll_Y = scrollView.getScrollY();
                final int current = currentScrollOffset();
                final int slop = inkEditorLayout.getHeight() / 3;
                final int delta = current - scroll_Y;
                int scroll;
                if(dist > 0) { // scrolling UP
                    if(animated) {
                        scroll = Math.min(dist, delta + slop);
                    } else {
                        scroll = Math.min(dist, delta);
                    }
                    if(scroll <= 0) {
                        return 0;
                    }
                } else { // scrolling down
                    if(animated) {
                        scroll = Math.max(dist, delta - slop);
                    } else {
                        scroll = Math.max(dist, delta);
                    }
                    if(scroll >= 0) {
                        return 0;
                    }
                }

                scrollView.scrollBy(0, scroll);
                return scrollView.getScrollY() - scroll_Y;
            }

            // Runs once the control is ready: it locks scrolling, takes the page controller, and
            // shows and focuses the ink layout. The under-ink groups then leave the container, so
            // underInkRVGs must be set by now. The toolbar is shown and the keyboard hidden again
            // in case it came back meanwhile.
            @Override
            public void attachControl(InkControl c) {
                logger.debug("onInkControlInstantiated()", null);

                scrollView.setScrollable(false);

                inkControl = inkFragment.getPageController();

                inkEditorLayout.setVisibility(View.VISIBLE);
                inkEditorLayout.requestFocus();

                for(RichTextViewGroup tmpVg : underInkRVGs) {
                    container.removeView(tmpVg.getRootView());
                }

                toolbarController.setToolbarVisible(true);

                hideKeyboard();
            }

            @Override
            public boolean isReadOnly() {

                return false;
            }

            @Override
            public void onPrepareSave() {
            }
        });

        // Only new fragments are added. commitAllowingStateLoss lets the commit go through even
        // after the activity saved its state, and the change is reported with an event.
        if (!restore) {
            fragmentTransaction.add(inkEditorLayout.getId(), inkFragment, "INK_CONTROL_FRAGMENT");
            fragmentTransaction.commitAllowingStateLoss();
            setChanged(false, false);
        }

        // Reset so reportError and the style code see "not attached" until attachControl supplies
        // the controller.
        inkControl = null;

        // inkStartRvg must lie between 0 and the child count, or addView throws.
        container.addView(inkEditorLayout, inkStartRvg);

        inkOpen = true;

        logger.debug("ink is open+++++++++++++++++++", null);
    }
    
    /**
     * While content loads, a TextInsertThread waits up to 500 ms and then inserts on the main
     * thread; otherwise the text goes in at once on the caller's thread.
     */
    public void insertTextWhenReady(String text) {
        if(loadingContent) {
            new TextInsertThread(this, text).start();
        } else {
            insertTextNow(text);
        }
    }

    protected abstract void insertTextNow(String text);

    /**
     * While loading, the wait runs on the io scheduler, any error or interruption is turned into
     * completion, and the work continues on the main thread. insertContentNow is called while this
     * chain is built; only subscribing to the Completable it returns is deferred.
     */
    public Completable insertContentWhenReady(String content) {
        if (loadingContent) {
            Action waitForContent = new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (waitLock) {
                        if (loadingContent) {
                            // Checking the flag under the lock skips the wait when loading ended
                            // just before; otherwise it sleeps until notified or 500 ms pass, and
                            // then proceeds either way.
                            waitLock.wait(500L);
                        }
                    }
                }
            };
            // Wrapping CompletableFromAction with onAssembly is what Completable.fromAction does.
            return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(waitForContent)).onErrorComplete()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).andThen(insertContentNow(content));
        }
        return insertContentNow(content);
    }

    protected abstract Completable insertContentNow(String content);

    /**
     * Same wait-then-main-thread chain as insertContentWhenReady; insertAttachmentNow is likewise
     * called while the chain is built.
     */
    public Completable insertAttachmentWhenReady(Attachment attachment, String[] first, String[] second) {
        if (loadingContent) {
            Action waitForContent = new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (waitLock) {
                        if (loadingContent) {
                            waitLock.wait(500L);
                        }
                    }
                }
            };
            return RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(waitForContent)).onErrorComplete()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .andThen(insertAttachmentNow(attachment, first, second));
        }
        return insertAttachmentNow(attachment, first, second);
    }

    protected abstract Completable insertAttachmentNow(Attachment attachment, String[] first, String[] second);

    /**
     * Thin public entry that passes both strings to the subclass unchanged.
     */
    public void insertFragment(String first, String second) {
        doInsertFragment(first, second);
    }

    protected abstract void doInsertFragment(String first, String second);

    /**
     * Ends any IME composition in the focused editable group; without one, it returns early and
     * touches nothing.
     */
    public void stopInputFromKeyboard() {
        EvernoteEditText input = null;
        try {

            if(focusedRvg == null ||
                    !focusedRvg.isReady()) {
                logger.debug("stopInputFromKeyboard()::text not focused: return", null);
                return;
            }
            
            input = focusedRvg.getEditText();

            input.clearComposingText();

        } catch (Exception e) {
            logger.error("stopInputFromKeyboard()", e);
            ErrorReporter.report(e);
        } finally {
            // Runs even when clearComposingText threw, as long as the edit was obtained.
            // Restarting input and an empty batch edit make the IME re-read the field's state.
            if(input != null) {
                try {
                    inputMethodHelper.restartInput(input);
                    input.beginBatchEdit();
                    input.endBatchEdit();
                } catch (Exception e) {
                    logger.error("stopInputFromKeyboard()", e);
                    ErrorReporter.report(e);
                }
            }
        }
    }

    public abstract void setRichText(CharSequence text,
                                     @Nullable Map<String, Attachment> resources,
                                     @Nullable NoteMetaInfo metaInfo,
                                     @Nullable SaveListener cb);


    /**
     * Parses the decrypted markup with tables allowed and collects each en-media as a
     * DraftResource. Any block tag from TableViewGroup.BLOCK_TAGS, or any parse error, aborts with
     * a toast. Otherwise the encrypted range start..end inclusive is replaced by a space plus the
     * parsed text. The space gets an unlock icon and read-only span; the rest gets a decrypted
     * span carrying the original four parts, a background color and read-only marking.
     */
    public void decryptSpan(RichTextViewGroup rvg, int start, int end, String msg) throws Exception {
        HtmlToSpannedConverter conv = new HtmlToSpannedConverter();

        conv.setAllowTables(true);

        final boolean[] success = new boolean[] {true};



        Spannable sp = null;
        try {
            sp = (Spannable) conv.convert(msg, new HtmlToSpannedConverter.TagHandler() {


                @Override
                public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack stack) throws SAXException {
                    if("en-media".equalsIgnoreCase(tag)) {
                        if(parser != null) {
                            // A missing hash or type attribute makes trim throw, which the outer
                            // catch turns into the failure toast. The hash text's bytes become the
                            // DraftResource key.
                            String hash = parser.getAttributeValue(null, "hash").trim();
                            String mime = parser.getAttributeValue(null, "type").trim();
                            Uri resUri = ProviderUris.ResourceUriFactory.buildNoteResourceUri(noteFragment.getAccount().getUserId(), noteFragment.isLinkedNote(), noteFragment.getNoteGuid(), hash);
                            DraftResource draftRes = new DraftResource(resUri, hash.getBytes(), mime);
                            if(draftResources == null) {
                                draftResources = new ArrayList<>();
                            }
                            draftResources.add(draftRes);
                        }
                    }

                    if(TableViewGroup.BLOCK_TAGS.containsKey(tag)){
                        success[0] = false;
                    }

                }
            });

        } catch (Throwable t) {
            logger.error("", t);
            success[0] = false;
        }

        if(!success[0]) {
            ToastUtils.showResourceAtGravity(R.string.unsupport_cell_toast, Toast.LENGTH_LONG, Gravity.CENTER);
            Tracker2.trackEvent("internal_android", "cannot_decrypt_complex_format", "", 0L);
            return;
        }


        EvernoteEditText et = rvg.getEditText();
        Editable text = et.getEditableText();
        // Only the first encrypted span in the range is used; none found means nothing is changed.
        EvernoteEncryptedTextSpan[] span = text.getSpans(start, end, EvernoteEncryptedTextSpan.class);

        if(span == null || span.length == 0) {
            logger.error("we could not find the span", null);
            return;
        }

        // The factory's watcher is detached during the rewrite so the replacement is not processed
        // as typing, and it is reattached afterwards.
        TextWatcher watcher = rvg.getFactory().getTextWatcher();
        if(watcher != null) {
            et.removeTextChangedListener(watcher);
        }
        text.removeSpan(span[0]);

        ClickableSpan[] click_span = text.getSpans(start, end, ClickableSpan.class);

        if(click_span != null && click_span.length > 0) {
            for(ClickableSpan s : click_span) {
                text.removeSpan(s);
            }
        }

        // Read-only spans touching the character after end, the last one being replaced, are
        // dropped too.
        EvernoteReadOnlySpan[] ro = text.getSpans(end, end+1, EvernoteReadOnlySpan.class);

        if(ro != null && ro.length > 0) {
            for(EvernoteReadOnlySpan s : ro) {
                text.removeSpan(s);
            }
        }

        // Every relative size span in the parsed text is marked bold before insertion.
        EvernoteRelativeSizeSpan[] relativeSpans = sp.getSpans(0, sp.length(), EvernoteRelativeSizeSpan.class);

        if(relativeSpans != null && relativeSpans.length > 0) {
            setBolding(true, relativeSpans);
        }

        ((SpannableStringBuilder)sp).insert(0, " ");

        // The inserted text starts with the added space, so positions shift by one. For example,
        // parsed "abc" becomes " abc" (length 4): the icon covers [start, start+1) and the
        // decrypted span covers [start+1, start+4).
        text.replace(start, end+1, sp);

        EvernoteImageSpan decryptedImageSpan = new EvernoteImageSpan(R.drawable.text_encryption_indicator_unlock);

        text.setSpan(decryptedImageSpan, start, start+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new EvernoteReadOnlySpan(), start, start+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        EvernoteDecryptedTextSpan new_span = new EvernoteDecryptedTextSpan(span[0].firstPart, span[0].secondPart, span[0].thirdPart, span[0].fourthPart);
        text.setSpan(new_span, start+1, start+sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        BackgroundColorSpan decrypt_span = new BackgroundColorSpan(EvernoteDecryptedTextSpan.backgroundColor);

        text.setSpan(decrypt_span, start+1, start+sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new EvernoteReadOnlySpan(), start+1, start+sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



        if(watcher != null) {
            et.addTextChangedListener(watcher);
        }

        int inputType = et.getInputType();

        // XOR flips the auto-complete flag: it is cleared if set and set if clear.
        inputType = inputType ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;

        et.setInputType(inputType);

    }

    /**
     * Sets the bold field on each span; value is passed through unchanged.
     */
    private void setBolding(boolean value, EvernoteRelativeSizeSpan[] spans) {
        for(EvernoteRelativeSizeSpan span : spans) {
            span.bold = value;
        }
    }

    protected abstract void onInkClosed(@Nullable List<OriginalResource> resources, @Nullable InkEventListener.RestartReason reason);

    /**
     * With an open session, returns true after starting the save: an ENInkHuaWeiControlFragment
     * saves on the calling thread, any other fragment on a new thread. Without a session, waiting
     * callbacks are told false and it returns false.
     */
    protected boolean stopInkEditorAndSaveAsync2(final InkEventListener.RestartReason reason) {
        logger.debug("stopInkEditorAndSaveAsync(): offset:" + inkClickRvg + " fragment:" + inkFragment, null);

        if(inkStartRvg >= 0 && inkFragment != null) {
            if (inkFragment instanceof ENInkHuaWeiControlFragment) {
                stopInkEditorAndSave2(reason);
            }
            else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        stopInkEditorAndSave2(reason);
                    }
                }).start();
            }
            return true;
        }

        notifyInkCallbacks(false);
        return false;
    }

    /**
     * Synchronized, and re-checks the session because it may have ended between the async start
     * and this run. The horizontal padding is restored first, a tap-outside close is recorded, and
     * the fragment is asked to finish with the given reason.
     */
    protected synchronized boolean stopInkEditorAndSave2(InkEventListener.RestartReason reason) {
        logger.debug("stopInkEditorAndSave()", null);
        updatePadding(true);

        if(inkStartRvg < 0 || inkFragment == null) {
            notifyInkCallbacks(false);
            return false;
        }

        if (reason == InkEventListener.RestartReason.ReasonFocusLost) {
            Tracker2.trackEvent("note", "note_editor_action", "save_ink_tap_outside", 0L);
        }
        inkFragment.finishSave(null, 0L, null, reason);

        return true;
    }

    /**
     * Clears every color selection, tints the active stroke icon with the pen color and clears the
     * others (filter 0), then selects the first color button whose tagged color equals the pen
     * color, if any. A pen style outside 0–2 leaves the stroke tints as they were.
     */
    protected void updateInkToolbar() {

        View content = stylePopup.getContentView();
        ImageView strokeOne = (ImageView) content.findViewById(R.id.stroke_one);
        ImageView strokeTwo = (ImageView) content.findViewById(R.id.stroke_two);
        ImageView strokeThree = (ImageView) content.findViewById(R.id.stroke_three);

        ImageView colorOne = (ImageView) stylePopup.getContentView().findViewById(R.id.color_one);
        ImageView colorTwo = (ImageView) stylePopup.getContentView().findViewById(R.id.color_two);
        ImageView colorThree = (ImageView) stylePopup.getContentView().findViewById(R.id.color_three);
        ImageView colorFour = (ImageView) stylePopup.getContentView().findViewById(R.id.color_four);

        colorOne.setSelected(false);
        colorTwo.setSelected(false);
        colorThree.setSelected(false);
        colorFour.setSelected(false);

        switch(((PageController)inkControl).getPenStyle())
        {
            case 0:
                strokeOne.setColorFilter(((PageController)inkControl).getPenColor());
                strokeTwo.setColorFilter(0);
                strokeThree.setColorFilter(0);
                break;
            case 1:
                strokeOne.setColorFilter(0);
                strokeTwo.setColorFilter(((PageController)inkControl).getPenColor());
                strokeThree.setColorFilter(0);
                break;
            case 2:
                strokeOne.setColorFilter(0);
                strokeTwo.setColorFilter(0);
                strokeThree.setColorFilter(((PageController)inkControl).getPenColor());
                break;
        }

        int color = ((PageController)inkControl).getPenColor();

        // Tags are compared as unboxed ints, so each color button needs an Integer tag under
        // R.id.ink_selected_color_id.
        if((Integer)colorOne.getTag(R.id.ink_selected_color_id) == color) {
            colorOne.setSelected(true);
        } else if((Integer)colorTwo.getTag(R.id.ink_selected_color_id) == color) {
            colorTwo.setSelected(true);
        } else if((Integer)colorThree.getTag(R.id.ink_selected_color_id) == color) {
            colorThree.setSelected(true);
        } else if((Integer)colorFour.getTag(R.id.ink_selected_color_id) == color) {
            colorFour.setSelected(true);
        }

    }

    /**
     * The layout is built once and reused. It always ends hidden here; attachControl shows it when
     * the control is ready.
     */
    protected void ensureInkEditorLayout() {

        if(inkEditorLayout == null) {
            inkEditorLayout = new FrameLayout(context);
            // The fragment transaction finds its container by this id, and focusability lets the
            // layout take focus from the text fields.
            inkEditorLayout.setId(R.id.ink_editor);
            inkEditorLayout.setPadding(0, 0, 0, 0);
            inkEditorLayout.setFocusable(true);
            inkEditorLayout.setFocusableInTouchMode(true);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.CENTER;

            inkEditorLayout.setLayoutParams(params);
        }


        inkEditorLayout.setVisibility(View.GONE);
    }

    /**
     * From start, emits a run of list items of the same kind as the first child; it stops at a
     * shallower indent or a different type and returns the first index not consumed. A deeper
     * indent opens list-style-type none wrappers for any skipped levels and recurses. For example,
     * bullets at levels 0, 1, 0 give <ul><li>a<ul><li>b</li></ul></li><li>c</li></ul>, and a jump
     * from 0 to 2 adds one wrapper.
     */
    protected int buildListHtml(int start, StringBuilder sb, boolean fromList) {

        int childCount = container.getChildCount();

        boolean openUL = false, openOL = false, openLI = false;

        int startLevel = 0;

        int i = start;

        for(; i < childCount; ++i) {

            View v = container.getChildAt(i);

            if(v == null) continue;

            RichTextViewGroup vg = (RichTextViewGroup)v.getTag();

            if(vg == null) continue;

            if(start == i) {
                if("NumBulletViewGroup".equals(vg.getTypeName())) {
                    sb.append("<").append("ol").append(">");
                    openOL = true;
                } else if("BulletViewGroup".equals(vg.getTypeName())) {
                    sb.append("<").append("ul").append(">");
                    openUL = true;
                }
                if(fromList) {
                    startLevel = 0;
                } else {
                    // When not called from a list, the first child must be a bullet group, and its
                    // indent level becomes the base.
                    startLevel = ((BulletViewGroup)vg).getIndentLevel();
                }
            }

            if(openOL && "NumBulletViewGroup".equals(vg.getTypeName()) ||
               openUL && "BulletViewGroup".equals(vg.getTypeName())) {
                BulletViewGroup bvg = (BulletViewGroup)vg;

                int curLevel = bvg.getIndentLevel();

                // levels counts indent steps skipped beyond one; a jump of exactly one level needs
                // no wrappers.
                if(curLevel > startLevel) {
                    int levels = curLevel - (startLevel + 1);
                    for(int j = 0; j < levels; ++j) {
                        sb.append("<");
                        if(openOL) {
                            sb.append("ol");
                        } else {
                            sb.append("ul");
                        }
                        sb.append(">").append("<").append("li").append(" style=\"list-style-type: none;\"").append(">");

                    }

                    // The recursion writes the nested list inside the still-open <li>, so it
                    // becomes that item's child.
                    i = buildListHtml(i, sb, false);

                    for(int j = 0; j < levels; ++j) {
                        sb.append("</").append("li").append(">").append("</");
                        if(openOL) {
                            sb.append("ol");
                        } else {
                            sb.append("ul");
                        }
                        sb.append(">");
                    }
                    // Steps back because the for loop increments, so the child that stopped the
                    // recursion is examined at this level.
                    --i;
                    continue;
                }
                else if(curLevel < startLevel) { // done
                    // A shallower indent closes this level and leaves the child for the caller.
                    break;
                }

                if(openLI) {
                    sb.append("</").append("li").append(">");
                }

                sb.append("<").append("li").append(">");

                vg.appendXml(false, sb);

                openLI = true;
            } else {
                break;
            }
        }

        if(openLI) {
            sb.append("</").append("li").append(">");
        }

        if(openUL) {
            sb.append("</").append("ul").append(">");
        } else if(openOL) {
            sb.append("</").append("ol").append(">");
        }

        return i;
    }

    /**
     * Gathers the ids of active toolbar styles in order (bold 1, italic 2, underline 3) and trims
     * the array to the count. For example, bold and underline give {1, 3}. Non-editable groups and
     * an all-off toolbar are left as they are.
     */
    protected void applyActiveFormats(RichTextViewGroup currentRVG) {

        if(!currentRVG.isReady()) {
            return;
        }

        int[] actionFlags = new int[3];
        int actionIndex = 0;

        if(toolbarController.boldButton.isActivated()) {
            actionFlags[actionIndex++] = 1;
        }

        if(toolbarController.italicsButton.isActivated()) {
            actionFlags[actionIndex++] = 2;
        }

        if(toolbarController.underlineButton.isActivated()) {
            actionFlags[actionIndex++] = 3;
        }

        if (actionIndex == 0) {
            return; // no active formats to apply
        }

        int[] actions = new int[actionIndex];

        System.arraycopy(actionFlags, 0, actions, 0, actionIndex);

        currentRVG.applyStyle(actionRegistry, actions);

    }

    /**
     * Bundle keys written by saveState and read back by restoreState.
     */
    protected static final String SI_RVG_LIST = "SI_RVG_LIST",
    SI_TEXT_HINT = "SI_TEXT_HINT",
    SI_RVG_UNDER_INK_CLICK_RVG = "SI_RVG_UNDER_INK_CLICK_RVG",
    SI_RVG_UNDER_INK_RVG_BLOCK = "SI_RVG_UNDER_INK_RVG_BLOCK",
    SI_RVG_UNDER_INK_START_RVG = "SI_RVG_UNDER_INK_START_RVG";

    public abstract Attachment findAttachmentByHash(String hash);

    public abstract Attachment findAttachmentByUri(Uri uri);

    protected abstract View.OnClickListener createClickListener();

    public abstract boolean isReadyToSave();

    public interface ActionCallback {

        public void onComplete();

    }

    /**
     * Receives the result of a save queued through requestInkSave, once per request.
     */
    public interface InkDoneCallback {

        public void onInkDone(boolean success);

    }

    /**
     * setChanged casts the installed watcher to NewNoteFragment.ComposerWatcher, so a watcher
     * passed to setRichTextWatcher must also implement that type.
     */
    public interface RichTextWatcher {

        boolean onAttachmentTap(Attachment a, boolean doubleTap);

        void onEncryptedSpanTap(RichTextViewGroup tappedRVG, EvernoteEncryptedTextSpan span, int selectionStart, int selectionEnd);

    }

    public interface SaveListener {

        void onSaveText(String enml);

        void onCancel();

    }

    public interface TextCallback {
        void onText(String text);
    }

    /** Told when a content update has been applied to the editor. */
    public interface UpdateCallback {
    }

    public abstract boolean isEmpty();

    /**
     * Creates the single resource editor on first use, sized to height. Each call then detaches it
     * if it is attached and appends it, so it ends up as the last child.
     */
    protected void ensureResourceRvg() {

        if(resourceGroup == null) {

            resourceGroup = rvgFactory.getFactory("ResourceViewGroup").createView(context);

            View resEditor = resourceGroup.getRootView();

            resEditor.setFocusable(true);
            resEditor.setFocusableInTouchMode(true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.CENTER;

            resEditor.setLayoutParams(params);
        }

        // Removal goes through the container, which detaches it only when the container is its
        // parent.
        if(resourceGroup.getRootView().getParent() != null) {
            container.removeView(resourceGroup.getRootView());
        }

        container.addView(resourceGroup.getRootView());
    }

    public void onInkEditorShown() {
    }

    public void onInkEditorHidden() {
    }


    public void setStartInkEditor(boolean b) {
    }

    /**
     * Returns -1 when the group's root view is not a child.
     */
    public int indexOfRvg(RichTextViewGroup rvg) {
        return container.indexOfChild(rvg.getRootView());
    }

    /**
     * setFocusedRvgState runs on every call, even when the group is unchanged or null, so the
     * subclass's focus styling is refreshed each time.
     */
    public void setFocussedRvg(RichTextViewGroup focussedRvg) {

        if (this.focusedRvg != focussedRvg) {
            this.focusedRvg = focussedRvg;
        }
        setFocusedRvgState(focusedRvg, false);
    }

    /**
     * Indexes outside the children return null instead of throwing.
     */
    public RichTextViewGroup getRvgAt(int i) {
        RichTextViewGroup vg = null;
        if (i >= 0 && i < container.getChildCount()) {
            vg = (RichTextViewGroup) container.getChildAt(i).getTag();
        }

        return vg;
    }

    public abstract List<DraftResource> getDraftResources();

    /**
     * While ink is open, the value is only stored; stopInkEditorAndSave2 applies it when the
     * session ends.
     */
    public void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;

        if (!inkOpen) {
            updatePadding(true);
        }
    }

    /**
     * Posted to the main thread. true applies horizontalPadding on both sides and false sets zero;
     * the top and bottom padding are kept.
     */
    protected void updatePadding(boolean forceUpdate) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int pad = forceUpdate ? horizontalPadding : 0;
                container.setPadding(pad, container.getPaddingTop(), pad, container.getPaddingBottom());
            }
        });

    }

    /**
     * Saves and closes the ink editor when the back button is pressed.
     *
     * @return true if the ink editor handled the back, false if we should let our parent handle it
     */
    public boolean handleBackFromInk() {
        // Back is consumed whenever an ink session is open. It saves only once the control is
        // attached and not in the middle of an edit; otherwise back is swallowed without saving.
        if (inkStartRvg >= 0 && inkFragment != null) {
            if (inkControl != null && !((PageController) inkControl).isEditing()) {
                Tracker2.trackEvent("note", "note_editor_action", "save_ink_back", 0L);
                stopInkEditorAndSaveAsync2(InkEventListener.RestartReason.ReasonSave);
            }
            return true;
        }

        return false;
    }

    /**
     * With ink open, the toolbar is shown again and the style popup dismissed, ignoring any
     * dismiss failure. Every resource group then reloads its image for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (inkOpen){
        	toolbarController.setToolbarVisible(true);
	        try {
	            if (stylePopup != null && stylePopup.isShowing()) {
	                stylePopup.dismiss();
	            }
	        } catch (Exception e) { }
        }
        
        // Scans all children; only groups that are ResourceViewGroups are refreshed.
        int len = container.getChildCount();
		for(int i = 0; i < len; ++i) {
			View v = container.getChildAt(i);
			if(v == null) continue;
			RichTextViewGroup vg = (RichTextViewGroup)v.getTag();
			if ((vg != null) && (vg instanceof ResourceViewGroup)) {
				((ResourceViewGroup)vg).refreshImage();
			}
		}
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The platform requires the super call, or it throws IllegalStateException. Returning null
        // keeps the view system from restoring this view; content goes through saveState and
        // restoreState instead.
        super.onSaveInstanceState();
        return null;
    }

    /**
     * Passes null up, matching the null returned on save; the super call itself is still required
     * by the platform.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    /**
     * The ink state is checked again inside the posted task, since the editor may close before it
     * runs. The layout is re-measured before scrolling it to the top.
     */
    protected void scrollToInkEditor(final boolean force) {
        if(inkOpen && inkEditorLayout.getVisibility() == View.VISIBLE) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The second check covers the editor being closed or hidden between posting
                    // and running.
                    if (inkOpen && inkEditorLayout.getVisibility() == View.VISIBLE) {
                        inkEditorLayout.requestLayout();
                        scrollViewToTop(inkEditorLayout, force);
                    }
                }
            });
        }
    }

    /**
     * Returns the scroll view's scrollToView result, or 0 when there is no scroll view, the view
     * is hidden, or scrolling throws.
     */
    public int scrollViewToTop(final View v, final boolean force) {
        try {
            if (scrollView != null && v.getVisibility() == View.VISIBLE) {
                return scrollView.scrollToView(v, force);
            }
        } catch (Exception e) {
            logger.error("scrollViewToTop", e);
        }

        return 0;
    }

    public abstract void scrollToLastChild();
    
	/**
	 * An empty container gets the initial group with keyboard focus. Otherwise the last child's
	 * group becomes focused, editable or not, with no keyboard request.
	 */
	public void focusLastRvg() {
		try {
			int count = container.getChildCount();
			if(count == 0) {
				ensureHasRvg();
			} else {
				RichTextViewGroup last = (RichTextViewGroup)container.getChildAt(count - 1).getTag();
				
				setFocussedRvg(last);
			}
		} catch (Exception e) {
			logger.error("focusLastRVG()", e);
			ErrorReporter.report(e);
		}
	}

}
