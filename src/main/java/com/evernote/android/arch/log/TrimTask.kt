package com.evernote.android.arch.log

import io.reactivex.functions.Action

internal class TrimTask(private val owner: TrimMapper) : Action {
    override fun run() {
        // Runs when the first-message stage terminates or is disposed.
        owner.owner.trimFile()
    }
}
