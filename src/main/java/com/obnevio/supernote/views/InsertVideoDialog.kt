/*
 * Input dialog for inserting an online video, built on BaseInputDialog, to which it supplies the
 * title, secondary title, hint, confirm and cancel resources. setupViews shows a guide link, swaps
 * the action view and a clear icon as the field fills or empties, and hides the status line on
 * every edit. The action view attaches a file through the note fragment instead. Confirming sends
 * the address to the editor listener, and the dialog closes only when the editor accepts it.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.types.ResultCallback
import com.evernote.ui.WebActivity
import com.evernote.ui.widget.SimpleTextWatcher
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import app.composer.EditorCommands

class InsertVideoDialog(
    context: Context?,
    editorProvider: EditorCommands?,
    private val noteFragment: SuperNoteFragment?
) : BaseInputDialog(context, editorProvider) {
    override val titleRes: Int
        get() {
            return R.string.insert_video_title
        }

    override fun shouldShowSecondaryTitle(): Boolean {
        return true
    }

    override val secondaryTitleRes: Int
        get() {
            return R.string.insert_video_secondary_title
        }

    override val hintRes: Int
        get() {
            return R.string.insert_video_hint
        }

    override val defaultText: String?
        get() {
            return ""
        }

    override val confirmTextRes: Int
        get() {
            return R.string.insert_video_confirm
        }

    override val cancelTextRes: Int
        get() {
            return R.string.insert_video_cancel
        }

    override fun setupViews() {
        super.setupViews()
        with(guideView) {
            visibility = View.VISIBLE
            setOnClickListener { this@InsertVideoDialog.context.startActivity(WebActivity.createUrlIntent(this@InsertVideoDialog.context, Uri.parse("https://www.help.example/new/hc/articles/videoblock-in-supernotes/"))) }
        }
        val ivClear = findViewById<ImageView>(R.id.iv_clear)
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Non-empty text hides the action view and shows the clear icon, and empty text
                // does the reverse. A null editable skips the swap but still hides the status
                // line.
                editable?.let { text ->
                    if (text.isNotEmpty()) {
                        actionView.visibility = View.GONE
                        ivClear.visibility = View.VISIBLE
                    } else {
                        actionView.visibility = View.VISIBLE
                        ivClear.visibility = View.GONE
                    }
                }
                hideStatus()
            }
        })
        ivClear.setOnClickListener {
            // Clearing goes through the text watcher, which brings back the action view and hides
            // the clear icon.
            editText.setText("")
        }
    }

    override fun onActionClick() {
        noteFragment?.attachFile()
        dismiss()
    }

    override fun onConfirm(input: String) {
        // Empty input is ignored with no message. With a null listener the call is skipped as
        // well, and the dialog stays open.
        if (input.isEmpty()) {
            return
        }
        listener?.insertOnlineVideo(input, object : ResultCallback<Boolean> {
            override fun accept(ok: Boolean) {
                if (ok == true) {
                    hideStatus()
                    listener?.insertOnlineVideoSource(input)
                    this@InsertVideoDialog.dismiss()
                } else {
                    findViewById<TextView>(R.id.status).run {
                        visibility = View.VISIBLE
                        text = this@InsertVideoDialog.context.getString(R.string.link_invalid_get_video_walkthrough)
                    }
                }
            }
        })
    }

    private fun hideStatus() {
        with(findViewById<TextView>(R.id.status)) {
            // The status line is hidden only when it is visible, and its click listener is cleared
            // at the same time.
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }
}
