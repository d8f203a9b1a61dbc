/*
 * Runs a native rich-text note editor in which the body is a vertical container of child views,
 * each tagged with the RichTextViewGroup (RVG) that edits it. One factory per group type creates
 * the groups and gives them this class's shared key, focus, click, selection and text listeners,
 * so every user event comes back here. Most of these events end in setFocusedRvgState, which syncs
 * the toolbar and tracks the to-do count. ENML is parsed on a worker thread into saved group
 * states and rebuilt on the main thread; writeContent and getEnmlContent walk the children to
 * produce ENML again. Ink editing swaps a run of matching ink resource groups for an ink editor
 * layout, and onInkClosed with restoreInkBlock puts groups back. The shared ignoreChanges flag and
 * the undoManager's enabled state are switched around every programmatic edit so that these edits
 * are neither reacted to nor recorded.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.evernote.eninkcontrol.InkEventListener;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.help.PromoPrefs;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.note.composer.richtext.Views.ViewGroupFactory;
import com.evernote.note.composer.richtext.Views.EditTextViewFactory;
import com.evernote.note.composer.richtext.Views.ToDoViewFactory;
import com.evernote.note.composer.richtext.Views.BulletViewFactory;
import com.evernote.note.composer.richtext.Views.NumBulletViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewFactory;
import com.evernote.note.composer.richtext.Views.TableViewGroupFactory;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

import app.types.ResultCallback;
import content.ContentUpdate;
import app.notebook2.OriginalResource;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.plugins.RxJavaPlugins;
import logging.Logger2;
import intentguid.IntentGuidResolver;
import app.signature.PageSignature2;
import richtext.undo.AddGroupAction;
import richtext.undo.ComposerCallbacks;
import richtext.undo.RemoveGroupAction;
import richtext.undo.TextReplaceAction;
import richtext.undo.UndoAction;
import richtext.undo.UndoManager;
import richtext.undo.ViewGroupAction;

/**
 * Native rich-text composer: each child of container is a view whose tag is its RichTextViewGroup
 * (RVG), and the note is the ordered list of those RVGs. Every add or remove of an RVG child goes
 * through addView/removeView so the UndoManager can record it as an undoable group action.
 */
public class RichTextComposerNative extends RichTextComposer<NativeEditorNoteFragment> implements ComposerCallbacks {

    /** Set while the composer changes its own text, so the toolbar and undo ignore those edits. */
    protected boolean ignoreChanges;
    /** The scroll offset that an ink launch waits for; 0 when no launch is pending. */
    protected int inkScrollPosition;
    /** The number of to-do groups at the last count, and the child count that count was taken at. */
    protected int todoCount;
    protected int todoChildCount;

    /**
     * Fallback for editInk. It is posted with a 1500 ms delay when the scroll did not land at
     * offset 0, so the ink editor still opens even if the scroll listener never sees exactly
     * inkScrollPosition.
     */
    protected Runnable scrollSafeguard = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after the fragment has detached; in that case nothing is
            // launched.
            if (!noteFragment.isAttachedToActivity())
                return;

