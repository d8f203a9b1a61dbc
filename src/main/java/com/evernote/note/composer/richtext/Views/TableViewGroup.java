/*
 * Shows a table from note markup as a grid of editable cells inside the rich-text composer, and
 * turns cell edits back into markup. parseAndDrawView parses the markup into a DOM and builds one
 * TableRow per tr and one cell per td or th. It records each cell's view and DOM node in the cells
 * grid. Listeners on the cells mark edited cells dirty, record undo steps and keep the toolbar in
 * step, and appendXml rewrites only the dirty cells' DOM nodes before reserializing the document.
 * saveState and the parcelable saved instance carry the markup plus the text of cells holding
 * decrypted spans, which parseAndDrawView takes back through its index lists.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker2;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import logging.Logger2;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import richtext.undo.TableTextAction;
import richtext.undo.TextReplaceAction;
import richtext.undo.UndoAction;
import richtext.undo.UndoManager;

/**
 * Block in the composer's list of groups; the view placed in the container is a NavigationLayout
 * wrapper around the table, not the table layout itself.
 */
public class TableViewGroup extends AbstractRichTextViewGroup {

    /**
     * Every value is null, so the map acts as a set and membership lives in the keys alone.
     */
    public static final Map<String, Object> BLOCK_TAGS;

    static {
        BLOCK_TAGS = new HashMap();
        BLOCK_TAGS.put("ul", null);
        BLOCK_TAGS.put("ol", null);
        BLOCK_TAGS.put("en-todo", null);
        BLOCK_TAGS.put("en-media", null);
        BLOCK_TAGS.put("table", null);
    }

    protected static final Logger2 LOG = new Logger2(TableViewGroup.class.getSimpleName(), null);
    protected TableLayout tableLayout;

    /**
     * Set when any cell is edited through onCellSelectionChanged; appendXml rebuilds the markup
     * only while it is true and clears it after a successful serialization.
     */
    protected boolean dirty;
    /**
     * Grid indexed [row][column], where rows may differ in length; it is built only after every
     * row has been parsed and stays null when the markup has no tr elements.
     */
    protected Cell[][] cells;
    protected ArrayList<DraftResource> resources;
    /**
     * Markup last parsed or last produced by appendXml; appendXml writes nothing while it is null.
     */
    private String html;
    /**
     * DOM parsed from html; each Cell's node points into it, so appendXml edits this document in
     * place.
     */
    private Document document;

    /**
     * Used per cell in parseAndDrawView: set true for each cell, cleared if the transformer or
     * converter fails, and then used to choose between an editable cell and a locked one.
     */
    protected boolean hasTextCell;
    /**
     * Turned off only when the first table carries border="0"; once false, nothing here sets it
     * back.
     */
    private boolean showBorder = true;
    /**
     * Reports a click on any cell as a click on this block's root view.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(getRootView());
            }
        }
    };
    /**
     * -1 means not measured yet; the first cell whose size changes fills it with the gap between
     * its frame and itself, and every stored cell height has it added.
     */
    protected int headerOffset = -1;
    private View.OnClickListener unsupportedClickListener;
    private EvernoteEditText.SelectionChangedListener cellSelectionListener;
    private TableViewGroup.TableCellListener cellListener;
    private View.OnFocusChangeListener cellFocusListener;
    private NavigationLayout navigationLayout;
    private View navigationView;
    protected ViewGroup parentGroup;
    private ToolbarManager styleState;
    protected View.OnClickListener clickListener;
    protected EvernoteEditText.SelectionChangedListener selectionChangeListener;
    private ActionMode.Callback actionModeCallback;
    private SpanManager selectionSink;

    /**
     * Cell holding input focus, or null after it loses focus; styling and getEditText act on it.
     */
    protected EvernoteEditText focusedText;
    protected TextWatcher textWatcher;
    protected NewNoteFragment noteFragment;

