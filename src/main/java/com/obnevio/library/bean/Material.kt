/*
 * Holds one material record with its file, sync and playback fields, and is Java-serializable so
 * it can be passed whole. @Keep stops the shrinker from stripping or renaming it, and @Transient
 * fields hold in-memory UI state.
 */
package com.obnevio.library.bean

import android.net.Uri
import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Material : Serializable {
    var materialId: String? = null
    var name: String? = null
    var thumbnailHash: String? = null
    var thumbnailSize: String? = null
    var resourceHash: String? = null
    var resourceSize: Long = 0
    var audioLength: Long = 0
    /**
     * The getter turns the stored values "mp3" and "wav" into "audio/mpeg" and "audio/wav". Any
     * other value, null included, comes back as stored.
     */
    var mime: String? = null
        get() =
            when (field) {
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                else -> field
            }

    /**
     * Has no storage of its own, so setting videoLength to 5000 also makes audioLength 5000.
     */
    var videoLength: Long
        get() = audioLength
        set(value) {
            audioLength = value
        }
    var content: String? = null
    var extension: String? = null
    var createTime: Long = 0
    var updateTime: Long = 0
    var clientUpdateTime: Long = 0
    var syncTime: Long = 0
    var localFilePath: String? = null
    var localCoverImagePath: String? = null
    var hasLocalFile: Boolean = false
    var dirty: Boolean = false
    var hasDirtyFile: Boolean = false
    var syncState: Int = -1
    var active: Boolean = false
    var source: Int = 0
    var translateState: Int = 0
    var transferType: Int = 0
    var localType = 0

    /**
     * 标志的时间点
     */
    var mark: ArrayList<Long>? = null

    /**
     * Java serialization skips these fields, so after deserializing they read null, false or 0.
     */
    @Transient
    var fileUri: Uri? = null

    @Transient
    var isSelected: Boolean = false

    @Transient
    var isUploading: Boolean = false

    var accountId: String? = null
    var status: Int? = null

    @Transient
    var progress: Int = 0

    /**
     * For example, name "a" with extension "mp3" gives "a.mp3". A null or empty extension gives
     * the name alone, and a null name with "mp3" gives "null.mp3".
     */
    val fullName: String?
        get() = if (extension.isNullOrEmpty()) name else "$name.$extension"

    @Transient
    var operation: Operation? = null

    @Transient
    var selectMode = false

    override fun toString(): String {
        return "Material(materialId=$materialId, name=$name, thumbnailHash=$thumbnailHash, thumbnailSize=$thumbnailSize, resourceHash=$resourceHash, resourceSize=$resourceSize, audioLength=$audioLength, mime=$mime, extension=$extension, createTime=$createTime, updateTime=$updateTime, clientUpdateTime=$clientUpdateTime, syncTime=$syncTime, localFilePath=$localFilePath, hasLocalFile=$hasLocalFile, dirty=$dirty, hasDirtyFile=$hasDirtyFile, syncState=$syncState, active=$active,transferType=$transferType,localType=$localType,translateState:$translateState, accountId=$accountId,content=$content)"
    }
}
