/*
 * An empty marker interface for notebook picker callbacks; it declares no members.
 */
package com.evernote.ui

interface NotebookPickerCallback {}
