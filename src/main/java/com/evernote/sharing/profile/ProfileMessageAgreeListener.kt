/*
 * Handles a tap on a message row's approve control. A row that already shows its approved or
 * refused label ignores the tap. Otherwise it resets the badge count and asks the store to record
 * agree "2". Once the store confirms, it marks the list entry as agreed and read and redraws the
 * row. Types "1", "2" and "4" then save the bean and send an approval bean to BadgeNotifier. Other
 * types open the message url the same way as ProfileMessageActionCallback. A store failure is
 * ignored.
 */
package com.evernote.sharing.profile

import android.text.TextUtils
import android.view.View
import eventbus.BadgeNotifier
import com.evernote.util.Global2
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.websocket.service.WebSocketService
import app.deeplink.DeepLinkHandler

class ProfileMessageAgreeListener(
    private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
    private val viewHolder: ProfileMyMessageListFragment.MessageHolder,
    private val receiveBean: WebSocketReceiveBean,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The visible status labels are the only "already reviewed" check, so row binding must
        // show them for reviewed messages.
        if (viewHolder.refusedText.visibility == View.VISIBLE || viewHolder.approvedText.visibility == View.VISIBLE) {
            return  //已经审核过
        }
        // The badge resets before the store write, even if that write later fails.
        WebSocketService.resetBadgeCount()
        WebSocketDb.markAgreed(receiveBean.id, "2", object : WebSocketDb.ResultCallback {
            override fun onSuccess() {
                (adapter.fragment.messages[position] as WebSocketReceiveBean).data.agree = "2"
                (adapter.fragment.messages[position] as WebSocketReceiveBean).data.isRead = true
                adapter.notifyItemChanged(position)

                if(receiveBean.type.equals("1") || receiveBean.type.equals("2") || receiveBean.type.equals("4")){
                    WebSocketSendBean().apply {
                        // The send bean copies the received data but sets agree "2" and
                        // clientActionType 2. Its id and type are taken from the received message.
                        data = WebSocketSendBean.receiveDataToSendData(receiveBean.data).apply {
                            agree = "2"
                            clientActionType = 2
                        }
                        id = receiveBean.id
                        type = receiveBean.type
                    }.also {
                        // receiveBean is saved before the approval is sent.
                        WebSocketDb.saveBean(receiveBean)
                        BadgeNotifier.getInstance().send(it)
                    }
                }else{
                    adapter.fragment.context?.let { c ->
                        receiveBean?.let{ bean ->
                            if(TextUtils.isEmpty(bean.data.url)) return
                            val url = bean.data.url
                            //如果为deeplink链接，直接走deeplink路径
                            if(url.let { DeepLinkHandler.isSupportedDeepLink(it) }){
                                val intent = DeepLinkHandler.getIntentForDeepLink(
                                    Global2.accountManager().account,
                                    c,
                                    url
                                )
                                intent?.let { c.startActivity(it) }
                                return
                            }
                            //否则，以webview的方式开启
                            val intent = DeepLinkHandler.getIntentForDeepLink(
                                Global2.accountManager().account,
                                c,
                                "notesapp://openWebActivity?url=${url}"
                            )
                            intent?.let { c.startActivity(it) }
                        }
                    }
                }

            }

            // On failure the badge stays reset and the row stays unchanged.
            override fun onFailure() {}
        })

    }
}
