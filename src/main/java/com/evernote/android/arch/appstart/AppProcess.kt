/*
 * Lists the app's processes, each with an id, a forked flag and the process-name suffix used to
 * match it.
 */
package com.evernote.android.arch.appstart

enum class AppProcess(internal val id: Int, val forked: Boolean, internal val processName: String) {
    MAIN(1, false, ""),
    CAMERA(2, true, ":camera"),
    IMAGE_PROCESSING_SERVICE(3, true, ":imageProcessingService"),
    MARKUP(4, true, ":markup"),
    WEB_SOCKET(5, true, ":ws"),
    GROUND(6, true, ":guard"),
    XG_PUSH_VIP(7, true, ":xg_vip_service")
    ;

    /** Ends this process, which is the one running (Global2.evernoteProcess()). */
    fun kill() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    companion object {
        /**
         * Set once per process by ProcessNameProvider.onCreate and null until then.
         */
        var current: AppProcess? = null
    }
}
