/*
 * A settings row with a seek bar bound to an integer preference from PreferenceRegistry, looked up
 * by this preference's key during construction. The bar's range, a display offset and the summary
 * format come from XML attributes. The title shows the summary string formatted with progress plus
 * offset, and the raw progress is saved when a drag ends. As in EvernotePreference, getView
 * chooses the card background from the category position or by finding the key in the list
 * adapter.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.PreferenceRegistry;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class EvernoteSeekBarPreference extends Preference implements EvernotePreferenceCategory.CategoryPositionListener {
    static {
        Logger2.getLogger(EvernoteSeekBarPreference.class);
    }

    /**
     * Upper bound of the bar, so progress runs from 0 to max.
     */
    private int max;
    /**
     * Added to progress only for display. The stored value is the raw progress.
     */
    private int offset;
    @StringRes
    private int summaryResId;
    /**
     * Looked up once in init from getKey(), so the key must already be set when the constructor
     * runs.
     */
    private PreferenceRegistry.IntPref valueHolder;

    public EvernoteSeekBarPreference(Context context) {
        super(context);
        init(context, null);
    }

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EvernoteSeekBarPreference, 0, 0);
            // Without attrs, max, offset and summary stay 0.
            max = a.getInt(R.styleable.EvernoteSeekBarPreference_seekBarMax, 0);
            offset = a.getInt(R.styleable.EvernoteSeekBarPreference_seekBarOffset, 0);
            summaryResId = a.getResourceId(R.styleable.EvernoteSeekBarPreference_seekBarSummary, 0);
            a.recycle();
        }
        // The cast requires the registry entry for this key to be an IntPref.
        valueHolder = (PreferenceRegistry.IntPref) PreferenceRegistry.findPref(getKey());
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.preference_seekbar);
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // Max is set before progress because SeekBar clamps progress to its max.
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, offset 1 and progress 4 format the summary string with 5.
                title.setText(getContext().getString(summaryResId, progress + offset));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a drag ends, so moves during the drag only update the title.
                valueHolder.setValue(seekBar.getProgress());
            }
        });
        // Jumping to max first means the next call changes progress whenever the stored value is
        // below max. The listener then rewrites the title on each bind.
        seekBar.setProgress(max);
        seekBar.setProgress(valueHolder.getValue());
    }


    // Keep track of categoryPosition, set it when preference is attached
    private EvernotePreferenceCategory.CategoryPosition categoryPosition;

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
        // Stays null until a category assigns it, in which case getView falls back to searching
        // the adapter.
        this.categoryPosition = categoryPosition;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = onCreateView(parent);
        }

        final String preferenceKey = getKey();

        // not attached to category
        if (categoryPosition == null) {
            // Unlike EvernotePreference, this matches any Preference and compares from this key's
            // side, so other items may have null keys. index stays -1 if nothing matches.
            ListView listView = (ListView) parent;
            ListAdapter adapter = listView.getAdapter();

            int index = -1;
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                if (adapter.getItem(i) instanceof Preference) {
                    Preference preference = (Preference) adapter.getItem(i);
                    if (preferenceKey.equals(preference.getKey())) {
                        index = i;
                        break;
                    }
                }
            }

            // For example, a match at the third item of 5 gives index 2 and count 5.
            EvernotePreferenceActivity.applyCardBackground(getContext(), convertView, index, count);
        }
        // attached to category - category position is relative to whole list
        // taking into account the category view does not count
        else {
            EvernotePreferenceActivity.applyCardBackground(getContext(), convertView,
                    categoryPosition.getIndex(), categoryPosition.getTotal());
        }

        // Binding on every getView rewires the bar and reloads the stored value.
        onBindView(convertView);
        return convertView;
    }

}
