/*
 * Share code and url, both empty by default. @Keep stops shrinking from removing it.
 */
package com.evernote.task.model

import androidx.annotation.Keep

@Keep
class TaskShareBean {
    var code: String = ""
    var url: String = ""
}