            // A non-zero inkScrollPosition means an ink launch is still pending, and a null
            // underInkRVGs means ink is not already open. Resetting the position to 0 first keeps
            // the scroll listener from starting the editor a second time.
            if (inkScrollPosition != 0 && underInkRVGs == null && focusedRvg instanceof ResourceViewGroup) {
                inkScrollPosition = 0;
                log.debug("launching ink from scroll safeguard", null);
                startInkEditor((ResourceViewGroup) focusedRvg);
            }
        }
    };

    protected static final Logger2 log = Logger2.forClass(RichTextComposerNative.class);

    /**
     * Assigned last in the constructor, so any override reached before that sees null; addView,
     * removeView, reset and setSimpleText check for this.
     */
    protected final UndoManager undoManager;

    /**
     * Scratch buffer for escaping attribute values in parseTable, created on first use and reset
     * for each attribute.
     */
    private StringBuilder attributeBuffer;

    /**
     * Does two jobs. It completes a pending ink launch once the scroll reaches inkScrollPosition,
     * and on downward scrolls it pulls the scroll back so the last child's bottom does not rise
     * above the scroll view's bottom edge.
     */
    private StretchScrollView.OnScrollChangedListener scrollListener = new StretchScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {

            // The offset must match exactly. Clearing inkScrollPosition and removing
            // scrollSafeguard means only one of the two paths starts the editor.
            if (inkScrollPosition != 0 && inkScrollPosition == t && underInkRVGs == null) {
                inkScrollPosition = 0;
                mainHandler.removeCallbacks(scrollSafeguard);
                if (focusedRvg instanceof ResourceViewGroup)
                    startInkEditor((ResourceViewGroup) focusedRvg);
            }

            // The clamp below runs only when t is greater than oldt, no ink block is open, a
            // scroll view exists and the composer is visible.
            if (underInkRVGs != null || oldt >= t || scrollView == null || getVisibility() != View.VISIBLE)
                return;

            final int childCount = container.getChildCount();
            if (childCount <= 0)
                return;

            // One array is reused for both screen positions; only index 1 (y) is read.
            int[] loc = {0, 0};
            container.getLocationOnScreen(loc);
            int listTop = loc[1];
            scrollView.getLocationOnScreen(loc);
            int scrollTop = loc[1];

            // If the container's top is still at or below the scroll view's top, nothing has been
            // scrolled past, so there is nothing to pull back.
            if (listTop >= scrollTop)
                return;

            final View lastChild = container.getChildAt(childCount - 1);
            int scrollBottom = scrollTop + scrollView.getHeight();
            lastChild.getLocationOnScreen(loc);
            int childBottom = loc[1] + lastChild.getHeight();

            // A negative diff means blank space shows between the last child's bottom and the
            // scroll view's bottom.
            int diff = childBottom - scrollBottom;
            if (diff >= 0)
                return;

            int scrollY = scrollView.getScrollY();
            int minScroll = scrollTop - listTop;
            // The max takes the smaller pull-back: close the gap, but never move the container's
            // top below the scroll view's top. Example: scrollY 500, minScroll 200, diff -50 gives
            // max(300, 450) = 450; diff -300 gives max(300, 200) = 300.
            int newScrollY = Math.max(scrollY - minScroll, scrollY + diff);
            if (scrollY != newScrollY)
                scrollView.setScrollY(newScrollY);

        }
    };

    // for the formatting toolbar buttons
    @Override
    protected View.OnClickListener createClickListener() {
        // Shared click handler for the formatting toolbar. It is also driven by keyboard shortcuts
        // through toolbarClickListener.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh is queued first and runs 200 ms later, so the toolbar is re-read
                // after this click's changes, including on the early return paths.
                scheduleToolbarRefresh();
                int id = v.getId();
                // Attach skips all focus and text handling.
                if (id == R.id.attach) {
                    noteFragment.showAttachmentPicker();
                    return;
                }

                // Formatting needs a target; with no focused group, the last group (created if
                // missing) is focused.
                if (focusedRvg == null) {
                    RichTextViewGroup rvg = getOrCreateLastRvg();
                    rvg.setFocused(true);
                    setFocussedRvg(rvg);
                }

                boolean isTextView = v instanceof TextView;
                // TextView buttons flip their activated state here, and the cases below read that
                // new state to choose between applying and removing a style.
                if (isTextView) v.setActivated(!v.isActivated());

                Spannable txt = null;
                EvernoteEditText et = null;
                int start = 0, end = 0;

                // A TableViewGroup enters this branch even when isReady is false, so its edit text
                // is styled the same way.
                if (focusedRvg.isReady() || focusedRvg instanceof TableViewGroup) {
                    final RichTextViewGroup rvg = focusedRvg;
                    et = rvg.getEditText();
                    if (et == null) {
                        return;
                    }
                    txt = et.getText();
                    end = et.getSelectionEnd();
                    start = et.getSelectionStart();

                    //prevent adding in-line formatting on read-only span selected range
                    if (SpanUtils.isReadOnlyRange(txt, start, end)) {
                        // With a bare cursor in a read-only span, styling is still allowed when
                        // the cursor sits at the first found span's start or end. Otherwise the
                        // button toggle is reverted and nothing changes.
                        boolean selectedEntireRoSpan = false;
                        if (start == end) {
                            EvernoteReadOnlySpan[] spans2 = txt.getSpans(start, end, EvernoteReadOnlySpan.class);
                            if (spans2 != null && spans2.length > 0) {
                                int txtEnd = txt.getSpanEnd(spans2[0]);
                                int txtStart = txt.getSpanStart(spans2[0]);
                                selectedEntireRoSpan = (txtEnd == end || txtStart == start);
                            }
                        }
                        // Reverting the toggle keeps the toolbar in line with the unchanged text.
                        if (!selectedEntireRoSpan) {
                            if (isTextView) v.setActivated(!v.isActivated());
                            return;
                        }
                    }

                    // A real selection is styled directly. The cursor-only path below changes
                    // the span manager, which then applies to text typed next.
                    if (start != end) {
                        applyStyleToSelection(v, et, start, end, rvg);
                        return;
                    }
                }

                // Only the cursor case reaches this point. txt stays null when the focused group
                // was neither ready nor a table, and then the style cases do nothing.
                try {
                    toolbarController.onButtonClicked(v);
                    switch (id) {
                        case R.id.italic:
                            if (txt == null)
                                break;
                            undoManager.clearMergeFlag();
                            if (toolbarController.italicsButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "italic", 0L);
                                // With start and end both at the cursor, the span starts at zero
                                // width. The codes 1, 2, 3 and 6 passed to startSpan are the ones
                                // the bold, italic, underline and highlight cases use.
                                actionRegistry.startSpan(2, txt, end, end);
                            } else {
                                SpanUtils.removeItalicSpans(txt, end, end);
                            }
                            break;
                        case R.id.underline:
                            // Underline holds ignoreChanges while it works, so any
                            // setFocusedRvgState call made during the change returns early.
                            ignoreChanges = true;
                            if (txt == null)
                                break;
                            undoManager.clearMergeFlag();
                            if (toolbarController.underlineButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "underline", 0L);
                                actionRegistry.startSpan(3, txt, end, end);
                            } else {
                                SpanUtils.removeUnderlineSpans(txt, end, end);
                            }
                            ignoreChanges = false;
                            break;
                        case R.id.bold:

                            if (txt == null)
                                break;
                            undoManager.clearMergeFlag();
                            if (toolbarController.boldButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "bold", 0L);
                                actionRegistry.startSpan(1, txt, end, end);
                            } else {
                                SpanUtils.removeBoldSpans(txt, end, end);
                            }
                            break;
                        case R.id.highlight:
                            if (txt == null)
                                break;
                            undoManager.clearMergeFlag();
                            if (toolbarController.highlightButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "highlighter", 0L);
                                actionRegistry.startSpan(6, txt, end, end);
                            } else {
                                SpanUtils.removeBackgroundSpans(txt, end, end);
                            }
                            break;
                        // Activating turns the line at the cursor into a bullet item via
                        // createViewAt. Deactivating on a bullet group converts it back to the
                        // default type via createView.
                        case R.id.bullet: {
                            RichTextViewGroup newRvg = null;
                            PromoPrefs.recordTimestamp(context, "fd_markup_list");
                            if (toolbarController.bulletButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "bulleted_list", 0L);
                                ignoreChanges = true;
                                // Pending cursor styles in actionRegistry are dropped before the
                                // line is split.
                                actionRegistry.clear();
                                Editable text;
                                int pos = 0;
                                // pos is the index of the last newline before the cursor, or -1 if
                                // the cursor is on the first line. It marks where createView splits
                                // the line that becomes the list item.
                                if (et != null && (text = et.getText()).length() > 0) {
                                    int searchFrom = et.getSelectionEnd() - 1;
                                    int unusedFlags = SpanUtils.NO_FLAGS;
                                    // Example: text "ab\ncd" with the cursor at 5 searches from 4
                                    // and finds the newline at 2; text with no newline gives -1.
                                    pos = text.toString().lastIndexOf('\n', searchFrom);
                                }
                                // The current list's indent level carries over so the converted
                                // item keeps its depth. A level of -1 or 0 leaves the new group at
                                // its default level.
                                int listLevel = -1;
                                if (focusedRvg != null && isListRvg(focusedRvg)) {
                                    listLevel = ((BulletViewGroup) focusedRvg).getIndentLevel();
                                }
                                newRvg = focusedRvg.createViewAt(context, container, rvgFactory.getFactory(
                                        "BulletViewGroup"), pos);
                                if (listLevel > 0)
                                    ((BulletViewGroup) newRvg).setIndentLevel(listLevel);
                                scrollViewToTop(newRvg.getRootView(), false);
                                ignoreChanges = false;
                            } else {
                                ignoreChanges = true;
                                if ("BulletViewGroup".equals(focusedRvg.getTypeName()))
                                    newRvg = focusedRvg.createView(context, container, rvgFactory.getDefaultFactory());
                                ignoreChanges = false;
                            }

                            // newRvg is null when deactivating a group of another type.
                            // setFocusedRvgState ignores null, and focus stays on the current
                            // group.
                            setFocusedRvgState(newRvg, true);
                            setFocussedRvg(newRvg == null ? focusedRvg : newRvg);
                            break;
                        }
                        // Same flow as the bulleted list, with NumBulletViewGroup as the target
                        // type.
                        case R.id.numbered_bullet: {
                            PromoPrefs.recordTimestamp(context, "fd_markup_list");
                            RichTextViewGroup newRvg = null;
                            if (toolbarController.numberedBulletButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "numbered_list", 0L);
                                ignoreChanges = true;
                                actionRegistry.clear();
                                Editable text;
                                int pos = 0;
                                if (et != null && (text = et.getText()).length() > 0) {
                                    int searchFrom = et.getSelectionEnd() - 1;
                                    int unusedFlags = SpanUtils.NO_FLAGS;
                                    pos = text.toString().lastIndexOf('\n', searchFrom);
                                }
                                int listLevel = -1;
                                if (focusedRvg != null && isListRvg(focusedRvg)) {
                                    listLevel = ((BulletViewGroup) focusedRvg).getIndentLevel();
                                }
                                newRvg = focusedRvg.createViewAt(context, container, rvgFactory.getFactory(
                                        "NumBulletViewGroup"), pos);
                                if (listLevel > 0) {
                                    ((BulletViewGroup) newRvg).setIndentLevel(listLevel);
                                }
                                scrollViewToTop(newRvg.getRootView(), false);
                                ignoreChanges = false;
                            } else {
                                ignoreChanges = true;
                                if ("NumBulletViewGroup".equals(focusedRvg.getTypeName())) {
                                    newRvg = focusedRvg.createView(context, container, rvgFactory.getDefaultFactory());
                                }
                                ignoreChanges = false;
                            }
                            setFocusedRvgState(newRvg, true);
                            setFocussedRvg(newRvg == null ? focusedRvg : newRvg);
                            break;
                        }
                        // Unlike the list cases, the split point is the raw selection start rather
                        // than the preceding newline, and no indent level is copied.
                        case R.id.checkbox: {
                            PromoPrefs.recordTimestamp(context, "fd_markup_list");
                            RichTextViewGroup newRvg = null;
                            if (toolbarController.checkboxButton.isActivated()) {
                                Tracker2.trackEvent("note", "note_editor_action", "checkbox", 0L);
                                ignoreChanges = true;
                                newRvg = focusedRvg.createViewAt(context, container, rvgFactory.getFactory(
                                        "ToDoViewGroup"), start);
                                scrollViewToTop(newRvg.getRootView(), false);
                                ignoreChanges = false;
                            } else {
                                ignoreChanges = true;
                                if ("ToDoViewGroup".equals(focusedRvg.getTypeName()))
                                    newRvg = focusedRvg.createView(context, container, rvgFactory.getDefaultFactory());
                                ignoreChanges = false;
                            }
                            setFocusedRvgState(newRvg, true);
                            setFocussedRvg(newRvg == null ? focusedRvg : newRvg);
                            break;
                        }
                        // getViewGroupAt performs the outdent and may return a replacement group,
                        // which then takes focus. setChanged runs whether or not a group was
                        // returned.
                        case R.id.indent_left:

                            PromoPrefs.recordTimestamp(context, "fd_sublists");

                            Tracker2.trackEvent("note", "note_editor_action", "indent_left", 0L);
                            ignoreChanges = true;
                            RichTextViewGroup.ViewGroupResult indentResult = focusedRvg
                                    .getViewGroupAt(rvgFactory.getDefaultFactory());
                            setChanged(false, true);
                            ignoreChanges = false;
                            if (indentResult != null) {
                                setFocussedRvg(indentResult.viewGroup);
                                setFocusedRvgState(focusedRvg, true);
                            }
                            break;
                        // Mirror of indent_left, using getViewGroupFor for the indent.
                        case R.id.indent_right:
                            PromoPrefs.recordTimestamp(context, "fd_sublists");

                            Tracker2.trackEvent("note", "note_editor_action", "indent_right", 0L);
                            ignoreChanges = true;
                            indentResult = focusedRvg.getViewGroupFor(rvgFactory.getDefaultFactory());
                            setChanged(false, true);
                            ignoreChanges = false;
                            if (indentResult != null) {
                                setFocussedRvg(indentResult.viewGroup);
                                setFocusedRvgState(focusedRvg, true);
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // The error is reported, and ignoreChanges is reset so later focus updates are
                    // not skipped.
                    log.error("mBtnClickListener()::Error=", e);
                    ErrorReporter.report(e);
                    ignoreChanges = false;
                } finally {
                    // Runs after every path in the try, including the breaks taken when txt is
                    // null, so the toolbar ends up matching the focused group.
                    setFocusedRvgState(focusedRvg, true);
                }
            }
        };
    }

    /**
     * Tags the ENML parser acts on; handleTag ignores any tag that is not a key here. ul and ol
     * map to null because the item type comes from blockTagViewGroups for the enclosing list.
     */
    protected static final Map<String, String> tagViewGroups = new HashMap<String, String>();
    /**
     * Tags treated as block boundaries in parseHtmlToRvgs: pending text is flushed when one opens,
     * not when it closes. The value for the innermost open list tag picks the type of new list
     * items.
     */
    protected static final Map<String, String> blockTagViewGroups;
    static {
        tagViewGroups.put("div", "EditTextViewGroup");
        tagViewGroups.put("p", "EditTextViewGroup");
        tagViewGroups.put("li", "BulletViewGroup");
        tagViewGroups.put("ul", null);
        tagViewGroups.put("ol", null);
        tagViewGroups.put("hr", "HorizontalRuleViewGroup");
        tagViewGroups.put("en-todo", "ToDoViewGroup");
        tagViewGroups.put("en-media", "ResourceViewGroup");
        tagViewGroups.put("table", "TableViewGroup");
        blockTagViewGroups = new HashMap<String, String>();
        blockTagViewGroups.put("ul", "BulletViewGroup");
        blockTagViewGroups.put("ol", "NumBulletViewGroup");
        blockTagViewGroups.put("en-todo", "NumBulletViewGroup");
        blockTagViewGroups.put("en-media", "ResourceViewGroup");
        blockTagViewGroups.put("hr", "HorizontalRuleViewGroup");
    }

    public RichTextComposerNative(Context context) {
        this(context, null);
    }

    /**
     * Order matters here. Field initialisers have created the listeners, the hierarchy listener is
     * set before the first group is added, and undoManager comes last.
     */
    public RichTextComposerNative(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Recomputes divider visibility on each add or remove. A group hides its divider when the
        // group before it is ready, or when both it and the group before it hold ink.
        container.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                RichTextViewGroup rvg = (RichTextViewGroup) child.getTag();
                if (rvg == null) return;
                // getNeighbors fills nbrs[0] and nbrs[1], which the code below uses as the
                // previous and next groups; either can be null.
                final RichTextViewGroup[] nbrs = new RichTextViewGroup[2];
                getNeighbors(rvg, nbrs);

                // whether the previous RVG holds ink
                boolean prevIsInkSignature = nbrs[0] != null
                        && nbrs[0] instanceof ResourceViewGroup
                        && ((ResourceViewGroup) nbrs[0]).attachment != null &&
                        (((ResourceViewGroup) nbrs[0]).attachment).inkSignature != null;

                // whether this RVG holds ink
                boolean currIsBeingInked = rvg instanceof ResourceViewGroup
                        && ((ResourceViewGroup) rvg).attachment != null &&
                        (((ResourceViewGroup) rvg).attachment).inkSignature != null;

                // Example: a text group after a ready group hides its divider. An ink resource
                // after another ink resource also hides it. An image after a non-ready resource
                // shows it.
                if (nbrs[0] != null && (nbrs[0].isReady() || (prevIsInkSignature && currIsBeingInked))) {
                    rvg.setDividerVisibility(View.GONE);
                } else {
                    rvg.setDividerVisibility(View.VISIBLE);
                }
                // Inserting a group changes what the following group sits under, so the next
                // neighbour's divider is updated by the same rule.
                if (nbrs[1] != null) {
                    if (rvg.isReady() || (prevIsInkSignature && currIsBeingInked)) {
                        nbrs[1].setDividerVisibility(View.GONE);
                    } else {
                        nbrs[1].setDividerVisibility(View.VISIBLE);
                    }
                }

                if (currIsBeingInked) {
                    if (prevIsInkSignature) {
                        ResourceViewGroup rvgCurrent = (ResourceViewGroup) rvg;
                    } else {
                        ResourceViewGroup rvgCurrent = (ResourceViewGroup) rvg;
                    }
                }

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // A removal joins the groups on either side of the gap, so every remaining child
                // is re-evaluated, not only the old neighbours.
                RichTextViewGroup rvg = (RichTextViewGroup) child.getTag();
                int childCount = container.getChildCount();
                final RichTextViewGroup[] nbrs = new RichTextViewGroup[2];
                for (int i = 0; i < childCount; i++) {
                    View cView = container.getChildAt(i);
                    RichTextViewGroup rvgTemp = (RichTextViewGroup) cView.getTag();
                    if (rvgTemp == null) continue;
                    // nbrs[0] is cleared before each call so a previous group from the last
                    // iteration cannot carry over.
                    nbrs[0] = null;
                    getNeighbors(rvgTemp, nbrs);

                    boolean prevIsInkSignature = nbrs[0] != null
                            && nbrs[0] instanceof ResourceViewGroup
                            && ((ResourceViewGroup) nbrs[0]).attachment != null &&
                            (((ResourceViewGroup) nbrs[0]).attachment).inkSignature != null;
                    boolean currIsBeingInked = rvgTemp instanceof ResourceViewGroup
                            && ((ResourceViewGroup) rvgTemp).attachment != null &&
                            (((ResourceViewGroup) rvgTemp).attachment).inkSignature != null;

                    if (nbrs[0] != null && (nbrs[0].isReady() || (prevIsInkSignature && currIsBeingInked))) {
                        rvgTemp.setDividerVisibility(View.GONE);
                    } else {
                        rvgTemp.setDividerVisibility(View.VISIBLE);
                    }
                    if (currIsBeingInked) {
                        if (prevIsInkSignature) {
                            ResourceViewGroup rvgCurrent = (ResourceViewGroup) rvgTemp;
                        } else {
                            ResourceViewGroup rvgCurrent = (ResourceViewGroup) rvgTemp;
                        }
                    }
                }
            }
        });

        // A tap on empty composer area focuses the last group and raises the keyboard.
        this.setOnClickListener(clickListener);
        // A long press on empty area is forwarded to the last group's edit text. The synthetic tap
        // first places the cursor at its end, then the real long click runs there.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    View cView = getOrCreateLastRvg().getEditText();
                    fakeClick(cView);
                    cView.performLongClick();
                    return true;
                } catch (Exception e) {
                    log.error("setOnLongClickListener", e);
                    ErrorReporter.report(e);
                    return false;
                }
            }
        });

        // Each group type gets its own factory, and all of them share this class's listeners so
        // events from any group reach here. Every factory except the table's has the edit-text
        // factory as parent, and only the edit-text factory is registered with true.
        rvgFactory = new RvgFactoryRegistry();
        ViewGroupFactory editTextFactory = new EditTextViewFactory(context, container);
        editTextFactory.setKeyListener(keyListener);
        editTextFactory.setSelectionListener(selectionChangeListener);
        editTextFactory.setActionModeCallback(actionModeCallback);
        editTextFactory.setClickListener(rvgClickListener);
        editTextFactory.setLongClickListener(rvgLongClickListener);
        editTextFactory.setFocusListener(rvgFocusListener);
        editTextFactory.setTextWatcher(spanTextWatcher);
        editTextFactory.setStyle(inputHandler);
        editTextFactory.setParentFactory(editTextFactory);
        rvgFactory.register(editTextFactory, "EditTextViewGroup", true);

        // To-dos also get rvgStateListener, so their own state changes call setChanged.
        ViewGroupFactory factory = new ToDoViewFactory(context, container);
        factory.setKeyListener(keyListener);
        factory.setSelectionListener(selectionChangeListener);
        factory.setActionModeCallback(actionModeCallback);
        factory.setClickListener(rvgClickListener);
        factory.setLongClickListener(rvgLongClickListener);
        factory.setFocusListener(rvgFocusListener);
        factory.setTextWatcher(spanTextWatcher);
        factory.setStyle(inputHandler);
        // Field initialisers run after the superclass constructor, so toolbarController is already
        // set here, and all these listener fields exist before the constructor body passes them to
        // the factories.
        factory.setViewGroupListener(rvgStateListener);
        factory.setParentFactory(editTextFactory);
        rvgFactory.register(factory, "ToDoViewGroup", false);

        factory = new BulletViewFactory(context, container);
        factory.setKeyListener(keyListener);
        factory.setSelectionListener(selectionChangeListener);
        factory.setActionModeCallback(actionModeCallback);
        factory.setClickListener(rvgClickListener);
        factory.setLongClickListener(rvgLongClickListener);
        factory.setFocusListener(rvgFocusListener);
        factory.setTextWatcher(spanTextWatcher);
        factory.setStyle(inputHandler);
        factory.setParentFactory(editTextFactory);
        rvgFactory.register(factory, "BulletViewGroup", false);

        factory = new NumBulletViewFactory(context, container);
        factory.setKeyListener(keyListener);
        factory.setSelectionListener(selectionChangeListener);
        factory.setActionModeCallback(actionModeCallback);
        factory.setClickListener(rvgClickListener);
        factory.setLongClickListener(rvgLongClickListener);
        factory.setFocusListener(rvgFocusListener);
        factory.setTextWatcher(spanTextWatcher);
        factory.setStyle(inputHandler);
        factory.setParentFactory(editTextFactory);
        rvgFactory.register(factory, "NumBulletViewGroup", false);


        // Resource and rule factories are registered without a selection listener, action mode
        // callback or text watcher.
        factory = new ResourceViewFactory(context, container);
        factory.setKeyListener(keyListener);
        factory.setClickListener(rvgClickListener);
        factory.setLongClickListener(rvgLongClickListener);
        factory.setFocusListener(rvgFocusListener);
        factory.setStyle(inputHandler);
        factory.setParentFactory(editTextFactory);
        rvgFactory.register(factory, "ResourceViewGroup", false);


        factory = new HorizontalRuleViewFactory(context, container);
        factory.setKeyListener(keyListener);
        factory.setClickListener(rvgClickListener);
        factory.setLongClickListener(rvgLongClickListener);
        factory.setFocusListener(rvgFocusListener);
        factory.setStyle(inputHandler);
        factory.setParentFactory(editTextFactory);
        rvgFactory.register(factory, "HorizontalRuleViewGroup", false);

        // The table factory is its own parent and also receives the toolbar controller and
        // actionRegistry as listeners.
        TableViewGroupFactory tableFactory = new TableViewGroupFactory(context, container);
        tableFactory.setKeyListener(keyListener);
        tableFactory.setSelectionListener(selectionChangeListener);
        tableFactory.setActionModeCallback(actionModeCallback);
        tableFactory.setClickListener(rvgClickListener);
        tableFactory.setTextWatcher(spanTextWatcher);
        tableFactory.setLongClickListener(rvgLongClickListener);
        tableFactory.setFocusListener(rvgFocusListener);
        tableFactory.setStyle(inputHandler);
        tableFactory.setParentFactory(tableFactory);
        tableFactory.setToolbarListener(toolbarController);
        tableFactory.setStyleListener(actionRegistry);
        rvgFactory.register(tableFactory, "TableViewGroup", false);


        // A freshly inflated composer needs at least one group. It takes the keyboard focus for intent
        // types 0 (a new note) and 4 (IntentGuidResolver gives no 4).
        if (container.getChildCount() == 0) {
            int intentType = IntentGuidResolver.fromIntent(activity.getIntent()).kind();
            addInitialRvg(intentType == 0 || intentType == 4);
        }
        // The toolbar is synced once with the initial state and then shown.
        toolbarUpdateRunnable.run();

        toolbarController.setToolbarVisible(true);

        // Built last, so addView records nothing while the initial group is being added.
        undoManager = new UndoManager(this);
        undoManager.setEnabled(true);
    }

    /**
     * Collects the run of adjacent resource groups whose ink signatures match the tapped one and
     * opens them together in the ink editor. inkStartRvg ends up at the index of the first
     * matching group in that block.
     */
    protected void startInkEditor(ResourceViewGroup resourceViewGroup) {
        ArrayList<RichTextViewGroup> eGroups = new ArrayList<RichTextViewGroup>();
        // inkClickRvg keeps the tapped group's position, and restoreInkBlock later uses it to
        // work out the focus offset.
        int index = container.indexOfChild(resourceViewGroup.getRootView());
        inkClickRvg = index;
        inkStartRvg = index;
        RichTextViewGroup prevRVG;

        // sig starts as the tapped group's signature. If that is null, the first neighbour found
        // with a signature supplies it.
        PageSignature2 sig = resourceViewGroup.attachment.inkSignature;
        if (inkClickRvg > 0) {
            // Walks back until an untagged or non-resource child. Resource groups with a missing
            // or non-matching signature are skipped but do not end the walk, and each match moves
            // inkStartRvg back.
            do {
                prevRVG = (RichTextViewGroup) container.getChildAt(--index).getTag();
                if (prevRVG == null || !prevRVG.isResource()) break;
                ResourceViewGroup prevRVGResource = (ResourceViewGroup) prevRVG;
                if (sig == null && prevRVGResource.attachment != null && prevRVGResource.attachment.inkSignature != null) {
                    sig = prevRVGResource.attachment.inkSignature;
                }
                if (prevRVGResource.attachment != null && prevRVGResource.attachment.inkSignature != null && prevRVGResource.attachment.inkSignature.matches(sig)) {
                    eGroups.add(prevRVGResource);
                    inkStartRvg = index;
                }
            } while (index > 0);
        }

        // Backward matches were collected nearest first, so they are reversed before the tapped
        // group is added. Example: children [text, inkA, image, inkA tapped at 3] give eGroups
        // [inkA at 1, tapped] and inkStartRvg 1.
        Collections.reverse(eGroups);
        eGroups.add(resourceViewGroup);

        int rootCount = container.getChildCount();
        // The forward walk uses the same rules but leaves inkStartRvg unchanged.
        if (inkClickRvg < rootCount - 1) {
            index = inkClickRvg;
            while (++index < rootCount) {
                RichTextViewGroup nextRVG = (RichTextViewGroup) container.getChildAt(index).getTag();
                if (nextRVG == null || !nextRVG.isResource()) break;
                ResourceViewGroup nextRVGResource = (ResourceViewGroup) nextRVG;
                if (sig == null && nextRVGResource.attachment != null && nextRVGResource.attachment.inkSignature != null) {
                    sig = nextRVGResource.attachment.inkSignature;
                }
                if (nextRVGResource.attachment != null && nextRVGResource.attachment.inkSignature != null && nextRVGResource.attachment.inkSignature.matches(sig))
                    eGroups.add(nextRVGResource);
            }
        }

        // A non-null underInkRVGs is how the scroll listener, the safeguard and the focus listener
        // know that ink is open.
        underInkRVGs = eGroups;

        // If the editor fails to start, onInkClosed runs with a discard reason, so the original
        // groups are put back and the toolbar shown again.
        try {
            toolbarController.setToolbarVisible(false);
            startInkEditor2(underInkRVGs, false);
        } catch (Exception e) {
            log.error("startInkEditor", e);
            ErrorReporter.report(e);
            onInkClosed(null, InkEventListener.RestartReason.ReasonDiscard);
        }
    }

    /**
     * Each call posts its own runnable, so several quick clicks give several refreshes.
     */
    protected void scheduleToolbarRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbarUpdateRunnable.run();
            }
        }, 200L);
    }

    // Dispatches a synthetic tap near the bottom-right corner of the view.
    protected void fakeClick(View oldFocus) {
        final int[] myLoc = {0, 0};
        oldFocus.getLocationOnScreen(myLoc);

        final int right = myLoc[0] + oldFocus.getWidth();
        final int bottom = myLoc[1] + oldFocus.getHeight();

        // The down and up events share one point, 5 px in from the right and bottom edges of
        // oldFocus.
        long evDownTime = SystemClock.uptimeMillis();
        MotionEvent me = MotionEvent.obtain(evDownTime, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, (float) (right - 5), (float) (bottom - 5), 0);
        oldFocus.dispatchTouchEvent(me);
        me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, (float) (right - 5), (float) (bottom - 5), 0);
        oldFocus.dispatchTouchEvent(me);
    }

    @Override
    public void restoreState(Bundle state) {
        // Undo is off while the base class rebuilds the groups, so the rebuild is not recorded.
        // The saved history is then restored, or cleared when none was saved.
        undoManager.setEnabled(false);
        super.restoreState(state);
        if (state.containsKey("SI_RVG_UNDO")) {
            undoManager.restoreState(state.getBundle("SI_RVG_UNDO"));
        } else {
            undoManager.clear();
        }
        undoManager.setEnabled(true);
    }

    @Override
    public void saveState(Bundle state) {
        // The history is stored under SI_RVG_UNDO only when saveState returns a bundle;
        // restoreState clears the history when the key is missing.
        super.saveState(state);
        Bundle undo = undoManager.saveState();
        if (undo != null) {
            state.putBundle("SI_RVG_UNDO", undo);
        }

    }

    @Override
    protected void setEditorMode(String mode) {
        // Only opens an undo group; the mode string is not read.
        undoManager.beginGroup();
    }

    @Override
    public void insertInkBlock() {
        // Does nothing while an ink editor is open.
        if (inkOpen) {
            return;
        }

        if (focusedRvg == null) {
            syncFocusedRvg();
        }
        // The block goes at the cursor of a ready group, otherwise at position 0.
        int cursorPos = 0;
        if (focusedRvg.isReady()) {
            cursorPos = focusedRvg.getEditText().getSelectionStart();
        }

        // The new resource group, its blank attachment and the ink launch sit inside one undo
        // group.
        undoManager.beginGroup();

        setFocussedRvg(focusedRvg.createViewAt(context, container,
                rvgFactory.getFactory("ResourceViewGroup"),
                cursorPos));

        ResourceViewGroup rG = (ResourceViewGroup) focusedRvg;
        try {
            // A blank Attachment gives the new group something to hold before any ink exists. If
            // it fails, a toast is shown and the ink editor is still opened.
            rG.setAttachment(new Attachment(context, null, 0, null, null, 0L, null, null), false);
        } catch (IOException e) {
            log.error("Failed to create Attachment", e);
            ToastUtils.showResourceAtGravity(R.string.unknown_error, Toast.LENGTH_LONG, 0);
        }
        hideKeyboard();
        startInkEditor(rG);

        undoManager.endGroup();
    }

    @Override
    protected void setFocusedRvgState(final RichTextViewGroup prioRvg,
                                     boolean userInput) {
        // Programmatic edits set ignoreChanges, and all toolbar and to-do work is skipped until
        // they clear it.
        if(ignoreChanges) {
            return;
        }

        if (prioRvg == null) {
            return;
        }

        // Three toolbar modes: ready text groups enable the list buttons and load their layout
        // into actionRegistry, tables enable only the format buttons, and any other group disables
        // all buttons.
        if (prioRvg.isReady()) {
            toolbarController.enableListButtons();
            prioRvg.applyLayout(actionRegistry);
            actionRegistry.updateToolbarState(toolbarController);
            prioRvg.onAttached(toolbarController);

            if (userInput) {
                toolbarUpdateRunnable.run();
            }
        } else if (prioRvg instanceof TableViewGroup) {
            toolbarController.enableFormatButtons();
            prioRvg.applyLayout(actionRegistry);
            actionRegistry.updateToolbarState(toolbarController);
        } else {
            toolbarController.disableAllButtons();
        }

        noteFragment.refreshActionBar();

        if (richTextWatcher != null) {
            int previousTodos = todoCount;
            try {
                int childCount = container.getChildCount();
                if (childCount <= 1 || childCount != todoChildCount) {
                    todoChildCount = childCount;
                    int numTodos = 0;
                    for (int i = 0; i < childCount; i++) {
                        RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(i).getTag();
                        if (rvg != null) {
                            String type = rvg.getTypeName();
                            if ("ToDoViewGroup".equals(type)) {
                                numTodos++;
                            }
                        }
                    }
                    todoCount = numTodos;
                }
            } catch (Exception e) {
                log.error("getToDoCount()::error=", e);
                ErrorReporter.report(e);
            }
            // Only a change is reported. Example: previous 2 and now 3 calls onTodoAdded, now 1
            // calls onTodoRemoved, and equal counts call nothing.
            int n = todoCount;
            if (previousTodos != n) {
                if (n < previousTodos) {
                    ((NewNoteFragment.ComposerListener) richTextWatcher).onTodoRemoved();
                } else {
                    ((NewNoteFragment.ComposerListener) richTextWatcher).onTodoAdded();
                }
            }
        }

    }

    @Override
    public void onAttachmentAdded(Attachment attachment) {
        // Acts only on an attachment already placed in a resource group: the first group whose
        // attachment is equal is passed to editInk.
        int index;
        int count = container.getChildCount();
        for (index = 0; index < count; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg == null || !rvg.isResource()) continue;
            ResourceViewGroup rG = (ResourceViewGroup) rvg;
            if (attachment.equals(rG.attachment)) {
                editInk(rG);
                return;
            }
        }
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        // Removes the first resource group whose attachment is equal, through removeRvgAt so the
        // removal is undoable and numbered lists are renumbered.
        log.debug("removeAttachment()::" + attachment.getUri(), null);

        int index;
        int count = container.getChildCount();
        for (index = 0; index < count; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg == null || !rvg.isResource())
                continue;
            ResourceViewGroup rG = (ResourceViewGroup) rvg;
            if (attachment.equals(rG.attachment)) {
                removeRvgAt(index);
                return;
            }
        }
    }

    @Override
    public boolean replaceAttachment2(Attachment existingAttachment, Attachment newAttachment) {
        log.debug("replaceAttachment()::" + existingAttachment.getUri() +
                "::newUri=" + existingAttachment.getUri(), null);

        // Matches by URI rather than equals. The first match gets the new attachment and focus,
        // the note is marked changed and true is returned; no match returns false.
        int count = container.getChildCount();
        for (int index = 0; index < count; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg == null || !rvg.isResource()) continue;
            final ResourceViewGroup rG = (ResourceViewGroup) rvg;
            if (rG.attachment == null
                    || !existingAttachment.getUri().equals(rG.attachment.getUri())) {
                continue;
            }
            rG.setAttachment(newAttachment, true);
            rvg.setFocused(true);
            setChanged(false, false);
            noteFragment.refreshActionBar();
            return true;
        }
        return false;
    }

    /**
     * Moves focus to the last group's edit text and leaves all content unchanged; it needs at
     * least one child.
     */
    @Override
    public void clearRichText() {
        ((RichTextViewGroup) container.getChildAt(container.getChildCount() - 1).getTag()).getEditText().requestFocus();
    }

    @Override
    public void reset() {
        // Undo is off while all views are removed, so the removals are not recorded. Then pending
        // styles are dropped, the stale focus is cleared, and history starts empty.
        super.reset();
        if (undoManager != null) {
            undoManager.setEnabled(false);
        }
        container.removeAllViews();
        actionRegistry.clear();
        cleanupRvgs();
        if (undoManager != null) {
            undoManager.clear();
            undoManager.setEnabled(true);
        }
    }

    /**
     * Drops the focus reference when its group is no longer in the container, so the next focus
     * sync does not act on a removed group.
     */
    private void cleanupRvgs() {
        if (focusedRvg != null && container.indexOfChild(focusedRvg.getRootView()) < 0) {
            focusedRvg = null;
        }
    }

    /**
     * Returns the attachment of the first resource group whose URI equals foundUri, or null, also
     * for a null URI.
     */
    @Override
    public Attachment findAttachmentByUri(Uri foundUri) {
        if (foundUri == null)
            return null;

        int count = container.getChildCount();
        for (int index = 0; index < count; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg == null || !rvg.isResource()) continue;
            ResourceViewGroup rG = (ResourceViewGroup) rvg;
            if (rG.attachment == null || !foundUri.equals(rG.attachment.getUri()))
                continue;
            return rG.attachment;
        }
        return null;
    }

    /**
     * Does nothing in this editor.
     */
    @Override
    protected void doInsertFragment(String hash, String b64) {
    }

    /**
     * Always reports false to the callback; debug builds also show a toast.
     */
    public void saveInkAndCallback(InkDoneCallback callback) {
        if (AppServices.features().isDebugBuild()) {
            ToastUtils.showText("saveOpenInk() not implemented for Native Editor!!", Toast.LENGTH_LONG);
        }
        log.warn("saveOpenInk() not implemented for Native Editor!!", null);
        callback.onInkDone(false);
    }

    /**
     * The hash is compared with the attachment's fileName field; a null hash returns null.
     */
    @Override
    public Attachment findAttachmentByHash(String foundHash) {
        if (foundHash == null) return null;

        int count = container.getChildCount();
        for (int index = 0; index < count; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg == null || !rvg.isResource()) continue;
            ResourceViewGroup rG = (ResourceViewGroup) rvg;
            if (rG.attachment == null || !foundHash.equals(rG.attachment.fileName)) continue;
            return rG.attachment;
        }

        return null;
    }

    /**
     * Records an AddGroupAction for each child tagged with a group. Any other child, except the
     * ink editor layout, clears the undo history. Nothing is recorded before undoManager exists,
     * for a negative index, for the resource group, or while recording is off.
     */
    @Override
    public void addView(@NonNull View child, int index) {
        super.addView(child, index);

        if (undoManager == null || index < 0 ||
                child == resourceGroup || !undoManager.isRecording())
            return;

        boolean markDirty = true;
        Object tag = child.getTag();
        if (tag != null && tag instanceof RichTextViewGroup) {
            RichTextViewGroup rvg = (RichTextViewGroup) tag;
            undoManager.addAction(new AddGroupAction(index, rvg));
            markDirty = false;
        } else if (child == inkEditorLayout) {
            markDirty = false;
        }

        if (markDirty) {
            undoManager.clear();
        }

    }

    @Override
    public void removeView(@NonNull View view) {
        // The index is read before super.removeView, so RemoveGroupAction knows where the group
        // was. The resource group is never recorded, and an untagged view other than the ink
        // editor layout clears history.
        int index = container.indexOfChild(view);

        if (undoManager != null && index >= 0 && undoManager.isRecording()) {
            boolean markDirty = true;
            Object tag = view.getTag();
            if (tag != null && tag instanceof RichTextViewGroup) {
                RichTextViewGroup rvg = (RichTextViewGroup) tag;
                markDirty = false;
                if (rvg != resourceGroup) {
                    undoManager.addAction(new RemoveGroupAction(index, rvg));
                }
            } else if(view == inkEditorLayout) {
                markDirty = false;
            }

            if(markDirty) {
                undoManager.clear();
            }
        }
        super.removeView(view);
    }

    /**
     * Serialises the groups as an ENML document. While ink is open, the groups under ink, stashed
     * in the under_ink_id tag by getDraftResources, are written in place of the ink container at
     * inkStartRvg.
     */
    @Override
    protected synchronized void writeContent(BufferedWriter out, BufferedWriter simpleTextOut) throws IOException {
        try {
            // ignoreChanges stays set for the whole write. The finally clears it and the
            // under_ink_id tag, so the stashed ink groups are used for one write only.
            ignoreChanges = true;
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            ArrayList<RichTextViewGroup> tg = (ArrayList<RichTextViewGroup>) container.getTag(R.id.under_ink_id);
            final int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = container.getChildAt(i);
                if (childView != null) {
                    StringBuilder b = new StringBuilder("");
                    RichTextViewGroup rvg = (RichTextViewGroup) childView.getTag();
                    if (rvg != null) {
                        String type = rvg.getTypeName();

                        // Plain text groups are written with appendXml(true, ...); other single
                        // groups use false.
                        if ("EditTextViewGroup".equals(type)) {
                            rvg.appendXml(true, b);
                        } else if ("BulletViewGroup".equals(type)
                                || "NumBulletViewGroup".equals(type)) {
                            // buildListHtml writes the whole run of list items from i and returns
                            // the index after it; the minus one offsets the loop's i++. Example:
                            // items at 3 to 5 return 6, i becomes 5, and the loop goes on at 6.
                            i = buildListHtml(i, b, true) - 1;
                        } else {
                            rvg.appendXml(false, b);
                        }
                    } else if(i == inkStartRvg && tg != null) {
                        for(RichTextViewGroup t: tg) {
                            t.appendXml(true, b);
                        }
                    }
                    out.append(b.toString());
                }
            }
            out.append("</en-note>");
            out.flush();
        } finally {
            ignoreChanges = false;
            container.setTag(R.id.under_ink_id, null);
        }
    }

    public void notifyContentChanged() {
        requestKeyboardFocus(getOrCreateLastRvg().getEditText(), 200);
    }

    @Override
    public void setRichText(final CharSequence html, final Map<String, Attachment> resourceMap, NoteMetaInfo noteMetaInfo, final SaveListener listener) {
        // Undo stays off until the posted main-thread step turns it back on, whether loading
        // worked or not.
        undoManager.setEnabled(false);
        try {
            // Parsing runs on a new thread; the views are touched only in the runnable posted back
            // to mainHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Exception error = null;
                    List<Parcelable> contents;
                    try {
                        contents = parseHtmlToRvgs(html, resourceMap);
                    } catch (Exception e) {
                        log.error("setRichText()", e);
                        ErrorReporter.report(e);
                        contents = null;
                        error = e;
                    }
                    final Exception finalError = error;
                    final List<Parcelable> finalContents = contents;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean failed = false;
                            try {
                                // A null parse result, which empty or null html produces, counts
                                // as a failure and ends in onCancel.
                                if (finalContents != null) {
                                    container.removeAllViews();
                                    restoreRvgList(finalContents, false);
                                    if (listener != null) {
                                        // On success the listener receives the original html text.
                                        listener.onSaveText(html.toString());
                                    }
                                } else {
                                    failed = true;
                                }
                            } catch (Exception e) {
                                log.error("setRichText()", e);
                                ErrorReporter.report(e);
                                failed = true;
                            }
                            if (failed && listener != null) {
                                // The listener learns of a failure through onCancel. When it came from the UI stage or
                                // from a null parse, finalError is null and "na" is logged.
                                log.warn("setRichText() failed: " + (finalError == null ? "na" : finalError.toString()), null);
                                listener.onCancel();
                            }
                            // History is cleared so the load itself cannot be undone.
                            undoManager.clear();
                            undoManager.setEnabled(true);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            log.error("setRichText()::error=", e);
            ErrorReporter.report(e);
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Not supported here: returns null instead of a Completable.
     */
    @Override
    protected Completable insertContentNow(String text) {
        return null;
    }

    /**
     * Ignores the text.
     */
    @Override
    protected void insertTextNow(String text) {
    }

    /**
     * Does nothing, and the callback is never called.
     */
    public void applyContentUpdate(ContentUpdate update, UpdateCallback callback) {
    }

    /**
     * The factories keep their own watcher reference, so the new watcher is passed to them as
     * well.
     */
    @Override
    public void setRichTextWatcher(RichTextWatcher watcher) {
        super.setRichTextWatcher(watcher);
        rvgFactory.setRichTextWatcher(richTextWatcher);
    }

    /**
     * Deferred: the action runs only when the Completable is subscribed, on whatever thread
     * subscribes. It inserts a resource group at the cursor inside one undo group and then focuses
     * the group after it.
     */
    @Override
    protected Completable insertAttachmentNow(final Attachment attachment, final String[] typeMime, final String[] heightWidth) {

        return RxJavaPlugins.onAssembly(new CompletableFromAction(new Action() {
            @Override
            public void run() throws Exception {

                if(PreferenceRegistry.TestPrefs.ceDelayAttach.isEnabled()){
                    // optional test delay
                    SystemClock.sleep(3000L);
                }
                Tracker2.trackEvent("note", "note_editor_action", "attachment", 0L);
                if (focusedRvg == null) {
                    syncFocusedRvg();
                }
                int cursorPos = 0;
                if (focusedRvg.isReady()) {
                    cursorPos = focusedRvg.getEditText().getSelectionStart();
                }

                undoManager.beginGroup();
                setFocussedRvg(focusedRvg.createViewAt(context, container,
                        rvgFactory.getFactory("ResourceViewGroup"),
                        cursorPos));
                ((ResourceViewGroup) focusedRvg).setAttachment(attachment, true);
                ((ResourceViewGroup) focusedRvg).setAttributes(heightWidth, typeMime);
                // The group after the attachment is created if missing and focused, so typing goes
                // on below it.
                getOrCreateNextRvg(focusedRvg).setFocused(true);
                setChanged(false, false);
                noteFragment.refreshActionBar();
                undoManager.endGroup();
            }
        }));
    }

    @Override
    public void setSimpleText(CharSequence text) {
        // Null or empty text is ignored. Otherwise the first group's text is replaced with undo
        // off, and the history is cleared so the replacement cannot be undone.
        if (text == null || text.length() == 0)
            return;

        if (undoManager != null) {
            undoManager.setEnabled(false);
        }
        ignoreChanges = true;
        // The text goes into the first group, so this assumes container has a child with an edit
        // text. The cursor is then placed at the end.
        RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(0).getTag();
        EvernoteEditText et = rvg.getEditText();
        et.setText(text);
        et.setSelection(et.getText().length());
        ignoreChanges = false;
        if (undoManager != null) {
            undoManager.clear();
            undoManager.setEnabled(true);
        }
        super.setSimpleText(text);
    }

    @Override
    protected void restoreRvgList(List<Parcelable> content, boolean userInput) {
        // The rebuild is not recorded, and earlier history is cleared because its actions refer to
        // the groups being replaced.
        undoManager.setEnabled(false);

        undoManager.clear();

        super.restoreRvgList(content, userInput);


        undoManager.setEnabled(true);
    }

    protected boolean handleShortcut(KeyEvent event) {

        // Only Ctrl or Meta combinations are shortcuts. Formatting keys pass the toolbar's own
        // buttons to the toolbar click path, so they toggle and style exactly as clicks do.
        if (!event.isCtrlPressed() && !event.isMetaPressed()) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_B:
                toolbarClickListener.onClick(toolbarController.boldButton);
                return true;
            case KeyEvent.KEYCODE_I:
                toolbarClickListener.onClick(toolbarController.italicsButton);
                return true;
            case KeyEvent.KEYCODE_U:
                if (event.isShiftPressed()) {
                    toolbarClickListener.onClick(toolbarController.bulletButton);
                } else {
                    toolbarClickListener.onClick(toolbarController.underlineButton);
                }
                return true;
            // Ctrl+S saves when a watcher exists. Without one it falls into the W case, which also
            // finds no watcher and returns false.
            case KeyEvent.KEYCODE_S:
                if (richTextWatcher != null) {
                    ((NewNoteFragment.ComposerListener) richTextWatcher).onSaveShortcut();
                    return true;
                }
                // falls through
            case KeyEvent.KEYCODE_W:
                if (richTextWatcher != null) {
                    ((NewNoteFragment.ComposerListener) richTextWatcher).onCloseShortcut();
                    return true;
                }
                return false;
            // O and T are shortcuts only with Shift.
            case KeyEvent.KEYCODE_O:
                if (event.isShiftPressed()) {
                    toolbarClickListener.onClick(toolbarController.numberedBulletButton);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_T:
                if (event.isShiftPressed()) {
                    toolbarClickListener.onClick(toolbarController.checkboxButton);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_Z:
                // Plain Z posts undo and Shift+Z posts redo. Both are posted so the key event
                // finishes first.
                if (event.isShiftPressed()) {
                    mainHandler.post(new RedoTrackingTask(this));
                } else {
                    mainHandler.post(new UndoTrackingTask(this));
                }
                return true;
            default:
                return false;
        }
    }



    /**
     * Applies or removes bold, italic, underline or highlight on the selected text
     */
    protected void applyStyleToSelection(View v, EvernoteEditText et, int start, int end, final RichTextViewGroup rvg) {
        try {
            // A selection can run backwards, with start after end, so the bounds are put in order
            // first.
            int prev = start;
            int next = end;
            if (prev > next) {
                prev = end;
                next = start;
            }

            Spannable txt = et.getText();
            // The selected slice, taken before the change, becomes the undo action's before state;
            // a bare cursor gives null and records nothing.
            Spannable backupStyleSpans = (Spannable) ((prev == next) ? null : txt.subSequence(prev, next));
            switch (v.getId()) {
                case R.id.italic:
                    undoManager.clearMergeFlag();
                    if (toolbarController.italicsButton.isActivated()) {
                        Tracker2.trackEvent("note", "note_editor_action", "italic", 0L);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the
                        // selection out of the new span.
                        txt.setSpan(new StyleSpan(Typeface.ITALIC), prev, next,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeItalicSpans(txt, prev, next);
                    }
                    break;
                case R.id.underline:
                    if (toolbarController.underlineButton.isActivated()) {
                        Tracker2.trackEvent("note", "note_editor_action", "underline", 0L);
                        txt.setSpan(new UnderlineSpan(), prev, next,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeUnderlineSpans(txt, prev, next);
                    }
                    break;
                case R.id.bold:
                    if (toolbarController.boldButton.isActivated()) {
                        Tracker2.trackEvent("note", "note_editor_action", "bold", 0L);
                        txt.setSpan(new StyleSpan(Typeface.BOLD), prev, next,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeBoldSpans(txt, prev, next);
                    }
                    break;
                case R.id.highlight:
                    if (toolbarController.highlightButton.isActivated()) {
                        Tracker2.trackEvent("note", "note_editor_action", "highlighter", 0L);
                        txt.setSpan(SpanUtils.createHighlightSpan(), prev, next,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeBackgroundSpans(txt, prev, next);
                    }
                    break;
                default:
                    // Other buttons record no undo action.
                    backupStyleSpans = null;
                    break;
            }
            // Table cells pass the before state and range to the table instead of recording a
            // TextReplaceAction here.
            if (!(rvg instanceof TableViewGroup)) {
                toolbarController.onSelectionChanged2(et.getSelectionStart() != et.getSelectionEnd());
                if (backupStyleSpans != null) {
                    // The after state is the same range read again. Styling keeps the length, so
                    // both lengths equal next - prev.
                    Spannable replacement = (Spannable) txt.subSequence(prev, next);
                    UndoManager um = undoManager;
                    if (um != null && um.isRecording()) {
                        int index = container.indexOfChild(rvg.getRootView());
                        int insertBackupLen = backupStyleSpans.length(),
                                replaceBackupLen = (replacement != null ? replacement.length() : 0);
                        // Example: selection 4 to 9 gives before and after slices of length 5, so
                        // the action gets end offsets 9 and 9 with start 4.
                        um.addAction(new TextReplaceAction(rvg, index,
                                backupStyleSpans, replacement, prev + insertBackupLen,
                                prev + replaceBackupLen, prev, false));
                    }
                }
            } else {
                ((TableViewGroup) rvg).onCellSelectionChanged(et, backupStyleSpans, prev, next);

            }
        } catch (Exception e) {
            log.error("handleSelectedText()::Error=", e);
            ErrorReporter.report(e);
            ignoreChanges = false;
            setFocusedRvgState(focusedRvg, true);
        } finally {
            // setChanged runs whether or not the styling succeeded.
            setChanged(false, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The scroll view is found and set up only once; later attaches reuse it, together with
        // its scroll listener.
        if (scrollView == null) {
            if ((scrollView = findScrollView()) == null) {
                return;
            }

            scrollView.setSmoothScrollingEnabled(false);
            scrollView.setOnScrollChangedListener(scrollListener);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }


        // A new size listener is set on the parent layout at each attach.
        if (scrollView != null) {
            ((InterceptableRelativeLayout) scrollView.getParent())
                    .setSizeChangedListener(new InterceptableRelativeLayout.SizeChangedListener() {
                        @Override
                        public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                            // A shrink with the same width that is larger than the
                            // ab_height_tablet dimension is ignored and keeps the stored size.
                            if (oldw == w && oldh - h > Evernote.getAppContext()
                                    .getResources().getDimension(
                                            R.dimen.ab_height_tablet)) {
                                return;
                            }

                            if (scrollView != null) {
                                View parent = (View) scrollView.getParent();
                                int width = parent.getWidth();
                                int height = parent.getHeight();

                                // Only a height change updates the stored size. An open ink editor
                                // layout is resized to the new height and scrolled back into view.
                                if (RichTextComposerNative.this.height != height) {
                                    RichTextComposerNative.this.width = width;
                                    RichTextComposerNative.this.height = height;
                                    if (inkEditorLayout != null) {
                                        inkEditorLayout.getLayoutParams().height = height;
                                        scrollToInkEditor(true);
                                    }
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Hides the toolbar and keyboard, then on the next main-loop pass scrolls the image to the
     * top. A zero offset starts ink at once; otherwise inkScrollPosition stays set and the scroll
     * listener or the 1500 ms safeguard starts it.
     */
    protected void editInk(final ResourceViewGroup resourceViewGroup) {
        log.debug("editInk()::ink", null);
        Tracker2.trackEvent("note", "note_editor_action", "edit_ink", 0L);

        toolbarController.setToolbarVisible(false);
        resourceViewGroup.getImageView().setFocusable(true);
        resourceViewGroup.getImageView().setFocusableInTouchMode(true);
        hideKeyboard();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The returned offset is the scroll target the listener waits for; 0 means no
                // scroll is needed.
                inkScrollPosition = scrollViewToTop(resourceViewGroup.getImageView(), true);
                log.debug("scrollPosition=" + inkScrollPosition, null);

                if(inkScrollPosition == 0) {
                    startInkEditor(resourceViewGroup);
                } else {
                    mainHandler.postDelayed(scrollSafeguard, 1500L);
                }
            }
        });
    }

    // focuses the last RVG and shows the keyboard
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RichTextViewGroup rvg = getOrCreateLastRvg();
                rvg.setFocused(true);
                requestKeyboardFocus(rvg.getEditText(), 0);
            } catch (Exception e) {
                log.error("onClick", e);
                ErrorReporter.report(e);
            }
        }
    };

    // for keyboard events
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, final KeyEvent event) {
            boolean handled = false;
            // Only key-down events are handled; key-up events pass through unhandled.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return false;

            final RichTextViewGroup gr = (RichTextViewGroup) v.getTag();
            try {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Plain arrows are left to the edit text, and the toolbar resync is posted
                        // 20 ms later so it sees the moved cursor. Shift plus an arrow goes to
                        // handleShortcut, which acts only with Ctrl or Meta.
                        if (!event.isShiftPressed()) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setFocusedRvgState(gr, true);
                                }
                            }, 20L);
                            return false;
                        }
                        handled = handleShortcut(event);
                        break;
                    // Tab indents and Shift+Tab outdents through the toolbar's indent buttons, and
                    // the key is always consumed.
                    case KeyEvent.KEYCODE_TAB:
                        if (event.isShiftPressed()) {
                            toolbarClickListener.onClick(toolbarController.indentLeftButton);
                        } else {
                            toolbarClickListener.onClick(toolbarController.indentRightButton);
                        }
                        handled = true;
                        break;
                    // getResult on the group decides what backspace does. cleanupRvgs then drops
                    // the focus reference if that group left the container. A null result leaves
                    // the key to the edit text; otherwise the returned group is scrolled to and
                    // focused.
                    case KeyEvent.KEYCODE_DEL:

                        ignoreChanges = true;

                        RichTextViewGroup.ViewGroupResult backspaceRes = null;
                        RichTextViewGroup tagged = (RichTextViewGroup) v.getTag();
                        if (tagged != null) {
                            backspaceRes = tagged.getResult();
                        }

                        cleanupRvgs();

                        if (backspaceRes == null) {
                            ignoreChanges = false;
                            handled = false;
                            break;
                        }

                        if (backspaceRes.viewGroup != null) {
                            scrollViewToTop(backspaceRes.viewGroup.getRootView(), false);
                        }
                        ignoreChanges = false;
                        setFocusedRvgState(backspaceRes.viewGroup, true);
                        handled = backspaceRes.success;
                        break;
                    // getResultFor with the default factory may split off a new group. A null
                    // result leaves Enter to the edit text; otherwise the returned group is
                    // scrolled to and focused.
                    case KeyEvent.KEYCODE_ENTER:

                        ignoreChanges = true;

                        // User pressed "new line". Add a new RVG with the corresponding text

                        RichTextViewGroup.ViewGroupResult processRes = gr.getResultFor(
                                rvgFactory.getDefaultFactory());

                        if (processRes == null) {
                            ignoreChanges = false;
                            handled = false;
                            break;
                        }

                        if (processRes.viewGroup != null) {
                            scrollViewToTop(processRes.viewGroup.getRootView(), false);
                        }
                        ignoreChanges = false;
                        setFocusedRvgState(processRes.viewGroup, true);
                        handled = processRes.success;
                        break;
                    default:
                        handled = handleShortcut(event);
                        break;
                }

            } catch (Exception e) {
                // On error the key is reported as unhandled, and the toolbar is resynced to the
                // group when there is one.
                log.error("mKeyListener()::Error=", e);
                ErrorReporter.report(e);
                ignoreChanges = false;

                if (gr == null) {
                    return false;
                }
                setFocusedRvgState(gr, true);
                return false;
            }

            return handled;
        }
    };

    private EvernoteEditText.SelectionChangedListener selectionChangeListener = new EvernoteEditText.SelectionChangedListener() {
        @Override
        public void onSelectionChanged(View v, int selStart, int selEnd) {
            // Only range selections resync the toolbar, with userInput false so
            // toolbarUpdateRunnable is not run.
            if (selStart == selEnd)
                return;
            setFocusedRvgState(focusedRvg, false);
        }
    };

    private ActionMode.Callback actionModeCallback = new ToolbarActionModeCallback(toolbarController);

    private RichTextViewGroup.ViewGroupListener rvgStateListener = new RichTextViewGroup.ViewGroupListener() {
        @Override
        public void onChanged(RichTextViewGroup rvg) {
            setChanged(false, true);
        }
    };

    private TextWatcher spanTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // ReadOnlySpanState markers carry spans to put back after an edit: each marker is
            // removed and its recorded spans are set again at their stored ranges. Such an edit
            // does not call setChanged; any other edit does.
            ReadOnlySpanState[] frozenSpans = s.getSpans(0, s.length(), ReadOnlySpanState.class);
            if (frozenSpans != null && frozenSpans.length > 0) {
                for (ReadOnlySpanState readonly : frozenSpans) {
                    final int j = readonly.spans.size();
                    s.removeSpan(readonly);
                    for (int i = 0; i < j; i++) {
                        s.setSpan(readonly.spans.get(i), readonly.starts.get(i), readonly.ends.get(i), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                setChanged(false, true);
            }
        }

    };

    /**
     * Given to every factory as its style handler, and built with this composer.
     */
    private final RichTextComposerBridge inputHandler = new RichTextComposerBridge(this);

    // onFocus Listener for the views.
    private View.OnFocusChangeListener rvgFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus)
                return;

            RichTextViewGroup rvg = (RichTextViewGroup) v.getTag();
            // The resource group that hosts the ink editor never keeps focus; focus moves to the
            // group after it, which is created if missing.
            if (resourceGroup != null && rvg == resourceGroup) {
                rvg = getOrCreateNextRvg(resourceGroup);
                rvg.setFocused(true);
                requestKeyboardFocus(rvg.getEditText(), 0);
            } else {
                setFocussedRvg(rvg);
            }
            if (inkOpen && inkStartRvg >= 0 && inkFragment != null && underInkRVGs != null
                    && !underInkRVGs.contains(focusedRvg)) {
                // focus left the block being inked
                stopInkEditorAndSaveAsync2(InkEventListener.RestartReason.ReasonFocusLost);
            }
            if (focusedRvg != null) {
                setFocusedRvgState(focusedRvg, true);
            }
        }
    };

    private View.OnLongClickListener rvgLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RichTextViewGroup rvg = (RichTextViewGroup) v.getTag();
            setFocussedRvg(rvg);
            // Any open ink is saved first. A resource group then goes to the watcher as an
            // attachment long click and the event is consumed; a ready text group gets keyboard
            // focus and the long click goes on to the view.
            stopInkEditorAndSaveAsync2(InkEventListener.RestartReason.ReasonFocusLost);
            if (focusedRvg != null) {
                if (focusedRvg.isResource()) {
                    if (richTextWatcher != null && ((ResourceViewGroup) focusedRvg).attachment != null) {
                        ((NewNoteFragment.ComposerListener) richTextWatcher).onAttachmentLongClick(
                                ((ResourceViewGroup) focusedRvg).attachment);
                    }
                    return true;
                } else if (focusedRvg.isReady()) {
                    requestKeyboardFocus(focusedRvg.getEditText(), 0);
                }
            }
            return false;
        }
    };

    private OnClickListener rvgClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while a scroll to ink is pending.
            if (inkScrollPosition != 0) {
                return;
            }

            RichTextViewGroup group = (RichTextViewGroup) v.getTag();
            setFocussedRvg(group);
            // When this call returns true, the click ends here.
            if (stopInkEditorAndSaveAsync2(InkEventListener.RestartReason.ReasonFocusLost)) {
                return;
            }

            if (focusedRvg != null)
                setFocusedRvgState(focusedRvg, false);

            if (focusedRvg != null && focusedRvg.isResource()) {
                ResourceViewGroup rvg = (ResourceViewGroup) focusedRvg;
                Attachment rG = rvg.attachment;
                if (rG != null) {
                    // Ink resources go to editInk; other attachments are opened through the
                    // watcher.
                    if (rG.inkSignature != null) {
                        log.debug("onClick()::ink", null);
                        editInk(rvg);
                    } else if (richTextWatcher != null) {
                        ((NewNoteFragment.ComposerListener) richTextWatcher).openAttachment(rvg, false);
                    }
                }
            }
        }
    };

    @Override
    protected synchronized void onInkClosed(@Nullable List<OriginalResource> resources, final InkEventListener.RestartReason reason) {
        log.debug("getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + inkStartRvg + "::reason=" + reason, null);

        // An inkStartRvg of -1 means no ink block is open, so the callbacks get false and nothing
        // else is touched.
        if (inkStartRvg == -1) {
            notifyInkCallbacks(false);
            return;
        }

        InkRvgBlock result = null;
        if (resources == null) {
            resources = Collections.emptyList();
        }

        try {
            // Save and focus loss build a new block from the editor's pages and select the page at
            // the controller's pendingOffset. Any other reason puts back the original groups and
            // selects the tapped one. Example: a block from index 4 tapped at 6 gives
            // selectedIndex 2.
            if (reason == InkEventListener.RestartReason.ReasonSave
                || reason == InkEventListener.RestartReason.ReasonFocusLost) {
                result = createInkRvgBlock(resources);
                result.selectedIndex = Math.round(((PageController) inkControl).pendingOffset);
            } else {
                result = new InkRvgBlock();
                result.rvgs = underInkRVGs;
                result.hasNew = false;
                result.selectedIndex = inkClickRvg - inkStartRvg;
            }
        } finally {
            // inkOpen clears at once, but the views change only in the runnable posted to the main
            // thread.
            inkOpen = false;
            final InkRvgBlock finalInkResponse = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // Hide the ink fragment
                            if (resourceGroup != null) {
                                container.removeView(resourceGroup.getRootView());
                            }
                            scrollView.setScrollable(true);
                            // Focus loss restores without focusing a page, so focus stays where
                            // the user moved it.
                            restoreInkBlock(finalInkResponse, reason != InkEventListener.RestartReason.ReasonFocusLost);
                            log.debug("addInkRVGBlockToRoot::done::finalInkResponse.isChanged=" + finalInkResponse.hasNew, null);
                            if (finalInkResponse.hasNew) {
                                setChanged(false, false);
                            }
                            noteFragment.refreshActionBar();
                        } catch (Exception e) {
                            log.error("saving ink exception", e);
                        } finally {
                            try {
                                container.removeView(inkEditorLayout);
                                FragmentTransaction fTrans = activity.getSupportFragmentManager().beginTransaction();
                                fTrans.remove(inkFragment);
                                fTrans.commitAllowingStateLoss();
                                // This closes the undo batch opened when the ink was inserted.
                                // Teardown errors are swallowed so notifyInkCallbacks below still runs.
                                undoManager.endGroup();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    } finally {
                        // The toolbar always comes back and the callbacks get true, even when
                        // restore or teardown failed.
                        toolbarController.setToolbarVisible(true);
                        notifyInkCallbacks(true);
                    }

                }
            });
        }
    }

    /**
     * Builds the ENML body the way writeContent does, but without the document wrapper or the ink
     * stash, and with false passed for text groups too. Untagged children are logged and skipped.
     */
    public RichTextComposerCe.ContentFromCe getEnmlContent() {
        StringBuilder b = new StringBuilder();
        ignoreChanges = true;
        final int count = container.getChildCount();



        for (int i = 0; i < count; i++) {
            View childView = container.getChildAt(i);
            if (childView != null) {
                RichTextViewGroup rvg = (RichTextViewGroup) childView.getTag();
                if (rvg == null) {
                    log.error("Null RichViewGroup in getENML", null);
                    continue;
                }
                String type = rvg.getTypeName();

                if ("EditTextViewGroup".equals(type)) {
                    rvg.appendXml(false, b);
                } else if ("BulletViewGroup".equals(type)
                        || "NumBulletViewGroup".equals(type)) {
                    // Same list handling as writeContent: buildListHtml consumes the whole run of
                    // items and i resumes after it.
                    i = buildListHtml(i, b, true) - 1;
                } else {
                    rvg.appendXml(false, b);
                }
            }
        }

        ignoreChanges = false;
        RichTextComposerCe.ContentFromCe result = new RichTextComposerCe.ContentFromCe();
        result.enml = b.toString();
        return result;
    }

    /**
     * Gets the RichTextViewGroup at the ViewGroup index
     */
    public RichTextViewGroup getRvgAt2(int index) {
        // An index out of range gives a null child, so the result is null.
        View v = container.getChildAt(index);
        if (v != null) {
            return (RichTextViewGroup) v.getTag();
        }

        return null;
    }

    /**
     * Puts the content of the component in the list.
     */
    public void collectRvgs(List<RichTextViewGroup> contentForReo) {
        contentForReo.clear();
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            container.getChildAt(i);
            RichTextViewGroup rVG = (RichTextViewGroup) container.getChildAt(i).getTag();
            // The ink host resource group and untagged children are left out.
            if (rVG == null || rVG == resourceGroup) {
                continue;
            }
            contentForReo.add(rVG);
        }
    }

    /**
     * Puts the ink RVGs back into the root layout and clears the ink editing state
     */
    protected void restoreInkBlock(RichTextComposer<NativeEditorNoteFragment>.InkRvgBlock resultGroups, boolean focusLast) {
        final List<RichTextViewGroup> iGroups = resultGroups.rvgs;
        // All ink state is cleared before groups are added again, so the listeners stop treating
        // ink as open.
        inkStartRvg = -1;
        inkClickRvg = -1;
        inkResourceGroups.clear();
        ResourceViewGroup lastResRvg = null;
        underInkRVGs = null;
        // Groups go in at the ink editor layout's index, each one after the one before, so they
        // keep block order just ahead of the layout.
        int index = container.indexOfChild(inkEditorLayout);

        if (iGroups != null && !iGroups.isEmpty()) {
            final int size = iGroups.size();
            for (int i = 0; i < size; i++) {
                ResourceViewGroup rvg = (ResourceViewGroup) iGroups.get(i);
                // Groups without an ink signature are dropped.
                if (rvg.attachment == null || rvg.attachment.inkSignature == null) continue;

                // Only the page at selectedIndex keeps a focusable image, and only when focusLast
                // is set.
                boolean isFocus = focusLast && resultGroups.selectedIndex != -1 && i == resultGroups.selectedIndex;
                if (isFocus) {
                    lastResRvg = rvg;
                } else {
                    rvg.getImageView().setFocusable(false);
                    rvg.getImageView().setFocusableInTouchMode(false);
                }

                rvg.setAttachment(rvg.attachment, false);
                container.addView(rvg.getRootView(), index);
                index++;
            }
        }

        inkEditorLayout.setVisibility(View.INVISIBLE);

        // With a selected page, that page is focused and scrolled to. Removing the layout and
        // creating the group after the block wait for the next pass, inside an undo group.
        if (lastResRvg != null) {
            if (!focusLast) {
                return;
            }

            final RichTextViewGroup nextRVG = iGroups.get(iGroups.size() - 1);
            setFocussedRvg(lastResRvg);
            scrollViewToTop(lastResRvg.getImageView(), false);
            // Focusable in touch mode is turned on only for the setFocused call and then off
            // again.
            lastResRvg.getRootView().setFocusableInTouchMode(true);
            lastResRvg.setFocused(true);
            lastResRvg.getRootView().setFocusableInTouchMode(false);
            undoManager.beginGroup();
            final ResourceViewGroup focusTarget = lastResRvg;
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!noteFragment.isAttachedToActivity())
                                    return;

                                scrollViewToTop(focusTarget.getImageView(), false);
                                focusTarget.getRootView().setFocusableInTouchMode(false);
                                container.removeView(inkEditorLayout);
                                getOrCreateNextRvg(nextRVG);
                            } finally {

                                undoManager.endGroup();
                            }
                        }}
            );
        } else {
            // Without a selected page, the layout is removed now and focus goes to the edit text
            // when the focused group is ready.
            container.removeView(inkEditorLayout);
            getOrCreateLastRvg();
            RichTextViewGroup rvg = focusedRvg;
            if (rvg != null && rvg.isReady())
                requestKeyboardFocus(focusedRvg.getEditText(), 0);
        }
    }

    @Override
    public List<DraftResource> getDraftResources() {
        // Collects attachments in order: from resource groups and tables, then from any open ink
        // pages, then the base class's draftResources.
        List<DraftResource> list = new ArrayList<>();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(i).getTag();
            if (rvg == null) continue;
            if (rvg.isResource()) {
                Attachment attachment = ((ResourceViewGroup) rvg).getAttachment();
                if (attachment != null) {
                    list.add(attachment);
                }
            } else if (rvg instanceof TableViewGroup) {
                List<DraftResource> tableResources = ((TableViewGroup) rvg).getResources();
                if (tableResources != null && tableResources.size() > 0) {
                    list.addAll(tableResources);
                }
            }
        }

        log.debug("saveRunningInkSilently(): offset:" + inkClickRvg + " fragment:" + inkFragment, null);
        List<RichTextViewGroup> inkGroups = null;
        // While ink is open, the current pages are turned into groups and stashed in the
        // under_ink_id tag for the next writeContent, which clears the tag.
        if (inkStartRvg >= 0 && inkFragment != null) {
            inkGroups = createInkRvgBlock(inkFragment.getPages(true)).rvgs;
        }
        if (inkGroups != null && !inkGroups.isEmpty()) {
            container.setTag(R.id.under_ink_id, inkGroups);
            for (RichTextViewGroup rvg : inkGroups) {
                if (rvg.isResource()) {
                    Attachment attachment = ((ResourceViewGroup) rvg).getAttachment();
                    if (attachment != null) {
                        list.add(attachment);
                    }
                }
            }
        }
        if (draftResources != null && draftResources.size() > 0) {
            list.addAll(draftResources);
        }
        return list;
    }

    @Override
    public void loadDraftResources(ResultCallback<List<DraftResource>> callback) {
        // Synchronous: the callback runs before this method returns.
        callback.accept(getDraftResources());
    }

    @Override
    public boolean undo(UndoAction action) {
        // View-level actions go to the child at the recorded index, but only if its group id still
        // matches; otherwise false. Add and remove actions undo themselves against this composer.
        if (action.isPerformedByView()) {
            View child = getChildAt(action.getViewIndex());
            if (child == null) {
                return false;
            }
            Object tag = child.getTag();
            if (tag != null) {
                RichTextViewGroup rvg = (RichTextViewGroup) tag;
                if (rvg.getId() == action.getViewId()) {
                    return rvg.matchesUndo(action);
                }
            }
            return false;
        }
        if (action instanceof ViewGroupAction) {
            return ((ViewGroupAction) action).undoGroup(this);
        }
        return false;
    }

    @Override
    public boolean redo(UndoAction action) {
        // Mirror of undo, using matchesRedo and redoGroup.
        if (action.isPerformedByView()) {
            View child = getChildAt(action.getViewIndex());
            if (child == null) {
                return false;
            }
            Object tag = child.getTag();
            if (tag != null) {
                RichTextViewGroup rvg = (RichTextViewGroup) tag;
                if (rvg.getId() == action.getViewId()) {
                    return rvg.matchesRedo(action);
                }
            }
            return false;
        }
        if (action instanceof ViewGroupAction) {
            return ((ViewGroupAction) action).redoGroup(this);
        }
        return false;
    }

    public String getSampleTitle() {
        try {
            // Uses the first group's trimmed text. Returns null when that group is not ready or
            // the lookup fails, for example with no children.
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(0).getTag();
            if (rvg != null && rvg.isReady()) {
                return rvg.getEditText().getText().toString().trim();
            }
        } catch (Exception e) {
            log.error("getSampleTitle()", e);
            ErrorReporter.report(e);
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // An open ink editor counts as content. Otherwise the note is empty only when every tagged
        // group reports empty; untagged children are ignored.
        if (inkOpen) {
            return false;
        }
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child != null) {
                RichTextViewGroup rvg = (RichTextViewGroup) child.getTag();
                if (rvg != null && !rvg.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The native editor builds its views as it loads, so the listener runs on the next main-loop pass. */
    @Override
    public void setNoteListener(ce.dispatch.EditorType type, ActionCallback listener) {
        if (listener != null) {
            mainHandler.post(listener::onComplete);
        }
    }

    /** The body's ENML, as getEnmlContent writes it. */
    @Override
    public String getEnml() {
        return getEnmlContent().enml;
    }

    /** Not while restoreRvgList is still rebuilding the views. */
    @Override
    public boolean isReadyToSave() {
        synchronized (waitLock) {
            return !loadingContent;
        }
    }

    @Override
    public void scrollToLastChild() {
        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    @Override
    public UndoManager getRichTextModel() {
        return undoManager;
    }

    public boolean hasAnyToDo() {
        try {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(i).getTag();
                if (rvg != null && "ToDoViewGroup".equals(rvg.getTypeName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            log.error("hasAnyToDo()::error=", e);
            ErrorReporter.report(e);
        }
        return false;
    }

    /**
     * Converts ENML into the saved states of the RVGs that display it
     */
    protected List<Parcelable> parseHtmlToRvgs(CharSequence html, final Map<String, Attachment> resourceMap) throws Exception {
        // Null or empty input returns null, which setRichText treats as a failure. Input longer
        // than 524228 characters throws IOException before any parsing.
        if (html == null) {
            return null;
        }
        if (html.length() == 0) {
            return null;
        }
        if (html.length() > 524228) {
            throw new IOException();
        }
        final ArrayList<Parcelable> list = new ArrayList<>();
        ignoreChanges = true;
        Spannable spannable = (Spannable) new HtmlToSpannedConverter()
                .convert(html.toString(), new HtmlToSpannedConverter.TagHandler() {
            /** The open list tags, innermost last, and how deep the parser is in them. */
            private final ArrayList<String> listTagStack = new ArrayList<>();
            private int listDepth;

            @Override
            public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack stack)
                    throws SAXException {
                // Tags that are not keys of tagViewGroups are ignored here.
                if (!tagViewGroups.containsKey(tag)) {
                    return;
                }
                // A table ends the current text: the text so far fills the pending group or
                // becomes a new text group. parseTable then reads the whole table from the parser,
                // and nothing else runs for this tag.
                if ("table".equalsIgnoreCase(tag)) {
                    SpannableStringBuilder before = new SpannableStringBuilder(output);
                    output.clear();
                    RVGSavedInstance pending = pendingInstance;
                    if (pending != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) pending).text = before;
                        list.add(pending);
                        pendingInstance = null;
                    } else if (before.length() > 0) {
                        list.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, before, 0));
                    }
                    try {
                        parseTable(parser, list);
                        return;
                    } catch (Exception e) {
                        log.error("parseTable", e);
                        throw new RuntimeException(e);
                    }
                }
                boolean isBlock = blockTagViewGroups.containsKey(tag);
                boolean checked = false;
                // Text is flushed at a boundary, which is a block tag opening or a non-block tag
                // closing. Example: for <div>a</div><ul><li>b</li></ul>, "a" is flushed at the
                // closing div into the pending text group, and "b" at the closing li into a
                // pending bullet at level 0.
                if (opening && isBlock || !opening && !isBlock) {
                    CharSequence content = output.subSequence(0, output.length());
                    output.delete(0, output.length());
                    int size = stack.size();
                    // output was just emptied, so open style spans lower in the stack are moved
                    // back to offset 0 and start at the beginning of the next group's text.
                    if (size > 1) {
                        for (int s = size - 2; s >= 0; s--) {
                            HtmlToSpannedConverter.StyleObject state = (HtmlToSpannedConverter.StyleObject) stack.get(s);
                            if (state != null) {
                                state.start = 0;
                            }
                        }
                    }
                    // A group created when its tag opened receives the flushed text. Otherwise
                    // loose text becomes a list item inside ol or ul, or a plain text group.
                    RVGSavedInstance pending = pendingInstance;
                    if (pending != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) pending).text = content;
                        list.add(pending);
                        pendingInstance = null;
                    } else if (content != null && content.length() > 0) {
                        int last = listTagStack.size() - 1;
                        String parentTag = last >= 0 ? listTagStack.get(last) : null;
                        // Loose text inside a list gets level listDepth, while items opened by a
                        // tag get listDepth - 1.
                        if ("ol".equals(parentTag)) {
                            if (content.length() > 0) {
                                list.add(new NumBulletViewGroup.NumBulletRVGSavedInstance(0L,
                                        false, content, 0, listDepth, 0));
                            }
                        } else if ("ul".equals(parentTag)) {
                            if (content.length() > 0) {
                                list.add(new BulletViewGroup.BulletRVGSavedInstance(0L,
                                        false, content, 0, listDepth));
                            }
                        } else if (content.length() > 0) {
                            list.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L,
                                    false, content, 0));
                        }
                    }
                }
                if (opening) {
                    if (!isBlock) {
                        // A non-block tag with a style attribute creates no pending group, so its
                        // text goes through the loose-text path at the next flush.
                        if (parser.getAttributeValue(null, "style") == null) {
                            if (!listTagStack.isEmpty()) {
                                String type = blockTagViewGroups.get(listTagStack.get(listTagStack.size() - 1));
                                if ("ToDoViewGroup".equals(type)) {
                                    pendingInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false,
                                            null, 0, false);
                                } else if ("BulletViewGroup".equals(type)) {
                                    pendingInstance = new BulletViewGroup.BulletRVGSavedInstance(0L, false, null, 0,
                                            listDepth - 1);
                                } else if ("NumBulletViewGroup".equals(type)) {
                                    pendingInstance = new NumBulletViewGroup.NumBulletRVGSavedInstance(0L, false, null, 0,
                                            listDepth - 1, 0);
                                }
                            } else {
                                pendingInstance = new EditTextViewGroup.EditTextRVGSavedInstance(0L,
                                        false, null, 0);
                            }
                        }
                        return;
                    }
                    if ("en-todo".equalsIgnoreCase(tag)) {
                        if (parser != null) {
                            try {
                                // Boolean.parseBoolean makes any value other than "true", in any
                                // case, unchecked.
                                checked = Boolean.parseBoolean(parser.getAttributeValue(null, "checked"));
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                                log.error("handleTag()", e);
                            }
                        }
                        pendingInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false, null, 0, checked);
                    } else if ("en-media".equalsIgnoreCase(tag)) {
                        if (parser != null) {
                            // The hash is trimmed and lowercased before the resourceMap lookup; a
                            // missing entry gives a null attachment.
                            String hash = parser.getAttributeValue(null, "hash").trim().toLowerCase();
                            String type = parser.getAttributeValue(null, "type").trim();
                            if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(type)) {
                                String[] styles = null;
                                // When the media's parent element is a div, its style attributes
                                // are passed on, or an array holding one empty string when it has
                                // none; otherwise styles stay null.
                                HtmlToSpannedConverter.StyleObject parentState = (HtmlToSpannedConverter.StyleObject) stack.get(stack.size() - 2);
                                if (parentState != null && "div".equalsIgnoreCase(parentState.tagName)) {
                                    styles = parentState.styleAttributes;
                                    if (styles == null) {
                                        styles = new String[]{""};
                                    }
                                }
                                list.add(new ResourceViewGroup.ResRVGSavedInstance(0L, false, resourceMap.get(hash),
                                        HtmlToSpannedConverter.getAttributeStrings(parser), styles));
                            }
                        }
                    } else {
                        // ul and ol go on the list stack and deepen the level; hr adds a rule
                        // group at once.
                        if (!"hr".equalsIgnoreCase(tag)) {
                            listDepth++;
                            listTagStack.add(tag);
                            return;
                        }
                        list.add(new HorizontalRuleViewGroup.HorizontalRuleRVGSavedInstance(0L, false));
                    }
                } else if (!"en-todo".equalsIgnoreCase(tag) && !"en-media".equalsIgnoreCase(tag)
                        && !"hr".equalsIgnoreCase(tag) && isBlock) {
                    // Closing ul or ol pops the list stack; the index check keeps the pop from
                    // failing when the stack is empty.
                    listDepth--;
                    int last = listTagStack.size() - 1;
                    if (last >= 0) {
                        listTagStack.remove(last);
                    }
                }
            }
        });
        // Text after the last boundary goes to a pending group or a new text group.
        RVGSavedInstance pending = pendingInstance;
        if (pending != null) {
            ((EditTextViewGroup.EditTextRVGSavedInstance) pending).text = spannable;
            list.add(pending);
            pendingInstance = null;
        } else if (spannable != null && spannable.length() > 0) {
            list.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, spannable, 0));
            pendingInstance = null;
        }
        // The list never ends on a non-text group. An empty result gets one empty text group, and
        // a trailing table, rule or resource gets an empty text group after it.
        if (list.size() == 0) {
            list.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
        } else {
            RVGSavedInstance last = (RVGSavedInstance) list.get(list.size() - 1);
            if (!(last instanceof BulletViewGroup.BulletRVGSavedInstance)
                    && !(last instanceof NumBulletViewGroup.NumBulletRVGSavedInstance)
                    && !(last instanceof EditTextViewGroup.EditTextRVGSavedInstance)
                    && !(last instanceof ToDoViewGroup.ToDoRVGSavedInstance)) {
                list.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
            }
        }
        ignoreChanges = false;
        return list;
    }

    public boolean insertRvg(RVGSavedInstance instance, int index) {
        // Numbered lists are renumbered across the whole container, since an insert shifts later
        // numbers. Returns false when createRichViewGroup produced no group.
        RichTextViewGroup rvg = createRichViewGroup(instance, index);
        if (rvg != null) {
            if (rvg instanceof NumBulletViewGroup) {
                NumBulletViewGroup.renumberAll(container);
            }
            setChanged(false, false);
            rvg.setFocused(true);
        }
        return rvg != null;
    }

    protected boolean isListRvg(RichTextViewGroup rvg) {
        String type = rvg.getTypeName();
        return "NumBulletViewGroup".equals(type) || "BulletViewGroup".equals(type);
    }

    public void refreshFragmentOptions() {
        // Does nothing while the fragment is detached.
        if (noteFragment != null && noteFragment.isAttachedToActivity()) {
            noteFragment.refreshActionBar();
            setChanged(false, true);
        }
    }

    /**
     * Copies a table element from the parser as escaped markup into a table saved state
     */
    protected void parseTable(XmlPullParser parser, List<Parcelable> list) throws Exception {
        int[] holder = new int[2];
        StringBuilder builder = new StringBuilder();
        int eventType = parser.getEventType();
        // depth counts nested table tags from 0. The loop starts on the current table START_TAG,
        // so depth becomes 1, and the copy ends when the matching end tag brings it back to 0.
        // Example: table, tr, td, table, /table, /td, /tr, /table stops at the second /table.
        int depth = 0;
        for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName().toLowerCase();
                if ("table".equalsIgnoreCase(name)) {
                    depth++;
                }
                builder.append("<");
                builder.append(name);
                int attributeCount = parser.getAttributeCount();
                // The buffer is created on first use and reset for each attribute.
                if (attributeBuffer == null) {
                    attributeBuffer = new StringBuilder();
                }
                for (int i = 0; i < attributeCount; i++) {
                    String attributeName = parser.getAttributeName(i);
                    String attributeValue = parser.getAttributeValue(i);
                    attributeBuffer.setLength(0);
                    char[] chars = attributeValue.toCharArray();
                    attributeBuffer.append(SpannedHtmlWriter.escape(new String(chars, 0, chars.length)));
                    builder.append(" ");
                    builder.append(attributeName);
                    builder.append("=\"");
                    builder.append(attributeBuffer.toString());
                    builder.append("\"");
                }
                builder.append(">");
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName().toLowerCase();
                if ("table".equalsIgnoreCase(name)) {
                    depth--;
                }
                builder.append("</");
                builder.append(name);
                builder.append(">");
            } else if (eventType == XmlPullParser.TEXT) {
                // getTextCharacters fills holder with the start offset and length inside the
                // returned buffer.
                char[] textCharacters = parser.getTextCharacters(holder);
                builder.append(SpannedHtmlWriter.escape(new String(textCharacters, holder[0], holder[1])));
            } else if (eventType == XmlPullParser.ENTITY_REF) {
                // nextToken reports entity references separately; getText gives their replacement
                // text, which is escaped again.
                char[] chars = parser.getText().toCharArray();
                builder.append(SpannedHtmlWriter.escape(new String(chars, 0, chars.length)));
            }
            if (depth == 0) {
                break;
            }
        }
        // The table is kept as escaped markup in html, not split into cells here.
        TableViewGroup.TableRVGSavedInstance instance = new TableViewGroup.TableRVGSavedInstance(0L, false);
        instance.html = builder.toString();
        list.add(instance);
    }

    public boolean removeRvgAt(int index) {
        // Goes through removeView so the removal is undoable. It then renumbers if a numbered item
        // was removed, focuses the group before the gap (the new first group when index is 0) and
        // marks the note changed.
        View child = container.getChildAt(index);
        if (child == null) {
            return false;
        }
        removeView(child);
        Object tag = child.getTag();
        if (tag != null && tag instanceof NumBulletViewGroup) {
            NumBulletViewGroup.renumberAll(container);
        }
        View previous = container.getChildAt(index > 0 ? index - 1 : index);
        if (previous != null) {
            Object previousTag = previous.getTag();
            if (previousTag instanceof RichTextViewGroup) {
                ((RichTextViewGroup) previousTag).setFocused(true);
            }
        }
        setChanged(false, false);
        return true;
    }

}
