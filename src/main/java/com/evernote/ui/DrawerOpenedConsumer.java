/*
 * Once the drawer reports OPENED, scrolls the home drawer's group list so the group with the given
 * id sits halfway down the list.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class DrawerOpenedConsumer implements Consumer<Object> {

    final HomeDrawerFragment drawerFragment;
    final int groupId;

    DrawerOpenedConsumer(HomeDrawerFragment drawerFragment, int groupId) {
        this.drawerFragment = drawerFragment;
        this.groupId = groupId;
    }

    @Override
    public void accept(Object state) throws Exception {
        if (state.equals(DrawerAbstractActivity.DrawerState.OPENED)) {
            int targetPosition = 0;
            boolean found = false;
            for (int i = 0; i < drawerFragment.groups.size(); i++) {
                HomeDrawerFragment.GroupItem groupItem = drawerFragment.groups.get(i);
                // Counts children only for expanded groups, and counts the matching group's own
                // children before the id check. Example: A is expanded with 3 children, B is
                // collapsed, and target C at index 2 is not expanded, which gives 3 + 2 = 5.
                targetPosition += (groupItem.expanded && groupItem.children != null) ? groupItem.children.size() : 0;
                if (groupItem.id == groupId) {
                    // group index plus the expanded children counted so far
                    targetPosition += i;
                    found = true;
                    break;
                }

            }
            // Nothing scrolls when no group id matches.
            if (found) {
                drawerFragment.groupsListView.smoothScrollToPositionFromTop(targetPosition,
                        drawerFragment.groupsListView.getHeight() / 2);
            }
        }
    }
}