    /**
     * Builds the navigation wrapper, inflates the table layout into its view container and tags
     * the wrapper with this object, so code walking the parent's children can get from a view back
     * to its group through getTag.
     */
    public TableViewGroup(Context context, ViewGroup layoutContainerView, RichTextComposerBridge controller, ToolbarManager styleState, SpanManager selectionSink, View.OnClickListener clickListener, EvernoteEditText.SelectionChangedListener selectionChangeListener, ActionMode.Callback actionModeCallback) {
        super(context, layoutContainerView);
        // Tapping a cell that could not be rendered as text shows a notice and logs a tracking
        // event.
        this.unsupportedClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtils.showResourceAtGravity(R.string.unsupport_cell_toast, Toast.LENGTH_LONG, 17);
                Tracker2.trackEvent("internal_android", "unsupported_cell_click", "", 0L);
            }
        };
        this.cellSelectionListener = new EvernoteEditText.SelectionChangedListener() {
            public void onSelectionChanged(View v, int selStart, int selEnd) {
                // Selection events from cells other than the focused one are dropped, so the outer
                // listener only hears about the cell being edited.
                if (v == focusedText) {
                    TableViewGroup.this.selectionChangeListener.onSelectionChanged(v, selStart, selEnd);
                }

            }
        };
        this.cellListener = new TableViewGroup.TableCellListener() {
            public TableViewGroup owner() {
                return TableViewGroup.this;
            }
        };
        this.cellFocusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // Gaining focus makes the cell the focused text and refreshes the toolbar;
                    // losing it clears focusedText.
                    if (hasFocus) {
                        onCellFocused((EvernoteEditText) v);
                    } else {
                        focusedText = null;
                    }

                    // The root view's own focus listener, if set, is told on the cell's behalf
                    // with the root as the view; without one, the controller is told directly, but
                    // only when focus is gained.
                    View.OnFocusChangeListener listner = getRootView().getOnFocusChangeListener();
                    if (listner != null) {
                        listner.onFocusChange(getRootView(), hasFocus);
                    } else if (hasFocus) {
                        TableViewGroup.this.controller.setFocusedView(TableViewGroup.this);
                    }

                } catch (Throwable e) {
                    // Errors are logged and swallowed, so a focus change never throws back into
                    // the view system.
                    LOG.error("onFocusChange", e);
                }

            }
        };
        this.parentGroup = layoutContainerView;
        this.controller = controller;
        this.styleState = styleState;
        this.clickListener = clickListener;
        this.selectionChangeListener = selectionChangeListener;
        this.actionModeCallback = actionModeCallback;
        this.selectionSink = selectionSink;
        // The holder's above view is what setIndex changes later; the holder sends navigation
        // events to the controller and knows this block.
        NavigationLayout holder = new NavigationLayout(context);
        this.navigationView = holder.getAboveView();
        holder.listener = this.controller;
        holder.block = this;
        ViewGroup root = (ViewGroup) holder.findViewById(R.id.view_container);
        // Inflated without attaching, then added under view_container, so the table sits inside
        // the navigation wrapper rather than directly in the container.
        View editArea = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_richtext_view, layoutContainerView, false);
        this.tableLayout = (TableLayout) editArea.findViewById(R.id.table_container);
        // Only a context of this activity type supplies noteFragment; in other contexts it stays
        // null.
        if (context instanceof NewNoteActivity) {
            this.noteFragment = (NewNoteFragment) ((NewNoteActivity) context).getMainFragment();
        }

        root.addView(editArea);
        this.navigationLayout = holder;
        this.navigationLayout.setTag(this);
    }

    /**
     * Serializes one DOM node, such as a td element with its children, to markup without an XML
     * declaration; the bytes are decoded with the platform default charset.
     */
    private String nodeToString(Node node, TransformerFactory transFactory) throws Exception {
        Transformer trans = transFactory.newTransformer();
        DOMSource source = new DOMSource(node);
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        StreamResult result = new StreamResult(stream);
        trans.setOutputProperty("omit-xml-declaration", "yes");
        trans.transform(source, result);
        return "" + new String(stream.toByteArray());
    }

    @Override
    public RichTextViewGroup.ViewGroupResult getResult() {
        RichTextViewGroup group = null;
        if (this.parentGroup.getChildCount() == 1) {
            group = this.createView(this.context, this.parentGroup, this.nextFactory);
        } else {
            this.parentGroup.removeView(this.navigationLayout);
            group = (RichTextViewGroup) this.parentGroup.getChildAt(this.parentGroup.getChildCount() - 1).getTag();
        }

        ((RichTextViewGroup) group).update();
        return new RichTextViewGroup.ViewGroupResult(true, group);
    }

    @Override
    public RichTextViewGroup.ViewGroupResult getResultFor(ViewGroupFactory factory) {
        int cnt = this.parentGroup.getChildCount();
        int index = this.parentGroup.indexOfChild(this.navigationLayout);
        RichTextViewGroup ret = null;
        if (cnt - 1 == index) {
            ret = factory.createView(this.context);
            this.parentGroup.addView(((RichTextViewGroup) ret).getRootView(), index + 1);
        } else {
            ret = (RichTextViewGroup) this.parentGroup.getChildAt(index + 1).getTag();
            if (!((RichTextViewGroup) ret).isReady()) {
                ret = factory.createView(this.context);
                this.parentGroup.addView(((RichTextViewGroup) ret).getRootView(), index + 1);
            }
        }

        ((RichTextViewGroup) ret).update();
        return new RichTextViewGroup.ViewGroupResult(true, ret);
    }

    public List<DraftResource> getResources() {
        return this.resources;
    }

    /**
     * Finds the cell whose view is v and marks both it and the table dirty. It records an undo
     * step only while the undo manager is recording, and only when a non-empty old selection is
     * still the current selection, that is, when the selected range's text was replaced in place.
     */
    public void onCellSelectionChanged(EvernoteEditText v, Spannable oldText, int oldSelectionStart, int oldSelectionEnd) {
        if (this.cells != null) {
            int size_i = this.cells.length;
            for (int i = 0; i < size_i; ++i) {
                int size_j = this.cells[i].length;
                for (int j = 0; j < size_j; ++j) {
                    if (this.cells[i][j].view == v) {
                        this.cells[i][j].dirty = true;
                        this.dirty = true;
                        // Example: an old selection of 3..7 with the current selection still 3..7
                        // records characters 3..7 as the new text; an old caret at 5..5 records
                        // nothing.
                        if (oldSelectionStart != oldSelectionEnd && oldText != null && v.getSelectionStart() == oldSelectionStart && v.getSelectionEnd() == oldSelectionEnd) {
                            Spannable newText = (Spannable) v.getText().subSequence(oldSelectionStart, oldSelectionEnd);
                            UndoManager state = this.controller.getComposerState();
                            // The table's position among the container's children identifies it
                            // inside the undo action.
                            int prefixId = this.parentGroup.indexOfChild(this.navigationLayout);
                            if (state != null && state.isRecording()) {
                                state.addAction(new TableTextAction(this, prefixId, i, j, oldText, newText, oldSelectionStart + oldSelectionEnd, oldSelectionStart + oldSelectionEnd, oldSelectionStart, false));
                            }
                        }
                        // Only one view can match, so the rest of this row is skipped.
                        break;
                    }
                }
            }
        }

    }

    /**
     * Enables the format buttons and clears their state, then resets spans over the new cell's
     * selection before the toolbar is synced from the span manager, so the toolbar reflects this
     * cell.
     */
    protected void onCellFocused(EvernoteEditText v) {
        this.focusedText = v;
        this.styleState.enableFormatButtons();
        this.styleState.clearButtons();
        this.applyLayout(this.selectionSink);
        this.selectionSink.updateToolbarState(this.styleState);
    }

    /**
     * Parses html into a DOM and builds the table views from its rows. The three lists are
     * parallel: entry k gives a row, a column and a text that replaces the parsed content of that
     * cell, in the form saveState produces. Any error is logged, and rows already added stay in
     * the layout.
     */
    public void parseAndDrawView(String html, ArrayList<Integer> indices_i, ArrayList<Integer> indices_j, ArrayList<CharSequence> texts) {
        this.html = html;

        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            this.document = docBuilder.parse(new ByteArrayInputStream(this.html.getBytes()));
            Context ctx = this.navigationLayout.getContext();
            this.tableLayout.setStretchAllColumns(false);
            this.tableLayout.setShrinkAllColumns(false);

            // Only the first table element's border attribute is read; a failure here is logged
            // and drawing goes on with borders.
            try {
                NodeList tables = this.document.getElementsByTagName("table");
                if (tables.getLength() > 0) {
                    Node table = tables.item(0);
                    NamedNodeMap attributes = table.getAttributes();
                    if (attributes != null && attributes.getLength() > 0) {
                        Node borderAttr = attributes.getNamedItem("border");
                        if (borderAttr != null) {
                            String val = borderAttr.getNodeValue();
                            if ("0".equals(val)) {
                                this.showBorder = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.warn("", e);
            }

            NodeList tbodys = this.document.getElementsByTagName("tbody");
            NodeList rows;
            // Without tbody, the rows are the siblings of the first tr, so tr elements under any
            // other parent are not drawn; with no tr at all the method returns before cells is
            // created.
            if (tbodys.getLength() == 0) {
                rows = this.document.getElementsByTagName("tr");
                if (rows.getLength() == 0) {
                    return;
                }

                rows = rows.item(0).getParentNode().getChildNodes();
            } else {
                rows = tbodys.item(0).getChildNodes();
            }

            Map<String, CharSequence> savedStates = null;
            // Keys have the form row-column: row 2, column 1 becomes "2-1", matching the key built
            // for each cell below.
            if (indices_i != null) {
                savedStates = new HashMap();

                String key;
                for (int i = 0, size = indices_i.size(); i < size; ++i) {
                    key = indices_i.get(i) + "-" + indices_j.get(i);
                    CharSequence text = (CharSequence) texts.get(i);
                    savedStates.put(key, text);
                }
            }

            int rowsSize = rows.getLength();
            // Cells are collected per row and copied into the fixed-size grid only after the last
            // row is read.
            ArrayList<ArrayList<Cell>> saveTemp = new ArrayList();
            int rowIndex = 0;
            int ii = 0;

            TransformerFactory trasfac;
            while (true) {
                // All rows are read: the collected rows are copied into cells and the cell borders
                // are painted.
                if (ii >= rowsSize) {
                    this.cells = new Cell[rowIndex][];
                    ii = 0;

                    while (true) {
                        if (ii >= rowIndex) {
                            break;
                        }

                        ArrayList<TableViewGroup.Cell> list = (ArrayList) saveTemp.get(ii);
                        this.cells[ii] = new TableViewGroup.Cell[list.size()];

                        int j;
                        for (j = 0; j < this.cells[ii].length; ++j) {
                            this.cells[ii][j] = (TableViewGroup.Cell) list.get(j);
                            // Inner columns get the vertical divider and the last column gets the
                            // transparent variant. For editable cells the background goes on the
                            // surrounding frame, because the edit view's own background was
                            // cleared.
                            if (this.showBorder) {
                                View targetView = this.cells[ii][j].view;
                                if (j < this.cells[ii].length - 1) {
                                    if (targetView instanceof EvernoteEditText) {
                                        ((ViewGroup) this.cells[ii][j].view.getParent()).setBackgroundResource(R.drawable.table_cell_vertical);
                                    } else {
                                        this.cells[ii][j].view.setBackgroundResource(R.drawable.table_cell_vertical);
                                    }
                                } else if (targetView instanceof EvernoteEditText) {
                                    ((ViewGroup) this.cells[ii][j].view.getParent()).setBackgroundResource(R.drawable.table_cell_vertical_transparent);
                                } else {
                                    this.cells[ii][j].view.setBackgroundResource(R.drawable.table_cell_vertical_transparent);
                                }
                            }
                        }

                        ++ii;
                    }

                    return;
                }

                Node row = rows.item(ii);
                String nodeName = row.getNodeName();
                // Text nodes and other children of the row parent that are not tr are skipped.
                if ("tr".equalsIgnoreCase(nodeName)) {
                    ArrayList<TableViewGroup.Cell> cells = new ArrayList();
                    NodeList columns = row.getChildNodes();
                    int colsize = columns.getLength();
                    TableRow rowView = new TableRow(ctx);
                    // The first row gets the top-left border drawable and later rows the
                    // bottom-left one.
                    if (rowIndex == 0) {
                        if (this.showBorder) {
                            rowView.setBackgroundResource(R.drawable.table_cell_top_left);
                        }
                    } else if (this.showBorder) {
                        rowView.setBackgroundResource(R.drawable.table_cell_bottom_left);
                    }

                    // One transformer factory is made lazily for each row and shared by that row's
                    // cells.
                    trasfac = null;
                    // Example: children [text, td, text, td] run jj from 0 to 3, while the two
                    // cells get indexes 0 and 1.
                    int jj = 0;
                    // counts only td/th children, while jj walks all child nodes
                    int cellIndex = 0;

                    int span;
                    while (true) {
                        if (jj >= colsize) {
                            this.tableLayout.addView(rowView, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            ++rowIndex;
                            saveTemp.add(cells);
                            break;
                        }

                        Node column = columns.item(jj);
                        String tagName = column.getNodeName();

                        if ("td".equalsIgnoreCase(tagName) || "th".equalsIgnoreCase(tagName)) {
                            FrameLayout td = new FrameLayout(ctx);
                            this.hasTextCell = true;
                            View cellView;
                            SpannableStringBuilder builder = null;
                            if (trasfac == null) {
                                try {
                                    trasfac = TransformerFactory.newInstance();
                                } catch (Exception e) {
                                    this.hasTextCell = false;
                                    LOG.warn("", e);
                                }
                            }

                            if (trasfac != null) {
                                try {
                                    // The whole td or th element, tags included, is converted; the
                                    // converter has table support turned on, and en-media tags are
                                    // handed to EnMediaTagHandler.
                                    String htmlContent = this.nodeToString(column, trasfac);
                                    HtmlToSpannedConverter converter = new HtmlToSpannedConverter();
                                    converter.setAllowTables(true);
                                    builder = (SpannableStringBuilder) converter.convert(htmlContent, new EnMediaTagHandler(this));
                                } catch (Exception e) {
                                    this.hasTextCell = false;
                                    LOG.warn("", e);
                                }
                            }

                            if (this.hasTextCell) {
                                // span holds the minimum cell width here and is reused below for
                                // colspan.
                                span = (int) this.context.getResources().getDimension(R.dimen.min_cell_width);
                                TableViewGroup.TableCellEditText cellEditView = new TableViewGroup.TableCellEditText(ctx);
                                cellView = cellEditView;
                                cellEditView.setMinimumWidth(span);
                                cellEditView.setBackgroundResource(0);
                                cellEditView.setMaxLines(Integer.MAX_VALUE);
                                cellEditView.initFilters(false);
                                String key;
                                // Saved text for this row and column, for example under key "0-1",
                                // replaces the converted content; this is how decrypted text
                                // survives a restore.
                                if (savedStates != null) {
                                    key = rowIndex + "-" + cellIndex;
                                    if (savedStates.containsKey(key)) {
                                        builder = new SpannableStringBuilder((CharSequence) savedStates.get(key));
                                    }
                                }

                                // Each encrypted span gets a click span over the same range, bound
                                // to this cell, so a tap on hidden text in a cell reaches
                                // EncryptedSpanClickListener.
                                EvernoteEncryptedTextSpan[] encryptedSpans = builder.getSpans(0, builder.length(), EvernoteEncryptedTextSpan.class);
                                if (encryptedSpans != null && encryptedSpans.length > 0) {
                                	for (EvernoteEncryptedTextSpan encryptSpan : encryptedSpans) {
                                		int start = builder.getSpanStart(encryptSpan);
                                		int end = builder.getSpanEnd(encryptSpan);
                                		builder.setSpan(new EncryptedSpanClickListener(this, cellEditView, encryptSpan), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                	}
                                }
                                cellEditView.setText(builder);
                                cellEditView.setCellListener(this.cellListener);
                                cellEditView.setOnFocusChangeListener(this.cellFocusListener);
                                cellEditView.setOnClickListener(this.rootClickListener);
                                cellEditView.setOnSelectionChangedListner(this.cellSelectionListener);
                                cellEditView.setCustomSelectionActionModeCallback(this.actionModeCallback);
                                // The tag maps the view back to its grid position for
                                // onSizeChanged and the text watcher, and it links to the cell's
                                // Cell entry.
                                TableViewGroup.CellTag cellTag = new TableViewGroup.CellTag();
                                cellTag.row = rowIndex;
                                cellTag.column = cellIndex;
                                TableViewGroup.Cell cell = new TableViewGroup.Cell();
                                cellTag.cell = cell;
                                cellEditView.setTag(cellTag);
                                cell.view = cellView;
                                cell.node = column;
                                cells.add(cell);
                                // The watcher is added after setText, so loading the initial text
                                // does not reach it.
                                cellEditView.addTextChangedListener(new SpanTextWatcher(this, cellTag, cellEditView));
                            } else {
                                // A cell whose content could not be converted shows a lock image.
                                // Its Cell view is the outer frame, which also gets the listener
                                // that shows the unsupported notice.
                                RelativeLayout rlcellView = new RelativeLayout(this.context);
                                cellView = rlcellView;
                                ImageView imageView = new ImageView(this.context);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setImageResource(R.drawable.ic_lock_table);
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                imageParams.addRule(13, -1);
                                rlcellView.addView(imageView, imageParams);
                                TableViewGroup.CellTag cellTag = new TableViewGroup.CellTag();
                                cellTag.row = rowIndex;
                                cellTag.column = cellIndex;
                                imageView.setTag(cellTag);
                                TableViewGroup.Cell cell = new TableViewGroup.Cell();
                                cell.node = column;
                                cell.view = td;
                                td.setOnClickListener(this.unsupportedClickListener);
                                cells.add(cell);
                            }

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            if (this.hasTextCell) {
                                params.gravity = 48;
                            } else {
                                params.gravity = 17;
                            }

                            td.addView(cellView, params);
                            rowView.addView(td);
                            // A colspan above one stretches the frame over that many columns; a
                            // missing or unparsable value leaves span at 0 and a single column.
                            // Example: colspan="3" gives span 3, while colspan="x" is ignored.
                            NamedNodeMap attributes = column.getAttributes();
                            span = 0;
                            if (attributes != null) {
                                Node spaNode = attributes.getNamedItem("colspan");
                                if (spaNode != null) {
                                    try {
                                        String value = spaNode.getNodeValue();
                                        span = Integer.parseInt(value);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // The frame's layout params come from the TableRow it was just added
                            // to, so the cast holds only after addView.
                            if (span > 1) {
                                ((TableRow.LayoutParams) td.getLayoutParams()).span = span;
                            }

                            ++cellIndex;
                            ++jj;
                        } else {
                            ++jj;
                        }
                    }
                }

                ++ii;
            }
        } catch (Throwable e) {
            // Any failure lands here; rows already added stay on screen, and cells may remain
            // null.
            LOG.warn("parseAndDrawView", e);
        }

    }

    @Override
    public RichTextViewGroup createViewAt(Context context, ViewGroup layoutContainerView, ViewGroupFactory newFactory, int i) {
        int index = layoutContainerView.indexOfChild(this.navigationLayout);
        ++index;
        RichTextViewGroup group = newFactory.createView(context);
        layoutContainerView.addView(group.getRootView(), index);
        return group;
    }

    @Override
    public synchronized void appendXml(boolean modded, StringBuilder sb) {
        if (this.html == null) {
            return;
        }
        if (this.dirty && this.document != null) {

            try {
                Cell[][] allCells = this.cells;
                int rowCount = allCells.length;

                int rowIdx = 0;
                StringBuilder stringText = null;
                DocumentBuilderFactory docFactory = null;
                DocumentBuilder docBuilder = null;
                while (rowIdx < rowCount) {
                    Cell[] row = allCells[rowIdx];
                    int temp = 0;

                    while (true) {
                        if (temp >= row.length) {
                            ++rowIdx;
                            break;
                        }

                        Cell cell = row[temp];
                        // Only editable cells are ever marked dirty, because
                        // onCellSelectionChanged matches the EvernoteEditText passed to it, so the
                        // cast below holds.
                        if (cell.dirty) {
                            if (stringText == null) {
                                stringText = new StringBuilder();
                            } else {
                                stringText.setLength(0);
                            }

                            EvernoteEditText cellText = (EvernoteEditText) cell.view;
                            // Wrapping the content in root gives the parser a single document
                            // element, since cell content may hold several top-level nodes or
                            // plain text.
                            stringText.append("<root>");
                            cellText.copyContentTo(stringText);
                            stringText.append("</root>");

                            Node cellNode = cell.node;

                            while (cellNode.hasChildNodes()) {
                                cellNode.removeChild(cellNode.getFirstChild());
                            }

                            // The parser is built at most once per call, with namespace awareness,
                            // and only when some cell is dirty.
                            if (docFactory == null) {
                                docFactory = DocumentBuilderFactory.newInstance();
                                docFactory.setNamespaceAware(true);
                                docBuilder = docFactory.newDocumentBuilder();
                            }

                            Document tempDoc = docBuilder.parse(new ByteArrayInputStream(stringText.toString().getBytes()));
                            NodeList nodeList = tempDoc.getDocumentElement().getChildNodes();
                            int listSize = nodeList.getLength();

                            // adoptNode detaches each node from the temporary document, so the
                            // live list shrinks and item(0) is always the next node; listSize was
                            // read before the loop started.
                            for (int offset = 0; offset < listSize; ++offset) {
                                Node node = nodeList.item(0);
                                Node importedNode = this.document.adoptNode(node);
                                cell.node.appendChild(importedNode);
                            }
                        }

                        ++temp;
                    }
                }

                TransformerFactory transFactory = TransformerFactory.newInstance();
                Transformer transformer = transFactory.newTransformer();
                // The whole document is serialized, not only the table, without an XML
                // declaration.
                DOMSource docSource = new DOMSource(this.document);
                java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
                StreamResult streamResult = new StreamResult(stream);
                transformer.setOutputProperty("omit-xml-declaration", "yes");
                transformer.transform(docSource, streamResult);
                this.html = new String(stream.toByteArray());
                this.dirty = false;
                sb.append(this.html);

            } catch (Throwable e) {
                // On failure the earlier html is written; dirty is cleared only after a successful
                // transform, so it stays set here and a later call tries again.
                sb.append(this.html);
                LOG.warn("getENML", e);
            }
        } else {
            sb.append(this.html);
        }
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    public boolean isBlock() {
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is shown as a confirmation background on the table layout; deselecting clears
        // the background.
        if (selected) {
            this.tableLayout.setBackgroundResource(R.drawable.editor_view_confirmation);
        } else {
            this.tableLayout.setBackgroundResource(0);
        }

    }

    @Override
    public void applyStyle(SpanManager manager, int[] styles) {
    }

    @Override
    public void applyLayout(SpanManager manager) {

        // Resets the manager's spans over the focused cell's selection; with no focused cell,
        // nothing happens.
        if (this.focusedText != null) {
            int selEnd = this.focusedText.getSelectionEnd();
            int selStart = this.focusedText.getSelectionStart();
            manager.resetSpans(this.focusedText.getText(), selStart, selEnd);
        }

    }

    @Override
    public void setIndex(int index) {
        this.navigationView.setVisibility(index);
    }

    @Override
    public boolean matchesUndo(UndoAction action) {
        if (action.getType() == UndoAction.ActionType.TextReplace) {
            TextReplaceAction ra = (TextReplaceAction) action;
            int offset = ra.getRow();
            int jump = ra.getColumn();
            if (offset >= 0 && jump >= 0 && offset < this.cells.length && jump < this.cells[offset].length && this.cells[offset][jump].view instanceof TextView) {
                Editable b = ((TextView) this.cells[offset][jump].view).getEditableText();
                if (ra.undoEdit(b)) {
                    this.cells[offset][jump].view.requestFocus();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean matchesRedo(UndoAction action) {
        if (action.getType() == UndoAction.ActionType.TextReplace) {
            TextReplaceAction ra = (TextReplaceAction) action;
            int offset = ra.getRow();
            int jump = ra.getColumn();
            if (offset >= 0 && jump >= 0 && offset < this.cells.length && jump < this.cells[offset].length && this.cells[offset][jump].view instanceof TextView) {
                Editable b = ((TextView) this.cells[offset][jump].view).getEditableText();
                if (ra.redoEdit(b)) {
                    this.cells[offset][jump].view.requestFocus();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public View getRootView() {
        return this.navigationLayout;
    }

    @Override
    public EvernoteEditText getEditText() {
        // Null when no cell has focus.
        return this.focusedText;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public RichTextViewGroup createNextGroup(Context context, ViewGroup layoutContainerView) {
        return null;
    }

    @Override
    public String getTypeName() {
        return "TableViewGroup";
    }

    @Override
    public RVGSavedInstance saveState() {
        TableViewGroup.TableRVGSavedInstance tempState = new TableViewGroup.TableRVGSavedInstance(this.timestamp, this.navigationLayout.hasFocus());
        StringBuilder sb = new StringBuilder();
        this.appendXml(false, sb);
        tempState.html = sb.toString();
        if (this.cells != null) {
            for (int row = 0; row < this.cells.length; row++) {
                for (int cell = 0; cell < this.cells[row].length; cell++) {
                     View cellView = this.cells[row][cell].view;
                     if (cellView instanceof EvernoteEditText) {
                    	 Editable text = ((EvernoteEditText) cellView).getText();
                    	 EvernoteDecryptedTextSpan[] decryptedSpans = text.getSpans(0, text.length(), EvernoteDecryptedTextSpan.class);
                    	 // Only cells with decrypted spans are kept; every other cell is rebuilt
                    	 // from the markup.
                    	 if (decryptedSpans != null && decryptedSpans.length > 0) {
                    		 if (tempState.rowIndices == null) {
                    			 tempState.rowIndices = new ArrayList<>();
                         		 tempState.colIndices = new ArrayList<>();
                         		 tempState.decryptedTexts = new ArrayList<>();
                    		 }
                    		 tempState.rowIndices.add(row);
                    		 tempState.colIndices.add(cell);
                    		 tempState.decryptedTexts.add(text);
                    	 }
                    }
                }
            }
        }

        return tempState;
    }

    @Override
    public void update() {
        // After the base update, the wrapper's focus listener, if any, is told the wrapper gained
        // focus.
        super.update();
        View.OnFocusChangeListener listner = this.navigationLayout.getOnFocusChangeListener();
        if (listner != null) {
            listner.onFocusChange(this.navigationLayout, true);
        }

    }

    /**
     * Edit view for one cell; it keeps every cell in its row at the height of the tallest editable
     * cell.
     */
    static class TableCellEditText extends EvernoteEditText {
        private TableViewGroup.TableCellListener cellListener;

        public TableCellEditText(Context context) {
            super(context);
        }

        public void setCellListener(TableViewGroup.TableCellListener listener) {
            this.cellListener = listener;
        }

        @Override
        protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
            super.onSizeChanged(newW, newH, oldW, oldH);
            TableCellListener listener = cellListener;
            // Throws before the try when no listener was set, so every cell must get
            // setCellListener before it is laid out.
            Objects.requireNonNull(listener);
            try {
                TableViewGroup owner = listener.owner();
                if (owner.headerOffset == -1) {
                    owner.headerOffset = ((ViewGroup) this.getParent()).getHeight() - newH;
                }

                // The tag set in parseAndDrawView supplies the row and column used to index
                // owner.cells.
                TableViewGroup.CellTag tag = (TableViewGroup.CellTag) this.getTag();
                if (newH != oldH) {
                    owner.cells[tag.row][tag.column].height = newH + owner.headerOffset;
                    int max = -1;
                    int maxIndex = -1;

                    int size;
                    TableViewGroup.Cell cell;
                    for (size = 0; size < owner.cells[tag.row].length; ++size) {
                        cell = owner.cells[tag.row][size];
                        if (cell.view instanceof EvernoteEditText && cell.height > max) {
                            max = cell.height;
                            maxIndex = size;
                        }
                    }

                    // A row made only of locked cells has no editable height to match.
                    if (maxIndex == -1) {
                        return;
                    }

                    max = owner.cells[tag.row][maxIndex].height;
                    // Editable cells are sized through their frame and locked cells through their
                    // own view, the same views that received the borders.
                    ArrayList<View> views = new ArrayList<>();

                    for (size = 0; size < owner.cells[tag.row].length; ++size) {
                        cell = owner.cells[tag.row][size];
                        View view = cell.view;
                        if (view instanceof EvernoteEditText) {
                            views.add((View) cell.view.getParent());
                        } else {
                            views.add(cell.view);
                        }
                    }

                    // Posted to run later on the UI thread rather than changing sizes inside this
                    // callback.
                    owner.tableLayout.post(new MinHeightUpdater(listener, views, max));
                }
            } catch (Throwable e) {
                LOG.warn("onSizeChanged", e);
            }
        }
    }

    /**
     * Lets a cell view reach the table that owns it.
     */
    interface TableCellListener {
        TableViewGroup owner();
    }

    /**
     * One grid entry: the view shown, whether its text was edited since load, its last measured
     * height plus headerOffset, and its td or th node in the document.
     */
    static class Cell {
        View view;
        boolean dirty;
        int height;
        Node node;
    }

    /**
     * Tag placed on a cell's view so the view can find its grid position; the cell link is set
     * only for editable cells.
     */
    static class CellTag {
        int row;
        int column;
        TableViewGroup.Cell cell;
    }

    /**
     * Saved state of a table: its markup plus parallel lists of row, column and decrypted text for
     * cells that held decrypted spans.
     */
    public static class TableRVGSavedInstance extends RVGSavedInstance {
    	public ArrayList<Integer> rowIndices;
    	public ArrayList<Integer> colIndices;
    	public ArrayList<CharSequence> decryptedTexts;
        public String html;
        /**
         * Rebuilds instances through the parcel constructor.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public TableViewGroup.TableRVGSavedInstance createFromParcel(Parcel parcel) {
                return new TableViewGroup.TableRVGSavedInstance(parcel);
            }

            public TableViewGroup.TableRVGSavedInstance[] newArray(int size) {
                return new TableViewGroup.TableRVGSavedInstance[size];
            }
        };

        public TableRVGSavedInstance(long timestamp, boolean focused) {
            super(timestamp, focused);
            this.type = "TableViewGroup";
        }

        /**
         * After the base fields, reads a length marker where -1 means no html, then a count and
         * that many row, column and text-state entries.
         */
        protected TableRVGSavedInstance(Parcel in) {
            super(in);
            int i = in.readInt();
            if (i != -1) {
                this.html = in.readString();
            }
            
            int decryptedSize = in.readInt();
            if (decryptedSize > 0) {
            	this.rowIndices = new ArrayList<>();
            	this.colIndices = new ArrayList<>();
            	this.decryptedTexts = new ArrayList<>();
            	for (int index = 0; index < decryptedSize; index++) {
            		int rowIndex = in.readInt();
            		int colIndex = in.readInt();
            		// Each cell text is read through an EditTextViewGroup saved instance, the same
            		// form writeToParcel writes.
            		EditTextViewGroup.EditTextRVGSavedInstance editState = new EditTextViewGroup.EditTextRVGSavedInstance(in);
            		rowIndices.add(rowIndex);
            		colIndices.add(colIndex);
            		decryptedTexts.add(editState.text);
            	}
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writes the type, focus flag and timestamp, then the html length or -1 followed by
            // the html, then the decrypted cell count and its entries. Example: an empty html
            // writes -1, so the reading side leaves html null.
            out.writeString(this.type);
            out.writeInt(this.focused ? 1 : 0);
            out.writeLong(this.timestamp);
            if (this.html != null && this.html.length() > 0) {
                out.writeInt(this.html.length());
                out.writeString(this.html);
            } else {
                out.writeInt(-1);
            }
            
            if (this.rowIndices != null && this.rowIndices.size() > 0) {
            	int decryptedSize = this.rowIndices.size();
            	out.writeInt(decryptedSize);
            	for (int index = 0; index < decryptedSize; index++) {
            		out.writeInt(this.rowIndices.get(index));
            		out.writeInt(this.colIndices.get(index));
            		// Each text is written through an EditTextViewGroup saved instance, the form
            		// the reading constructor expects.
            		EditTextViewGroup.EditTextRVGSavedInstance editState = new EditTextViewGroup.EditTextRVGSavedInstance(this.timestamp, false, this.decryptedTexts.get(index), 0);
            		editState.writeToParcel(out, 0);
            	}
            } else {
            	out.writeInt(0);
            }
            
        }
    }
}
