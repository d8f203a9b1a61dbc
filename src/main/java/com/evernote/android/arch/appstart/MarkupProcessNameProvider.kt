/*
 * Binds process-start handling to the markup process through AppProcess.MARKUP.
 */
package com.evernote.android.arch.appstart

class MarkupProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.MARKUP
}
