package com.obnevio.task

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.account.ServiceLevel
import app.props.BuildProperties
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.EvernoteService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.login.LoginHelper
import com.obnevio.oldEverTask.R
import java.text.SimpleDateFormat

/**
 * Account profile screen: onViewCreated fills the account rows and attaches the row click
 * listeners, and onResume fills the same rows again plus the version text.
 */
class TaskProfileFragment : BaseFragment(){

    /**
     * log out code
     */
    private val logoutRequestCode = 4747;

    /**
     * dialog signOutDialog
     */
    private val signOutDialog by lazy { ProgressDialog(getHostActivity()) };

    /**
     * attachToRoot is false because the container adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_task_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar must be stored before the getToolbar() calls below, which use !! and would
        // throw if none had been set.
        setToolbar(requireView().findViewById<View>(R.id.mine_toolbar) as Toolbar)
        // The default title is cleared so only the custom title TextView inside the toolbar shows
        // the tab name.
        getToolbar()!!.title = ""
        getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text = resources.getString(R.string.main_tab_account)
        // These update calls run again in onResume, so the rows are filled when the view is
        // created and again on each resume; the version text is only set in onResume.
        updateAccountInfo()
        updateAvatar()
        updateMobile()
        updateRegistrationDate()
        updateEmail()
        // Each listener gets this fragment, and the companion object's static helpers let code
        // outside the class reach the private version, logout request code and sign-out members.
        requireView().findViewById<LinearLayout>(R.id.task_profile_dark).setOnClickListener(DarkModeClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_profile_manage_account).setOnClickListener(AccountInfoClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_profile_agreement).setOnClickListener(TermsOfServiceClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_profile_privacy).setOnClickListener(PrivacyPolicyLinkClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_logout).setOnClickListener(SignOutClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_profile_upgrade).setOnClickListener(CheckUpdateClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_profile_log).setOnClickListener(PrivacyPolicyDialogClickListener(this))
    }


    /**
     * 显示注册日期
     */
    private fun updateRegistrationDate() = requireView().findViewById<TextView>(R.id.task_profile_rt).apply {
        // A new SimpleDateFormat is built on each call with the default locale and time zone,
        // giving a four-digit year, then month and day, joined by hyphens.
        text = SimpleDateFormat("yyyy-MM-dd").format(getAccount().info().getRegistrationTime())
    }

