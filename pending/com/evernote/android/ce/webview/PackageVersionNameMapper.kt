package com.evernote.android.ce.webview

import android.content.pm.PackageInfo
import wi.j_2

internal object PackageVersionNameMapper : j_2<PackageInfo, String?> {

    /**
     * versionName may be null on PackageInfo.
     */
    override fun apply(packageInfo: PackageInfo): String? {
        return packageInfo.versionName
    }
}
