/*
 * Builds the drawer rows in reloadGroups, filtered and with their expanded flags carried over,
 * into the shared groups list that GroupListAdapter reads on every bind, together with selectedId.
 * A tap on a group reaches onGroupSelected, which either flips the group's expanded flag or builds
 * an intent and then starts an activity or calls routeFragmentAction. openFromIntent and
 * selectListItem only move the highlight. After any change to groups or selectedId,
 * notifyGroupsChanged redraws the rows and makes each row's expand state follow its flag. Sync
 * broadcasts and a new filter lead to delayed, merged refreshes through the handler.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.obnevio.oldEverTask.R;
import com.obnevio.shortcut.ShortcutListActivity;
import com.obnevio.tags.TagsListActivity;
import com.obnevio.websocket.db.WebSocketDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import enums.ActivationResult;
import logging.Logger2;

/**
 * The home screen's navigation drawer: an account group on top, then the notes, notebooks, tags,
 * shortcuts and work chat groups. A group with children expands and collapses on a tap; any other
 * group opens its screen through the activity.
 */
public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler {

    public static final Logger2 LOG = Logger2.getLogger(HomeDrawerFragment.class);

    // Drawer item values are int-enum constants (1, 2, ...); a group's id is the item's ordinal.
    static final int ITEM_ACCOUNT = 1;
    static final int ITEM_NOTES = 2;
    static final int ITEM_NOTEBOOKS = 3;
    static final int ITEM_TAGS = 4;
    static final int ITEM_SHORTCUTS = 5;
    /**
     * Work chat is the only group whose item value is out of sequence; the switches compare type
     * against these values, while ids come from ActivationResult.ordinal.
     */
    static final int ITEM_WORK_CHAT = 16;

    /**
     * Delay for scheduleRefresh: each call cancels the pending post and restarts the wait, so
     * calls at 0, 50 and 120 ms lead to one run about 320 ms after the first.
     */
    private static final long REFRESH_DELAY_MS = 200L;
    static final int DIALOG_CHECKLIST_SUCCESS = 1;

    // The base class keeps this map; it is the same map, open to the tutorial steps of this package.
    public final Map<Tutorial.TutorialStep, Tutorial.StepAction> helpStates = super.helpStates;

    /**
     * Rows in display order; a group's index here is its position in the adapter and in the expand
     * and collapse loop of notifyGroupsChanged, and the adapter reads this list directly rather
     * than a copy.
     */
    public final List<GroupItem> groups = new ArrayList<>();
    public GroupItem workChatGroup;
    public ExpandableListView groupsListView;
    public DrawerLayout drawerLayout;
    public View drawerContainer;

    private GroupListAdapter adapter;
    private DrawerItemFilter drawerItemFilter;
    private boolean shouldAnimate = true;
    /**
     * Id of the highlighted group, -1 until something selects one; the adapter compares each
     * general group's id against it.
     */
    private int selectedId = -1;
    private boolean drawerEnabled = true;
    private final Runnable refreshRunnable = new HomeDrawerRefreshRunnable(this);

    /** Keeps only the drawer groups whose id matches. */
    public interface DrawerItemFilter {
        boolean matches(int id);
    }

    public static class ChildItem {
        public String title;
        public Intent shortcutIntent;
    }

    /**
     * type holds the item value used by the switches in onGroupSelected and the adapter, while id
     * is derived from it and is what selection, filtering and the carrying over of expanded state
     * compare.
     */
    public static class GroupItem {
        public int id;
        public int type;
        public String title;
        public String subtitle;
        public boolean expanded;
        public List<ChildItem> children;

        /**
         * subtitle and children start null: a null subtitle hides the subtitle view, and null
         * children count as zero rows, so such a group navigates on a tap instead of expanding.
         */
        GroupItem(int type, String title) {
            this.type = type;
            this.id = ActivationResult.ordinal(type);
            this.title = title;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_drawer, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.home_drawer_toolbar);
        groupsListView = (ExpandableListView) view.findViewById(R.id.home_drawer_groups);
        adapter = new GroupListAdapter(this);
        groupsListView.setAdapter(adapter);
        groupsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true tells the list view that the click is handled, so it skips its
                // own expand or collapse; onGroupSelected does that itself through the expanded
                // flag, and returns false only for groups it has no action for.
                return onGroupSelected(groups.get(groupPosition));
            }
        });
        groupsListView.setOnChildClickListener(new DrawerChildClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // May be null where the activity's layout has no drawer, so applyDrawerLock and
        // closeDrawer both check for it.
        drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        applyDrawerLock();
        // The container the activity put this fragment in: the phone's drawer or the tablet's pane.
        drawerContainer = (View) getView().getParent();
        reloadGroups();
    }

    @Override
    public void onDestroyView() {
        // Drops a pending refresh so it can't run against a view that is being torn down.
        mHandler.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    private boolean onGroupSelected(GroupItem group) {
        // The selection moves even when the tap only expands or collapses the group.
        selectedId = group.id;
        // Only a non-empty child list makes a group expandable; the shortcuts group is given an
        // empty list, so a tap on it still falls through to the switch and opens its activity.
        if (group.children != null && !group.children.isEmpty()) {
            group.expanded = !group.expanded;
            notifyGroupsChanged();
            return true;
        }
        Intent intent = new Intent();
        switch (group.type) {
            case ITEM_NOTES:
                // The notes, notebooks and work chat groups carry only a FRAGMENT_ID extra and no
                // component; openFromIntent maps these same values back to their groups.
                intent.putExtra("FRAGMENT_ID", 2100);
                break;
            case ITEM_NOTEBOOKS:
                intent.putExtra("FRAGMENT_ID", 75);
                break;
            case ITEM_WORK_CHAT:
                intent.putExtra("FRAGMENT_ID", 3750);
                break;
            case ITEM_TAGS:
                intent.setClass(mActivity, TagsListActivity.class);
                break;
            case ITEM_SHORTCUTS:
                intent.setClass(mActivity, ShortcutListActivity.class);
                break;
            // The account group ends here with false, leaving the drawer open and the click to the
            // list view.
            default:
                return false;
        }
        // The drawer closes and the new highlight is drawn before the screen changes.
        closeDrawer();
        notifyGroupsChanged();
        // Only setClass gives the intent a component, so tags and shortcuts start their own
        // activities while the other groups go through routeFragmentAction.
        if (intent.getComponent() != null) {
            startActivity(intent);
        } else {
            routeFragmentAction(this, intent, -1, null);
        }
        return true;
    }

    /** Marks the group that the intent's screen belongs to as selected. */
    public void openFromIntent(Intent intent, boolean refresh) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as 0, which matches no case and leaves the selection unchanged.
        switch (intent.getIntExtra("FRAGMENT_ID", 0)) {
            case 2100:
                selectedId = ActivationResult.ordinal(ITEM_NOTES);
                break;
            case 75:
                selectedId = ActivationResult.ordinal(ITEM_NOTEBOOKS);
                break;
            case 3750:
            case 4050:
                selectedId = ActivationResult.ordinal(ITEM_WORK_CHAT);
                break;
            default:
                break;
        }
        if (refresh) {
            notifyGroupsChanged();
        }
    }

    /** Selects the drawer item of the given item value. */
    public void selectListItem(int item, Intent intent, boolean refresh) {
        // The intent's FRAGMENT_ID, if it matches a case, overrides this: with ITEM_NOTES as the
        // item and an intent carrying 75, the notebooks group ends up selected.
        selectedId = ActivationResult.ordinal(item);
        if (intent != null) {
            openFromIntent(intent, false);
        }
        if (refresh) {
            notifyGroupsChanged();
        }
    }

    /** Locks the drawer closed or unlocks it; kept until the drawer layout is found. */
    public void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        applyDrawerLock();
    }

    private void applyDrawerLock() {
        if (drawerLayout != null) {
            // Disabled means locked closed, so the user can't swipe the drawer open.
            drawerLayout.setDrawerLockMode(drawerEnabled
                    ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }

    public void setDrawerItemFilter(DrawerItemFilter filter) {
        drawerItemFilter = filter;
        // The new filter applies only from the next reload, which is delayed; a null filter keeps
        // every group.
        scheduleRefresh();
    }

    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        if (intent != null && isSyncBroadcast(intent)) {
            scheduleRefresh();
        }
        return false;
    }

    /** Reloads the groups shortly, once for a burst of calls. */
    public void scheduleRefresh() {
        // Removing before posting is what merges a burst of calls into one run.
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.postDelayed(refreshRunnable, REFRESH_DELAY_MS);
    }

    public void reloadGroups() {
        // getString needs the fragment attached, so a detached fragment skips the reload and
        // groups stays as it was.
        if (!isAttachedToActivity()) {
            return;
        }
        List<GroupItem> loaded = new ArrayList<>();
        GroupItem account = new GroupItem(ITEM_ACCOUNT, getAccount().info().getUsername());
        loaded.add(account);
        loaded.add(new GroupItem(ITEM_NOTES, getString(R.string.notes)));
        loaded.add(new GroupItem(ITEM_NOTEBOOKS, getString(R.string.notebooks)));
        loaded.add(new GroupItem(ITEM_TAGS, getString(R.string.tags)));
        GroupItem shortcuts = new GroupItem(ITEM_SHORTCUTS, getString(R.string.shortcuts));
        shortcuts.children = new ArrayList<>();
        loaded.add(shortcuts);
        GroupItem workChat = new GroupItem(ITEM_WORK_CHAT, getString(R.string.work_chat));
        loaded.add(workChat);

        // Groups keep their expanded state across reloads.
        List<GroupItem> previous = new ArrayList<>(groups);
        // The copy above is needed because clear empties the same list that the old states are
        // read from.
        groups.clear();
        for (GroupItem group : loaded) {
            // Matching is by id, so a group that was filtered out last time has no match and
            // starts collapsed.
            for (GroupItem old : previous) {
                if (old.id == group.id) {
                    group.expanded = old.expanded;
                }
            }
            // The expanded state is copied before filtering, and a null filter keeps every group.
            if (drawerItemFilter == null || drawerItemFilter.matches(group.id)) {
                groups.add(group);
            }
        }
        // contains compares by identity here, since GroupItem doesn't override equals, so this
        // asks whether this very object survived the filter.
        workChatGroup = groups.contains(workChat) ? workChat : null;
        notifyGroupsChanged();
        if (workChatGroup != null) {
            // The unread count is asked for only when the work chat row is shown.
            WebSocketDb.INSTANCE.countUnread(new HomeUnreadCountListener(this));
        }
    }

    public void notifyGroupsChanged() {
        if (adapter == null) {
            return;
        }
        // The adapter is told first so the list view knows the current group count before groups
        // are expanded or collapsed by position.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).expanded) {
                groupsListView.expandGroup(i, shouldAnimate);
            } else {
                groupsListView.collapseGroup(i);
            }
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.home_drawer_mask).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Tutorial.StepAction loadTutorialStep(Tutorial.TutorialStep step, Bundle args) {
        if (mActivity == null) {
            return null;
        }
        // Steps are cached, so a repeated load reuses the same action and its state.
        Tutorial.StepAction result = helpStates.get(step);
        if (result != null) {
            return result;
        }
        // Only the checklist success step builds an action; it is cached under that step so
        // buildDialog can find it.
        if (step == Tutorial.TutorialStep.CHECKLIST_STEP_4_SUCCESS_DIALOG) {
            result = new ChecklistStepListener(this, step, getString(R.string.checklist_tutorial_complete_title),
                    getString(R.string.checklist_tutorial_complete_body), step, DIALOG_CHECKLIST_SUCCESS);
        } else {
            // The other steps this drawer is named for have no behaviour that can be worked out.
            return null;
        }
        helpStates.put(step, result);
        return result;
    }

    @Override
    public Dialog buildDialog(int which) {
        if (which == DIALOG_CHECKLIST_SUCCESS) {
            SpotlightDialog dialog = new SpotlightDialog(mActivity, this,
                    helpStates.get(Tutorial.TutorialStep.CHECKLIST_STEP_4_SUCCESS_DIALOG));
            dialog.setCancelable(false);
            return dialog;
        }
        return super.buildDialog(which);
    }

    @Override
    protected String getFragmentName() {
        return "HomeDrawerFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Holds no data of its own: every call reads the fragment's groups and selectedId, so those
     * must be changed before notifyDataSetChanged runs.
     */
    static class GroupListAdapter extends BaseExpandableListAdapter {
        final HomeDrawerFragment outerFragment;

        GroupListAdapter(HomeDrawerFragment fragment) {
            outerFragment = fragment;
        }

        @Override
        public int getGroupCount() {
            return outerFragment.groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<ChildItem> children = outerFragment.groups.get(groupPosition).children;
            return children == null ? 0 : children.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return outerFragment.groups.get(groupPosition);
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            // Assumes children is non-null, which holds because the list view asks for children
            // only up to getChildrenCount.
            return getGroup(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return getGroup(groupPosition).id;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            // Two view types keep the account layout and the general layout from being recycled
            // into each other, so the holder casts in getGroupView hold.
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return getGroup(groupPosition).type == ITEM_ACCOUNT ? 0 : 1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupItem group = getGroup(groupPosition);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (group.type == ITEM_ACCOUNT) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.home_drawer_account_group, parent, false);
                    convertView.setTag(new AccountGroupHolder(this, convertView));
                }
                AccountGroupHolder holder = (AccountGroupHolder) convertView.getTag();
                holder.title.setText(group.title);
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_drawer_group, parent, false);
                convertView.setTag(new GeneralGroupHolder(convertView));
            }
            GeneralGroupHolder holder = (GeneralGroupHolder) convertView.getTag();
            holder.title.setText(group.title);
            holder.subtitle.setText(group.subtitle);
            // A null subtitle hides the view rather than leaving an empty line.
            holder.subtitle.setVisibility(group.subtitle == null ? View.GONE : View.VISIBLE);
            // 0 clears the background; both branches must set it because a recycled row may still
            // carry an earlier highlight.
            convertView.setBackgroundColor(group.id == outerFragment.selectedId ? 0xFFE8F5E9 : 0);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_drawer_child, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.home_drawer_child_title)).setText(getChild(groupPosition, childPosition).title);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        static class AccountGroupHolder {
            final GroupListAdapter outerAdapter;
            final ImageView mainAvatar;
            final TextView title;

            AccountGroupHolder(GroupListAdapter adapter, View view) {
                outerAdapter = adapter;
                mainAvatar = (ImageView) view.findViewById(R.id.home_drawer_main_avatar);
                title = (TextView) view.findViewById(R.id.home_drawer_account_title);
                Button upgrade = (Button) view.findViewById(R.id.home_drawer_upgrade);
                upgrade.setOnClickListener(new DrawerUpgradeClickListener(this));
            }
        }

        static class GeneralGroupHolder {
            final TextView title;
            final TextView subtitle;

            GeneralGroupHolder(View view) {
                title = (TextView) view.findViewById(R.id.home_drawer_group_title);
                subtitle = (TextView) view.findViewById(R.id.home_drawer_group_subtitle);
            }
        }
    }
}
