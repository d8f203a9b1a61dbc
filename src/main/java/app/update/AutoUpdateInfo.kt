/*
 * Holds whether an update was found and its optional download Uri.
 */
package app.update

import android.net.Uri

data class AutoUpdateInfo(val isUpdateFound: Boolean, val downloadUri: Uri?)
