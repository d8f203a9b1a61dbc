package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.oldEverTask.R;
import com.obnevio.search.bean.SearchRxBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import eventbus.BadgeNotifier;
import logging.Logger2;

public class SortOptionSelectActivity extends ENActivity {

    static final private Logger2 LOGGER = new Logger2("SortOptionSelectActivity", null);

    /**
     * Maps each sort key to its icon and title. Insertion order is the order the rows are shown,
     * and the key is the value returned to the caller in SELECT_INDEX_EXTRA.
     */
    public static final LinkedHashMap<Integer, SortOption> OPTIONS;

    static {
        OPTIONS = new LinkedHashMap<>();
        OPTIONS.put(0, new SortOption(R.drawable.vd_sort_by_recently_updated_icon, R.string.date_updated));
        OPTIONS.put(1, new SortOption(R.drawable.vd_sort_by_date_icon, R.string.date_created));
        OPTIONS.put(2, new SortOption(R.drawable.vd_sort_by_title_icon, R.string.title));
        OPTIONS.put(3, new SortOption(R.drawable.vd_sort_by_notenook_icon, R.string.notebook));
        OPTIONS.put(4, new SortOption(R.drawable.vd_sort_by_note_size_icon, R.string.note_size));
    }

    protected int selectedIndex;
    protected boolean isLinked;
    protected boolean isFilterByNotebook;
    /**
     * Keys of the options still offered, in display order. It starts as 0..4 and loses entries as
     * options are removed, so the list position of a key can differ from the key itself.
     */
    private ArrayList<Integer> optionIndices = new ArrayList<>();

    public SortOptionSelectActivity() {
        optionIndices.add(0);
        optionIndices.add(1);
        optionIndices.add(2);
        optionIndices.add(3);
        optionIndices.add(4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_option_list_dialog);
        Intent i = getIntent();

        if (savedInstanceState == null) {
            selectedIndex = i.getIntExtra("SELECT_INDEX_EXTRA", 0);
        } else {
            selectedIndex = savedInstanceState.getInt("SELECT_INDEX_EXTRA", 0);
        }

        isLinked = i.getBooleanExtra("SELECT_IS_LINKED", false);
        isFilterByNotebook = i.getBooleanExtra("SELECT_IS_FILTER_BY_NOTEBOOK", false);

        // A copy is made so that removing options for this screen never changes the shared static
        // OPTIONS map.
        final LinkedHashMap<Integer, SortOption> options = new LinkedHashMap<>(OPTIONS);
        if (isLinked) { // people cant sort by notesize for linked notebooks
            options.remove(4);
            // remove(int) removes by position, not by value. Position 4 is key 4 only because
            // nothing has been removed yet, so this removal must stay before the notebook one.
            optionIndices.remove(4);
        }

        // If the item is filtered by a notebook, you can't sort by notebook
        if (isFilterByNotebook) {
            options.remove(3);
            // This also removes by position, and position 3 still holds key 3 because only the
            // last entry may have been dropped. If the two removals are reordered, or a new one is
            // added before them, the wrong key is removed.
            optionIndices.remove(3);
        }

        // Converts the incoming sort key into a row position so the adapter can mark that row as
        // activated. For example, with key 3 removed, key 4 ends up at row 3. On first launch a key
        // that matches no option, for instance a removed one, leaves no row activated; a restored
        // value is already a row position and is kept when no key matches it.
        int row = savedInstanceState == null ? -1 : selectedIndex;
        for (int j = 0; j < optionIndices.size(); j++) {
            if (optionIndices.get(j) == selectedIndex) {
                row = j;
                break;
            }
        }
        selectedIndex = row;

        final ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new ItemClickListener(options));

        listView.setAdapter(new OptionAdapter(this, new ArrayList<>(options.values())));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the row position and not the sort key. On restore, the lookup loop in
        // onCreate treats this value as a key again.
        outState.putInt("SELECT_INDEX_EXTRA", selectedIndex);
        outState.putBoolean("SELECT_IS_LINKED", isLinked);
    }

    private static class SortOption {

        SortOption(@DrawableRes int iconRes, @StringRes int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        /**
         * Resource ID for the icon for the option.
         */
        int iconRes;

        /**
         * Resource ID for the title string of the option.
         */
        int titleRes;
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        private HashMap<Integer, SortOption> options;

        ItemClickListener(final HashMap<Integer, SortOption> options) {
            super();

            this.options = options;
        }

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view,
                                final int position, final long id) {

            // Maps the clicked row back to its sort key by relying on the map keeping insertion
            // order. options is the filtered copy built in onCreate.
            final int pos = new ArrayList<>(options.keySet()).get(position);
            BadgeNotifier.getInstance().post(new SearchRxBean(Integer.valueOf(1), Integer.valueOf(pos)));

            Intent intent = new Intent();
            intent.putExtra("SELECT_INDEX_EXTRA", pos);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    private class OptionAdapter extends ArrayAdapter<SortOption> {

        private LayoutInflater inflater;

        /**
         * Creates the adapter.
         *
         * @param context  App context
         * @param objects  configured view options to show, in the order they are to be shown.
         */
        OptionAdapter(Context context, List<SortOption> objects) {
            super(context, 0, objects);

            inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sort_option_list_item, parent, false);
            }

            SortOption option = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            text.setText(option.titleRes);
            icon.setImageResource(option.iconRes);

            // selectedIndex holds a row position here, so the comparison is made against position
            // and not against the sort key.
            convertView.setActivated(selectedIndex == position);

            return convertView;
        }
    }
}
