/*
 * Toolbar view with undo, redo and delete buttons for a markup canvas session. setViewState
 * registers it as an Observer of the DocumentCanvas. Each notification recomputes which buttons
 * show, based on the undo and redo stacks, the active node and full-screen text editing. Clicks go
 * through onClick to the session and, once setDrawingView has supplied one, to the drawing view.
 * An analytics event is sent first when a tracker exists.
 */
package com.evernote.ui.markup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.skitchkit.operations.Operation;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;
import com.evernote.skitchkit.views.active.wetpen.WetPenHolder;
import com.obnevio.oldEverTask.R;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import app.markup.DocumentCanvas;
import tracking.AnalyticsEvent;
import tracking.MarkupTracker;

public class UndoRedoDeleteControl extends FrameLayout implements View.OnClickListener, Observer{

    private DocumentCanvas markupSession;
    private DaltetroActiveDrawingView drawingView;
    private View undoButton, redoButton, deleteButton;

    public UndoRedoDeleteControl(Context context) {
        super(context);
        initViews();
    }

    public UndoRedoDeleteControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public UndoRedoDeleteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Throws NullPointerException when no session is set, so callers check hasMarkupTracker first.
     */
    private MarkupTracker getMarkupTracker() throws NullPointerException {
        return markupSession.getMarkupTracker();
    }

    /**
     * Shared by all three constructors. It inflates without attaching, looks up and wires the
     * buttons on the inflated tree, and then adds it to this layout.
     */
    private void initViews() {
        // common setup
        final View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.undo_redo_delete_control, this, false);
        undoButton = inflatedView.findViewById(R.id.undo_button);
        redoButton = inflatedView.findViewById(R.id.redo_button);
        deleteButton = inflatedView.findViewById(R.id.delete_button);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addView(inflatedView);
        // An English default language shows the text labels and hides the icons; any other
        // language shows the icons and hides the labels.
        if(!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            findViewById(R.id.undo_button_text).setVisibility(View.GONE);
            findViewById(R.id.redo_button_text).setVisibility(View.GONE);
            findViewById(R.id.delete_button_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.undo_button_image).setVisibility(View.GONE);
            findViewById(R.id.redo_button_image).setVisibility(View.GONE);
            findViewById(R.id.delete_button_image).setVisibility(View.GONE);
        }
    }

    private boolean hasMarkupTracker() {
        return markupSession != null && markupSession.getMarkupTracker() != null;
    }

    /**
     * Returns early if the buttons are not set yet. Each button needs a session and no full-screen
     * text edit. Beyond that, undo needs a non-empty undo stack, redo a non-empty redo stack and
     * delete an active node.
     */
    private void updateButtonVisibility() {
        if(deleteButton == null || redoButton == null || undoButton == null) {
            return;
        }
        if(markupSession != null && !markupSession.getUndoStack().isEmpty()
                && !markupSession.isEditingTextFullScreen()) {
            undoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
        }
        if(markupSession != null && !markupSession.getRedoStack().isEmpty()
                && !markupSession.isEditingTextFullScreen()) {
            redoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
        }
        if(markupSession != null && markupSession.getActiveNode() != null
                && !markupSession.isEditingTextFullScreen()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no session attached, every click is ignored, analytics included.
        if(markupSession == null) {
            return;
        }
        if(v == undoButton) {
            if(hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "canvas_button", "undo_button", 0L));
            }
            // if they're drawing a pen stroke, remove it
            WetInkStroke node = WetPenHolder.getInstance().getCurrent();
            // A drying wet-ink stroke is removed and the drawing view's current operation is
            // cleared instead of undoing, so the session's undo stack is left untouched.
            if(node != null && node.isDrying()) {
                node.removeFromView();
                if(drawingView != null) {
                    drawingView.clearCurrentOperation();
                }
            } else {
                // Otherwise the active node is cleared before undoLastOperation runs on the
                // session.
                if(drawingView != null) {
                    drawingView.clearActiveNode();
                }
                if(markupSession != null) {
                    markupSession.undoLastOperation();
                }
            }
        } else if(v == redoButton) {
            if(hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "canvas_button", "redo_button", 0L));
            }
            // Redo likewise clears the active node first.
            if(drawingView != null) {
                drawingView.clearActiveNode();
            }
            if(markupSession != null) {
                markupSession.redoLastOperation();
            }
        } else if(v == deleteButton) {
            if(hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "canvas_button", "delete_button", 0L));
            }
            if(markupSession == null) {
                return;
            }
            // Delete needs a drawing view because the operation comes from its producer. The
            // operation is built from the active node and applied, and the node is removed. The
            // operation goes on the undo stack only if it asks to. The previous tool is restored
            // unless the tool is locked.
            if(drawingView != null) {
                Operation operation = drawingView.getOperationProducer().createOperation(markupSession.getActiveNode());
                operation.apply();
                markupSession.removeActiveNode();
                if (operation.shouldAddToBackstack()) {
                    markupSession.addOperationToUndoStack(operation);
                }
                if (!markupSession.isToolLocked()) {
                    markupSession.setCurrentToolToPreviouslySelectedTool();
                }
            }
        }
    }

    public void setDrawingView(DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    /**
     * Unregisters from the old session before registering with the new one, so only one session
     * notifies this view. Passing null detaches it and hides every button.
     */
    public void setViewState(DocumentCanvas markupSession) {
        if(this.markupSession != null) {
            this.markupSession.deleteObserver(this);
        }
        this.markupSession = markupSession;
        if(markupSession != null) {
            markupSession.addObserver(this);
        }
        updateButtonVisibility();
    }

    @Override
    public void update(Observable observable, Object data) {
        updateButtonVisibility();
    }

}
