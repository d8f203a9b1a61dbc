/*
 * Shows the users attached to a note as a horizontal row of avatars, with a count badge that opens
 * a popup listing every user. setPortraits compares the incoming list with the adapter's current
 * list. If new users appear, it requests their profiles one by one and refreshes once every
 * request has answered. If only removals occurred, or nothing changed, it hands the lists to
 * runnables posted on the UI thread. onCreateView must run before setPortraits or
 * updatePortraitMore, because the adapter, badge and animator are lateinit and are only set there.
 * For notes that are not history notes, a connectivity receiver is registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.evernote.ui.note

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.PortraitDataBean
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.oldEverTask.R
import httpcallback.HttpCallback2
import httpclient.HttpClient
import logging.Logger2
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description 笔记的头像列表, 用于获取笔记被共享的用户的头像信息
 **/
class NoteRtePortraitFragment : EvernoteFragment() {

    internal lateinit var portraitContainer: RelativeLayout
    private lateinit var portraitRV: RecyclerView
    private lateinit var portraitMore: TextView
    internal lateinit var layoutManager: RtePortraitLayoutManager
    private lateinit var adapter: RtePortraitAdapter
    /**
     * Read-only accessors let module code reach the private adapter and RecyclerView without being
     * able to reassign them.
     */
    internal val portraitAdapter: RtePortraitAdapter get() = adapter
    internal val portraitRecyclerView: RecyclerView get() = portraitRV
    /**
     * Built in onCreateView to fade the badge's alpha 1 to 0 to 1 over 1000 ms; updatePortraitMore
     * replays it.
     */
    private lateinit var animator: ObjectAnimator
    internal var popupWindow: PopupWindow? = null

    /**
     * Stays null until the first setPortraits call and is overwritten on every call.
     */
    internal var noteGuid: String? = null

    /**
     * Nullable because it comes from arguments?.getBoolean; with no arguments bundle it stays
     * null, and then the receiver is neither registered nor unregistered.
     */
    private var isHistoryNote: Boolean? = false//是否为历史笔记
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    private var intentFilter: IntentFilter? = null
    interface NetworkStateListener {
        fun onNetworkStateChanged(isConnected: Boolean)
    }

