/*
 * Binds process-start handling to the process named by AppProcess.GROUND.
 */
package com.evernote.android.arch.appstart

class GroundProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.GROUND
}
