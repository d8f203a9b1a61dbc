/*
 * Reacts to the message store confirming that a message was marked read. It flags the list entry
 * at the given position as read and redraws that row. It then routes by the message's type code.
 * Types "1" and "5" open a note by guid and shard. Type "4" opens its url, or the home page when
 * there is no url. Type "2" does nothing, and every other type opens its url through a deep link.
 * A failure is only logged.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import logging.Logger2
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.util.Global2
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDb
import app.deeplink.DeepLinkHandler

class ProfileMessageActionCallback(
    private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
    private val position: Int,
    private val receiveBean: WebSocketReceiveBean
) : WebSocketDb.ResultCallback {

    override fun onSuccess() {
        Logger2.log("ProfileMyMessageListFragment success.....")
        (adapter.fragment.messages[position] as WebSocketReceiveBean).data.isRead = true
        adapter.notifyItemChanged(position)
        if (receiveBean.type.equals("1") || receiveBean.type.equals("5")) {
            receiveBean?.let {
                if (it != null && it.data != null) ProfileMyMessageListFragment.openNoteLink(adapter.fragment, it.data.guid, it.data.shard)
            }
        } else if (receiveBean.type.equals("2")) { // 点击消息没跳转
        } else if (receiveBean.type.equals("4")) {
            receiveBean?.let {
                if(it.data != null && !TextUtils.isEmpty(it.data.url)){
                    // Type "4" takes the account from the fragment, while the fallback branch
                    // below takes it from Global2's account manager.
                    if(DeepLinkHandler.isSupportedDeepLink(it.data.url)){
                        adapter.fragment.startActivity(
                            DeepLinkHandler.getIntentForDeepLink(adapter.fragment.account,adapter.fragment.requireContext(),it.data.url))
                    }else{
                        adapter.fragment.startActivity(WebActivity.createUrlIntent(adapter.fragment.context, Uri.parse(it.data.url)))
                    }
                }else{
                    // Type "4" with no data or an empty url still leads somewhere: it opens the
                    // home page.
                    HomePageActivity.start(adapter.fragment.context)
                }
            }
        } else {
            if (receiveBean.type.equals("7")) {
                Logger2.log("ProfileMyMessageListFragment SPEECH_TO_TEXT guid = ${receiveBean.data.guid}")
            }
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
                        // getIntentForDeepLink may return null, and then nothing starts. The
                        // return stops the wrapped path from running too.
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

    override fun onFailure() {
        Logger2.log("ProfileMyMessageListFragment failed.....")
    }
}