    /**
     * Turns each broadcast into a boolean for the listener: true only when there is an active
     * network that reports itself available. If querying the connectivity service throws, the
     * exception is logged at level 3 and the listener is not called.
     */
    class NetworkChangeReceiver(private var networkStateListener: NetworkStateListener?) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) {
                    // 网络可用
                    networkStateListener?.onNetworkStateChanged(true)
                } else {
                    // 网络不可用
                    networkStateListener?.onNetworkStateChanged(false)
                }
            } catch (e: Exception) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "###### e = ${e.message}")
                }
            }
        }
    }

    /**
     * 刷新头像列表
     */
    private fun updatePortraits(userInfoList: List<UserInfo>) {
        // Uses the same monitor as the @Synchronized methods. If the fragment has no activity, the
        // refresh is dropped.
        synchronized(this) {
            activity?.runOnUiThread(RefreshNoteListTask(this, userInfoList))
        }
    }

    /**
     * 刷新更多列表按钮
     */
    internal fun updatePortraitMore(it: List<UserInfo>) {
        // The badge appears only above three users and shows the total. For example, 5 users gives
        // a visible, blinking "5", while 3 users hides it; the text is updated either way.
        if (it.size > 3) {
            portraitMore.visibility = View.VISIBLE
            portraitMore.text = it.size.toString()
            animator.start()
        } else {
            portraitMore.visibility = View.GONE
            portraitMore.text = it.size.toString()
        }
        // Re-measures the list, since the badge's visibility may have changed the space available.
        portraitRV.requestLayout()
    }

    /**
     * 从服务端批量获取分享用户信息
     */
    @Synchronized
    private fun fetchUserProfiles(userInfos: List<UserInfo>) {
        // Each request ends in exactly one callback, success or failure, and each callback
        // increments this counter. The refresh therefore fires on the last answer; for 3 users the
        // third callback sees 3 >= 3. @Synchronized covers only sending the requests, because the
        // callbacks run later outside the lock.
        val count = AtomicInteger(0)
        userInfos.forEach {
            val authentication = getAccount().info().getAuthToken()
            val builder = HttpClient.getInstance().newRequest()
            builder.addHeader("auth", authentication)
            builder.addParam("userId", it.userID.toString())
            builder.url("${getAccount().info().getServiceUrl()}/third/profile/public/restful/public-user-profile")
            builder.execute(object : HttpCallback2() {
                override fun onFailure(code: Int, error: String) {
                    count.incrementAndGet()
                    if (count.get() >= userInfos.size) {
                        updatePortraits(userInfos)
                    }
                }

                override fun onSuccess(code: Int, response: String) {
                    // An unparsable-to-null result or a missing profile still counts as answered
                    // and leaves that user unchanged.
                    val result = Gson().fromJson(response, PortraitDataBean::class.java)
                    val userProfile = result?.getUserProfile()
                    userProfile ?: run {
                        count.incrementAndGet()
                        if (count.get() >= userInfos.size) {
                            updatePortraits(userInfos)
                        }
                        return
                    }
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "##### AwarenessChangeEvent pullPortraitsFromServer userProfile")
                    }
                    // Matches users by comparing the profile's user id, as a string, with userID,
                    // and writes the avatar URL and nickname into the same objects that are later
                    // passed to updatePortraits.
                    val filter = userInfos.filter {
                        userProfile.getUserId().toString() == it.userID
                    }
                    filter.forEach {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "##### AwarenessChangeEvent pullPortraitsFromServer ======== ${userProfile.getAvatarUrl()}")
                        }
                        it.avatarUrl = userProfile.getAvatarUrl()
                        it.name = userProfile.getNickname()
                    }
                    //请求返回关注刷新
                    count.incrementAndGet()
                    if (count.get() >= userInfos.size) {
                        updatePortraits(userInfos)
                    }
                }
            })
        }
    }

    /**
     * 设置新的头像列表
     */
    @Synchronized
    fun setPortraits(userInfoList: MutableList<UserInfo>, noteGuid: String) {
        this.noteGuid = noteGuid
        // Reverses the caller's list in place, so the caller sees the new order, and the diff and
        // refresh use the reversed order.
        Collections.reverse(userInfoList)
        //新增的头像数据(不在原列表中的数据)
        val addList = userInfoList.filter {
            adapter.userList.contains(it).not()
        }
        //保持不变
        val remainList = adapter.userList.filter {
            userInfoList.contains(it)
        }
        //删除的头像数据(在旧头像列表,不在新头像列表中的数据)
        val removeList = adapter.userList.filter {
            userInfoList.contains(it).not()
        }
        //找到新增的用户信息,请求接口获取头像,其他用户信息直接更新
        val newPortraits = mutableListOf<UserInfo>()
        newPortraits.addAll(remainList)
        // The previous list is kept for the removal runnable. The adapter is switched to only the
        // kept users without being notified here.
        val oldPortraits = adapter.userList
        adapter.userList = newPortraits
        // Only the first matching branch runs, so additions take precedence. For example, old
        // [A,B] and new [B,C] fetches [C], and the removal of A is not posted separately.
        when {
            addList.isNotEmpty() -> {
                //找到新增的用户信息,请求接口获取头像,其他用户信息直接更新
                fetchUserProfiles(addList)
            }

            removeList.isNotEmpty() -> {
                //将移除的分离开来单独刷新列表
                requireActivity().runOnUiThread(PortraitChangeRunnable(this, removeList, oldPortraits, userInfoList))
            }

            else -> {
                // Reached when the set of users is unchanged; the order or per-user fields may
                // still differ.
                requireActivity().runOnUiThread(RefreshNoteListAfterPopup(this, userInfoList))
            }
        }

    }

    override fun getFragmentName(): String {
        return NoteRtePortraitFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.include_note_header_layout_portrait, container, false).apply {
            portraitContainer = findViewById(R.id.portraitContainer)
            portraitRV = findViewById(R.id.portraitRV)
            portraitMore = findViewById(R.id.portraitMore)
        }
        portraitMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Builds the popup from the adapter's current list each time the badge is clicked
                // and keeps the latest one in popupWindow.
                popupWindow = PortraitPopupWindowUtil.createPortraitPopup(requireContext(), portraitContainer, adapter.userList)
            }
        })
        animator = ObjectAnimator.ofFloat(portraitMore, "alpha", 1f, 0f, 1f)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()

        layoutManager = RtePortraitLayoutManager(context = requireContext())
        layoutManager.orientation = RecyclerView.HORIZONTAL
        portraitRV.layoutManager = layoutManager


        adapter = RtePortraitAdapter(context = requireContext())
        portraitRV.adapter = adapter
        adapter.listener = AvatarClickHandler(this)

        layoutManager.listener = LayoutChangeHandler(this)

        portraitRV.setChildDrawingOrderCallback(ReverseChildDrawingOrder)
        portraitRV.invalidate()
        // The receiver is registered only when the argument is present and false.
        isHistoryNote = arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false)
        isHistoryNote?.let {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "####### isHistoryNote: $isHistoryNote")
            }
            if (!it) {
                intentFilter = IntentFilter()
                intentFilter?.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                networkChangeReceiver = NetworkChangeReceiver(NetworkChangeHandler(this))
                // Registered on the activity, so it must be paired with the unregisterReceiver
                // call in onDestroy.
                requireActivity().registerReceiver(networkChangeReceiver, intentFilter)
            }
        }
        return view
    }

    override fun onDestroy() {
        //只有非历史笔记注册了网络变化监听
        isHistoryNote?.let {
            if (!it) {
                networkChangeReceiver?.let { receiver ->
                    requireActivity().unregisterReceiver(receiver)
                }
            }
        }
        super.onDestroy()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
