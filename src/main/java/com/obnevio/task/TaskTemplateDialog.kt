/*
 * A dialog-styled activity that saves a task template, shares one as a WeChat mini program, or
 * both, depending on which intent extras it receives. onCreate registers observers on the view
 * model's save and URL results before starting that work, so the view model's answers drive the
 * UI. A saved template reveals the follow-up layout and starts a sync, while a generated URL is
 * sent as a mini-program share. The activity finishes after any URL result or a failed save.
 */
package com.obnevio.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.task.group.TaskListMenu
import com.evernote.Evernote
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.pinlock.LockableActivity
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.obnevio.evertask.wxapi.WechatApiHelper
import com.obnevio.oldEverTask.R
import com.obnevio.task.viewmodel.TaskTemplateViewModel
import kotlinx.coroutines.launch

class TaskTemplateDialog : LockableActivity() {

    /**
     * Created lazily on first use in onCreate, after super.onCreate; ViewModelProvider keeps one
     * instance per activity.
     */
    private val viewModel: TaskTemplateViewModel by lazy { ViewModelProvider(this).get(TaskTemplateViewModel::class.java) }

    /**
     * Filled from the intent before generateUrl runs, and read later by the URL observer.
     */
    private var shareTitle: String? = null

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit uses the fast fade-out with no entering animation.
        overridePendingTransition(0, R.anim.fade_out_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_temp_dialog)
        findViewById<TextView>(R.id.cancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.go_home).setOnClickListener {
            val intent = Intent(this, TaskHomeActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK discards the current task, so the home screen starts as
                // its new root.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
            finish()
        }

        viewModel.getSaveResult().observe(this, Observer {
            // On success the activity stays open with the save layout shown, leaving cancel and
            // go-home as the ways out.
            if (it.success) {
                // 保存成功
                findViewById<ConstraintLayout>(R.id.task_temp_root).setBackgroundColor(0x40000000)
                findViewById<LinearLayout>(R.id.task_save_layout).visibility = View.VISIBLE
                TaskSyncService.startSync(false, false)
            } else {
                ToastUtils.showText(it.error, Toast.LENGTH_LONG)
                finish()
            }
        })

        viewModel.getUrlResult().observe(this, Observer {
            try {
                if (it.success) {
                    // The share is built inside viewModelScope, and the finish call below runs
                    // right after launching it, without waiting.
                    viewModel.viewModelScope.launch {
                        val shareUrl = it.data as String
                        var title = shareTitle
                        val bitmap = TaskListMenu.compressToPng(this@TaskTemplateDialog.application, R.drawable.share_wechatminiprogram_default, 100)
                        try {
                            val miniProgramObj = WXMiniProgramObject().apply {
                                webpageUrl = "https://www.notes.example"
                                // 0: 正式版, 2: 体验版
                                miniprogramType = if (Evernote.isPublicBuild()) 0 else 2
                                userName = "MINI_PROGRAM_ORIGINAL_ID" // 小程序原始ID
                                path = shareUrl //小程序页面路径
                            }
                            val msg = WXMediaMessage(miniProgramObj).apply {
                                // A null or empty shareTitle falls back to the app name, which
                                // then serves as both title and description.
                                if (title.isNullOrEmpty()) {
                                    title = applicationContext.getString(R.string.app_name)
                                }
                                // Inside apply the local title shadows the message's field, so
                                // this.title is needed to assign the field.
                                this.title = title
                                description = title
                                thumbData = bitmap
                            }
                            //构造消息message
                            val req = SendMessageToWX.Req()
                            req.transaction = "yxbj_wechat_mini_program_share_transaction"
                            req.message = msg
                            // WXSceneSession sends the mini-program card to a chat session.
                            req.scene = SendMessageToWX.Req.WXSceneSession
                            val wxapi = WechatApiHelper.getWxApi()
                            wxapi.sendReq(req)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    ToastUtils.showText(it.error, Toast.LENGTH_LONG)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finish()
        })

        val taskInfo = intent.getStringExtra("SAVE_TEMPLATE_INFO_EXTRA")
        // Both extras may be present; each starts its own request, and the save and share
        // observers react independently.
        if (!taskInfo.isNullOrEmpty()) {
            // 保存任务模板
            viewModel.saveTemplate(taskInfo)
        }
        val shareInfo = intent.getStringExtra("SHARE_INFO_EXTRA")
        shareTitle = intent.getStringExtra("SHARE_INFO_EXTRA_TITLE")
        if (!shareInfo.isNullOrEmpty()) {
            // 分享
            viewModel.generateUrl(shareInfo)
        }
    }
}
