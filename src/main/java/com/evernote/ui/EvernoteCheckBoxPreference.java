/*
 * A check-box preference that stores its value by default and draws itself as part of a card in a
 * preference list. Each time its row view is requested, getView picks a card background from a
 * position and a total, then binds the preference data into the view. The position comes from
 * setCategoryPosition when one has been set; otherwise getView scans the list adapter.
 * onCreateView uses a custom row layout, adds the widget layout if there is one, and can give the
 * icon a fixed size.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemServices;
import com.obnevio.oldEverTask.R;

public class EvernoteCheckBoxPreference extends CheckBoxPreference implements EvernotePreferenceCategory.CategoryPositionListener {

    public EvernoteCheckBoxPreference(Context ctx) {
        super(ctx);
        setPersistent(true);
    }

    public EvernoteCheckBoxPreference(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        setPersistent(true);
    }

    public EvernoteCheckBoxPreference(Context ctx, AttributeSet attr, int notWhatIThought) {
        super(ctx, attr, notWhatIThought);
        setPersistent(true);
    }
    
    /**
     * shouldPersist lets a caller create a check box that does not store its value; the other
     * constructors always turn persistence on.
     */
    public EvernoteCheckBoxPreference(Context ctx, boolean shouldPersist) {
        super(ctx);
        setPersistent(shouldPersist); 
    }

    /**
     * The -1 default means the icon keeps its layout size; only the four-argument constructor
     * changes height and width.
     */
    private int height = -1;
    private int width = -1;
    public EvernoteCheckBoxPreference(Context ctx, boolean shouldPersist, int height, int width) {
        super(ctx);
        setPersistent(shouldPersist);
        this.height = height;
        this.width = width;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = onCreateView(parent);

        final String currentKey = getKey();

        // categoryPosition stays null until setCategoryPosition is called; a non-null value takes
        // the place of the adapter scan.
        if (categoryPosition == null) {
            // No category position given: find this preference's position in the list adapter.
            int myPosition = -1;
            // This cast assumes parent is a ListView; any other parent throws ClassCastException.
            ListAdapter listAdapter = ((ListView) parent).getAdapter();
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Keys of check-box items are compared null-safely, so an item without a key is skipped;
                // when nothing matches, -1 is passed as the position.
                if (listAdapter.getItem(i) instanceof EvernoteCheckBoxPreference
                        && TextUtils.equals(((EvernoteCheckBoxPreference) listAdapter.getItem(i)).getKey(), currentKey)) {
                    myPosition = i;
                    break;
                }
            }
            // For example, a match at adapter index 2 in a list of 5 items passes position 2 and
            // count 5.
            EvernotePreferenceActivity.applyCardBackground(getContext(), convertView, myPosition, count);
        } else {
            EvernotePreferenceActivity.applyCardBackground(getContext(), convertView,  
                    categoryPosition.getIndex(), categoryPosition.getTotal());
        } 
        // Binding runs after the background is applied, so a recycled view passed in as
        // convertView is refilled with this preference's title, summary and checked state.
        onBindView(convertView);
        
        return convertView; 
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout resource is set before super.onCreateView so that the inflation uses the
        // custom row layout.
        setLayoutResource(R.layout.evernote_preference);
        final View ret = super.onCreateView(parent);
        final ViewGroup widgetFrame = (ViewGroup) ret.findViewById(R.id.widget_frame);
        if (widgetFrame != null) {
            // A widget layout resource of 0 means there is no widget, so the frame is hidden and
            // takes no space.
            if (getWidgetLayoutResource() != 0) {
                final LayoutInflater inflater = SystemServices.getLayoutInflater(getContext());
                inflater.inflate(getWidgetLayoutResource(), widgetFrame);
            } else {
                widgetFrame.setVisibility(View.GONE);
            }
        }
        // The icon is resized only when both dimensions were given; a single value is ignored.
        if (height != -1 && width != -1) {
            ImageView icon = (ImageView) ret.findViewById(android.R.id.icon);
            if (icon != null) {
                // LinearLayout.LayoutParams takes width first, whereas the constructor takes
                // height first.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                icon.setLayoutParams(params);
            }
        }
        return ret;
    }

    private EvernotePreferenceCategory.CategoryPosition categoryPosition;
    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }
}
