/*
 * Emits one Boolean that says whether to show the task guide prompt. It emits false at once unless
 * three things hold: the prompt has not been seen yet, the account was registered within a day,
 * and the create-note prompt flag is set. Otherwise it passes TaskCountQuery's result on through
 * TaskCountResultHandler, or through TaskCountErrorHandler if the count fails.
 */
package app.taskprompt

import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.util.Global
import app.ui.PreferenceHelper
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.internal.functions.Functions

/**
 * 任务引导提示的检查器
 *
 * 负责判断是否满足显示条件并发射结果
 */
object TaskPromptChecker : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val context = Evernote.getAppContext()
        val showGuidPrompt = Pref.SHOW_TASK_PROMPT.value
        val accountManager = Global.accountManager()
        val account = accountManager.account
        val registerTime = account.info().getRegistrationTime()
        // 24 * 60 * 60 * 1000L is one day in milliseconds. An account registered 25 hours ago
        // gives false here.
        val isRecentResisgter = System.currentTimeMillis() - registerTime <= 24 * 60 * 60 * 1000L
        val firstClickEdit = PreferenceHelper.getBoolean(context, "sp_home_main_tab_create_note_show_prompt", false)
        val isShowGudeBySession = !showGuidPrompt && isRecentResisgter && firstClickEdit
        //已显示过引导、注册超过一天或未满足新建笔记提示条件时，不需要显示；否则按任务数决定
        if (!isShowGudeBySession) {
            emitter.onNext(false)
            emitter.onComplete()
        } else {
            // No scheduler is set, so the count runs on the thread that subscribed to this
            // checker. onErrorReturn turns errors into 0, so they normally reach
            // TaskCountResultHandler as false.
            RxJavaPlugins.onAssembly(ObservableCreate(TaskCountQuery))
                .onErrorReturn(TaskCountErrorFallback)
                .subscribe(
                    TaskCountResultHandler(emitter),
                    TaskCountErrorHandler(emitter),
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }
}
