/*
 * Bottom-sheet dialog that takes a web address for a bookmark and hands the work to helper classes
 * that share its views. onCreate inflates the layout, pins the window to the bottom at full width,
 * and wires the cancel button to DismissClickListener, the text field to BookmarkTextWatcher and
 * the insert button to BookmarkSubmitClickListener. Those helpers read the internal views and
 * defaultColor directly, and they call showStatusFor to report progress or errors. Once the window
 * gains focus, the soft keyboard is raised after a short delay.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.obnevio.oldEverTask.R
import app.composer.EditorCommands

class BookmarkInsertDialog(
    context: Context?,
    internal val dispatcher: EditorCommands
) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {
    /**
     * These view properties are lazy, so none may be read before setContentView in onCreate has
     * run.
     */
    private val cancelView: TextView by lazy { findViewById<TextView>(R.id.cancel) }
    internal val insertView: TextView by lazy { findViewById<TextView>(R.id.insert) }
    internal val mEdt: TextView by lazy { findViewById<TextView>(R.id.edt_insert) }
    internal val defaultColor: Int by lazy { Color.parseColor("#00BF66") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_webbookmark_video)
        window?.apply {
            //设置显示动画
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            //设置显示背景
            setBackgroundDrawableResource(android.R.color.transparent)
            //设置显示界面大小
            val wl = attributes
            wl?.width = WindowManager.LayoutParams.MATCH_PARENT
            wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = wl
        }
        // The status line starts invisible, which keeps its space, until showStatusFor reports
        // something.
        findViewById<TextView>(R.id.status).visibility = View.INVISIBLE
        cancelView.setOnClickListener(DismissClickListener(this))
        var normalColor = 0
        normalColor = context.resources.getColor(R.color.super_note_bookmark_insert)
        mEdt.addTextChangedListener(
                BookmarkTextWatcher(
                        this,
                        normalColor
                )
        )

        mEdt.requestFocus()

        insertView.setOnClickListener(BookmarkSubmitClickListener(this))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The 200 ms delay lets the focused window settle before the keyboard is requested,
            // and the runnable requests focus on the field again first.
            mEdt?.let { it.postDelayed(ShowKeyboardRunnable(it), 200) }
        }
    }

    private class ShowKeyboardRunnable(
            private val view: TextView
    ) : Runnable {
        override fun run() {
            view.requestFocus()
            val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(view, 0)
        }
    }

    private fun setStatusVisibility(visibility: Int) {
        val status = findViewById<TextView>(R.id.status)
        if (status.visibility != visibility) {
            findViewById<TextView>(R.id.status).visibility = visibility
        }
    }

    /**
     * With show true the status line becomes visible and, given a string resource id, its text is
     * replaced; a null id keeps the previous text. With show false it becomes GONE and frees its
     * space.
     */
    fun showStatusFor(show: Boolean = false, integer: Int? = null) {
        if (show) {
            setStatusVisibility(View.VISIBLE)
            if (integer != null) {
                findViewById<TextView>(R.id.status).text = context.getString(integer)
            }
        } else {
            setStatusVisibility(View.GONE)
        }
    }
}
