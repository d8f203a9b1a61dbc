/*
 * Binds process-start handling to the camera process through AppProcess.CAMERA.
 */
package com.evernote.android.arch.appstart

class CameraProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.CAMERA
}
