/*
 * Binds process-start handling to the image processing service process.
 */
package com.evernote.android.arch.appstart

class ImageProcessingServiceProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.IMAGE_PROCESSING_SERVICE
}
