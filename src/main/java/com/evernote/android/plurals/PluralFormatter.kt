package com.evernote.android.plurals

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.core.os.ConfigurationCompat
import app.log2.LogRouter
import java.util.Locale

/**
 * Formats text that supports plural definitions.
 */
class PluralFormatter(private val context: Context) {

  /**
   * Locale of this formatter, initially taken from the context's configuration
   */
  @VisibleForTesting
  var locale: Locale = ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()

  /**
   * The plural rules are picked from the locale's language once, at construction, so reassigning
   * locale later does not change which plural forms are chosen.
   */
  private val plurr: PlurrImpl = PlurrImpl(locale.language)

  /**
   * Resolves the string resource and formats it with a single named parameter; errors fall back to
   * the unformatted template.
   */
  fun format(@StringRes template: Int, name: String, value: String): String {
    val string: String = context.getString(template)
    return this.format(string, name, value)
  }

  fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String {
    val string = context.getString(template)
    return format(string, name1, value1, name2, value2)
  }

  fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String): String {
    val string: String = context.getString(template)
    return format(string, name1, value1, name2, value2, name3, value3)
  }

  fun format(
    @StringRes template: Int,
    name1: String, value1: String,
    name2: String, value2: String,
    name3: String, value3: String,
    name4: String, value4: String
  ): String {
    val string: String = context.getString(template)

    return format(string, name1, value1, name2, value2, name3, value3, name4, value4)
  }

  /**
   * Retrieves appropriate pluralization form from plural-aware template. Replaces template parameter by the specified value.
   *
   * @param template Template with possible plural forms
   * @param value Property value
   *
   * @return string with applied plural substitution and parameter replacement
   */
  fun format(template: String, value: Any): String {
    // Any value is reduced to its toString() text and bound to the default parameter name "N".
    return format(template, value.toString())
  }

  fun format(template: String, value: String): String {
    return format(template, "N", value)
  }

  /**
   * Retrieves appropriate pluralization form from plural-aware template. Replaces template parameter by the specified value.
   *
   * @param template Template with possible plural forms
   * @param name Property name
   * @param value Property value
   *
   * @return string with applied plural substitution and parameter replacement
   */
  fun format(template: String, name: String = "N", value: String): String {
    // Any exception from the plural engine is logged and the raw template is returned, so callers
    // always get a string instead of a crash.
    try {
      return plurr.format(template, mutableMapOf(name to value))
    } catch (e: Exception) {
      if (LogRouter.isLoggable(Log.ERROR, null)) {
        LogRouter.log(Log.ERROR, null, e, "format(): returns template for plural")
      }
      return template
    }
  }

  /**
   * Retrieves appropriate pluralization form from plural-aware template. Replaces template parameters by the specified values.
   *
   * In order to use multiple parameters named placeholders should be used. E.g.
   * val template = "%A, %B, %N";
   * format(template, "A", "A_value", "B", "B_value", "N", "2")
   *
   * @param template Template with possible plural forms
   * @param args Property pairs. Property name is NOT wrapped with % characters
   *
   * @return string with applied plural substitution and parameter replacement
   */
  fun format(template: String, vararg args: String): String {
    // Arguments must alternate name, value; an odd count or a bad template makes the engine throw,
    // and the template itself is returned.
    try {
      return plurr.format(template, args)
    } catch (e: Exception) {
      if (LogRouter.isLoggable(Log.ERROR, null)) {
        LogRouter.log(Log.ERROR, null, e, "format(): returns template for plural")
      }
      return template
    }
  }

}
