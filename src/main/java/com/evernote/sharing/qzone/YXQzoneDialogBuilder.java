/*
 * Builds the QZone share dialog's view. It fills in the note title and link from the presenter and
 * wires the OK, cancel and permission-toggle buttons and the three permission rows to their
 * listeners.
 */
package com.evernote.sharing.qzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.oldEverTask.R;

public class YXQzoneDialogBuilder extends ENAlertDialogBuilder  {


	/**
	 * Permission choice, 1 by default; every listener below is given this builder.
	 */
	int selectedPermission = 1;

	QzoneView presenter;

	/**
	 * presenter must be a QzonePresenter, since its title and intro methods are reached through a
	 * cast.
	 */
	public YXQzoneDialogBuilder(QzoneView presenter, Context context) {
		super(context);
		this.presenter = presenter;
		LayoutInflater inflater = LayoutInflater.from(getContext().getApplicationContext().getApplicationContext());
		View container = inflater.inflate(R.layout.qzone_share_dialog, null);
		AlertDialog dialog = setView(container)
				.create();
		TextView permissionText = (TextView) container.findViewById(R.id.qzone_permission_text);

		((TextView)container.findViewById(R.id.qzone_dlg_title)).setText(((QzonePresenter) this.presenter).getTitle());
		((TextView)container.findViewById(R.id.qzone_dlg_intro)).setText(((QzonePresenter) this.presenter).getIntroText());
		container.findViewById(R.id.qzone_ok).setOnClickListener(new PermissionSelectListener(this));

		// Cancel dismisses the AlertDialog created above from this same view.
		container.findViewById(R.id.qzone_cancel).setOnClickListener(new DismissDialogClickListener(this, dialog));
		View permissionList = container.findViewById(R.id.qzone_permission_list);
		container.findViewById(R.id.qzone_permission_select).setOnClickListener(new ExpandToggleListener(this, permissionList, permissionText));
		View publicImg =  container.findViewById(R.id.qzone_public_img);
		View privateImg =  container.findViewById(R.id.qzone_private_img);
		View friendImg =  container.findViewById(R.id.qzone_friend_img);
		// Each permission row's listener gets all three check images and the label, so one
		// selection can update the whole group.
		container.findViewById(R.id.qzone_permission_public_group).setOnClickListener(new PublicPermissionListener(this, publicImg, privateImg, friendImg, permissionText));
		container.findViewById(R.id.qzone_permission_private_group).setOnClickListener(new PrivatePermissionListener(this, publicImg, privateImg, friendImg, permissionText));
		container.findViewById(R.id.qzone_permission_friend_group).setOnClickListener(new FriendPermissionListener(this, publicImg, privateImg, friendImg, permissionText));
	}

}
