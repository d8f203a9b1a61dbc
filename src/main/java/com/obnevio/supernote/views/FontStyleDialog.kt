/*
 * Bottom dialog that shows one formatting panel, for font weight, color or size, chosen by type.
 * onCreate sets up the bottom, full-width window, may resize the root layout, wires cancel to
 * dismiss and then adds the matching panel to the container. Provider objects build the panels
 * lazily, so only the panel that is shown gets created here.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.obnevio.oldEverTask.R
import app.editbar.ColorHelper
import app.notebook.NotebookDbUtil

/**
 * 超级笔记字体样式底部弹窗
 */
class FontStyleDialog(
    context: Context,
    private val type: Int,
    internal val callback: FormattingBarView.CeCommandDispatcher?,
    internal val param: String = "",
    internal val onResult: ((String) -> Unit)? = null
) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {
    private val container: LinearLayout by lazy(ContainerLayoutProvider(this))
    private val colorView: FontColorView by lazy(FontColorViewProvider(this, context))
    private val sizeView: FontSizeView by lazy(FontSizeViewProvider(this, context))
    private val weightView: FontWeightView by lazy(FontWeightViewProvider(this, context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_font_style)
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
        // When ColorHelper reports a positive value, the root height becomes that value plus 75 dp
        // in pixels; for example, 200 plus a converted 150 gives 350.
        if (ColorHelper.getOverrideColor() > 0) {
            findViewById<LinearLayout>(R.id.parent).layoutParams.height =
                ColorHelper.getOverrideColor() + NotebookDbUtil.dpToPx(context, 75)
        }
        findViewById<View>(R.id.cancel).apply {
            setOnClickListener {
                dismiss()
            }
        }
        // 类型决定显示哪个视图: 3 字重, 1 颜色, 2 字号
        when (type) {
            // A type other than 3, 1 or 2 matches no branch, so the dialog shows no panel and only
            // the cancel button.
            3 -> {
                container.addView(weightView)
            }
            1 -> {
                colorView.apply {
                    // For the color panel, param must hold a decimal integer; the default empty
                    // string would make toInt throw NumberFormatException.
                    setCurrentColor(param.toInt())
                }
                container.addView(colorView)
            }
            2 -> {
                sizeView.setCurrentFontSize(param)
                container.addView(sizeView)
            }
        }
    }
}
