/*
 * Feeds a permission spinner in which each position is one permission level. Each level's label,
 * description and icon come from three parallel resource arrays, and its enabled state comes from
 * the PermissionOptions chosen for an owner or a member. The constructors load the arrays first
 * and then pick the options. getView draws the closed spinner row with its icon and arrow.
 * getDropDownView draws each row of the open list and marks as activated the row that matches the
 * attached spinner's current selection. setArrowHidden, setDropDownLayout and setSpinner only
 * store values, which are read the next time a row is bound.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.util.Global;
import com.evernote.util.SystemServices;
import com.obnevio.oldEverTask.R;

public class PermissionsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Starts false, so the setActive(true) call in the first constructor always changes it and
     * triggers a refresh.
     */
    protected boolean active;
    /**
     * A layout resource id; 0 means the built-in drop-down row layout is used.
     */
    protected int dropDownLayout;
    protected boolean arrowHidden;

    protected String[] permissions;
    protected String[] permissionDescriptions;

    /**
     * Icon resource ids, index-aligned with permissions.
     */
    protected int[] permissionIcons;

    /**
     * Chosen once per constructor from isOwner; its flags decide the item count and which
     * drop-down rows are enabled.
     */
    public NewSharingPresenter.PermissionOptions permissionOptions;

    /**
     * Optional; while it is null, no drop-down row is marked activated.
     */
    private Spinner spinner;

    public PermissionsAdapter(Context context, boolean isOwner) {
        this.context = context;

        // Strings must load first, because loadPermissionStrings allocates permissionIcons, which
        // loadPermissionIcons then fills in place.
        loadPermissionStrings(context);
        loadPermissionIcons(context);
        // Only debug builds check that the label and icon arrays line up.
        if (Global.features().isDebugBuild() && permissions.length != permissionIcons.length) throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        setActive(true);

        permissionOptions = isOwner ? NewSharingPresenter.PermissionOptions.forOwner() : NewSharingPresenter.PermissionOptions.forMember();
    }

    public void setActive(boolean active) {
        // Refreshes only on an actual change, so repeated calls with the same value do nothing.
        if (this.active != active) {
            this.active = active;
            notifyDataSetChanged();
        }
    }

    protected void loadPermissionIcons(Context context) {
        final TypedArray icons = context.getResources().obtainTypedArray(R.array.permissions_icon);
        // Each slot is replaced by the array entry's resource id, or by -1 where the entry is not
        // a resource.
        for (int i = 0; i < icons.length(); i++) {
            permissionIcons[i] = icons.getResourceId(i, -1);
        }
        // Returns the TypedArray to the framework; it must not be read after this call.
        icons.recycle();
    }

    protected void loadPermissionStrings(Context context) {
        permissions = context.getResources().getStringArray(R.array.permissions);
        permissionDescriptions = context.getResources().getStringArray(R.array.permissions_description);
        // Sizes permissionIcons to match the icon array; its values are overwritten afterwards by
        // loadPermissionIcons.
        permissionIcons = context.getResources().getIntArray(R.array.permissions_icon);
    }

    public void setArrowHidden(boolean hidden) {
        this.arrowHidden = hidden;
    }

    public void setDropDownLayout(int resId) {
        this.dropDownLayout = resId;
    }

    @Override
    public int getCount() {
        // Without remove rights the last entry is left out; for example, four labels give a count
        // of three.
        if (permissionOptions.canRemove) {
            return permissions.length;
        } else {
            return permissions.length - 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by their position alone.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = SystemServices.getLayoutInflater(context);
            // Falls back to the standard drop-down row when no layout was set.
            convertView = inflater.inflate(dropDownLayout == 0 ? R.layout.new_sharing_permissions_dropdown_row : dropDownLayout, parent, false);
        }

        final TextView permissionsText = convertView.findViewById(R.id.permissions_text);
        permissionsText.setText(permissions[position]);

        final TextView permissionsDescription = convertView.findViewById(R.id.permissions_description);
        // Only the first three rows show a description; later rows hide the description view.
        if(permissionsDescription != null && (position < 3)) {
            permissionsDescription.setVisibility(View.VISIBLE);
            permissionsDescription.setText(permissionDescriptions[position]);
        } else if(permissionsDescription != null){
            permissionsDescription.setVisibility(View.GONE);
        }

        final ImageView permissionsIcon = (ImageView) convertView.findViewById(R.id.permissions_icon);

        permissionsIcon.setImageResource(permissionIcons[position]);
        permissionsText.setEnabled(isEnabled(position));
        if (permissionsDescription != null) {
            permissionsDescription.setEnabled(isEnabled(position));
        }

        permissionsIcon.setImageResource(permissionIcons[position]);

        // Rows 0 to 3 follow the edit-and-invite, edit, view and remove flags in turn; any other
        // position leaves the row's enabled state as it was.
        switch (position) {
            case 0: {
                convertView.setEnabled(permissionOptions.canEditAndInvite);
                break;
            }
            case 1: {
                convertView.setEnabled(permissionOptions.canEdit);
                break;
            }
            case 2: {
                convertView.setEnabled(permissionOptions.canView);
                break;
            }
            case 3: {
                convertView.setEnabled(permissionOptions.canRemove);
                break;
            }
        }

        // Marks the row whose position equals the spinner's current choice, so the open list
        // highlights it.
        convertView.setActivated(spinner != null && spinner.getSelectedItemPosition() == position);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = SystemServices.getLayoutInflater(context).inflate(R.layout.new_sharing_permissions_row, parent, false);
            }

            final ImageView permissionsIcon = (ImageView) convertView.findViewById(R.id.permissions_icon);

            permissionsIcon.setImageResource(permissionIcons[position]);
            // The icon shows only when neither the options nor the caller hide it; otherwise it is
            // GONE.
            permissionsIcon.setVisibility(!permissionOptions.iconHidden && !arrowHidden ? View.VISIBLE : View.GONE);

            final View arrow = convertView.findViewById(R.id.down_arrow);
            // INVISIBLE keeps the arrow's space in the layout, unlike the GONE used for the icon.
            arrow.setVisibility(arrowHidden ? View.INVISIBLE : View.VISIBLE);

            return convertView;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    /**
     * Works like the other constructor but sets active from dataChanged instead of true; because
     * active starts false, the refresh happens only when dataChanged is true.
     */
    public PermissionsAdapter(Context context, boolean isOwner, boolean dataChanged) {

        this.context = context;

        loadPermissionStrings(context);
        loadPermissionIcons(context);
        if (Global.features().isDebugBuild() && permissions.length !=
                permissionIcons.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        if (this.active != dataChanged) {
            this.active = dataChanged;
            notifyDataSetChanged();
        }

        permissionOptions = isOwner ? NewSharingPresenter.PermissionOptions.forOwner() : NewSharingPresenter.PermissionOptions.forMember();
    }

}
