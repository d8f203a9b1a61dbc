package views;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views that act as one control: a click on any of them, enabling and showing apply to all of
 * them, the primary view included.
 */
public class ViewCluster {

    private final List<View> views = new ArrayList<>();

    public void addView(View view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void addViews(View... views) {
        for (View view : views) {
            addView(view);
        }
    }

    /** The view that stands for the cluster, such as its button; it belongs to the cluster as well. */
    public void setPrimaryView(View view) {
        addView(view);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public void setEnabled(boolean enabled) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    public void setVisibility(int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
