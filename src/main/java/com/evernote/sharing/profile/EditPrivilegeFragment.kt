/*
 * Shows three exclusive sharing-link options (public, request, private) as rows with radio buttons
 * and keeps one of them checked. onCreateView inflates the layout and reads from the fragment
 * arguments whether editing is allowed and which flag is current. It then colors the text, enables
 * or disables the radios and checks the starting option. Later taps reach onClick, which turns the
 * choice into a flag through PrivilegeLevel.converter and passes it to selectPrivilege. The radio
 * fields are assigned only in onCreateView, so both methods need that to have run first.
 */
package com.evernote.sharing.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragment
import com.obnevio.oldEverTask.R
import com.obnevio.profile.bean.EditPrivilege

class EditPrivilegeFragment : EvernoteFragment() {

    /**
     * Assigned in onCreateView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var publicRadio: RadioButton
    private lateinit var requestRadio: RadioButton
    private lateinit var privateRadio: RadioButton

    /**
     * Sets all three radios each time, so only one stays checked whatever the layout groups. Any
     * flag other than toFlag(3) or toFlag(2) falls to the else branch, so toFlag(1) and unknown
     * values both check the private radio.
     */
    fun  selectPrivilege(privilegeFlag: Int) {
        if(privilegeFlag == PrivilegeLevel.converter.toFlag(3)) {
            publicRadio.isChecked = true
            requestRadio.isChecked = false
            privateRadio.isChecked = false
        } else if(privilegeFlag == PrivilegeLevel.converter.toFlag(2)) {
            publicRadio.isChecked = false
            requestRadio.isChecked = true
            privateRadio.isChecked = false
        } else {
            publicRadio.isChecked = false
            requestRadio.isChecked = false
            privateRadio.isChecked = true
        }
    }

    /**
     * Returns 0 and does nothing else.
     */
    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return EditPrivilegeFragment::class.java.name
    }

    /**
     * Rows and radios of one option share a branch, so a tap on either gives the same selection.
     * An id outside these six is ignored.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.profile_edit_link_public, R.id.profile_edit_link_public_radio -> {
                selectPrivilege(PrivilegeLevel.converter.toFlag(3))
            }
            R.id.profile_edit_link_request, R.id.profile_edit_link_request_radio -> {
                selectPrivilege(PrivilegeLevel.converter.toFlag(2))
            }
            R.id.profile_edit_link_private, R.id.profile_edit_link_private_radio -> {
                selectPrivilege(PrivilegeLevel.converter.toFlag(1))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.profile_sharing_link_setting_edit, container, false)

        publicRadio = rootView.findViewById<RadioButton>(R.id.profile_edit_link_public_radio)
        requestRadio = rootView.findViewById<RadioButton>(R.id.profile_edit_link_request_radio)
        privateRadio = rootView.findViewById<RadioButton>(R.id.profile_edit_link_private_radio)

        // Both flags are read with requireArguments, which throws IllegalStateException if the
        // fragment has no arguments. A missing key counts as no permission.
        val isCanModify = requireArguments().getBoolean("IS_CAN_MODIFY_EDIT", false)

        var desc_color = ContextCompat.getColor(requireContext(), R.color.gray_b8)
        var title_color = ContextCompat.getColor(requireContext(), R.color.gray_21)
        val enabled_desc_color = ContextCompat.getColor(requireContext(), R.color.gray_8c)

        // Without edit permission, titles and descriptions share the disabled gray
        if(!isCanModify) {
            // Worked case for no permission: title and description both end as gray_b8. With
            // permission, titles keep gray_21 and descriptions take gray_8c.
            title_color = desc_color
        }
        if(isCanModify) {
            desc_color = enabled_desc_color
        }

        // Rows and radios route taps to onClick; rows only do so when modification is allowed.
        rootView.findViewById<LinearLayout>(R.id.profile_edit_link_public).setOnClickListener(if (isCanModify) this else null)

        // The radios always keep this listener. When editing is not allowed they are disabled
        // below, and a disabled view does not take touch clicks, so only the enabled case reaches
        // onClick.
        publicRadio.setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.profile_edit_link_request).setOnClickListener(if (isCanModify) this else null)

        requestRadio.setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.profile_edit_link_private).setOnClickListener(if (isCanModify) this else null)

        privateRadio.setOnClickListener(this)

        //Text color
        (rootView.findViewById<View>(R.id.profile_edit_link_public_title) as TextView).setTextColor(title_color)
        (rootView.findViewById<View>(R.id.profile_edit_link_public_desc) as TextView).setTextColor(desc_color)

        (rootView.findViewById<View>(R.id.profile_edit_link_request_title) as TextView).setTextColor(title_color)
        (rootView.findViewById<View>(R.id.profile_edit_link_request_desc) as TextView).setTextColor(desc_color)

        (rootView.findViewById<View>(R.id.profile_edit_link_private_title) as TextView).setTextColor(title_color)
        (rootView.findViewById<View>(R.id.profile_edit_link_private_desc) as TextView).setTextColor(desc_color)

        publicRadio.isEnabled = isCanModify
        requestRadio.isEnabled = isCanModify
        privateRadio.isEnabled = isCanModify

        //Text color
        (rootView.findViewById<View>(R.id.profile_edit_link_title) as TextView).setTextColor(title_color)
        (rootView.findViewById<View>(R.id.profile_edit_link_description) as TextView).setTextColor(desc_color)

        // The icon is the only visual change besides colors and disabled radios that marks missing
        // permission.
        val rightPermission = rootView.findViewById<View>(R.id.profile_edit_logo) as ImageView
        rightPermission.setImageResource(if (isCanModify) R.drawable.ic_profile_setting_edit else R.drawable.ic_profile_setting_edit_disable)

        val arguments = requireArguments()

        // If no flag was passed, the starting selection is EDIT_ONLY, which checks the request
        // radio.
        val defaultFlag = EditPrivilege.EDIT_ONLY.ordinal
        val privilegeFlag = arguments.getInt("EDIT_PRIVILEGE_FLAG", defaultFlag)

        // These flags are EditPrivilege ordinals, the same values as PrivilegeLevel.converter
        // flags. A value matching no ordinal leaves every radio unchecked.
        if (privilegeFlag == EditPrivilege.EDIT_INVITATION.ordinal) publicRadio.isChecked = true
        else if (privilegeFlag == EditPrivilege.EDIT_ONLY.ordinal) requestRadio.isChecked = true
        else if (privilegeFlag == EditPrivilege.EDIT_DISABLE.ordinal) privateRadio.isChecked = true

        // This only sets the initial check on freshly inflated radios; later changes go through
        // selectPrivilege.
        return rootView
    }


    /**
     * Only delegates to the superclass. The radio fields still point to the old buttons until
     * onCreateView runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
