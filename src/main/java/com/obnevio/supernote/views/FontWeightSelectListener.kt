/*
 * Runs when the font weight row at a given index is picked. It moves the check mark to that row,
 * refreshes the list, reports a block key through onWeightSelected and applies the matching editor
 * command.
 */
package com.obnevio.supernote.views

import app.composer.FontWeight

internal class FontWeightSelectListener(
        private val iterator: Map.Entry<*, FontWeight>,
        private val fontWeightView: FontWeightView
) : (Int) -> Unit {
    override fun invoke(index: Int) {

        fontWeightView.apply {
            items.apply {
                for (item in this) {
                    item.isChecked = false
                }

            }
            // The index must lie inside items. The weight applied below comes from the entry fixed
            // at construction, not from this index.
            items[index].isChecked = true
            adapter?.notifyDataSetChanged()
            // If formattingListener has no commands, the key is still reported but nothing is
            // applied. T calls insertHeading, while the other weights pass their value to
            // setHeading.
            when (iterator.value) {
                FontWeight.H1 ->
                    apply {
                        onWeightSelected.invoke("insert_block_title_1")
                        formattingListener.commands?.setHeading(iterator.value)
                    }

                FontWeight.H2 ->
                    apply {
                        onWeightSelected.invoke("insert_block_title_2")
                        formattingListener.commands?.setHeading(iterator.value)
                    }

                FontWeight.H3 ->
                    apply {
                        onWeightSelected.invoke("insert_block_title_3")
                        formattingListener.commands?.setHeading(iterator.value)
                    }

                FontWeight.T ->
                    apply {
                        onWeightSelected.invoke("insert_block_text")
                        formattingListener.commands?.insertHeading()
                    }
            }
        }
    }
}
