package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds one kind of list row: the row is inflated from the layout that getViewType names, its
 * holder is kept as the view's tag, and a recycled view is reused when canReuse accepts it.
 */
public abstract class ViewBinder {

    /** Finds the row's child views once, right after the row is inflated. */
    protected abstract Object createHolder(View convertView);

    /** Whether a recycled row was made by this binder and can take a new item. */
    public abstract boolean canReuse(View currentView);

    /** Shows the item in the row's views. */
    protected abstract void bind(Object holder, Object item);

    /** The layout resource of the row. */
    protected abstract int getViewType();

    public View bindView(View convertView, ViewGroup parent, Object item) {
        View view = convertView;
        if (!canReuse(view)) {
            view = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);
            view.setTag(createHolder(view));
        }
        bind(view.getTag(), item);
        return view;
    }
}
