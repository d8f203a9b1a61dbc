/*
 * Reads the versionName of a PackageInfo, which may be null, for use as an RxJava map function.
 */
package com.evernote.android.ce.webview

import android.content.pm.PackageInfo
import io.reactivex.functions.Function

internal object PackageVersionNameMapper : Function<PackageInfo, String?> {

    override fun apply(packageInfo: PackageInfo): String? {
        return packageInfo.versionName
    }
}
