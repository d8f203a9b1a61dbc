/*
 * Handles taps on children of the home drawer's expandable list. For a shortcut child it closes
 * the drawer, opens the shortcut's intent and refreshes the groups. If that intent exists it is
 * routed to a fragment action; if it is null, an access-revoked toast is shown instead.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {

    final HomeDrawerFragment fragment;

    DrawerChildClickListener(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // groupPosition indexes the fragment's groups list directly, so it must be in range.
        HomeDrawerFragment.GroupItem group = fragment.groups.get(groupPosition);
        // Only shortcut children open something; a child of any other group consumes nothing and
        // returns false.
        switch (group.type) {
            case HomeDrawerFragment.ITEM_SHORTCUTS: {
                Intent shortcutIntent = ((HomeDrawerFragment.ChildItem) group.children.get(childPosition)).shortcutIntent;
                // Closing the drawer, opening the intent and refreshing the groups all happen
                // before the null check, so they run even when the shortcut intent is missing.
                fragment.drawerLayout.closeDrawer(Gravity.START);
                fragment.openFromIntent(shortcutIntent, true);
                fragment.notifyGroupsChanged();
                if (shortcutIntent != null) {
                    fragment.routeFragmentAction(fragment, shortcutIntent, -1, null);
                    // Returning true reports the click as consumed.
                    return true;
                }
                ToastUtils.showResourceAtGravity(R.string.access_revoked_message, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                // After the toast the click is reported as not consumed.
                return false;
            }
            default:
                return false;
        }
    }
}
