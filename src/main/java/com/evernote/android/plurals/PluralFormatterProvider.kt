/*
 * Supplies a PluralFormatter to callers through a single accessor.
 */
package com.evernote.android.plurals

interface PluralFormatterProvider {
  fun getFormatter(): PluralFormatter
}
