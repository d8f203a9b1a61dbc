/*
 * List adapter for a popup with three privilege rows, whose icons in row order are invitation,
 * editable and read-only. Titles and descriptions come from string arrays at the same index. The
 * constructor turns the incoming privilege value into a row index, and getView gives that row the
 * selected background color and every other row the unselected one.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.oldEverTask.R;
import enums.ActivationResult;

public class ProfileEditPrivilegeAdapter extends BaseAdapter {

    public static class EditPrivilegeViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView titleText;
        TextView descText;
    }

    private Context context;
    private String[] titles;
    private String[] descriptions;
    private int[] icons;
    /**
     * Index, 0 to 2, of the highlighted row; it does not change after the constructor.
     */
    private int selectedPrivilege;

    public ProfileEditPrivilegeAdapter(Context context, int defaultPrivilege) {
        this.context = context;
        // The value is compared with ActivationResult.ordinal results: a match with ordinal(1)
        // selects row 2, a match with ordinal(2) selects row 1, and any other value falls back to
        // row 0.
        if (defaultPrivilege == ActivationResult.ordinal(1)) {
            selectedPrivilege = 2;
        } else {
            if (defaultPrivilege == ActivationResult.ordinal(2)) {
                selectedPrivilege = 1;
            }  else {
                selectedPrivilege = 0;
            }
        }
        // Both arrays need at least three entries, because getView indexes them with positions up
        // to icons.length - 1.
        titles = context.getResources().getStringArray(R.array.edit_privilege_title);
        descriptions = context.getResources().getStringArray(R.array.edit_privilege_desc);
        icons = new int[]{
                R.drawable.ic_profile_edit_invitation,
                R.drawable.ic_profile_edit_editable,
                R.drawable.ic_profile_edit_read_only
        };
    }

    /**
     * The row count comes from the icon array, so it is three.
     */
    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder reuse: a new row is inflated and its child views are cached in the tag, while a
     * recycled row hands back its cached holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditPrivilegeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_privilege_popup,
                    parent, false);
            holder = new EditPrivilegeViewHolder();
            holder.container = convertView.findViewById(R.id.profile_edit_privilege_container);
            holder.icon = convertView.findViewById(R.id.profile_edit_privilege_icon);
            holder.titleText = convertView.findViewById(R.id.profile_edit_privilege_title);
            holder.descText = convertView.findViewById(R.id.profile_edit_privilege_desc);
            convertView.setTag(holder);
        } else {
            holder = (EditPrivilegeViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.titleText.setText(titles[position]);
        holder.descText.setText(descriptions[position]);

        // Both branches set a color because a recycled row may still carry the highlight it had at
        // another position.
        if (selectedPrivilege == position) {
            holder.container.setBackgroundColor(context.getResources().getColor(
                    R.color.popup_edit_privilege_select));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(
                    R.color.popup_edit_privilege_un_select));
        }

        return convertView;
    }
}
