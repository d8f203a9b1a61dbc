/*
 * Binds account rows in a list by overriding the ViewBinder hooks. createHolder looks up the row's
 * avatar and name views once and records this binder's view type. canReuse accepts a row only when
 * its tag is a holder with that same type. bind copies an item's account and title into whichever
 * of the two views the layout has.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import binding.ViewBinder;
import com.evernote.client.Account;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.oldEverTask.R;

public class AccountItemBinder extends ViewBinder {

    public static class AccountItemHolder {
        public int itemType;
        public TextView nameView;
        public AvatarImageView avatarView;
    }

    public static class AccountItem {
        public String title;
        public Account account;
    }

    int viewType = 0;

    public AccountItemBinder(int type) {
        viewType = type;
    }

    @Override
    protected Object createHolder(View convertView) {
        final AccountItemHolder holder = new AccountItemHolder();
        holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.avatar);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        // canReuse compares against this stored type, so a row built by a binder of a different
        // type is never reused here.
        holder.itemType = viewType;

        return holder;
    }

    @Override
    public boolean canReuse(View currentView) {
        return currentView != null
                && currentView.getTag() instanceof AccountItemHolder
                && ((AccountItemHolder) currentView.getTag()).itemType == viewType;
    }

    @Override
    protected void bind(Object holder0, Object item0) {
        final AccountItemHolder holder = (AccountItemHolder) holder0;
        final AccountItem item = (AccountItem) item0;

        // findViewById returns null when the layout lacks an id, so each view is filled only if it
        // was found.
        if (holder.avatarView != null){
            holder.avatarView.setAccount(item.account);
        }

        if (holder.nameView != null) {
            holder.nameView.setText(item.title);
        }
    }

    @Override
    protected int getViewType() {
        return viewType;
    }

}
