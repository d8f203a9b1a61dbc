package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal group of {@link RadioButtonView}s in which at most one is checked at a time.
 */
public class HorizontalIconRadioGroup extends LinearLayout {

    /**
     * -1 means nothing is checked, the same value as View.NO_ID.
     */
    protected int checkedId = -1;
    // true while the initially checked child is being checked after inflation
    protected boolean suppressCallbacks = false;
    protected RadioButtonView.RadioButtonCheckListener widgetListener;

    /**
     * Interface definition for a callback to be invoked when the checked radio button
     * changed in this group.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is {@link View#NO_ID}.
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(HorizontalIconRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener checkedChangeListener;
    private HierarchyListener hierarchyListener;

    public HorizontalIconRadioGroup(Context context) {
        super(context);

        setOrientation(HORIZONTAL);

        widgetListener = new WidgetCheckedChangeListener();

        hierarchyListener = new HierarchyListener();
        // super is used because this class's override only stores a delegate and would never
        // install the internal listener.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    public HorizontalIconRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        widgetListener = new WidgetCheckedChangeListener();

        hierarchyListener = new HierarchyListener();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Passing -1 always clears and notifies, even if nothing was checked. Passing the current id
     * does nothing. The old child is unchecked before the new one is checked. The listener sees
     * the updated checkedId.
     */
    public void check(int id) {

        if (id == -1 || id != checkedId) {
            int oldCheckedId = checkedId;

            if (oldCheckedId != -1) {
                setChildChecked(oldCheckedId, false);
            }

            if (id != -1) {
                suppressCallbacks = true;
                setChildChecked(id, true);
                suppressCallbacks = false;
            }
            checkedId = id;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checkedId);
            }
        }
    }

    /**
     * Updates the id and notifies without touching any child's checked state.
     */
    protected void setCheckedIdInternal(int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * Ids with no matching view, or matching a view that is not a RadioButtonView, are ignored.
     */
    protected void setChildChecked(int id, boolean checked) {
        View c = findViewById(id);

        if (c != null && c instanceof RadioButtonView) {
            ((RadioButtonView) c).setChecked(checked);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A checked id set before inflation finished is applied to the now-present child. The
        // listener is then notified once.
        if (checkedId != -1) {
            suppressCallbacks = true;
            setChildChecked(checkedId, true);
            suppressCallbacks = false;
            setCheckedIdInternal(checkedId);
        }

    }

    /**
     * Register a callback to be invoked when the checked radio button changes in
     * this group.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * <p>Sets the listener to be called when a child is added to or removed
     * from this view group.</p>
     *
     * @param listener the hierarchy change listener
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The caller's listener is chained behind the internal one, so child wiring keeps working.
        hierarchyListener.delegate = listener;
    }

    /**
     * <p>Internal listener set on every {@link RadioButtonView} child of this group.</p>
     */
    class WidgetCheckedChangeListener implements RadioButtonView.RadioButtonCheckListener {
        @Override
        public void onCheckedChanged(RadioButtonView view, boolean checked) {
            // Only a child being checked by the user moves the selection; unchecking the old child
            // below comes back here and is ignored.
            if (suppressCallbacks || !checked || view.getId() == checkedId) {
                return;
            }
            suppressCallbacks = true;
            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            suppressCallbacks = false;
            setCheckedIdInternal(view.getId());
        }
    }

    private class HierarchyListener implements OnHierarchyChangeListener {
        /**
         * Original listener that will capture calls to the parent view group.
         */
        protected OnHierarchyChangeListener delegate;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButtonView children are wired; other children pass straight to the
            // delegate.
            if (parent == HorizontalIconRadioGroup.this && child instanceof RadioButtonView) {
                RadioButtonView wrapper = (RadioButtonView) child;

                // A child without an id gets its hashCode as its id, so setCheckedId and
                // findViewById can reach it.
                if (wrapper.getId() == View.NO_ID) {
                    wrapper.setId(wrapper.hashCode());
                }

                //wire the widget level
                wrapper.setOnCheckedChangeWidgetListener(widgetListener);
            }

            // The delegate is called after the internal wiring, so it sees the child with its id
            // already assigned.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // A removed child stops reporting to this group.
            if (parent == HorizontalIconRadioGroup.this && child instanceof RadioButtonView) {
                ((RadioButtonView) child).setOnCheckedChangeWidgetListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
