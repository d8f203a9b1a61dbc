/*
 * Spinner for picking a share permission; the closed spinner shows an icon and the drop-down shows
 * the name with its icon. Names and icons come from two parallel resource arrays loaded in
 * initPopup, and a custom attribute can hide the last entry. Position 0 is read, 1 is modify and 2
 * is full access. The selection listener reports each position as a notebook privilege together
 * with a note privilege, and setSelectedPermission maps either privilege kind back to a position.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;

import com.evernote.ui.widget.ENSpinner;
import com.evernote.util.AppServices;
import com.obnevio.oldEverTask.R;

public class PermissionsSpinner extends ENSpinner
{

    /**
     * Each call reports a matching pair: one privilege for notebooks and one for notes.
     */
    public interface OnPermissionSelectedListener
    {
        void onPermissionSelected(NotebookPrivilegeLevel notebookPrivilege, SharePrivilege notePrivilege);
    }

    // Custom attributes
    private boolean hideFullAccess;

    private OnPermissionSelectedListener listener;
    /**
     * Parallel to permissionIcons and indexed by adapter position.
     */
    String[] permissionNames;
    int[] permissionIcons;

    @Override
    protected void initPopup(Context context, AttributeSet attrs)
    {
        super.initPopup(context, attrs);
        setDropDownGravity(Gravity.RIGHT);

        if (attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PermissionsSpinner);
            hideFullAccess = a.getBoolean(0, false);
            a.recycle();
        }

        permissionNames = getResources().getStringArray(R.array.notebook_permissions);
        // getIntArray only sizes the array here; the loop below replaces each value with the
        // drawable resource id from the typed array, or -1 when there is none.
        permissionIcons = getResources().getIntArray(R.array.notebook_permissions_icon);
        TypedArray types = getResources().obtainTypedArray(R.array.notebook_permissions_icon);
        for(int i = 0; i < types.length(); i ++)
            permissionIcons[i] = types.getResourceId(i, -1);
        types.recycle();

        // Release builds skip this length check.
        if (AppServices.features().isDebugBuild() && permissionNames.length != permissionIcons.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        setAdapter(new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                // the last entry is left out when full access is hidden
                return permissionNames.length - (hideFullAccess ? 1 : 0);
            }

            @Override
            public Object getItem(int position)
            {
                // Items are identified only by position; the item-selected listener maps positions
                // to privileges.
                return position;
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_row, parent, false);

                ((ImageView) convertView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);
                return convertView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {

                if (convertView == null)
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_dropdown_row, parent, false);

                ((TextView) convertView.findViewById(R.id.permissions_text)).setText(permissionNames[position]);
                ((ImageView) convertView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);
                return convertView;
            }
        });
    }

    public void setOnPermissionSelectedListener(OnPermissionSelectedListener listener)
    {
        this.listener = listener;
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Selection changes are ignored while no listener is registered.
                if (PermissionsSpinner.this.listener != null)
                {
                    switch (position)
                    {
                        // Any position other than 1 or 2 is reported as view only.
                        default:
                        case 0:
                            // View Only
                            PermissionsSpinner.this.listener.onPermissionSelected(NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.READ_NOTE);
                            break;
                        case 1:
                            // View & Edit
                            PermissionsSpinner.this.listener.onPermissionSelected(NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.MODIFY_NOTE);
                            break;
                        case 2:
                            // Full Access
                            PermissionsSpinner.this.listener.onPermissionSelected(NotebookPrivilegeLevel.FULL_ACCESS, SharePrivilege.FULL_ACCESS);
                            break;

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Default
                if (PermissionsSpinner.this.listener != null)
                {
                    PermissionsSpinner.this.listener.onPermissionSelected(NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY, SharePrivilege.READ_NOTE);
                }
            }
        });
    }

    /**
     * READ_NOTEBOOK and every level not listed select position 0; MODIFY_NOTEBOOK_PLUS_ACTIVITY
     * selects 1 and FULL_ACCESS selects 2.
     */
    public void setSelectedPermission(NotebookPrivilegeLevel notebookPrivilege)
    {
        switch (notebookPrivilege)
        {
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
            default:
                setSelection(0);
                break;

            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                setSelection(1);
                break;

            case FULL_ACCESS:
                setSelection(2);
                break;
        }
    }

    /**
     * MODIFY_NOTE selects 1, FULL_ACCESS selects 2, and any other note privilege selects 0.
     */
    public void setSelectedPermission(SharePrivilege notePrivilege)
    {
        switch (notePrivilege)
        {
            case READ_NOTE:
            default:
                setSelection(0);
                break;

            case MODIFY_NOTE:
                setSelection(1);
                break;

            case FULL_ACCESS:
                setSelection(2);
                break;
        }
    }

    public PermissionsSpinner(Context context)
    {
        super(context);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
