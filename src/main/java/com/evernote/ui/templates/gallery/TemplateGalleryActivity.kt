/*
 * Hosts the template gallery in a single full-screen fragment and gives callers static helpers
 * that launch it. Callers use startGallery, startSupernote or createSupernoteIntent, which all
 * funnel into buildGalleryIntent and always write every extra. On first creation, onCreate reads
 * those extras back and repacks them into the fragment's arguments bundle. The back press goes to
 * the fragment first, and onPause hides the keyboard.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.evernote.util.KeyboardUtils
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.oldEverTask.R
import editor.EditorType

class TemplateGalleryActivity : EvernoteFragmentActivity() {

    override fun onBackPressed() {
        // The activity calls super.onBackPressed only when the hosted fragment implements
        // CanNavigateBackCallback and its canNavigateBack returns false, meaning the fragment had
        // no inner step to go back to.
        supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container)?.let {
            if (it is CanNavigateBackCallback) {
                if (!it.canNavigateBack()) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_gallery)
        // A saved state means the FragmentManager is restoring the fragment itself, so adding it
        // again here would stack a second gallery in the container.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.full_screen_fragment_container,
                    TemplateGalleryFragment().apply {
                        // The launch-from-note flag must be present, but it is not passed on to the fragment
                        intent.getSerializableExtra(LAUNCH_FROM_NOTE) as Boolean
                        // Note data and template type go under fragment-namespaced keys, while
                        // promo and the three ids reuse the activity's own keys. The non-null
                        // casts throw if TEMPLATE_TYPE or PROMO is absent, so every launch intent
                        // must set them.
                        arguments = bundleOf(
                            "com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA" to intent.getParcelableExtra<NoteData>(ARG_NOTE_DATA),
                            "com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE" to intent.getSerializableExtra(TEMPLATE_TYPE) as EditorType,
                            PROMO to intent.getSerializableExtra(PROMO) as Boolean,
                            SERIESID to intent.getSerializableExtra(SERIESID) as String?,
                            SUBSERIESID to intent.getSerializableExtra(SUBSERIESID) as String?,
                            TEMPLATEID to intent.getSerializableExtra(TEMPLATEID) as String?
                        )
                    }
                ).commit()
        }
    }

    /**
     * Extra keys written by buildGalleryIntent and read back in onCreate.
     */
    companion object {
        const val ARG_NOTE_DATA = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.ARG_NOTE_DATA"
        const val TEMPLATE_TYPE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATE_TYPE"
        const val LAUNCH_FROM_NOTE = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.LAUNCH_FROM_NOTE"
        const val SERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID"
        const val SUBSERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID"
        const val TEMPLATEID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID"
        const val PROMO = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO"

        /**
         * Every extra is put unconditionally, so onCreate's casts always find a value. The id
         * defaults are empty strings rather than null.
         */
        private fun buildGalleryIntent(
            context: Context,
            noteData: NoteData,
            templateType: EditorType = EditorType.UNO,
            launchFromNote: Boolean = false,
            promo: Boolean = false,
            seriesId: String? = "",
            subSeriesId: String? = "",
            templateId: String? = ""
        ) = Intent(context, TemplateGalleryActivity::class.java).apply {
            putExtra(ARG_NOTE_DATA, noteData)
            putExtra(TEMPLATE_TYPE, templateType)
            putExtra(LAUNCH_FROM_NOTE, launchFromNote)
            putExtra(PROMO, promo)
            putExtra(SERIESID, seriesId)
            putExtra(SUBSERIESID, subSeriesId)
            putExtra(TEMPLATEID, templateId)
        }

        /**
         * Opens the gallery with request code 1002. Promo stays false and the extra ids keep their
         * empty defaults, so only NoteData carries the guids.
         */
        @JvmStatic
        fun startGallery(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            launchFromNote: Boolean,
            templateType: EditorType,
            pushNotification: Boolean
        ) {
            fragment.startActivityForResult(
                buildGalleryIntent(
                    fragment.mActivity,
                    NoteData(
                        noteGuid,
                        notebookGuid,
                        launchFromNote = launchFromNote,
                        pushNotification = pushNotification
                    ),
                    templateType
                ), 1002
            )
        }

        /**
         * Positional arguments send openedFromNote to the LAUNCH_FROM_NOTE extra, while
         * launchFromNote goes inside NoteData. The series ids also travel only in NoteData, and
         * the request code is 1003.
         */
        fun startSupernote(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            seriesId: String?,
            subSeriesId: String?,
            launchFromNote: Boolean,
            openedFromNote: Boolean,
            pushNotification: Boolean?
        ) {
            fragment.startActivityForResult(
                buildGalleryIntent(
                    fragment.mActivity,
                    NoteData(
                        noteGuid,
                        notebookGuid,
                        launchFromNote = launchFromNote,
                        seriesId = seriesId,
                        subSeriesId = subSeriesId,
                        pushNotification = pushNotification
                    ),
                    EditorType.SUPERNOTE,
                    openedFromNote
                ), 1003
            )
        }

        /**
         * From an open note's template entrance: the note and its notebook travel in NoteData;
         * the gallery reads linked and business state from the notebook guid.
         */
        fun startSupernote(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            isLinked: Boolean,
            isBusiness: Boolean,
            isNewNote: Boolean,
            openedFromNote: Boolean,
            source: Any?
        ) {
            // This overload forwards with launchFromNote true inside NoteData, null series ids and
            // a null pushNotification, reaching the same 1003 launch.
            startSupernote(fragment, noteGuid, notebookGuid, null, null, true, openedFromNote, null)
        }

        /**
         * Returns the intent instead of starting it, so the caller picks how to launch it. Unlike
         * startSupernote, the ids and promo go into the top-level extras, and LAUNCH_FROM_NOTE
         * keeps its false default.
         */
        fun createSupernoteIntent(
            context: Context,
            promo: Boolean,
            seriesId: String?,
            subSeriesId: String?,
            templateId: String?
        ): Intent =
            buildGalleryIntent(
                context,
                NoteData("", "", true, "", ""),
                templateType = EditorType.SUPERNOTE,
                promo = promo,
                seriesId = seriesId,
                subSeriesId = subSeriesId,
                templateId = templateId
            )
    }

    override fun onPause() {
        // Hides any open soft keyboard before the activity leaves the foreground.
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }
}
