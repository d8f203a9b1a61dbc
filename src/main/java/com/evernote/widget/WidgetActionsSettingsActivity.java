/*
 * Lets the user choose, order and style the actions shown on a home-screen widget bar, then stores
 * them and returns the choice to the caller. onCreate builds settingsValues from an intent bundle,
 * a widget-id URI, fresh defaults or saved state. It then fills a RecyclerView whose
 * ActionsAdapter shares the selectedActions list, and attaches an ItemTouchHelper that keeps
 * checked actions in one leading block. A ThrottledScheduler resolves the save-in notebook name
 * and posts UI updates as Runnables; enqueue calls from setNotebook, onCreate and a CHUNK_DONE
 * broadcast trigger it. Picker activities report back through onActivityResult with request codes
 * 1000 and 1003, and saveAndFinish writes the first actionCount actions into the settings and the
 * result before finishing.
 */
package com.evernote.widget;

import android.animation.Animator;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.animation.AnimatorListenerAdapter;
import com.commonsware.MultiSelectMode;
import component.ComponentLocator;
import com.commonsware.ChoiceCapableAdapter;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.ThrottledScheduler;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.widget.AutoFitRecyclerView;
import com.evernote.ui.widget.HorizontalIconRadioGroup;
import com.evernote.ui.widget.RadioButtonView;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WidgetActionsSettingsActivity extends WidgetBaseActivity {
    protected static final Logger2 LOG = Logger2.forClass(WidgetActionsSettingsActivity.class);

    /**
     * Keeps checked state keyed by action id rather than by position, so an action stays checked
     * while it moves; its items list is the same object as selectedActions, so moves reorder both.
     */
    protected ActionsAdapter actionsAdapter;
    /**
     * The nine selectable actions; SETTINGS is not among them, so it is never offered, checked or
     * dragged in this grid.
     */
    protected final List<WidgetActionsSettingsActivity.ActionType> allActions;
    /**
     * Chosen in onCreate from the widget size: the five presets when size is 13, otherwise
     * allActions.
     */
    protected List<WidgetActionsSettingsActivity.ActionType> defaultActions;
    /**
     * Attached to actionRecyclerView in onCreate; DragTouchListener also calls startDrag on it
     * directly, bypassing the long-press start.
     */
    protected ItemTouchHelper itemTouchHelper;
    protected WidgetActionsSettingsActivity.StateListener callback = new StateListener() {
    };
    /**
     * Result extra keys by slot; saveAndFinish indexes this array by slot, so actionCount must not
     * exceed its five entries.
     */
    public static final String[] EXTRA_ITEM_KEYS = new String[]{"EXTRA_ITEM_1", "EXTRA_ITEM_2", "EXTRA_ITEM_3", "EXTRA_ITEM_4", "EXTRA_ITEM_5"};
    protected View accountDivider;
    protected View accountHeader;
    /**
     * Number of buttons the widget shows, set in onCreate from the widget type and size; Done is
     * enabled only when exactly this many actions are checked.
     */
    protected int actionCount;
    private AccountListAdapter accountAdapter;
    private PluralFormatter resourceFormatter;

    private View learnMoreLayout;
    protected View doneButton;
    private TextView headerText;
    protected View saveInNotebookLayout;

    private View scrollFade;
    protected TextView saveInNotebookText;
    private HorizontalIconRadioGroup barStyleGroup;
    private BroadcastReceiver chunkDoneReceiver;
    /**
     * True when the full action list is offered instead of defaultActions; it is written to and
     * read from the saved instance state.
     */
    protected boolean expanded;
    /**
     * Non-null only while the one-time drag hint is showing; getMovementFlags, the global layout
     * listener and the dismiss button all key their behaviour on it.
     */
    protected View hintLayout;
    protected FrameLayout hintView;
    protected AutoFitRecyclerView actionRecyclerView;

    /**
     * Actions in grid order, checked ones first; the first actionCount entries become the widget
     * buttons in saveAndFinish and onSaveInstanceState.
     */
    protected List<WidgetActionsSettingsActivity.ActionType> selectedActions;
    protected Spinner accountSpinner;
    /**
     * Looks up and displays the save-in notebook name; created in onCreate and shut down and
     * nulled in onDestroy, which is why callers test it for null.
     */
    protected ThrottledScheduler<Void> saveDebouncer;

    public WidgetActionsSettingsActivity() {
        new Handler(Looper.getMainLooper());
        this.expanded = false;
        this.hintLayout = null;
        this.hintView = null;
        // Each CHUNK_DONE broadcast requests a new notebook-name lookup; the receiver is
        // registered in onStart and unregistered in onStop, so it only fires while the screen is
        // started.
        this.chunkDoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (saveDebouncer != null) {
                    saveDebouncer.enqueue(null);
                }

            }
        };
        // Drag rules for the action grid: drags start on long press or from DragTouchListener,
        // swiping is disabled, and a dragged action can only land inside the checked block.
        ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public float getSwipeThreshold(ViewHolder viewHolder) {
                return super.getSwipeThreshold(viewHolder);
            }

            // Tells holders implementing DragStateCallbacks that their drag ended;
            // ActionViewHolder implements both callbacks as no-ops.
            @Override
            public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof DragStateCallbacks) {
                    ((DragStateCallbacks) viewHolder).onDragCleared();
                }

            }

            @Override
            public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                // Action state 0 is ItemTouchHelper's idle state, so onDragSelected fires only
                // when an item is actually picked up.
                if (actionState != 0 && viewHolder instanceof DragStateCallbacks) {
                    ((DragStateCallbacks) viewHolder).onDragSelected();
                }

                super.onSelectedChanged(viewHolder, actionState);
            }

            // Flags 15 combine UP, DOWN, LEFT and RIGHT drag directions; the second argument 0
            // disables swiping.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // While the hint shows, only the first item may be dragged, whatever its checked
                // state. Asking to drag it clears hintLayout at once, so later calls use the
                // normal rule, and fades the hint out over 500 ms.
                if (hintLayout != null) {
                    if (viewHolder.getAdapterPosition() == 0) {
                        hintLayout = null;
                        if (hintView != null) {
                            hintView.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hintView.setVisibility(View.GONE);
                                    // Cleared only after the fade so the animation can still reach
                                    // the view; the dismiss button hides it without clearing this
                                    // field.
                                    hintView = null;
                                }
                            });
                        }

                        return makeMovementFlags(15, 0);
                    } else {
                        return makeMovementFlags(0, 0);
                    }
                } else {
                    // Outside the hint case an item may move only if it is an ActionViewHolder
                    // whose icon is activated, meaning checked, and at least two actions are
                    // checked.
                    if (viewHolder instanceof ActionViewHolder && actionsAdapter.getCheckedCount() > 1 && ((ActionViewHolder) viewHolder).iconView.isActivated()) {
                        return makeMovementFlags(15, 0);
                    } else {
                        return makeMovementFlags(0, 0);
                    }
                }
            }

            // Refuses any target past the checked block, so checked actions always stay ahead of
            // unchecked ones. Example: with four checked at positions 0 to 3, a move onto 2
            // reorders the list, and a move onto 4 is refused.
            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
                if (target.getAdapterPosition() < actionsAdapter.getCheckedCount()) {
                    actionsAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                } else {
                    return false;
                }
            }

            // Never called, because getMovementFlags always returns zero swipe flags.
            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
            }
        };
        this.itemTouchHelper = new ItemTouchHelper(touchCallback);
        // Five-action preset list used as defaultActions for size-13 widgets.
        this.defaultPresets = Collections.unmodifiableList(new ArrayList<WidgetActionsSettingsActivity.ActionType>() {
            {
                this.add(WidgetActionsSettingsActivity.ActionType.QUICK_NOTE);
                this.add(WidgetActionsSettingsActivity.ActionType.CAMERA);
                this.add(WidgetActionsSettingsActivity.ActionType.AUDIO);
                this.add(WidgetActionsSettingsActivity.ActionType.HANDWRITING);
                this.add(WidgetActionsSettingsActivity.ActionType.REMINDER);
            }
        });
        this.allActions = Collections.unmodifiableList(new ArrayList<WidgetActionsSettingsActivity.ActionType>() {
            {
                this.add(WidgetActionsSettingsActivity.ActionType.QUICK_NOTE);
                this.add(WidgetActionsSettingsActivity.ActionType.CAMERA);
                this.add(WidgetActionsSettingsActivity.ActionType.AUDIO);
                this.add(WidgetActionsSettingsActivity.ActionType.HANDWRITING);
                this.add(WidgetActionsSettingsActivity.ActionType.REMINDER);
                this.add(WidgetActionsSettingsActivity.ActionType.TEXT_NOTE);
                this.add(WidgetActionsSettingsActivity.ActionType.SEARCH);
                this.add(WidgetActionsSettingsActivity.ActionType.ATTACHMENT);
                this.add(WidgetActionsSettingsActivity.ActionType.OCR);
            }
        });
    }

    private final List<WidgetActionsSettingsActivity.ActionType> defaultPresets;

    /**
     * Creates fresh settings for the given widget id and then lets the base class reset them
     * through resetSettingsIfLoggedOut; only the new-widget path in onCreate calls this.
     */
    @Override
    protected void initSettingsValues(int widgetId) {
        this.settingsValues = new WidgetSettingsValues(this, widgetId, 3, 13);
        this.resetSettingsIfLoggedOut();
    }

    /**
     * Reads the first actionCount entries of selectedActions, so that list must hold at least that
     * many items and buttons must have room for them; the checked block guarantees the order but
     * not the count, which the Done button's enablement guards.
     */
    public void saveAndFinish() {
        Intent data = new Intent();

        // Each chosen id goes both into the result extras under EXTRA_ITEM_1, EXTRA_ITEM_2 and so
        // on and into the same slot of settingsValues.buttons.
        for (int i = 0; i < this.actionCount; ++i) {
            int id = this.selectedActions.get(i).getId();
            data.putExtra(EXTRA_ITEM_KEYS[i], id);
            this.settingsValues.buttons[i] = id;
        }

        // For type 3 this item-list result is what the caller receives; the settings are neither
        // stored nor pushed to widgets here.
        this.setResult(Activity.RESULT_OK, data);
        if (this.settingsValues.type != 3) {
            WidgetSettingsStore.put(this, this.settingsValues);
            this.updateWidgets();
            // loginChecked is set in onCreate only on the new-widget path or when restored from
            // saved state, so analytics run only when a widget is being added.
            if (this.loginChecked) {
                int tracker = 0;
                while (true) {
                    // Once every button slot has been tracked, the result is replaced with one
                    // carrying only appWidgetId, as the app-widget configuration contract expects;
                    // the EXTRA_ITEM extras set above are dropped in this case.
                    if (tracker >= this.settingsValues.buttons.length) {
                        Intent data1 = new Intent();
                        data1.putExtra("appWidgetId", this.settingsValues.widgetId);
                        this.setResult(Activity.RESULT_OK, data1);
                        LOG.info("widget-analytics widget 4x1 has been added", null);
                        Tracker2.trackEvent("widget", "add_widget", "widget_4x1");
                        break;
                    }
                    // Logs every slot in buttons, not only the first actionCount; an id matching
                    // no action yields the text "null".
                    String iconType = String.valueOf(ActionType.getActionBarIconType(this.settingsValues.buttons[tracker]));
                    LOG.debug("widget-analytics 4x1 actions selected: " + iconType, null);
                    Tracker2.trackEvent("widget", "customize_bar", iconType);
                    ++tracker;
                }
            }
        }

        this.launchPostponedAction(this.getIntent());
        this.finish();
    }

    /**
     * Redraws only this activity's widget id; a null manager or any exception from the provider is
     * logged or ignored, so saving never fails because of a widget refresh.
     */
    protected void updateWidgets() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            if (appWidgetManager == null) {
                return;
            }

            EvernoteWidgetProvider.updateWidgets(this, appWidgetManager, new int[]{this.settingsValues.widgetId});
        } catch (Exception e) {
            LOG.error("Error updating widgets", e);
        }

    }

    /**
     * Request 1000 comes from launchNotebookPicker and 1003 from launchBusinessNotebookPicker;
     * other requests, and results for these codes that are not handled below, go to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled business notebook pick closes the whole settings screen.
        if (requestCode == 1003 && resultCode == Activity.RESULT_CANCELED) {
            this.finish();
        }

        // Any notebook chosen in the picker goes through setNotebook, which ignores a choice equal
        // to the current guid.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                this.setNotebook(data.getStringExtra("EXTRA_NB_GUID"), data.getBooleanExtra("EXTRA_IS_LINKED_NB", false));
                return;
            }

            // process() disabled the scheduler before opening the business picker; it is
            // re-enabled here and the spinner moves to the first linked account, whose selection
            // listener then applies that account's default business notebook.
            if (requestCode == 1003) {
                this.saveDebouncer.setEnabled(true);
                if (this.accountSpinner != null) {
                    int accountIndex = this.accountAdapter.indexOfFirstLinked();
                    if (accountIndex >= 0 && accountIndex < this.accountAdapter.getCount()) {
                        this.accountSpinner.setSelection(accountIndex);
                    }
                }

                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the notebook picker for the widget's account with the current notebook preselected,
     * account switching off and joined notebooks excluded; the choice returns as request 1000.
     */
    private void launchNotebookPicker() {
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", this.settingsValues.saveInNotebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
        intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
        Global2.accountManager().putAccountInIntent(intent, this.settingsValues.account);
        this.startActivityForResult(intent, 1000);
    }

    /**
     * Only a changed guid is stored, together with its linked flag, and triggers a name lookup;
     * two null guids count as equal, and a changed linked flag with the same guid is ignored.
     */
    private void setNotebook(String notebookGuid, boolean isLinked) {
        if (!TextUtils.equals(notebookGuid, this.settingsValues.saveInNotebookGuid)) {
            this.settingsValues.saveInNotebookGuid = notebookGuid;
            this.settingsValues.saveInNotebookIsLinked = isLinked;
            if (this.saveDebouncer != null) {
                this.saveDebouncer.enqueue(null);
            }
        }

    }

    /**
     * The plural formatter is fetched before super.onCreate; the header text built further down
     * depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.resourceFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.widget_action_bar_settings);
        // process() runs once per enqueue request and reads the current settingsValues each time,
        // so callers only need to change the fields and enqueue.
        this.saveDebouncer = new ThrottledScheduler<Void>(200L, true) {
            @Override
            public void process(Void o) {
                Account account = WidgetActionsSettingsActivity.this.settingsValues.account;
                if (account == null) {
                    ThrottledScheduler.LOGGER.warn("setNotebookName(): null account info", null);
                } else {
                    String notebookGuid = WidgetActionsSettingsActivity.this.settingsValues.saveInNotebookGuid;
                    boolean isLinked = WidgetActionsSettingsActivity.this.settingsValues.saveInNotebookIsLinked;
                    boolean needsPush = false;
                    // A linked account with no known notebook cannot be resolved here, so the
                    // scheduler is disabled until request 1003 succeeds, and the business picker
                    // is posted to run through the handler.
                    if (TextUtils.isEmpty(notebookGuid) && isLinked) {
                        WidgetActionsSettingsActivity.this.saveDebouncer.setEnabled(false);
                        handler.post(new ActivityAccountTask(this, account));
                    } else {
                        // The guid may have been replaced; the new one is stored and pushed before
                        // the name lookup so the lookup uses it.
                        String newGuid = UpdateGuidManager.getInstance().getUpdateGuid(account, notebookGuid);
                        if (!TextUtils.equals(notebookGuid, newGuid)) {
                            WidgetActionsSettingsActivity.this.settingsValues.saveInNotebookGuid = newGuid;
                            WidgetActionsSettingsActivity.this.settingsValues.pushSaveSettings(WidgetActionsSettingsActivity.this);
                            notebookGuid = newGuid;
                        }

                        String notebookName;

                        try {
                            // The marker DEFAULT_GUID maps to the localized default-notebook label
                            // instead of a lookup.
                            if ("DEFAULT_GUID".equals(notebookGuid)) {
                                notebookName = WidgetActionsSettingsActivity.this.getString(R.string.default_notebook);
                            } else {
                                String defaultNotebookGuid;
                                if (isLinked) {
                                    notebookName = account.notebooks().getNotebookShareName(notebookGuid, true);
                                } else {
                                    notebookName = account.notebooks().getNotebookShareName(notebookGuid, false);
                                    if (notebookName == null) {
                                        // Saved notebook is gone; fall back to the account's default notebook.
                                        defaultNotebookGuid = account.info().getDefaultNotebookGuid();
                                        WidgetActionsSettingsActivity.this.settingsValues.saveInNotebookGuid = defaultNotebookGuid;
                                        WidgetActionsSettingsActivity.this.settingsValues.saveInNotebookIsLinked = false;
                                        notebookName = account.notebooks().getNotebookShareName(defaultNotebookGuid, false);
                                        needsPush = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any lookup failure abandons this run without touching the displayed
                            // name or the stored settings.
                            ThrottledScheduler.LOGGER.info("setNotebookName()::" + e.toString(), null);
                            return;
                        }

                        // The name is applied and any fallback guid pushed only when the lookup
                        // produced text; an empty name leaves the fallback guid in memory without
                        // pushing it.
                        if (!TextUtils.isEmpty(notebookName)) {
                            WidgetActionsSettingsActivity.this.settingsValues.saveInNotebookName = notebookName;
                            if (needsPush) {
                                WidgetActionsSettingsActivity.this.settingsValues.pushSaveSettings(WidgetActionsSettingsActivity.this);
                            }

                            handler.post(new SetTextTask(this, notebookName));
                        }

                    }
                }
            }
        };
        // Without saved state the settings come from, in priority order, a bundle extra, the last
        // path segment of the data URI, or fresh defaults for the appWidgetId extra.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            Bundle bundle = intent.getBundleExtra("EXTRA_SETTINGS_VALUES");
            Uri uri = intent.getData();
            if (bundle != null) {
                this.settingsValues = new WidgetSettingsValues(bundle);
            } else if (uri != null) {
                List<String> segments = uri.getPathSegments();

                try {
                    // Example: a data URI whose path ends in 42 loads the stored settings of
                    // widget 42; a non-numeric or missing segment reports an error and closes the
                    // screen.
                    int widgetId = Integer.parseInt(segments.get(segments.size() - 1));
                    this.settingsValues = WidgetSettingsStore.get(this, widgetId);
                } catch (Exception e) {
                    ErrorReporter.report(new IllegalStateException("Unable to initialize settings values"));
                    this.finish();
                    return;
                }
            } else {
                // Only this path marks a new widget, which enables the analytics and appWidgetId
                // result in saveAndFinish.
                this.loginChecked = true;
                this.initSettingsValues(intent.getIntExtra("appWidgetId", 0));
            }
        } else {
            // After recreation the settings are rebuilt from the saved bundle, and the saved
            // action order is mapped back from ids; ids matching no ActionType are dropped.
            this.settingsValues = new WidgetSettingsValues(this, this.getIntent().getIntExtra("appWidgetId", 0), 0, 0);
            this.settingsValues.loadFromSavedState(savedInstanceState);
            this.expanded = savedInstanceState.getBoolean("SI_IS_EXPANDED", false);
            this.loginChecked = savedInstanceState.getBoolean("SI_NEW_WIDGET", false);
            ArrayList<Integer> selectedIds = savedInstanceState.getIntegerArrayList("SI_LIST_STATE");
            if (selectedIds != null) {
                this.selectedActions = new ArrayList(selectedIds.size());
                Iterator idIterator = selectedIds.iterator();

                label87:
                while (true) {
                    ActionType type;
                    do {
                        if (!idIterator.hasNext()) {
                            break label87;
                        }

                        Integer id = (Integer) idIterator.next();
                        type = ActionType.getActionBarIconType(id);
                    } while (type == null);

                    this.selectedActions.add(type);
                }
            }
        }

        // Until saveAndFinish replaces it, the result is a cancel, so leaving by Back reports that
        // nothing was configured.
        this.setResult(Activity.RESULT_CANCELED);
        ViewStub hintStub = (ViewStub) this.findViewById(R.id.hint_view_stub);
        // The hint is shown at most once ever: the preference is set as soon as the hint inflates,
        // and size 0 widgets never show it.
        if (PreferenceRegistry.widgetHintShown.get()) {
            LOG.info("Already shown hint, skipping.", null);
            hintStub.setVisibility(View.GONE);
        } else if (this.settingsValues.size != 0) {
            PreferenceRegistry.widgetHintShown.set(true);
            this.hintView = (FrameLayout) hintStub.inflate();
            View hintDismissButton = this.hintView.findViewById(R.id.hint_dismiss_button);
            // Dismissing hides the hint and clears hintLayout, which restores the normal drag rule
            // and lets the layout listener remove itself.
            hintDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintView.setVisibility(View.GONE);
                    hintLayout = null;
                }
            });
            this.hintLayout = this.hintView.findViewById(R.id.hint_layout);
        }

        // Use different list of available actions based on the widget size.
        defaultActions = (this.settingsValues.size == 13 ? defaultPresets : allActions);

        this.headerText = (TextView) this.findViewById(R.id.header_text);
        this.saveInNotebookLayout = this.findViewById(R.id.select_save_in_notebook_layout);
        this.scrollFade = this.findViewById(R.id.scroll_fade);
        this.saveInNotebookText = (TextView) this.findViewById(R.id.select_save_in_notebook_text);
        this.actionRecyclerView = (AutoFitRecyclerView) this.findViewById(R.id.action_bar_recycler_view);
        // Only the recreation path can fill selectedActions before this point; otherwise the list
        // starts as a copy of either allActions or defaultActions.
        if (this.selectedActions == null) {
            this.selectedActions = new ArrayList(this.expanded ? this.allActions : this.defaultActions);
        }

        // The adapter keeps a reference to selectedActions, not a copy, so reorders through
        // moveItem reorder that field too.
        this.actionsAdapter = new ActionsAdapter(this.selectedActions);
        ActionsLayoutManager lm = new ActionsLayoutManager(this, this, 1);
        this.actionRecyclerView.setLayoutManager(lm);
        this.actionRecyclerView.setAdapter(this.actionsAdapter);
        if (this.hintLayout != null) {
            // Runs after each layout pass while the hint is showing and removes itself on the
            // first pass after hintLayout is cleared.
            this.actionRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (hintLayout == null) {
                        actionRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        // Keep the drag hint anchored to the first action icon.
                        View iconView = actionRecyclerView.getChildAt(0);
                        if (iconView != null) {
                            FrameLayout.LayoutParams hintLayoutParams = (FrameLayout.LayoutParams) WidgetActionsSettingsActivity.this.hintLayout.getLayoutParams();
                            // Example: a first icon 96 px wide and 120 px tall places the hint at
                            // left margin 48 and top margin 100.
                            int newLeftMargin = iconView.getWidth() / 2;
                            int newTopMargin = iconView.getHeight() * 5 / 6;
                            boolean isUpdated = hintLayoutParams.leftMargin != newLeftMargin || hintLayoutParams.topMargin != newTopMargin;
                            hintLayoutParams.leftMargin = newLeftMargin;
                            hintLayoutParams.topMargin = newTopMargin;
                            // requestLayout runs only when a margin changed; calling it every pass
                            // would trigger another layout and call this listener again without
                            // end.
                            if (isUpdated) {
                                hintLayout.requestLayout();
                            }

                        }
                    }
                }
            });
        }

        this.itemTouchHelper.attachToRecyclerView(this.actionRecyclerView);
        // Type 3 widgets get no theme selector, so barStyleGroup stays null and later calls test
        // it.
        if (this.settingsValues.type != 3) {
            ViewStub outerView = (ViewStub) this.findViewById(R.id.theme_selector_stub);
            View inflatedView = outerView.inflate();
            this.barStyleGroup = (HorizontalIconRadioGroup) inflatedView.findViewById(R.id.bar_style_radio_group);
            int color = this.getResources().getColor(R.color.yxcommon_day_ffffff);
            ((RadioButtonView) this.barStyleGroup.findViewById(R.id.button1)).setTextColor(color);
            ((RadioButtonView) this.barStyleGroup.findViewById(R.id.button2)).setTextColor(color);

            // Each radio child gets its index as its id, so checkedId equals the index stored in
            // settingsValues.theme and check(theme) below selects the same button.
            for (int i = 0; i < this.barStyleGroup.getChildCount(); ++i) {
                View button = this.barStyleGroup.getChildAt(i);
                if (button != null) {
                    button.setId(i);
                }
            }

            this.barStyleGroup.setOnCheckedChangeListener(new HorizontalIconRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(HorizontalIconRadioGroup group, int checkedId) {
                    WidgetActionsSettingsActivity.this.settingsValues.theme = checkedId;
                }
            });
        }

        this.accountSpinner = (Spinner) this.findViewById(R.id.account_spinner);
        this.accountHeader = this.findViewById(R.id.account_header);
        this.accountDivider = this.findViewById(R.id.account_divider);
        this.accountAdapter = new AccountListAdapter(this, Global2.accountManager().getAccounts(false), R.layout.account_spinner_item_personal_dark, R.layout.account_spinner_item_personal_dropdown, R.layout.account_spinner_item_business_dark, R.layout.account_spinner_item_business_dropdown);
        this.accountSpinner.setAdapter(this.accountAdapter);
        // Picking the same account does nothing. A personal account switches at once to its
        // default notebook; a business account switches to its default business notebook.
        this.accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Account account = WidgetActionsSettingsActivity.this.accountAdapter.accounts.get(position);
                if (!account.equals(WidgetActionsSettingsActivity.this.settingsValues.account)) {
                    String notebookGuid;
                    if (account.isBusinessAccount()) {
                        notebookGuid = account.info().getBusinessDefaultNotebookGuid();
                        // A business account without a known default notebook is not applied yet;
                        // the business picker opens instead, unless the test preference suppresses
                        // it, and the account is then applied with a null guid.
                        if (notebookGuid == null && !PreferenceRegistry.TestPrefs.neverShowDefaultBusinessNotebookDialog.get()) {
                            WidgetActionsSettingsActivity.launchBusinessNotebookPicker(WidgetActionsSettingsActivity.this, account);
                            return;
                        }

                        WidgetActionsSettingsActivity.this.settingsValues.account = account;
                        WidgetActionsSettingsActivity.this.setNotebook(notebookGuid, true);
                    } else {
                        WidgetActionsSettingsActivity.this.settingsValues.account = account;
                        notebookGuid = account.info().getDefaultNotebookGuid();
                        WidgetActionsSettingsActivity.this.setNotebook(notebookGuid, false);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The account controls appear only for multiple accounts; type 3 hides them again below
        // regardless.
        if (Global2.accountManager().hasMultipleAccounts()) {
            this.accountDivider.setVisibility(View.VISIBLE);
            this.accountSpinner.setVisibility(View.VISIBLE);
            this.accountHeader.setVisibility(View.VISIBLE);
        } else {
            this.accountDivider.setVisibility(View.GONE);
            this.accountSpinner.setVisibility(View.GONE);
            this.accountHeader.setVisibility(View.GONE);
        }

        // Type 3 widgets show only the action grid: notebook, account and theme controls are all
        // hidden.
        if (this.settingsValues.type == 3) {
            this.actionCount = WidgetSettingsValues.MEDIUM_BUTTON_COUNT;
            this.headerText.setText(R.string.widget_list_select_4_actions);
            this.saveInNotebookLayout.setVisibility(View.GONE);
            this.scrollFade.setVisibility(View.GONE);
            this.accountDivider.setVisibility(View.GONE);
            this.accountSpinner.setVisibility(View.GONE);
            this.accountHeader.setVisibility(View.GONE);
            View themeSelector = this.findViewById(R.id.theme_selector);
            themeSelector.setVisibility(View.GONE);
        } else {
            if (this.settingsValues.size == 0) {
                this.actionCount = WidgetSettingsValues.SMALL_BUTTON_COUNT;
            } else {
                this.actionCount = WidgetSettingsValues.MAX_BUTTONS;
            }

            // The plural string receives the count through its N placeholder, e.g. 4 renders the
            // four-action wording.
            this.headerText.setText(this.resourceFormatter.format(R.string.plural_widget_basic_select_x_actions, "N", Integer.toString(actionCount)));

            this.saveInNotebookLayout.setVisibility(View.VISIBLE);
            this.scrollFade.setVisibility(View.GONE);
            this.saveInNotebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetActionsSettingsActivity.this.launchNotebookPicker();
                }
            });
        }

        // Marks stored buttons as checked, skipping -1 and 13, the SETTINGS id, and stops once
        // actionCount are checked. Any marked id not present in the current selectedActions forces
        // the expanded list.
        boolean shouldAddAll = false;
        int selectedCount = 0;
        int[] buttons = this.settingsValues.buttons;

        label120:
        for (int buttonId : buttons) {
            if (buttonId != -1 && buttonId != 13) {
                this.actionsAdapter.onChecked(buttonId, true);
                ++selectedCount;
                // The button that reaches actionCount breaks out before the membership search, so
                // it never triggers shouldAddAll on its own.
                if (selectedCount >= this.actionCount) {
                    break;
                }

                // Sets shouldAddAll when buttonId appears nowhere in selectedActions; example: a
                // stored SEARCH (9) with the five presets showing expands the list to all nine
                // actions.
                boolean found = false;
                Iterator actionIterator = this.selectedActions.iterator();

                while (true) {
                    while (true) {
                        ActionType action;
                        do {
                            if (!actionIterator.hasNext()) {
                                if (!found) {
                                    shouldAddAll = true;
                                }
                                continue label120;
                            }

                            action = (ActionType) actionIterator.next();
                        } while (action.getId() != buttonId);

                        found = true;
                    }
                }
            }
        }

        // On a fresh start the order is rebuilt: stored buttons first, in slot order, then every
        // remaining action of the chosen list. Example: stored SEARCH, QUICK_NOTE with the full
        // list gives SEARCH, QUICK_NOTE, CAMERA, AUDIO, HANDWRITING, REMINDER, TEXT_NOTE,
        // ATTACHMENT, OCR.
        if (savedInstanceState == null) {
            List<WidgetActionsSettingsActivity.ActionType> listToCheckAgainst;
            if (shouldAddAll || this.settingsValues.size == 13) {
                this.expanded = true;
                listToCheckAgainst = this.allActions;
            } else {
                listToCheckAgainst = this.defaultActions;
            }

            this.selectedActions = new ArrayList(listToCheckAgainst.size());
            buttons = this.settingsValues.buttons;
            int buttonCount = buttons.length;

            int index;
            // Every known non-settings stored id goes to the front, including ids past the break
            // above that were not checked; a repeated stored id is added twice.
            for (index = 0; index < buttonCount; ++index) {
                int id = buttons[index];
                ActionType action = ActionType.getActionBarIconType(id);
                if (action != null && action != WidgetActionsSettingsActivity.ActionType.SETTINGS) {
                    this.selectedActions.add(action);
                }
            }

            Iterator presetIterator = listToCheckAgainst.iterator();

            while (presetIterator.hasNext()) {
                ActionType action = (ActionType) presetIterator.next();
                if (!this.selectedActions.contains(action)) {
                    this.selectedActions.add(action);
                }
            }

            // The adapter still holds the earlier list, so it must be pointed at the new one and
            // redrawn.
            this.actionsAdapter.items = this.selectedActions;
            this.actionsAdapter.notifyDataSetChanged();
        }

        this.learnMoreLayout = this.findViewById(R.id.learn_more_layout);
        this.learnMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetActionsSettingsActivity.this.startActivity(new Intent(WidgetActionsSettingsActivity.this, WidgetActionsInfoActivity.class));
            }
        });
        this.doneButton = this.findViewById(R.id.done_button);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetActionsSettingsActivity.this.saveAndFinish();
            }
        });
        // Done starts enabled only if the stored buttons already check exactly actionCount
        // actions; setItemSelected recomputes it on every change.
        this.doneButton.setEnabled(this.actionsAdapter.getCheckedCount() == this.actionCount);
        if (this.barStyleGroup != null) {
            this.barStyleGroup.check(this.settingsValues.theme);
        }

        // Selecting the current account triggers the spinner listener, which returns early because
        // the account is unchanged; the enqueue below then shows the stored notebook name.
        this.accountSpinner.setSelection(this.accountAdapter.indexOf(this.settingsValues.account));
        if (this.saveDebouncer != null) {
            this.saveDebouncer.enqueue(null);
        }

        // FORCE_BUSINESS_NOTEBOOK_SELECT opens the regular notebook picker straight away once
        // setup is complete.
        Intent intent = this.getIntent();
        boolean forceSelect = intent != null && intent.getBooleanExtra("FORCE_BUSINESS_NOTEBOOK_SELECT", false);
        if (forceSelect) {
            this.launchNotebookPicker();
        }

    }

    /**
     * Starts the default-business-notebook screen with request 1003 and moves the spinner to the
     * first local account while it is open; a successful result moves it back to the first linked
     * account in onActivityResult.
     */
    static void launchBusinessNotebookPicker(final WidgetActionsSettingsActivity activity, final Account account) {
        Intent intent = new Intent(activity, DefaultBusinessNotebookActivity.class);
        Global2.accountManager().putAccountInIntent(intent, account);
        activity.startActivityForResult(intent, 1003);
        int accountIndex = activity.accountAdapter.indexOfFirstLocal();
        if (accountIndex >= 0 && accountIndex < activity.accountAdapter.getCount()) {
            activity.accountSpinner.setSelection(accountIndex);
        }

    }

    /**
     * After shutdown the scheduler is nulled, so later broadcasts or callbacks skip it through
     * their null checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.saveDebouncer != null) {
            this.saveDebouncer.shutdown();
            this.saveDebouncer = null;
        }

    }

    /**
     * Runs after onCreate, so the checked set the adapter saved is applied after the one onCreate
     * derived from settingsValues.buttons.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.actionsAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToolbarUtils.applyWindowColors(this, this.getResources().getColor(R.color.gray_25));
    }

    /**
     * Saves the grid order as ids, copies the first actionCount ids into the settings buttons, and
     * stores the flags and the settings bundle read back by onCreate's recreation path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.actionsAdapter.onSaveInstanceState(outState);
        ArrayList<Integer> selectedIds = new ArrayList(this.selectedActions.size());
        Iterator actionIterator = this.selectedActions.iterator();

        while (actionIterator.hasNext()) {
            ActionType action = (ActionType) actionIterator.next();
            selectedIds.add(action.getId());
        }

        for (int i = 0; i < this.actionCount; ++i) {
            this.settingsValues.buttons[i] = this.selectedActions.get(i).getId();
        }

        outState.putIntegerArrayList("SI_LIST_STATE", selectedIds);
        outState.putBoolean("SI_IS_EXPANDED", this.expanded);
        outState.putBoolean("SI_NEW_WIDGET", this.loginChecked);
        outState.putBundle("WIDGET_SETTINGS_VALUE_BUNDLE", this.settingsValues.toBundle());
    }

    /**
     * The receiver is active only between onStart and onStop; the two calls must stay paired, or
     * unregisterReceiver fails.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.obnevio.action.CHUNK_DONE");
        this.registerReceiver(this.chunkDoneReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(this.chunkDoneReceiver);
        if (this.saveDebouncer != null) {
            // Any lookup still pending is cancelled so no name update reaches a stopped screen.
            this.saveDebouncer.cancel();
        }

    }

    public interface StateListener {
    }

    /**
     * Hooks called by the ItemTouchHelper callback when a holder is picked up and when its drag
     * ends.
     */
    public interface DragStateCallbacks {
        void onDragSelected();

        void onDragCleared();
    }

    /**
     * Each action carries its display resources, a stable id stored in widget buttons and an
     * analytics name. The ids are not ordinals: SEARCH is 9, ATTACHMENT 11, SETTINGS 13 and OCR
     * 15.
     */
    public enum ActionType {
        QUICK_NOTE(R.string.widget_quick_note, R.string.widget_quick_note_desc, 0, R.drawable.vd_list_bar_quick_note, "quick_note"),
        CAMERA(R.string.widget_camera, R.string.widget_camera_desc, 1, R.drawable.vd_list_bar_camera, "quick_camera"),
        AUDIO(R.string.widget_audio, R.string.widget_audio_desc, 2, R.drawable.vd_list_bar_audio, "quick_audio"),
        HANDWRITING(R.string.widget_handwriting, R.string.widget_handwriting_desc, 3, R.drawable.vd_list_bar_handwriting, "quick_handwriting"),
        REMINDER(R.string.widget_reminder, R.string.widget_reminder_desc, 4, R.drawable.vd_list_bar_reminder, "quick_reminder"),
        TEXT_NOTE(R.string.widget_text_note, R.string.widget_text_note_desc, 5, R.drawable.vd_list_bar_text_note, "new_note"),
        SEARCH(R.string.widget_search, R.string.widget_search_desc, 9, R.drawable.vd_list_bar_search, null),
        ATTACHMENT(R.string.widget_attachment, R.string.widget_attachment_desc, 11, R.drawable.vd_list_bar_attachment, "quick_attach"),
        OCR(R.string.widget_ocr, R.string.widget_ocr_desc, 15, R.drawable.vd_ocr, "click_ocr_btn"),
        SETTINGS(R.string.widget_wdgt_settings, 0, 13, R.drawable.vd_widget_settings_icon, null);

        public int mNameResId;
        public int mDescResId;
        public int mBackgroundId;
        public int mTextColor;
        public int mTextSize;
        public int mId;
        public int mDrawableId;
        private String mTrackerAction;

        /**
         * Background, white text colour and text size 20 are the same for every action; the colour
         * is read from the application context, so the app must be initialised before this enum is
         * first used.
         */
        ActionType(int nameResId, int descResId, int id, int drawableId, String trackerAction) {
            this.mNameResId = nameResId;
            this.mDescResId = descResId;
            this.mBackgroundId = R.drawable.material_widget_bg;
            this.mTextColor = Evernote.getAppContext().getResources().getColor(android.R.color.white);
            this.mTextSize = 20;
            this.mId = id;
            this.mDrawableId = drawableId;
            this.mTrackerAction = trackerAction;
        }

        /**
         * Linear search by stored id; returns null for any id that matches no action, which
         * callers filter out.
         */
        public static WidgetActionsSettingsActivity.ActionType getActionBarIconType(int id) {
            ActionType[] values = values();

            for (ActionType actionBarIcon1 : values) {
                if (actionBarIcon1.getId() == id) {
                    return actionBarIcon1;
                }
            }

            return null;
        }

        public int getId() {
            return this.mId;
        }

        /**
         * Null for SEARCH and SETTINGS.
         */
        public String getTrackerAction() {
            return this.mTrackerAction;
        }
    }

    /**
     * Holds one grid cell; whether its icon is activated is the checked state that the drag rules
     * test.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder implements WidgetActionsSettingsActivity.DragStateCallbacks {
        public View rootView;
        ImageView iconView;
        TextView titleView;

        ActionViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.widget_text);
            this.iconView = (ImageView) itemView.findViewById(R.id.widget_icon);
        }

        /**
         * Records the state in the adapter by action id, tints the icon background with the accent
         * colour or resets it, dims unchecked cells to 80% opacity, and re-evaluates Done against
         * actionCount.
         */
        void setItemSelected(boolean isSelected, int itemId) {
            actionsAdapter.onChecked(itemId, isSelected);
            this.iconView.setActivated(isSelected);
            if (isSelected) {
                this.iconView.getBackground().setColorFilter(new PorterDuffColorFilter(this.itemView.getContext().getResources().getColor(R.color.primary_accent_green), PorterDuff.Mode.SRC_ATOP));
            } else {
                this.iconView.setBackgroundResource(R.drawable.widget_icon_selector_bg_unchecked);
            }

            this.rootView.setAlpha(isSelected ? 1.0F : 0.8F);
            WidgetActionsSettingsActivity.this.doneButton.setEnabled(actionsAdapter.getCheckedCount() == actionCount);
        }

        @Override
        public void onDragSelected() {
        }

        @Override
        public void onDragCleared() {
        }
    }

    /**
     * Multi-select adapter whose checked set is keyed by action id; moveItem is the only place
     * that reorders items.
     */
    class ActionsAdapter extends ChoiceCapableAdapter {
        List<WidgetActionsSettingsActivity.ActionType> items;

        ActionsAdapter(List<WidgetActionsSettingsActivity.ActionType> items) {
            super(new MultiSelectMode());
            this.items = items;
        }

        /**
         * Moves one item by adjacent swaps so the items between shift by one. Example: moving 1 to
         * 3 in A, B, C, D gives A, C, D, B.
         */
        public void moveItem(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; ++i) {
                    Collections.swap(this.items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; --i) {
                    Collections.swap(this.items, i, i - 1);
                }
            }

            this.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Binding reapplies the checked state from the adapter and replaces the click and touch
         * listeners, so recycled holders always act on the action they currently show.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WidgetActionsSettingsActivity.ActionViewHolder actionHolder = (WidgetActionsSettingsActivity.ActionViewHolder) holder;
            WidgetActionsSettingsActivity.ActionType action = this.items.get(position);
            actionHolder.titleView.setText(action.mNameResId);
            actionHolder.iconView.setImageDrawable(actionHolder.itemView.getContext().getDrawable(action.mDrawableId));
            int id = action.getId();
            actionHolder.setItemSelected(WidgetActionsSettingsActivity.this.actionsAdapter.isChecked(id), id);
            actionHolder.rootView.setOnClickListener(new ActionClickListener(actionHolder, id));
            actionHolder.titleView.setOnTouchListener(new DragTouchListener(actionHolder));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = WidgetActionsSettingsActivity.this.getLayoutInflater().inflate(R.layout.widget_action_bar_icon, parent, false);
            return new WidgetActionsSettingsActivity.ActionViewHolder(view);
        }
    }

    /** Grid of the action icons; AutoFitRecyclerView sets its column count. */
    static class ActionsLayoutManager extends GridLayoutManager {
        ActionsLayoutManager(WidgetActionsSettingsActivity activity, Context context, int spanCount) {
            super(context, spanCount);
        }
    }

    /** Opens the business notebook picker for the account whose notebook is unknown. */
    class ActivityAccountTask implements Runnable {
        private final Account account;

        ActivityAccountTask(ThrottledScheduler<Void> scheduler, Account account) {
            this.account = account;
        }

        /**
         * Posted from process() through the handler, so the picker opens outside the scheduler's
         * own processing.
         */
        @Override
        public void run() {
            launchBusinessNotebookPicker(WidgetActionsSettingsActivity.this, account);
        }
    }

    /** Shows the name of the notebook new notes are saved in. */
    class SetTextTask implements Runnable {
        private final String notebookName;

        SetTextTask(ThrottledScheduler<Void> scheduler, String notebookName) {
            this.notebookName = notebookName;
        }

        /**
         * Posted through the handler so the label is updated from the handler's thread rather than
         * inside process().
         */
        @Override
        public void run() {
            saveInNotebookText.setText(notebookName);
        }
    }

    /**
     * Checks or unchecks an action. The checked actions stay in one block at the top of the list,
     * in the order the widget shows them (saveAndFinish takes the first actionCount items).
     */
    class ActionClickListener implements View.OnClickListener {
        private final ActionViewHolder holder;
        private final int id;

        ActionClickListener(ActionViewHolder holder, int id) {
            this.holder = holder;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // A holder without an adapter position is being removed or rebound, so the tap is
            // ignored.
            int from = holder.getAdapterPosition();
            if (from == RecyclerView.NO_POSITION) {
                return;
            }
            boolean select = !actionsAdapter.isChecked(id);
            holder.setItemSelected(select, id);
            // After checking, the count includes this item, so it moves to the last checked slot;
            // after unchecking, it moves to the first unchecked slot. Example: three checked,
            // tapping position 6 moves it to 3; with four checked, unchecking position 1 moves it
            // to 3.
            int count = actionsAdapter.getCheckedCount();
            actionsAdapter.moveItem(from, select ? count - 1 : count);
        }
    }

    /** Touching a checked action's title starts dragging it within the checked block. */
    class DragTouchListener implements View.OnTouchListener {
        private final ActionViewHolder holder;

        DragTouchListener(ActionViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Starts a drag at touch-down instead of waiting for a long press, under the same checked
         * and two-or-more conditions as getMovementFlags, which still decides whether the item may
         * move.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && holder.iconView.isActivated()
                    && actionsAdapter.getCheckedCount() > 1) {
                itemTouchHelper.startDrag(holder);
            }
            // The event is never consumed, so the cell's click listener still sees taps.
            return false;
        }
    }
}
