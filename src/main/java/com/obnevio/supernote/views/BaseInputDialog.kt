/*
 * Base for bottom-anchored dialogs with a single text field. Subclasses supply the string
 * resources, an optional starting text and the confirm handler. onCreate inflates the shared
 * layout, stretches the window to full width at the bottom of the screen and then calls
 * setupViews, which fills the views and wires the buttons. Cancel always dismisses. Confirm hands
 * the field's current text to onConfirm, which decides whether the dialog closes.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import app.composer.EditorCommands
import com.obnevio.oldEverTask.R

abstract class BaseInputDialog(
    context: Context?,
    protected val listener: EditorCommands?
) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    /**
     * Each view is looked up on first access and then cached, so nothing may read these properties
     * before setContentView has run in onCreate.
     */
    private val cancelView by lazy { findViewById<TextView>(R.id.cancel) }
    private val insertView by lazy { findViewById<TextView>(R.id.insert) }
    protected val editText by lazy { findViewById<EditText>(R.id.edt_insert) }
    private val titleView by lazy { findViewById<TextView>(R.id.tv_title) }
    private val secondaryTitleView by lazy { findViewById<TextView>(R.id.tv_secondary_title) }
    protected val guideView by lazy { findViewById<TextView>(R.id.tv_guide) }
    private val secondaryTitleLayout by lazy {
        findViewById<RelativeLayout>(
            R.id.rl_secondary_title
        )
    }
    protected val actionView by lazy {
        findViewById<TextView>(R.id.tv_action)
    }

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val cancelTextRes: Int

    @get:StringRes
    abstract val confirmTextRes: Int

    @get:StringRes
    abstract val hintRes: Int

    /**
     * The value -1 marks "no secondary title"; setupViews hides that row for it even when
     * shouldShowSecondaryTitle returns true.
     */
    @get:StringRes
    abstract val secondaryTitleRes: Int

    abstract val defaultText: String?

    abstract fun shouldShowSecondaryTitle(): Boolean

    open fun onActionClick() {}

    abstract fun onConfirm(content: String)

    /**
     * Subclasses that override this must call super, because all text filling, visibility and
     * click wiring happens here.
     */
    @CallSuper
    protected open fun setupViews() {
        titleView.setText(titleRes)
        cancelView.setText(cancelTextRes)
        insertView.setText(confirmTextRes)
        editText.setHint(hintRes)

        // The cursor is placed after the preset text, so for "abc" the selection is 3 and typing
        // appends.
        defaultText?.let { text ->
            editText.setText(text)
            editText.setSelection(text.length)
        }

        if (shouldShowSecondaryTitle() && secondaryTitleRes != -1) {
            secondaryTitleLayout.visibility = View.VISIBLE
            secondaryTitleView.setText(secondaryTitleRes)
        } else {
            secondaryTitleLayout.visibility = View.GONE
        }

        // Only the InsertVideoDialog subclass shows the extra action button, and onActionClick
        // does nothing unless it is overridden.
        actionView.visibility = if (this is InsertVideoDialog) View.VISIBLE else View.GONE
        actionView.setOnClickListener {
            onActionClick()
        }
        cancelView.setOnClickListener {
            dismiss()
        }
        insertView.setOnClickListener {
            // Confirm does not dismiss here; each onConfirm implementation closes the dialog
            // itself when the input is accepted.
            onConfirm(editText.text.toString())
        }

        // The focus and keyboard request is posted with a 200 ms delay, so it runs after the
        // dialog window is shown rather than during onCreate.
        editText.postDelayed({
            editText.requestFocus()
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_input)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        //设置宽度和高度
        val params = window?.attributes
        // The attributes are copied out, edited and then reassigned to the window, since the new
        // width and height only apply once they are set back.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT //宽度要全屏
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT //高度按需调整
        window?.attributes = params
        // setupViews runs last, after setContentView, so that the lazy view lookups can find their
        // ids.
        setupViews()
    }
}
