/*
 * Builds the editor's JavaScript initialization script as a Single that does no work until
 * subscribed. On subscription the script is generated on the JavaScript scheduler, and failures
 * are logged before they reach the subscriber.
 */
package com.evernote.android.ce.javascript.initializers

import android.content.Context
import android.util.Log
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import editor.EditorType
import app.initializer.InitializerProvider as Initializer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable
import app.log2.LogRouter

class TemplateGalleryJsInitializer(
    private val context: Context,
    private val setupData: CommonEditorSetup,
    private val javascriptScheduler: Scheduler,
    private val infoProvider: EditorUrlBuilder,
) : Initializer {

    override fun generateInitializer(): Single<String> {
        // onAssembly applies any global RxJava assembly hook, and the callable runs once per
        // subscription.
        return RxJavaPlugins.onAssembly(SingleFromCallable(Callable {
            // Only a SUPERNOTE template type also passes the editor type to the script builder.
            if (infoProvider.templateType == EditorType.SUPERNOTE) CEInitHelper.getCEInitScript(setupData, infoProvider.editorType)
            else CEInitHelper.getCEInitScript(setupData)
        }))
            .doOnError { LogRouter.log(Log.ERROR, null, it, null) }
            .subscribeOn(javascriptScheduler)
    }
}
