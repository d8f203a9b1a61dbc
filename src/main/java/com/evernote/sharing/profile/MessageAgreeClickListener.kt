/*
 * Handles a tap on a message row's agree control. Once the row shows its refused or approved
 * label, taps are ignored. Otherwise the badge count is reset and WebSocketDb is asked to mark the
 * message agreed. Only when that write succeeds does the callback update the in-memory message at
 * the same position and redraw its row. It then either posts a reply bean on the bus, for types
 * "1", "2" and "4", or opens the message's url through DeepLinkHandler.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.deeplink.DeepLinkHandler
import eventbus.BadgeNotifier
import com.evernote.util.Global2
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.websocket.service.WebSocketService

internal class MessageAgreeClickListener(var adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
                                         var viewHolder: ProfileMyMessageListFragment.MessageHolder,
                                         var receiveBean: WebSocketReceiveBean,
                                         var position: Int) : View.OnClickListener {


    override fun onClick(view: View?) {
        // Either label being visible means the row was already answered, so a repeat tap makes no
        // second database write.
        if (viewHolder.refusedText.visibility == View.VISIBLE) {
            return
        }
        if (viewHolder.approvedText.visibility == View.VISIBLE) {
            return
        }
        // The badge is reset before the write is attempted, so it happens even when markAgreed
        // later fails.
        WebSocketService.resetBadgeCount()
        WebSocketDb.markAgreed(receiveBean.id, "1", object : WebSocketDb.ResultCallback {
            // position was captured when the listener was built, and the list entry at that index
            // is cast to WebSocketReceiveBean. The fragment's list must therefore still hold this
            // message there when this asynchronous callback runs.
            override fun onSuccess() {
                (adapter.fragment.messages[position] as WebSocketReceiveBean).data.agree = "1"
                (adapter.fragment.messages[position] as WebSocketReceiveBean).data.isRead = true
                this@MessageAgreeClickListener.adapter.notifyItemChanged(position)
                // These types are answered with a WebSocketSendBean copy of the message that
                // carries agree "1" and clientActionType 2, and the return means no url is opened
                // for them.
                if (receiveBean.type == "1" || receiveBean.type == "2" || receiveBean.type == "4") {
                    val bean = WebSocketSendBean()
                    bean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
                    bean.data.agree = "1"
                    bean.data.clientActionType = 2
                    bean.id = receiveBean.id
                    bean.type = receiveBean.type
                    WebSocketDb.saveBean(receiveBean)
                    BadgeNotifier.getInstance().post(bean)
                    return
                }
                val context = adapter.fragment.getContext()
                if (context != null && receiveBean != null && !TextUtils.isEmpty(receiveBean.data.url)) {
                    val url = receiveBean.data.url
                    // A url that DeepLinkHandler supports opens directly. If it is unsupported, or
                    // gives no intent, the code falls through to the wrapped form below.
                    if (DeepLinkHandler.isSupportedDeepLink(url)) {
                        val intent = DeepLinkHandler.getIntentForDeepLink(Global2.accountManager().account, context, url)
                        if (intent != null) {
                            context!!.startActivity(intent)
                            return
                        }
                    }
                    // The url is percent-encoded so that its own ? and & characters stay inside
                    // the single url parameter of the openWebActivity link.
                    val intent = DeepLinkHandler.getIntentForDeepLink(Global2.accountManager().account, context,
                            "obnevio://openWebActivity?url=" + Uri.encode(url))
                    if (intent != null) {
                        context!!.startActivity(intent)
                    }
                }
            }

            override fun onFailure() {

            }
        })
    }
}
