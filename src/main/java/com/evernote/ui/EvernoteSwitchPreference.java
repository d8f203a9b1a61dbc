/*
 * A switch preference drawn in the app's card-style preference layout. getView finds this
 * preference's row index by scanning the hosting ListView's adapter for an
 * EvernoteSwitchPreference with the same key. It passes that index and the item count to
 * applyCardBackground before binding. onCreateView swaps in the app layout and then either fills
 * the widget frame or hides it.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemServices;
import com.obnevio.oldEverTask.R;

public class EvernoteSwitchPreference extends SwitchPreference {
    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        // position stays -1 when no item of this type has the same key; the loop stops at the
        // first match, so duplicate keys resolve to the lowest index.
        String key = getKey();
        //get current position
        ListAdapter adapter = ((ListView) parent).getAdapter();
        // The parent is cast to ListView, so this only works when the preference is hosted in one.
        final int c = adapter.getCount();
        int position = -1;

        for (int i = 0; i < c; i++) {
            if (adapter.getItem(i) instanceof EvernoteSwitchPreference && (
                        ((EvernoteSwitchPreference) adapter.getItem(i)).getKey().equals(key))) {
                position = i;
                break;
            }
        }

        EvernotePreferenceActivity.applyCardBackground(getContext(), convertView, position, c);
        onBindView(convertView);
        return convertView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout is set before super.onCreateView so that the base class inflates the app
        // layout.
        setLayoutResource(R.layout.evernote_preference);
        View v = super.onCreateView(parent);
        ViewGroup widgetFrameView = ((ViewGroup) v.findViewById(R.id.widget_frame));
        if (widgetFrameView != null) {
            // A value of 0 means there is no widget layout, so the empty frame is hidden instead
            // of taking up space.
            if (getWidgetLayoutResource() != 0) {
                SystemServices.getLayoutInflater(getContext()).inflate(getWidgetLayoutResource(), widgetFrameView);
            } else {
                widgetFrameView.setVisibility(View.GONE);
            }
        }
        return v;
    }
}
