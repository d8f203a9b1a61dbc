/*
 * Empty marker type whose instances NoteHistorySaveCallback casts to CeFragmentHolder.
 */
package com.evernote.ui.note

interface NoteHistoryOwner
