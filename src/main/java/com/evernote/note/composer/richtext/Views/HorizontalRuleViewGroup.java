/*
 * Non-editable divider block: a NavigationLayout whose frame holds the inflated rule view and
 * whose above area asks the controller to select this block. It serializes as a fixed hr element,
 * ignores layout and style requests, and has no text to save. The result methods pick the block
 * that follows the rule, creating one from nextFactory where none is usable. update calls the
 * root's focus listener as if it had gained focus. Highlighting and the above area's visibility
 * are set from outside through setSelected and setIndex.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.obnevio.oldEverTask.R;

import richtext.undo.UndoManager;

public class HorizontalRuleViewGroup extends AbstractRichTextViewGroup {

    protected View rootLayout;
    /**
     * The NavigationLayout's tappable above area, shown or hidden through setIndex.
     */
    private View aboveView;
    private View ruleView;

    public HorizontalRuleViewGroup(Context context, ViewGroup container, RichTextComposerBridge controller) {
        super(context, container);

        this.container = container;

        // The controller is needed at once as the layout's click listener, and later for the undo
        // manager in createViewAt.
        this.controller = controller;

        NavigationLayout layout = new NavigationLayout(context);
        aboveView = layout.getAboveView();
        // Both the listener and this block must be set before the above area is tapped.
        layout.listener = this.controller;
        layout.block = this;

        ViewGroup columnFrame = (ViewGroup) layout.findViewById(R.id.view_container);
        ruleView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.hr_richtext_view, container, false);

        columnFrame.addView(ruleView);
        rootLayout = layout;
    }

    @Override public ViewGroupResult getResult() {
        RichTextViewGroup generatedView = null;
        // If only the rule is left, a new block is made from nextFactory. Otherwise the rule is
        // removed and the container's last block is returned, wherever the rule stood.
        if (container.getChildCount() == 1) {
            generatedView = createView(context, container, nextFactory);
        } else {
            container.removeView(rootLayout);
            View lastView =  container.getChildAt(container.getChildCount() - 1);
            // Every child's tag must hold its RichTextViewGroup for this cast.
            generatedView = (RichTextViewGroup) lastView.getTag();
        }
        generatedView.update();
        return new ViewGroupResult(true, generatedView);
    }

    @Override public ViewGroupResult getResultFor(ViewGroupFactory factory) {
        RichTextViewGroup generatedView = null;

        // totalChildren is the last index, so equality means the rule is last. Example: with 3
        // children and the rule at index 2, a new block is appended at 3. Otherwise the next block
        // is used, unless it is not ready, in which case a fresh one is inserted before it.
        final int totalChildren = container.getChildCount() - 1;
        final int index = container.indexOfChild(rootLayout);
        if (totalChildren == index) {
            generatedView = nextFactory.createView(context);
            final int nextIndex = index + 1;
            container.addView(generatedView.getRootView(), nextIndex);
        } else {
            View view = container.getChildAt(index + 1);
            generatedView = (RichTextViewGroup) view.getTag();
            if (!generatedView.isReady()) {
                generatedView = nextFactory.createView(context);
                container.addView(generatedView.getRootView(), index + 1);
            }
        }
        generatedView.update();

        return new ViewGroupResult(true, generatedView);
    }

    /**
     * The pos argument is ignored, and the view is always placed directly after the rule.
     * The insert is wrapped in one undo group.
     */
    @Override public RichTextViewGroup createViewAt(Context context, ViewGroup container,
                                                    ViewGroupFactory factory, int pos) {
        UndoManager u = controller.getComposerState();
        if (u != null) {
            u.beginGroup();
        }
        final int index = container.indexOfChild(rootLayout) + 1;
        RichTextViewGroup generatedView = factory.createView(context);
        container.addView(generatedView.getRootView(), index);
        if (u != null) {
            u.endGroup();
        }
        return generatedView;
    }

    /**
     * The rule has no text, so layout and style requests have nothing to apply.
     */
    @Override public void applyLayout(SpanManager spanManager) {

    }

    @Override public void applyStyle(SpanManager spanManager, int[] selections) {

    }

    @Override public synchronized void appendXml(boolean notNull, StringBuilder builder) {
        // The output is the same whatever the flag is.
        builder.append("<hr/>");
    }

    @Override public View getRootView() {
        return rootLayout;
    }

    @Override public RVGSavedInstance saveState() {
        // Timestamp 0 and no focus are saved; the rule has no content to restore.
        return new HorizontalRuleRVGSavedInstance(0, false);
    }

    @Override public void update() {
        super.update();
        // Invokes the root's focus listener, if one is set, as if the rule had just gained focus.
        View.OnFocusChangeListener listener = rootLayout.getOnFocusChangeListener();
        if (listener != null) {
            listener.onFocusChange(rootLayout, true);
        }
    }

    @Override public void setSelected(boolean selected) {
        if (selected) {
            // Highlights the rule while it is selected; resource 0 clears the background.
            ruleView.setBackgroundResource(R.drawable.editor_view_confirmation);
        } else {
            ruleView.setBackgroundResource(0);
        }

    }

    @Override public void setIndex(int selectedIndex) {
        // The argument is used directly as a View visibility constant, so callers must pass
        // VISIBLE, INVISIBLE or GONE.
        aboveView.setVisibility(selectedIndex);

    }

    @Override public RichTextViewGroup createNextGroup(Context context, ViewGroup container) {
        return null;
    }

    @Override public String getTypeName() {
        return "HorizontalRuleViewGroup";
    }

    public static class HorizontalRuleRVGSavedInstance extends RVGSavedInstance {

        public HorizontalRuleRVGSavedInstance(long timestamp, boolean hasFocus) {
            super(timestamp, hasFocus);
            type = "HorizontalRuleViewGroup";
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            // Uses the same leading fields, in the same order, as the text saved instance, with
            // nothing after them.
            dest.writeString(type);
            dest.writeInt(focused ? 1 : 0);
            dest.writeLong(timestamp);
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                return new HorizontalRuleRVGSavedInstance(in);
            }

            @Override
            public Object[] newArray(int size) {
                return new HorizontalRuleRVGSavedInstance[size];
            }
        };

        protected HorizontalRuleRVGSavedInstance(Parcel in) {
            super(in);
        }
    }
}
