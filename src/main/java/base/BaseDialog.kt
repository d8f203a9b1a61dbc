package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.obnevio.oldEverTask.R

/**
 * Bottom dialog of the super note editor. It shows the block type options, then lets the subclass
 * tint the current choice and bind the option views.
 */
abstract class BaseDialog(context: Context?) : Dialog(context!!, R.style.SuperNoteFontStyleBottomDialog) {

    protected abstract fun applyTint()

    protected abstract fun bindClickListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_block_type)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        applyTint()
        bindClickListeners()
    }
}
