package com.evernote.ui.templates.gallery.beans

import java.io.Serializable

/**
 * What applying a template made (a note, a notebook, a space), handed back to the note screen as a
 * Serializable intent extra.
 */
abstract class TemplateApplyResult : Serializable