    /**
     * 显示当前版本号
     */
    private fun updateVersionText() {
        // If the package lookup throws, the name stays empty and the label below still gets set.
        var versionName = ""
        try {
            versionName = (mActivity as EvernoteFragmentActivity).packageManager.getPackageInfo((mActivity as EvernoteFragmentActivity).packageName, 0).versionName
            // The first matching flag wins, so a build that is both beta and expired gets "CI";
            // for example "1.2" with isBeta true becomes "1.2 CI".
            versionName = when {
                Global.features().isBeta() -> "$versionName CI"
                Global.features().isUnlimited() -> "$versionName Dev"
                Global.features().isExpired -> "$versionName Beta"
                else -> versionName
            }
            // Only beta or expired builds get the revision and hash appended, in the form "
            // <revision text/hash>".
            if (Global.features().isBeta() || Global.features().isExpired) {
                val info = BuildProperties.getInstance(Evernote.getAppContext())
                val revisionStr = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.build,
                        info.getInfoFromFile(BuildProperties.PropFile.BUILD, BuildProperties.InfoKey.REVISION))
                versionName += " <$revisionStr/${info.getInfoFromFile(BuildProperties.PropFile.BUILD, BuildProperties.InfoKey.GIT_HASH)}>"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        requireView().findViewById<TextView>(R.id.mine_current_version).text = (mActivity as EvernoteFragmentActivity).resources.getString(R.string.version_number, versionName)
    }

    /**
     * 退出登录
     */
    private fun performSignOut() {
        // The action intent carries the current account and is queued to the job service, so the
        // sign-out work runs off this fragment.
        val intent = Intent()
        intent.action = "com.obnevio.action.LOG_OUT"
        Global.accountManager().putAccountInIntent(intent, getAccount())
        EvernoteJobIntentService.enqueue(EvernoteService::class.java, intent)
        // The dialog is created lazily, once per fragment instance, and cannot be cancelled by
        // back or an outside touch while the sign-out job runs.
        signOutDialog.apply {
            setMessage(getString(R.string.signing_out))
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * 更新email
     */
    private fun updateEmail() {
        // The email is read before any refresh, so a refreshed value can only appear on a later
        // call, such as the next onResume.
        val email = getAccount().info().email
        // A refresh is requested only when the info is both stale and sync is enabled.
        if (getAccount().info().isInfoStale() && getAccount().info().isSyncEnabled()) {
            getAccount().info().refresh()
        }
        requireView().findViewById<TextView>(R.id.task_profile_email).also {
            // A null, empty or unverified email shows as blank text.
            it.text = when {
                email.isNullOrEmpty() || !getAccount().info().isEmailVerified() -> ""
                else -> email
            }
        }
    }

    /**
     * 更新 mobile
     */
    private fun updateMobile() {
        requireView().findViewById<TextView>(R.id.task_profile_mobile).setText(R.string.mobile_bind_item_title)
        val mobileNumber = getAccount().info().getPhoneNumber()
        // A null or empty phone number shows the add prompt; otherwise the number itself is shown.
        if (mobileNumber.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.task_profile_mobile).setText(R.string.mobile_bind_add)
        } else {
            requireView().findViewById<TextView>(R.id.task_profile_mobile).text = mobileNumber
        }
        // The row always opens phone binding with the source tag "account_preference_page",
        // whether or not a number is already bound.
        requireView().findViewById<LinearLayout>(R.id.task_profile_mobile_ll).setOnClickListener {
            LoginHelper.startPhoneBinding(getHostActivity(), "account_preference_page")
        }
    }

    /**
     * 更新用户名和账户类型
     */
    private fun updateAccountInfo() {
        requireView().findViewById<TextView>(R.id.mine_user_name).text = DiscoveryUtils.getInstance().nickname
        // This when has no else branch, so it must cover every ServiceLevel case, and a new level
        // needs a branch here.
        requireView().findViewById<TextView>(R.id.task_profile_account_type).text = when (getAccount().info().serviceLevel) {
            ServiceLevel.FREE, ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> getString(R.string.redesign_account_basic)
            ServiceLevel.PLUS -> getString(R.string.redesign_account_plus)
            // The account's own premium label is shown only if the account is premium and active;
            // otherwise the generic premium string is used.
            ServiceLevel.PREMIUM -> if (getAccount().info().isPremium() && getAccount().isActive) {
                getAccount().info().premiumLabel()
            } else {
                getString(R.string.redesign_account_premium)
            }
            ServiceLevel.PRO -> getString(R.string.redesign_account_pro)
            ServiceLevel.BUSINESS -> getString(R.string.redesign_account_business)
        }
        requireView().findViewById<TextView>(R.id.task_profile_username).text = DiscoveryUtils.getInstance().nickname
    }

    /**
     * 更新用户头像
     */
    private fun updateAvatar() {
        // The avatar URL comes from discovery data when discovery is enabled; otherwise it comes
        // from the account manager's current account photo.
        val url = when (DiscoveryUtils.isDiscoveryEnabled()) {
            true -> DiscoveryUtils.getInstance().avatarUrl
            false -> Global.accountManager().account.info().photoUrl
        }
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar).loadUrl(url)
        // The badge uses the same premium-and-active test as the premium label in
        // updateAccountInfo.
        requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge).visibility = when {
            getAccount().info().isPremium() && getAccount().isActive -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Every row is filled again on each resume, so values that changed while the fragment was
     * paused show when it returns.
     */
    override fun onResume() {
        super.onResume()
        updateVersionText()
        updateAccountInfo()
        updateAvatar()
        updateMobile()
        updateRegistrationDate()
        updateEmail()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the logout request code is handled, and resultCode is not checked, so any result
        // with that code starts the sign-out.
        when (requestCode) {
            logoutRequestCode -> performSignOut()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val NONE = 0

        /**
         * The JvmStatic wrappers expose private members as static methods that take the fragment
         * instance.
         */
        @JvmStatic
        fun updateVersionLabel(fragment: TaskProfileFragment) = fragment.updateVersionText()

        @JvmStatic
        fun getLogoutRequestCode(fragment: TaskProfileFragment) = fragment.logoutRequestCode

        @JvmStatic
        fun performLogout(fragment: TaskProfileFragment) = fragment.performSignOut()
    }
}
