/*
 * Shows a full-screen dialog with the link-sharing settings for one note attachment, and reacts to
 * server results that arrive as event-bus callbacks. onCreateDialog reads the arguments, builds a
 * ProfileSharingPresenter and a NoteSharePresenter, and registers the fragment with BadgeNotifier.
 * onCreateView then greys out the share-level options, shows a fetching progress dialog and asks
 * the profile presenter to publish the link. Each @RxBusSubscribe handler then acts on the
 * response code: it removes dialogs, updates the cached privilege and permission, selects a radio
 * button, shows a toast or closes the activity. Changes go out through updateSharePrivilege or
 * updateEditPrivilege, which set editingPrivilege so that onUpdatePermissionReturned knows which
 * kind of change it is answering.
 */
package com.evernote.sharing.profile

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import eventbus.BadgeNotifier
import com.evernote.RequestData
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.SingleNoteShareClient
import com.evernote.client.tracker.Tracker2
import net.grandcentrix.thirtyinch.TiPresenter
import net.grandcentrix.thirtyinch.TiView
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.NoteSharePresenter
import com.evernote.sharing.SharingView
import com.evernote.ui.EvernoteDialogFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.c2t.C2tViewHelper
import com.obnevio.oldEverTask.R
import com.obnevio.profile.bean.EditPrivilege
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege
import com.obnevio.rxbus.RxBusSubscribe
import component.ComponentLocator
import enums.ActivationResult

/**
 * Serves as the click listener for the option rows and as a SharingProgressHost through
 * hideProgress. Its bus handlers receive events only between registration in onCreateDialog and
 * unregistration in onDestroy.
 */
