/*
 * Binds process-start handling to the process named by AppProcess.XG_PUSH_VIP.
 */
package com.evernote.android.arch.appstart

class XGPushProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.XG_PUSH_VIP
}
