/*
 * Holds a service reply: quota and upload limit as strings, a message, a code and the returned
 * material.
 */
package com.obnevio.library.bean

import java.io.Serializable

class ServiceData : Serializable {
    var isUpdated: Boolean = false
    var usedQuota: String = "0"
    var uploadLimit: String = "0"
    var message: String = ""
    var metadata: Material? = null
    var code: Int = 0
}