class ProfileShareLinkSettingFragment : EvernoteDialogFragment(), View.OnClickListener,
    SharingProgressHost {
    /**
     * Plural formatter taken from ComponentLocator in onCreateDialog and passed only to
     * NoteSharePresenter; being lateinit, it must not be read before onCreateDialog runs.
     */
    private lateinit var viewModel: PluralFormatter
    /**
     * Read from EXTRA_DISABLE_PRIVATE_FLAG; in this class it only decides whether the C2t text is
     * bound in onCreateView.
     */
    protected var disablePrivate = false
    /**
     * Share-link level as used by onClick and selectPrivilegeRadio: 2 is public, 1 is request and
     * 0 is private. It is overwritten from the server on a 200 permission response.
     */
    private var privilege // 分享权限
        = 0
    /**
     * Edit level; it starts from EXTRA_EDIT_PRIVILEGE_FLAG, which defaults to
     * EditPrivilege.EDIT_ONLY.ordinal, and later follows the server response or
     * updateEditPrivilege.
     */
    private var permission // 编辑权限
        = 0
    /**
     * Required in onCreateDialog, where the !! on both guid and title throws if the caller did not
     * supply them.
     */
    private var attachmentGuid: String? = null
    private var attachmentTitle: String? = null
    protected lateinit var rootView: View
    protected lateinit var stopShareButton: Button
    private lateinit var profilePresenter: ProfileSharingPresenter
    private lateinit var sharingPresenter: NewSharingPresenter
    protected lateinit var publicRadio: RadioButton
    protected lateinit var requestRadio: RadioButton
    protected lateinit var privateRadio: RadioButton
    private var notebookGuid // 当前笔记所属notebook
        : String? = null
    /**
     * Set to notebookGuid only when isLinked is true; otherwise it stays null when handed to
     * NoteSharePresenter.
     */
    private var linkedNotebookGuid // linked notebook guid
        : String? = null
    private var isLinked // 当前笔记所属notebook是否为linked notebook
        = false
    private var isBusiness // 当前笔记所属notebook是否为工作笔记本
        = false
    /**
     * A single flag that each update call writes and the update response reads. If a share update
     * and an edit update are both pending, the handler branches on whichever call was made last.
     */
    private var editingPrivilege // 判断更改的是编辑权限、其他权限的标志位
        = false
    /**
     * The true default never survives onCreateDialog, because getBoolean returns false when
     * EXTRA_UNSHARE_FLAG is absent.
     */
    protected var unshareFlag = true

    /**
     * Guards only the attached and finishing check in showDialogSafely.
     */
    private val lock = Any()

    /**
     * The helper gets an empty title and a navigation listener that dismisses this dialog; the
     * real title and the green back icon are set after it returns.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        ToolbarUtils.setToolbarTitle(activity, toolbar, "", object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        toolbar.setTitle(R.string.profile_share_link_setting) //标题

        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)

    }

    /**
     * Sends the current share level as both the old and the new level, so only the edit level
     * changes. For example, privilege 2 and a new permission of 3 send ("2", "2", "3"). The field
     * is stored first so that the response handler posts the new value.
     */
    protected fun updateEditPrivilege(permission: Int) {
        this.permission = permission
        editingPrivilege = true
        profilePresenter.updatePermission("" + privilege, "" + privilege, "" + this.permission)
    }

    /**
     * The call is built before the field changes, so it carries the old level, then the new one.
     * For example, going from private to public sends ("0", "2", permission). Moving the
     * assignment above the call would send the new level twice.
     */
    protected fun updateSharePrivilege(privilege: Int) {
        editingPrivilege = false
        profilePresenter.updatePermission("" + this.privilege, "" + privilege, "" + permission)
        this.privilege = privilege
    }

    /**
     * Exactly one radio ends up checked. Any value other than 2 or 1, including negative or larger
     * numbers, selects private.
     */
    protected fun selectPrivilegeRadio(privilege: Int) {
        when (privilege) {
            2 -> {
                publicRadio.isChecked = true
                requestRadio.isChecked = false
                privateRadio.isChecked = false
            }
            1 -> {
                publicRadio.isChecked = false
                requestRadio.isChecked = true
                privateRadio.isChecked = false
            }
            else -> {
                publicRadio.isChecked = false
                requestRadio.isChecked = false
                privateRadio.isChecked = true
            }
        }
    }

    /**
     * Required by the listener interface; dialog button clicks are handled by the lambdas in
     * buildDialog instead.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

    /**
     * Shows the given dialog on the main thread, provided the fragment is still attached
     * and its activity is not finishing.
     *
     * @param dialogId - Int representing the dialog you want to display
     */
    fun showDialogSafely(dialogId: Int) {
        // Only the check is synchronized; removing the old dialogs and showing the new one happen
        // after the lock is released.
        synchronized(lock) {
            if (!isAttachedToActivity || activity.isFinishing) {
                return
            }
        }

        LOG.debug("showProgressDialog(): activity is attached", null)
        // Clearing every dialog first keeps one dialog on screen at a time; for example,
        // confirming quit replaces dialog 328 with progress 331.
        betterRemoveAllDialogs()
        ThreadHelper.runOnMainThread { betterShowDialog(dialogId) }
    }

    /**
     * Maps dialog ids to dialogs: 328 confirms quitting, 329 is the fetching progress, 330 and 331
     * are quitting progress, and 5486 confirms stopping sharing. Unknown ids return null.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        when (dialogId) {
            328 -> return ENAlertDialogBuilder(activity)
                .setTitle(R.string.profile_confirm_quit_sharing)
                .setMessage(R.string.profile_confirm_quit_sharing_description)
                .setPositiveButton(
                    getString(R.string.profile_quit_share_ok)
                ) { dialog, which ->
                    profilePresenter.quitSharing()
                    // Replaces the confirmation with the quitting progress while the quit request
                    // runs; the progress stays until dialogs are removed or the fragment is
                    // dismissed.
                    showDialogSafely(331)
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create()
            329 -> {
                val pd = ProgressDialog(activity)
                pd.setMessage(getString(R.string.profile_fetching_link_setting))
                pd.isIndeterminate = true
                pd.setCancelable(true)
                return pd
            }

            // Builds the same cancelable indeterminate progress as 331, with the same message; the
            // quit confirmation shows 331.
            330 -> {
                val StopSharingDialog = ProgressDialog(activity)
                StopSharingDialog.setMessage(getString(R.string.profile_quiting_sharing))
                StopSharingDialog.isIndeterminate = true
                StopSharingDialog.setCancelable(true)
                return StopSharingDialog
            }

            331 -> {
                val pd = ProgressDialog(activity)
                pd.setMessage(getString(R.string.profile_quiting_sharing))
                pd.isIndeterminate = true
                pd.setCancelable(true)
                return pd
            }

            // The positive button asks NoteSharePresenter to unshare everything under the
            // attachment title; the negative button only closes the dialog.
            5486 -> return ENAlertDialogBuilder(activity)
                .setTitle(R.string.profile_confirm_stop_sharing)
                .setMessage(R.string.profile_confirm_stop_sharing_description)
                .setPositiveButton(
                    R.string.confirm
                ) { dialog, which -> sharingPresenter.unshareAll(attachmentTitle) }
                .setNegativeButton(R.string.cancel, null)
                .create()
            else -> return null
        }
    }

    /**
     * Removes every dialog this fragment shows, not just progress dialogs.
     */
    override fun hideProgress() {
        betterRemoveAllDialogs()
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    /**
     * Each row and its radio share a branch. Share rows send levels 2, 1 and 0; edit rows send
     * ActivationResult.ordinal with 3, 2 and 1 respectively.
     */
    override fun onClick(v: View) {
        val i = v.id
        if (i == R.id.profile_share_link_public_radio || i == R.id.profile_share_link_public) {
            updateSharePrivilege(2)
        } else if (i == R.id.profile_share_link_request_radio || i == R.id.profile_share_link_request) {
            updateSharePrivilege(1)
        } else if (i == R.id.profile_share_link_private_radio || i == R.id.profile_share_link_private) {
            updateSharePrivilege(0)
        } else if (i == R.id.profile_edit_link_public_radio || i == R.id.profile_edit_link_public) {
            updateEditPrivilege(ActivationResult.ordinal(3))
        } else if (i == R.id.profile_edit_link_request_radio || i == R.id.profile_edit_link_request) {
            updateEditPrivilege(ActivationResult.ordinal(2))
        } else if (i == R.id.profile_edit_link_private_radio || i == R.id.profile_edit_link_private) {
            updateEditPrivilege(ActivationResult.ordinal(1))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Tracked each time the dialog is built, including rebuilds.
        Tracker2.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "ShowPage", null)
        val dialog = super.onCreateDialog(savedInstanceState)
        val relativelayout = RelativeLayout(activity)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        relativelayout.layoutParams = layoutParams
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(relativelayout)
        // Both -1 values equal MATCH_PARENT, so together with the white background the dialog
        // covers the whole window.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(-1, -1)

        viewModel =
            ComponentLocator.find(this, PluralFormatterProvider::class.java).getFormatter()

        // The !! requires an arguments bundle; a fragment created without one throws here.
        attachmentGuid = arguments!!.getString("ExtraAttachmentGuid")
        attachmentTitle = arguments!!.getString("ExtraAttachmentTitle")
        unshareFlag = arguments!!.getBoolean("EXTRA_UNSHARE_FLAG")
        disablePrivate = arguments!!.getBoolean("EXTRA_DISABLE_PRIVATE_FLAG")
        permission = arguments!!.getInt(
            "EXTRA_EDIT_PRIVILEGE_FLAG", EditPrivilege.EDIT_ONLY.ordinal
        )
        notebookGuid = arguments!!.getString("EXTRA_NOTEBOOK_GUID")
        isLinked = arguments!!.getBoolean("EXTRA_IS_LINKED", false)
        isBusiness = arguments!!.getBoolean("EXTRA_IS_BUSINESS", false)

        if (isLinked) {
            linkedNotebookGuid = notebookGuid
        }

        // The presenter gets this fragment as its host; both !! throw if the guid or title
        // argument is missing.
        profilePresenter = ProfileSharingPresenter(this, account, attachmentGuid!!, attachmentTitle!!)

        // The presenter is created before a view is attached to it. The view is an anonymous
        // SharingView in which only showMessage does anything, so the presenter's loading, link,
        // dismiss and error callbacks leave this screen unchanged. The cast to TiPresenter<TiView>
        // is what gives access to attachView.
        sharingPresenter = NoteSharePresenter(
            LOG, ShareUtils(activity, account), NetworkUtils(
                activity
            ), viewModel, SingleNoteShareClient.create(account), account,
            attachmentGuid!!,
            notebookGuid, linkedNotebookGuid, isLinked, isBusiness
        )
            .apply { this.create() }
            .apply { sharingPresenter = this }
            .apply {
                (this as TiPresenter<TiView>).attachView(object : SharingView {
                    // Shows the resource as a short toast; this is the only feedback
                    // NoteSharePresenter can give on this screen.
                    override fun showMessage(resId: Int) {
                        ToastUtils.showShortResource(resId)
                    }

                    override fun setSaveEnabled(enabled: Boolean) {
                        //no-op
                    }

                    override fun showRecipients(recipients: List<NewSharingPresenter.ShareItem<*>>) {
                        // no-op
                    }

                    override fun showLink(link: String?) {
                        // no-op
                    }

                    override fun showShareDialog(
                        title: String?,
                        content: String?,
                        isSuccess: Boolean,
                        msg: String?
                    ) {
                        // no-op
                    }

                    override fun showEmptyState() {
                        // no-op
                    }

                    override fun finishActivity() {
                        // no-op
                    }

                    override fun showNotebook(notebook: RequestData?) {
                        // no-op
                    }

                    override fun setPublicLinkEnabled(enable: Boolean) {
                        // no-op
                    }

                    override fun setLoading(isLoading: Boolean) {
                        // no-op
                    }

                    override fun dismiss() {
                        // no-op
                    }

                    override fun showErrorMessage(error: Int) {
                        // no-op
                    }

                    override fun refreshRecipients() {
                        // no-op
                    }

                    override fun hideProgress2() {
                        // no-op
                    }

                    override fun showText(text: String?) {
                        // no-op
                    }

                    override fun showToast(resId: Int) {
                        // no-op
                    }
                })
            }

        // From here on the @RxBusSubscribe methods can run; onDestroy undoes this.
        BadgeNotifier.getInstance().register(this)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view from super is discarded; this fragment's own layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.profile_sharing_link_setting, container, false)
        setupToolbar(rootView.findViewById<View>(R.id.profile_toolbar) as Toolbar)

        publicRadio = rootView.findViewById(R.id.profile_share_link_public_radio)
        requestRadio = rootView.findViewById(R.id.profile_share_link_request_radio)
        privateRadio = rootView.findViewById(R.id.profile_share_link_private_radio)
        val context = context!!
        val disable_color = ContextCompat.getColor(context, R.color.yxcommon_day_b8b8b8_1)
        val normal_color = ContextCompat.getColor(context, R.color.yxcommon_day_ff212121_1)
        val click_color = ContextCompat.getColor(context, R.color.gray_8c)
        // Every share-level row and radio loses its click listener and is greyed and disabled, so
        // these options only display the level set by selectPrivilegeRadio.
        rootView.findViewById<View>(R.id.profile_share_link_public).setOnClickListener(null)
        publicRadio.setOnClickListener(null)
        rootView.findViewById<View>(R.id.profile_share_link_request).setOnClickListener(null)
        requestRadio.setOnClickListener(null)
        rootView.findViewById<View>(R.id.profile_share_link_private).setOnClickListener(null)
        privateRadio.setOnClickListener(null)
        rootView.findViewById<TextView>(R.id.profile_share_link_public_title)
            .setTextColor(disable_color)
        rootView.findViewById<TextView>(R.id.profile_share_link_public_desc)
            .setTextColor(disable_color)
        rootView.findViewById<TextView>(R.id.profile_share_link_request_title)
            .setTextColor(disable_color)
        rootView.findViewById<TextView>(R.id.profile_share_link_request_desc)
            .setTextColor(disable_color)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_title)
            .setTextColor(disable_color)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_desc)
            .setTextColor(disable_color)
        publicRadio.isEnabled = false
        requestRadio.isEnabled = false
        privateRadio.isEnabled = false

        // The header text and link icon use the disabled look, matching the options below them.
        rootView.findViewById<TextView>(R.id.profile_share_link_title)
            .setTextColor(disable_color)
        rootView.findViewById<TextView>(R.id.profile_share_link_description)
            .setTextColor(disable_color)
        rootView.findViewById<ImageView>(R.id.profile_share_logo)
            .setImageResource(R.drawable.ic_lianjie_disable)

        stopShareButton = rootView.findViewById(R.id.profile_stop_share)
        stopShareButton.setText(R.string.profile_quit_share)
        // The stop button is visible and clickable only when unshareFlag is true; otherwise it is
        // hidden and its listener is cleared.
        if (unshareFlag) {
            stopShareButton.visibility = View.VISIBLE
            stopShareButton.setOnClickListener(SharingToggleClickListener(this, false))
        } else {
            stopShareButton.visibility = View.GONE
            stopShareButton.setOnClickListener(null)
        }

        // The C2t text is bound only when private sharing is not disabled.
        if (!disablePrivate) {
            C2tViewHelper.bindC2tText(
                "publicLinkPrivilegePage",
                rootView.findViewById<TextView>(R.id.tv_c2t_text), activity
            )
        }

        // The fetching progress is shown before the request so that it covers the wait. It is
        // removed by a handler that calls betterRemoveAllDialogs on a permission response or on a
        // failure.
        showDialogSafely(329)
        profilePresenter.publishLink()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops further bus callbacks, which would otherwise touch views and an
        // activity that are going away.
        BadgeNotifier.getInstance().unregister(this)
    }

    /**
     * 当获取公共链接返回时
     *
     * @param response GetPublicLink 返回
     */
    @RxBusSubscribe
    @Keep
    fun onGetPublicLinkReturned(response: GetPublicLink) {
        LOG.debug("######## ProfileShareLinkSettingFragment onGetPublicLinkReturned", null)
        // A 4013 code shows the blocked message, and any other code that is not 200 shows the
        // generic failure. Both remove the progress dialog.
        if (response.code == 4013) {
            ToastUtils.showShortResource(R.string.profile_link_create_blocked)
            betterRemoveAllDialogs()
        } else if (response.code != 200) {
            // 创建分享链接失败
            ToastUtils.showShortResource(R.string.profile_link_create_fail)
            betterRemoveAllDialogs()
        } else {
            // On success the presenter is asked to publish again; the progress dialog stays up in
            // this branch.
            profilePresenter.publishLink()
        }
    }

    /**
     * 当获取分享链接返回时
     */
    @RxBusSubscribe
    @Keep
    fun onGetShareLinkPermissionBack(response: FetchSharedPublicLinkPrivilege) {
        LOG.debug(
            "######## ProfileShareLinkSettingFragment onGetShareLinkPermissionBack.....getPublicLink ====",
            null
        )
        // Caches the server's levels so that later updates send the real old value. On failure the
        // cached fields keep their previous values.
        if (response.code == 200) {
            privilege = response.data.privilege
            permission = response.data.permission
        } else {
            betterRemoveAllDialogs()
        }
    }

    /**
     * 退出分享返回结果时
     *
     * @param response QuitSharing 返回
     */
    @RxBusSubscribe
    @Keep
    fun onReceivedQuitSharingResult(response: QuitSharing) {
        val code = response.code
        // Every QuitSharing response is tracked as a success and shows the success toast, whatever
        // its code.
        Tracker2.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "Exit_Sharing_sucess", null)
        ToastUtils.showShortResource(R.string.profile_quit_share_success)
        // The fragment is dismissed now and again on the UI thread, and the activity then finishes
        // with result code 8.
        dismiss()
        activity.runOnUiThread {
            this@ProfileShareLinkSettingFragment.dismiss()
            activity.setResult(8)
            activity.finish()
        }
    }

    /**
     * 当Fetch分享链接权限返回时
     *
     * @param response
     */
    @RxBusSubscribe
    @Keep
    fun onReceivedShareLinkPermission(response: FetchSharedPublicLinkPrivilege) {
        val code = response.code
        val linkPrivilege: Int
        // On 200 the server level is shown. On 4001 the response levels are passed on to
        // shareToChannel and private is shown without removing dialogs; for example, data
        // privilege 1 and permission 2 send (null, "1", "2"). Any other code removes dialogs and
        // shows public.
        if (code == 200) {
            betterRemoveAllDialogs()
            linkPrivilege = response.data.privilege
        } else if (code == 4001) {
            profilePresenter.shareToChannel(
                null,
                "" + response.data.privilege,
                "" + response.data.permission
            )
            linkPrivilege = 0
        } else {
            betterRemoveAllDialogs()
            linkPrivilege = 2
        }

        selectPrivilegeRadio(linkPrivilege)
    }

    /**
     * 收到分享给频道结果时
     *
     * @param response
     */
    @RxBusSubscribe
    @Keep
    fun onSendNotificationReceived(response: SendNotification) {
        Log.d("profile", "profile onSendNotificationBack")
        // Tracking and closing happen for every SendNotification event, without checking its
        // content.
        Tracker2.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "Stop_Sharing_sucess", null)
        activity.onBackPressed()
    }

    /**
     * 收到设置分享链接权限返回时
     *
     * @param response
     */
    @RxBusSubscribe
    @Keep
    fun onUpdatePermissionReturned(response: UpdatePublicLinkPrivilege) {
        LOG.debug("######## ProfileShareLinkSettingFragment onUpdatePermissionReturned", null)
        // The event is tracked before the code is checked, so failed updates are tracked too.
        Tracker2.trackEvent("SHARING_NOTE", "Sharing_Setting_page", "Edit_Setting_success", null)
        if (response.code == 200) {
            // After an edit update, the new permission is posted on the bus as
            // FetchSharedEditPrivilege. After a share update, the radios are reselected from
            // privilege, which updateSharePrivilege has already set to the new level.
            if (editingPrivilege) {
                BadgeNotifier.getInstance().post(FetchSharedEditPrivilege(permission))
            } else {
                selectPrivilegeRadio(privilege)
            }
            ToastUtils.showShortResource(R.string.profile_link_set_success)
        } else {
            ToastUtils.showShortResource(R.string.profile_link_set_fail)
        }
    }
}
