/*
 * Abstract base type with no members, state or behavior of its own.
 */
package com.evernote.ui.helper;

public abstract class HelperBase {
}
