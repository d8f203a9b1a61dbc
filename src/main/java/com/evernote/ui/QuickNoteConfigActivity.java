/*
 * Lets the user pick which note types appear as quick-note buttons, and in what order, using an
 * enabled list capped at maxEnabled and a disabled list. One adapter shows both lists as a single
 * list under a header. Tapping a row moves its type between the lists and starts an animated
 * reorder. ReorderPreDrawListener and the two animator listeners carry that out, sharing listView,
 * listContainer, interpolator and isAnimating with this activity. Dragging reorders only the
 * enabled rows. Edits are written to preferences on save and kept across recreation through the
 * bundle, and back asks whether to save or discard them.
 */
package com.evernote.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.animation.BezierInterpolator;
import app.animation.ViewTransitionHelper;
import android.utils.ContextExtensionsKt;
import android.widget.Toast;
import com.evernote.AppPreferences;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import component.ComponentLocator;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.ToastUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.oldEverTask.R;
import ij.MenuDataSource;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class QuickNoteConfigActivity extends LockableActivity {
    static {
        new Logger2("QuickNoteConfigActivity", null);
    }

    /**
     * Bundle keys; the lists are stored as held in memory, so the restore path in onCreate does
     * not reverse them again.
     */
    protected static final String STATE_ENABLED_SKITTLES = "SI_ENABLED";
    protected static final String STATE_DISABLED_SKITTLES = "SI_DISABLED";
    protected static final String STATE_HAS_CHANGES = "SI_HAS_CHANGES";

    /**
     * Held reversed from the saved preference order; the adapter reads it from its end, so index
     * size()-1 is the first row under the header.
     */
    protected List<NoteType> enabledSkittles;
    /**
     * Held in on-screen order; index 0 is the row directly after the last enabled row.
     */
    protected List<NoteType> disabledSkittles;
    /**
     * Upper bound on enabledSkittles: enabling is refused once it is reached, and onCreate trims
     * any excess.
     */
    protected int maxEnabled;
    protected DragSortListView listView;
    private SkittleConfigAdapter adapter;
    /**
     * Parent into which row snapshots are added while a tap animates.
     */
    protected ViewGroup listContainer;
    /**
     * Set by any edit or reset, carried across recreation, and checked by onBackPressed to decide
     * whether to ask before leaving.
     */
    private boolean hasChanges;
    /**
     * True from an accepted tap until the reorder animation ends; taps are ignored meanwhile.
     */
    protected boolean isAnimating;
    /**
     * Shared curve for the row and snapshot animations in ReorderPreDrawListener.
     */
    protected TimeInterpolator interpolator;
    private PluralFormatter pluralsFormatter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pluralsFormatter = ComponentLocator.INSTANCE.find(
                this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        maxEnabled = SkittlesController.getSkittleCount();

        interpolator = new BezierInterpolator(0.59f, 0.2f, 0.26f, 0.81f);

        // After recreation, the changes flag and both lists come from the bundle rather than from
        // the menu data.
        if (savedInstanceState != null) {
            hasChanges = savedInstanceState.getBoolean(STATE_HAS_CHANGES, hasChanges);
        }

        if (savedInstanceState != null) {
            enabledSkittles = NoteType.fromStringList(savedInstanceState.getStringArrayList(STATE_ENABLED_SKITTLES));
            disabledSkittles = NoteType.fromStringList(savedInstanceState.getStringArrayList(STATE_DISABLED_SKITTLES));
        } else {
            // The menu's note types are a read-only view, so the screen edits its own copy.
            enabledSkittles = new ArrayList<>(MenuDataSource.INSTANCE);
            // Disabled types are the enabled-capable types not already enabled, with TEXT never
            // added; the capacity argument only sizes the list.
            disabledSkittles = new ArrayList<>(NoteType.enabledValues().length - enabledSkittles.size());
            for (NoteType type : NoteType.enabledValues()) {
                if (type != NoteType.TEXT && !enabledSkittles.contains(type)) {
                    disabledSkittles.add(type);
                }
            }

            // If more than the maximum allowed number are enabled, remove
            // the extra ones from the enabled section.
            if (enabledSkittles.size() > maxEnabled) {
                // With 7 enabled and maxEnabled 5, the last two are moved to the end of the
                // disabled list, the last one first.
                int numToRemove = enabledSkittles.size() - maxEnabled;
                for (int i = 0; i < numToRemove; i++) {
                    NoteType nt = enabledSkittles.remove(enabledSkittles.size() - 1);
                    disabledSkittles.add(nt);
                }
            }

            // Make both lists be in their display order.
            Collections.reverse(enabledSkittles);
            // Together with toEnabledIndex reading from the end, this shows enabled rows in the
            // menu's own order; saveConfig reverses back before writing.
            Collections.reverse(disabledSkittles);
        }

        listView = (DragSortListView) findViewById(R.id.skittle_list);
        listContainer = (ViewGroup) findViewById(R.id.skittle_list_container);
        adapter = new SkittleConfigAdapter();

        // The header holds the description and the done button; it is list position 0, which every
        // position conversion below offsets for.
        View headerView = getLayoutInflater().inflate(R.layout.quick_note_config_header, listView, false);
        TextView descriptionTextView = (TextView) headerView.findViewById(R.id.description);
        descriptionTextView.setText(pluralsFormatter.format(R.string.plural_qbc_description, "N",
                Integer.toString(maxEnabled)));
        listView.addHeaderView(headerView);

        // The one adapter acts as data source, tap handler, drop handler and drag-image builder.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setDragSortListener(adapter);
        listView.setFloatViewManager(adapter);

        TextView doneButton = (TextView) headerView.findViewById(R.id.save_and_exit);
        doneButton.setOnClickListener(new QuickNoteConfigDoneListener(this));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.qbc_activity_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        if (toolbar != null) {
            Context context = toolbar.getContext();
            if (context != null) {
                toolbar.setNavigationIcon(context.getDrawable(R.drawable.ic_back_green));
                toolbar.setOverflowIcon(context.getDrawable(R.drawable.ic_more_green));
            }
        }
    }

    /**
     * Protected so a subclass can supply another layout; it must still contain the list, container
     * and toolbar ids looked up in onCreate.
     */
    protected int getLayoutResId() {
        return R.layout.quick_note_config;
    }

    protected void markChanged() {
        hasChanges = true;
    }

    /**
     * Works on a copy so enabledSkittles stays reversed for the adapter; the copy is reversed back
     * into menu order before being written.
     */
    protected void saveConfig() {
        // Save changes
        ArrayList<NoteType> result = new ArrayList<>();
        result.addAll(enabledSkittles);
        Collections.reverse(result);
        AppPreferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3", NoteType.toStringArrayList(result));
        ToastUtils.showResourceAtGravity(R.string.qbc_changes_saved, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.quick_note_config;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.qbc_save) {
            saveConfig();
            finish();
            return true;
        }
        // Reset loads the defaults, reverses them as onCreate does, and marks the screen changed
        // so back will ask before leaving.
        if (item.getItemId() == R.id.reset_skittle_to_default) {
            enabledSkittles = new ArrayList<>(NoteType.getNotetypeDefaultConfig());
            disabledSkittles = new ArrayList<>(NoteType.getNotetypeDefaultDisableConfig());
            Collections.reverse(enabledSkittles);
            Collections.reverse(disabledSkittles);
            adapter.notifyDataSetChanged();
            hasChanges = true;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back shows a dialog whose save button writes and finishes and whose
        // discard button just finishes.
        if (hasChanges) {
            ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
            builder.setTitle(R.string.qbc_profile_are_you_sure_title)
                    .setMessage(R.string.qbc_profile_are_you_sure_body)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveConfig();
                            finish();
                        }
                    }).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists are stored without reversing, matching the restore branch in onCreate.
        outState.putStringArrayList(STATE_ENABLED_SKITTLES, NoteType.toStringArrayList(enabledSkittles));
        outState.putStringArrayList(STATE_DISABLED_SKITTLES, NoteType.toStringArrayList(disabledSkittles));
        outState.putBoolean(STATE_HAS_CHANGES, hasChanges);
    }

    /**
     * Maps adapter positions, header excluded, to enabledSkittles first and then disabledSkittles,
     * and handles taps, drops and the drag image.
     */
    class SkittleConfigAdapter extends BaseAdapter implements DragSortListView.DragSortListener, DragSortListView.FloatViewManager, AdapterView.OnItemClickListener {
        @Override
        public int getViewTypeCount() {
            // Enabled and disabled rows use different layouts, so two view types keep a recycled
            // view from going to a row of the other kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isEnabledPosition(position) ? 0 : 1;
        }

        @Override
        public int getCount() {
            // The header is not counted; the list adds it in front of these positions.
            return enabledSkittles.size() + disabledSkittles.size();
        }

        @Override
        public Object getItem(int position) {
            if (isEnabledPosition(position)) {
                return enabledSkittles.get(toEnabledIndex(position));
            } else {
                return disabledSkittles.get(position - enabledSkittles.size());
            }
        }

        @Override
        public long getItemId(int position) {
            // Enum ordinals stay the same as types move, so ReorderPreDrawListener can match a row
            // before and after a change.
            return ((NoteType) getItem(position)).ordinal();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private boolean isEnabledPosition(int position) {
            return position < enabledSkittles.size();
        }

        /**
         * Despite its parameter name, takes a child index among visible rows; with firstVisible 0
         * and one header, child 0 (the header) gives -1, which callers skip, and child 3 gives 2.
         */
        protected int toListPosition(int enabledIndex) {
            return listView.getFirstVisiblePosition() + enabledIndex - listView.getHeaderViewsCount();
        }

        /**
         * Reads from the end: with one header and 4 enabled, position 0 gives index 3 and position
         * 3 gives index 0.
         */
        private int toEnabledIndex(int viewPosition) {
            return enabledSkittles.size() - listView.getHeaderViewsCount() - viewPosition;
        }

        /**
         * Disabled rows follow the enabled ones: with 4 enabled, position 5 gives index 1.
         */
        private int toDisabledIndex(int viewPosition) {
            return viewPosition - enabledSkittles.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (isEnabledPosition(position)) {
                    convertView = getLayoutInflater().inflate(R.layout.quick_note_config_item, parent, false);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.quick_note_config_disabled_item, parent, false);
                }
            }

            NoteType nt;
            if (isEnabledPosition(position)) {
                nt = enabledSkittles.get(toEnabledIndex(position));
            } else {
                nt = disabledSkittles.get(position - enabledSkittles.size());
            }

            // Only the first disabled row shows the title, heading that section; other disabled
            // rows hide it because a recycled view may still show it.
            boolean joiningLists = position == enabledSkittles.size();
            if (joiningLists) {
                TextView tv = (TextView) convertView.findViewById(R.id.title);
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                }
            } else if (!isEnabledPosition(position)) {
                TextView tv = (TextView) convertView.findViewById(R.id.title);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            final float DISABLED_ALPHA = 0.5f;
            final float ENABLED_ALPHA = 1.0f;

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            TextView titleView = (TextView) convertView.findViewById(R.id.text);
            // Two icons get 2 dp and 1 dp of padding; every other icon resets to zero, since the
            // view may be recycled from one of those two.
            if (nt.getIcon() == R.drawable.redesign_ic_note_libiary) {
                int padding = ContextExtensionsKt.dpToPx(iconView.getContext(), 2);
                iconView.setPadding(padding, padding, padding, padding);
            } else if (nt.getIcon() == R.drawable.redesign_ic_note_ocr) {
                int padding = ContextExtensionsKt.dpToPx(iconView.getContext(), 1);
                iconView.setPadding(padding, padding, padding, padding);
            } else {
                iconView.setPadding(0, 0, 0, 0);
            }
            iconView.setImageResource(nt.getIcon());
            titleView.setText(nt.getText());
            // The text type can't be toggled, so it is shown dimmed
            float alpha = ENABLED_ALPHA;
            if (nt == NoteType.TEXT) {
                alpha = DISABLED_ALPHA;
            }
            iconView.setAlpha(alpha);
            titleView.setAlpha(alpha);
            // Disabled rows are dimmed whatever their type, overriding the alpha set just above.
            if (!isEnabledPosition(position)) {
                iconView.setAlpha(DISABLED_ALPHA);
                titleView.setAlpha(DISABLED_ALPHA);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isAnimating) {
                return;
            }

            // Taps on the header are ignored; from here on, position is an adapter position.
            if (position < listView.getHeaderViewsCount()) {
                return;
            }

            position -= listView.getHeaderViewsCount();
            NoteType nt = (NoteType) getItem(position);

            // TEXT stays where it is and is never moved.
            if (nt == NoteType.TEXT) {
                return;
            }

            // Enabling is refused when the enabled list is full; disabling has no such limit.
            if (!isEnabledPosition(position) && enabledSkittles.size() >= maxEnabled) {
                Resources res = QuickNoteConfigActivity.this.getResources();
                String errorFormat = res.getString(R.string.qbc_max_reached_error);
                ToastUtils.showText(errorFormat, Toast.LENGTH_SHORT);
                return;
            }

            // The list stays disabled until ReorderSettleListener or FloatViewRemoveListener
            // clears both of these.
            listView.setEnabled(false);
            isAnimating = true;

            int editedViewPosition = -1;
            // Converts to a child index: with firstVisible 2, one header and position 5,
            // localPosition is 3 and the child index is 4.
            final int localPosition = position - listView.getFirstVisiblePosition();
            final int index = listView.getHeaderViewsCount() + localPosition;
            if (0 <= index && index < listView.getChildCount()) {
                editedViewPosition = index;
            }
            if (editedViewPosition == -1) {
                return;
            }

            // A snapshot of the clicked row is laid over it and later animated
            // to the row's new place.
            final View editedView = listView.getChildAt(editedViewPosition);

            final ImageView floatView = ViewTransitionHelper.snapshotView(editedView);
            listContainer.addView(floatView);
            // Placed at the row's top so it covers the row exactly before the data changes.
            floatView.setTranslationY(editedView.getTop());

            // Records each visible row's top by item id before the data changes, so
            // ReorderPreDrawListener can see how far each row moved.
            final long itemId = getItemId(position);
            final HashMap<Long, Integer> orderFrom = new HashMap<>(listView.getChildCount());
            for (int i = 0; i < listView.getChildCount(); i++) {
                final int listPosition = toListPosition(i);
                if (listPosition < 0) {
                    continue;
                }
                final long rowItemId = getItemId(listPosition);
                orderFrom.put(rowItemId, listView.getChildAt(i).getTop());
            }

            boolean addingToTop;
            // Disabling puts the type first in the disabled section, right below the enabled rows.
            // Enabling appends it, and toEnabledIndex shows the last index first, hence
            // addingToTop.
            if (isEnabledPosition(position)) {
                // Disable
                enabledSkittles.remove(toEnabledIndex(position));
                disabledSkittles.add(0, nt);
                addingToTop = false;
            } else {
                // Enable
                disabledSkittles.remove(toDisabledIndex(position));
                enabledSkittles.add(nt);
                addingToTop = true;
            }

            // Data changes first; the pre-draw listener then runs after the list lays out the new
            // rows but before they are drawn, so rows can be offset back to their old tops.
            notifyDataSetChanged();

            markChanged();

            final boolean calculatingTopOrder = addingToTop;

            final ViewTreeObserver observer = listView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ReorderPreDrawListener(this, QuickNoteConfigActivity.this, observer, orderFrom, itemId, calculatingTopOrder, floatView));
        }

        @Override
        public void drop(int source, int target) {
            // Only drops with both ends in the enabled section apply; with one header and 4
            // enabled, dropping position 0 on 2 moves the type at index 3 to index 1.
            if (!isEnabledPosition(source) || !isEnabledPosition(target)) {
                return;
            }
            source = toEnabledIndex(source);
            target = toEnabledIndex(target);
            NoteType nt = enabledSkittles.remove(source);
            enabledSkittles.add(target, nt);
            notifyDataSetChanged();

            markChanged();
        }

        @Override
        public void drag(int source, int target) {
            // No-op for drag handler
        }

        @Override
        public void remove(int position) {
            // No-op
        }

        /**
         * Builds a fresh, unrecycled row view, marked selected, as the drag image.
         */
        @Override
        public View onCreateFloatView(int position) {
            View result = getView(position, null, listView);
            result.setSelected(true);
            return result;
        }

        @Override
        public void onDestroyFloatView(View floatView) {

        }

        /**
         * Keeps a dragged row above the disabled section; with no disabled rows there is no limit.
         */
        @Override
        public void onDragFloatView(View floatView, Point position, Point touch) {
            if (disabledSkittles.isEmpty()) {
                return;
            }

            // Child index of the first disabled row, the +1 covering the header. If it is above
            // the screen the drag stops. If it is on screen, y is clamped one row above it: top
            // 250 and height 50 give a limit of 200.
            int nextDismissPosition = enabledSkittles.size() - listView.getFirstVisiblePosition() + 1;
            if (nextDismissPosition <= 0) {
                listView.stopDrag(false);
            } else if (nextDismissPosition < listView.getChildCount()) {
                View nextDismissChild = listView.getChildAt(nextDismissPosition);
                int limit = nextDismissChild.getTop() - nextDismissChild.getHeight();
                if (position.y > limit) {
                    position.y = limit;
                }
            }
        }
    }

}
