/*
 * Routes taps on home-screen rows to one of three destinations. Rows flagged as templates either
 * open a web page listing templates, when their guid equals the template path, or launch a WeChat
 * mini program with the guid as the page path. Every other row opens its task list through the
 * supplied TaskListActions. Each template branch records a tracking event before it navigates.
 */
package com.evernote.task.ui.binder

import android.net.Uri
import android.view.View
import android.widget.Toast

import app.log2.LogRouter
import app.task.group.TaskListActions
import app.util.format.ServerUrls

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker2
import com.evernote.task.model.TaskItem
import com.evernote.ui.WebActivity
import com.evernote.util.Global2
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.evertask.wxapi.WechatApiHelper
import com.obnevio.oldEverTask.R

internal class HomeItemClickListener(
    private val isTemplateItem: Boolean,
    private val item: TaskItem,
    private val itemClick: TaskListActions
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        if (isTemplateItem) {
            // Only this exact guid opens the web template list; any other template guid falls
            // through to the mini program branch below.
            if (item.getItemGuid() == "/pages/templ/template") {
                Tracker2.trackEvent(
                    "homepage",
                    "task_templatet_click",
                    "task_templatet_click",
                    null
                )
                if (LogRouter.isLoggable(3, null)) {
                    LogRouter.log(3, null, null, "trackTaskHomeClick eventLabel:task_templatet_click")
                }
                val baseUrl = ServerUrls.getBaseUrl()
                // The account's service level goes into the query string, so the page URL becomes
                // the base URL plus "/list-template?serviceLevel=" plus that level's value.
                val serviceLevel = Global2.accountManager().account.info().serviceLevel
                val url: String =
                    baseUrl + "/list-template?serviceLevel=" + serviceLevel.value
                val context = view.context
                val intent = WebActivity.createUrlIntent(context, Uri.parse(url))
                intent.putExtra("EXTRA_SHOW_HEADER", true) //true 标题样式
                intent.putExtra(
                    "EXTRA_LEFT_ICON_STYLE",
                    1
                )
                context?.startActivity(intent)
            } else {
                Tracker2.trackEvent(
                    "homepage",
                    "cooperation_click",
                    "cooperation_click",
                    null
                )
                val cont = view.context
                val file = item.getItemGuid()
                // Without a context, neither the toast nor the WeChat check can run, so the tap is
                // dropped after its event has already been tracked.
                if (cont==null) return
                // When WeChat is not installed, a long toast says so and no launch request is
                // sent.
                if (!WechatApiHelper.isWechatInstalled(WechatApiHelper.getWxApi(), cont)) {
                    Toast.makeText(
                        cont,
                        R.string.wechat_not_installed_account_preference,
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                val req = WXLaunchMiniProgram.Req()
                req.userName = "gh_xxxxxxxxxxxx" // 填小程序原始id
                req.path = file // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                // Public builds open the release mini program; every other build opens the preview
                // type.
                req.miniprogramType =
                    if (Evernote.isPublicBuild()) WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE else WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW// 可选打开 开发版，体验版和正式版
                WechatApiHelper.getWxApi().sendReq(req)
            }
        } else {
            // Non-template rows open the task list keyed by the item's guid, which must be
            // non-null here, together with its title.
            itemClick.openTaskList(item.getItemGuid()!!, item.getItemTitle())
        }
    }
    }
