/*
 * Lets the user pick a drawing tool or stamp from a collapsible row of dots and keeps that choice
 * in step with a shared DocumentCanvas. A tap arrives in onToolDotSelected, which writes the tool
 * into the canvas state, along with the stamp for stamp dots. When that state notifies its
 * observers, update re-highlights the matching dot through updateSelectedToolDot and hides the
 * menu during full-screen text editing or cropping. Tool changes are dropped until setViewState
 * supplies a state, and that call also queues the post-layout setup. The readOnly and panLocked
 * flags decide whether the menu can show and whether the pan tool can stay selected.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import drawing.CanvasColor;
import drawing.ToolType;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.obnevio.oldEverTask.R;

import app.stamp.ApprovedStamp;
import app.stamp.ExclaimStamp;
import app.stamp.PerfectStamp;
import app.stamp.QuestionStamp;
import app.stamp.RejectedStamp;

import app.ui.EnumConverter;
import app.markup.DocumentCanvas;
import app.canvas.menu.CanvasAnalyticsListener;
import app.canvas.menu.CanvasConfigPanel;
import app.canvas.menu.StateChangedListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ToolCanvasConfigCollapsibleContainer extends CanvasConfigCollapsibleContainer implements Observer, CanvasConfigPanel {
    /**
     * Records whether the highlighter's one-time switch to yellow has happened; while it is false,
     * the next highlighter pick sets yellow and flips it to true.
     */
    private boolean autoHighlighted;
    /**
     * Set by setToReadOnlyMode and cleared by enterPanMode; while it is true, show() leaves the
     * menu hidden.
     */
    private boolean readOnly = false;
    /**
     * Set by lockPanTool; it keeps the pan dot from being highlighted and turns a PAN selection
     * back into PEN when panning finishes.
     */
    private boolean panLocked = false;
    /**
     * Package-visible so DelayedRefreshTask can clear it; while it is true, expand and
     * onPanFinished each queue a collapse one second later.
     */
    boolean refreshPending = false;
    private StateChangedListener stateChangedListener;
    /**
     * The canvas state this menu both observes and writes; setViewState replaces it and moves the
     * observer registration along with it.
     */
    private DocumentCanvas viewState;
    private EnumConverter stampDotMapper;

    public ToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initialize(context);
    }

    public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void enterPanMode() {

        if (viewState != null) {
            viewState.setCurrentlySelectedTool(ToolType.PAN);
        }
        // Read-only is cleared before show(), otherwise show() would keep the menu hidden after
        // setToReadOnlyMode.
        readOnly = false;
        show();
    }

    public void initialize(Context context) {

        stampDotMapper = new EnumConverter();

        ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.arrow_tool_dot);
        viewIds.add(R.id.text_tool_dot);
        viewIds.add(R.id.vector_tool_dot);
        viewIds.add(R.id.pen_highlight_tool_dot);
        viewIds.add(R.id.stamp_tool_dot);
        viewIds.add(R.id.pixelate_tool_dot);
        viewIds.add(R.id.pan_tool_dot);

        setViewId(R.layout.skchk_tool_canvas_config_view);
        setViewIds(viewIds);
        inflateViews();
        // A wide layout expands the dots horizontally; any other layout expands them vertically.
        if (isWideLayout())
            setIsExpandVertically(false);
        else
            setIsExpandVertically(true);
        setIsSubMenu(false);
    }

    public void lockPanTool() {
        hideDot(R.id.pan_tool_dot);
        panLocked = true;
    }

    @Override
    public void expand() {
        // Overrides expand without calling super: it only re-highlights the current tool's dot
        // and, if a refresh is pending, queues a DelayedRefreshTask that collapses the menu after
        // 1000 ms.
        updateSelectedToolDot();
        if (refreshPending) {
            postDelayed(new DelayedRefreshTask(this), 1000);
        }
    }

    @Override
    public void deselect() {
        // A collapsed menu is left as it is, so calling this twice is harmless.
        if (isExpanded()) {
            collapse();
        }
    }

    @Override
    public void refresh() {
        // Refresh only hides the menu; show() or an update without text editing brings it back.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanFinished() {
        if(viewState != null) {
            // With the pan tool locked, a PAN selection that is still set when panning ends is
            // replaced by PEN before the dot is updated.
            if (viewState.getCurrentlySelectedTool() == ToolType.PAN && panLocked) {
                viewState.setCurrentlySelectedTool(ToolType.PEN);
            }
        }
        updateSelectedToolDot();
        if (refreshPending) {
            postDelayed(new DelayedRefreshTask(this), 1000);
        }
    }

    public void setAutoHighlightColor(boolean value) {
        autoHighlighted = value;
    }

    @Override
    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public void setToReadOnlyMode() {
        if (viewState != null) {
            viewState.setCurrentlySelectedTool(ToolType.PAN);
        }
        readOnly = true;
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void setViewState(DocumentCanvas viewState) {
        // Run the post-layout setup once the views have been laid out.
        postDelayed(new PostLayoutRunnable(this), 500);

        // Observers move from the old state to the new one, so update only reacts to the current
        // state; note that each call also queues another PostLayoutRunnable above.
        if (this.viewState != null) {
            this.viewState.deleteObserver(this);
        }
        this.viewState = viewState;
        if (this.viewState != null) {
            this.viewState.addObserver(this);
        }
        // A missing document, or one with an empty background, hides the pixelate dot; this method
        // never shows that dot again when a later state has a background.
        if (this.viewState.getDocument() == null || this.viewState.getDocument().hasEmptyBackground()) {
            hideDot(R.id.pixelate_tool_dot);
        }

        updateSelectedToolDot();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // When the container becomes visible, its selected dot is forced visible too and given the
        // container's alpha at that moment.
        if (visibility == View.VISIBLE) {
            View v = getSelectedView();
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                v.setAlpha(getAlpha());
            }
        }
    }

    @Override
    public void show() {
        if (!readOnly) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable == viewState) {
            updateSelectedToolDot();
            if (viewState.isEditingTextFullScreen()) {
                deselect();
                setVisibility(View.INVISIBLE);
            } else {
                show();
            }
            // This check runs after the text-editing check, so cropping hides the menu even if
            // show() has just run; for example, not editing text while cropping gives show() and
            // then INVISIBLE.
            if (viewState.isCropping()) {
                deselect();
                setVisibility(View.INVISIBLE);
            }
            if (viewState.hasActiveNode()) {
                updateSelectedToolDot();
            }
        }
    }

    private void updateSelectedToolDot() {
        // With no state there is no selection to mirror, so the dots are left untouched.
        if (viewState == null) {
            return;
        }
        // A null tool is replaced by PEN in the shared state itself, so later reads and observers
        // see PEN rather than null.
        if (viewState.getCurrentlySelectedTool() == null) {
            viewState.setCurrentlySelectedTool(ToolType.PEN);
        }
        // For the stamp tool with a current stamp, the dot is chosen from the stamp's name rather
        // than from the tool; an unrecognised name leaves value at 0, which is still passed to
        // selectDot, and the method returns in both cases.
        if (viewState.getCurrentStamp() != null && (viewState.getCurrentlySelectedTool() == ToolType.STAMP)) {
            int value = 0;
            DaltetroDomStamp stamp = viewState.getCurrentStamp();
            if (stampDotMapper != null) {
                if (stamp != null) {
                    if (stamp.getStampName().equals("com.evernote.daltetro.question")) {
                        value = R.id.stamp_tool_dot_question;
                    } else if (stamp.getStampName().equals("com.evernote.daltetro.rejected")) {
                        value = R.id.stamp_tool_dot_x;
                    } else if (stamp.getStampName().equals("com.evernote.daltetro.approved")) {
                        value = R.id.stamp_tool_dot_check;
                    } else if (stamp.getStampName().equals("com.evernote.daltetro.exclaim")) {
                        value = R.id.stamp_tool_dot_notice;
                    } else if (stamp.getStampName().equals("com.evernote.daltetro.perfect")) {
                        value = R.id.stamp_tool_dot_heart;
                    }
                }

                selectDot(value);
                return;
            }
        }

        // STAMP without a current stamp, and any tool not listed here, reaches default and leaves
        // the highlighted dot unchanged.
        switch (viewState.getCurrentlySelectedTool()) {
            case ARROW:
                selectDot(R.id.arrow_tool_dot);
                break;
            case TEXT:
                selectDot(R.id.text_tool_dot);
                break;
            case LINE:
                selectDot(R.id.line_tool_dot);
                break;
            case RECTANGLE:
                selectDot(R.id.rect_dot);
                break;
            case ROUND_RECT:
                selectDot(R.id.round_rect_dot);
                break;
            case CIRCLE:
                selectDot(R.id.ellipse_tool_dot);
                break;
            case PIXELATOR:
                selectDot(R.id.pixelate_tool_dot);
                break;
            case MARKER:
                selectDot(R.id.highlighter_tool_dot);
                break;
            case PEN:
                selectDot(R.id.pen_tool_dot);
                break;
            case PAN:
                // A locked pan tool is never shown as selected.
                if (!panLocked) {
                    selectDot(R.id.pan_tool_dot);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onToolDotSelected(int viewId, boolean flush) {
        // Without a state the tap is dropped entirely, including the analytics call.
        if (viewState != null) {
            // Each dot id maps to one ToolType; an id that matches none of them changes nothing,
            // although analytics below still fire when flush is true.
            if (viewId == R.id.arrow_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.ARROW);
            } else if (viewId == R.id.line_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.LINE);
            } else if (viewId == R.id.rect_dot) {
                viewState.setCurrentlySelectedTool(ToolType.RECTANGLE);
            } else if (viewId == R.id.pixelate_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.PIXELATOR);
            } else if (viewId == R.id.ellipse_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.CIRCLE);
            } else if (viewId == R.id.pen_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.PEN);
            } else if (viewId == R.id.text_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.TEXT);
            } else if (viewId == R.id.highlighter_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.MARKER);
                // Only the first highlighter pick switches the colour to yellow;
                // setAutoHighlightColor(false) arms the switch again.
                if (!autoHighlighted) {
                    viewState.setCurrentlySelectedColorNotify(CanvasColor.YELLOW);
                    autoHighlighted = true;
                }
            } else if (viewId == R.id.round_rect_dot) {
                viewState.setCurrentlySelectedTool(ToolType.ROUND_RECT);
            } else if (viewId == R.id.pan_tool_dot) {
                viewState.setCurrentlySelectedTool(ToolType.PAN);
            } else if (viewId == R.id.stamp_tool_dot_x) {
                // Each stamp dot installs a fresh stamp instance before switching to STAMP, so the
                // stamp is already current when the tool changes.
                viewState.setCurrentStamp(new RejectedStamp());
                viewState.setCurrentlySelectedTool(ToolType.STAMP);
            } else if (viewId == R.id.stamp_tool_dot_heart) {
                viewState.setCurrentStamp(new PerfectStamp());
                viewState.setCurrentlySelectedTool(ToolType.STAMP);
            } else if (viewId == R.id.stamp_tool_dot_check) {
                viewState.setCurrentStamp(new ApprovedStamp());
                viewState.setCurrentlySelectedTool(ToolType.STAMP);
            } else if (viewId == R.id.stamp_tool_dot_question) {
                viewState.setCurrentStamp(new QuestionStamp());
                viewState.setCurrentlySelectedTool(ToolType.STAMP);
            } else if (viewId == R.id.stamp_tool_dot_notice) {
                viewState.setCurrentStamp(new ExclaimStamp());
                viewState.setCurrentlySelectedTool(ToolType.STAMP);
            }
            // Analytics are sent only for flushed selections, and the listener must also implement
            // CanvasAnalyticsListener because it is cast without a check.
            if (stateChangedListener != null && flush) {
                ((CanvasAnalyticsListener) stateChangedListener).trackToolChange();
            }
        }
    }
}
