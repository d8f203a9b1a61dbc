/*
 * Dialog that shows a share name as its title and lets the user pick one of four sharing
 * permissions. Clicking a row records the row's view id and selects exactly one of four radio
 * views. setPermission preselects the radio for an existing privilege level without changing the
 * recorded id. Callers attach their own OK and cancel handlers and read getSelectedViewId() to
 * learn the choice.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.account.NotebookPrivilegeLevel;

import com.obnevio.oldEverTask.R;

public class SharePermissionDialog extends Dialog {
    /**
     * The listener sits on the rows; the matching radio is only marked through setSelected, not a
     * checked state.
     */
    private View.OnClickListener permissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row id is stored, not the radio id, so callers compare it with the row ids such
            // as R.id.can_view.
            selectedViewId = v.getId();
            switch(selectedViewId){
                case R.id.stop_sharing:
                    setCheckedState(false, false, false, true);
                    break;
                case R.id.can_view:
                    setCheckedState(false, false, true, false);
                    break;
                case R.id.can_edit:
                    setCheckedState(false, true, false, false);
                    break;
                case R.id.can_edit_n_invite:
                    setCheckedState(true, false, false, false);
                    break;
            }
        }
    };
    private View rootView;
    private View cancelButton;
    private View okButton;
    private View stopSharingRadio;
    private View fullAccessRadio;
    private View canEditRadio;
    private View canViewRadio;
    /**
     * Starts at 0, so getSelectedViewId returns 0 until a row is clicked; setPermission does not
     * change it.
     */
    protected int selectedViewId;

    public SharePermissionDialog(Context context, String shareName) {
        super(context);
        
        // Inflated with no parent, so the layout root's layout params are ignored.
        rootView = getLayoutInflater().inflate(R.layout.share_permission_dialog, null);
        ((TextView) rootView.findViewById(R.id.title)).setText(shareName);

        // requestWindowFeature must come before setContentView; Android throws if the window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        
        canViewRadio =  rootView.findViewById(R.id.can_view_radio);
        canEditRadio =  rootView.findViewById(R.id.can_edit_radio);
        fullAccessRadio = rootView.findViewById(R.id.full_access_radio);
        stopSharingRadio = rootView.findViewById(R.id.stop_sharing_radio);
        
        okButton =  rootView.findViewById(R.id.ok);
        cancelButton =  rootView.findViewById(R.id.cancel);
        
        rootView.findViewById(R.id.can_edit_n_invite).setOnClickListener(permissionClickListener);
        rootView.findViewById(R.id.can_edit).setOnClickListener(permissionClickListener);
        rootView.findViewById(R.id.can_view).setOnClickListener(permissionClickListener);
        rootView.findViewById(R.id.stop_sharing).setOnClickListener(permissionClickListener);
    }
    
    public int getSelectedViewId() {
        return selectedViewId;
    }

    public void setPermission(NotebookPrivilegeLevel level){
        // Any level not listed here leaves all four radios as they were.
        switch(level){
            case READ_NOTEBOOK_PLUS_ACTIVITY:
            case READ_NOTEBOOK:
                setCheckedState(false, false, true, false);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                setCheckedState(false, true, false, false);
                break;
            case BUSINESS_FULL_ACCESS:
            case FULL_ACCESS:
                setCheckedState(true, false, false, false);
                break;
        }
    }

    /**
     * Arguments run full, edit, view, stop; each call sets all four, so exactly one stays selected
     * when only one argument is true.
     */
    protected void setCheckedState(boolean full, boolean canEdit, boolean canView, boolean stopSharing ){
        fullAccessRadio.setSelected(full);
        canEditRadio.setSelected(canEdit);
        canViewRadio.setSelected(canView);
        stopSharingRadio.setSelected(stopSharing);
    }
    
    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
    
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
    
    /**
     * resourceId must name a view inside this dialog's layout; otherwise findViewById returns null
     * and setVisibility throws.
     */
    public void setViewVisibility(int resourceId, int visibility){
        rootView.findViewById(resourceId).setVisibility(visibility);
    }
    
}
