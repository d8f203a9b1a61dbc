/*
 * Binds process-start handling to the main process through AppProcess.MAIN.
 */
package com.evernote.android.arch.appstart

class MainProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.MAIN
}
