package app.ui

import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * The locale the configuration puts first.
 */
fun Configuration.primaryLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locales[0] else @Suppress("DEPRECATION") locale
