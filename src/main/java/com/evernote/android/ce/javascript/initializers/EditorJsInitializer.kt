package com.evernote.android.ce.javascript.initializers

import android.content.Context
import android.util.Log
import app.initializer.InitializerProvider
import app.log2.LogRouter
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.Callable

/**
 * Builds the note editor's init script from its setup, on the JavaScript scheduler; errors are
 * logged, then passed on.
 */
class EditorJsInitializer(
    private val context: Context,
    private val setupData: CommonEditorSetup,
    private val javascriptScheduler: Scheduler
) : InitializerProvider {

    override fun generateInitializer(): Single<String> =
        RxJavaPlugins.onAssembly(SingleFromCallable(Callable { CEInitHelper.getCEInitScript(setupData) }))
            .doOnError { LogRouter.log(Log.ERROR, null, it, null) }
            .subscribeOn(javascriptScheduler)
}
