/*
 * Vertical container for a RecyclerView of create-note types and a scroll progress track. setData
 * switches the grid to four vertical columns for up to 8 items, or to a two-row horizontal strip
 * for more items, and the progress bar then slides along its track as the strip scrolls.
 * itemClicks exposes the adapter's click stream.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.utils.dpToPx
import com.evernote.ui.skittles.NoteType
import com.obnevio.oldEverTask.R
import android.view.View

class MainMenu : LinearLayoutCompat {
    private lateinit var mLayoutManager: GridLayoutManager
    private lateinit var mMenuAdapter: MainTabMenuAdapter

    // The views of view_mian_menu that this menu drives.
    private val recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
    /**
     * Each access runs findViewById again, so these getters work only after setupViews has
     * inflated view_mian_menu.
     */
    private val progress: View get() = findViewById(R.id.progress)
    private val progress_bar: View get() = findViewById(R.id.progress_bar)

    constructor(context: Context) : super(context) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    private fun setupViews() {
        orientation = LinearLayoutCompat.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mian_menu, this)
        val displayMetrics = context.resources.displayMetrics
        val windowWidth = if(displayMetrics.widthPixels < displayMetrics.heightPixels){
            displayMetrics.widthPixels
        }else{
            displayMetrics.heightPixels
        }
        // Based on the shorter screen side, so the width does not change with rotation; e.g.
        // 1080px at a density where 37dp is 111px gives 969px, and the adapter makes 242px cells.
        val itemWidth = windowWidth - context.dpToPx(37)
        mMenuAdapter = MainTabMenuAdapter(itemWidth)
        recycler_view.adapter = mMenuAdapter
        // Starts as a two-row horizontal grid until setData chooses the layout.
        mLayoutManager = GridLayoutManager(recycler_view.context, 2)
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        recycler_view.layoutManager = mLayoutManager
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val scrollX = recyclerView.computeHorizontalScrollExtent()
                val maxX = recyclerView.computeHorizontalScrollRange()
                // The track is shown only for more than 8 items, the same threshold setData uses
                // for the strip.
                progress.isVisible = mMenuAdapter.itemCount > 8
                if (progress.isVisible) {
                    // Offset divided by the scrollable distance (range minus extent); e.g. offset
                    // 150, range 1000, extent 700 gives 0.5, which moves the bar half of the free
                    // track.
                    val progressPercent = Math.max(0f, Math.min(100f, recyclerView.computeHorizontalScrollOffset().toFloat() / (maxX - scrollX)))
                    progress_bar.translationX = (progress.width - progress_bar.width) * progressPercent
                }
            }
        })
    }

    val itemClicks get() = mMenuAdapter.clickSubject
    fun scrollToTop() {
        mLayoutManager.scrollToPosition(0)
    }

    /**
     * Up to 8 items get a 4-span vertical grid; more items get 2 horizontal rows, which the
     * adapter reorders for. A positive width replaces the item width, but only for cells created
     * after the change.
     */
    fun setData(items: List<NoteType?>, width: Int) {
        val (orientation, spanCount) = if (items.size <= 8) {
            RecyclerView.VERTICAL to 4
        } else {
            RecyclerView.HORIZONTAL to 2
        }
        mLayoutManager.orientation = orientation
        mLayoutManager.spanCount = spanCount
        mMenuAdapter.items = items
        if (width > 0) mMenuAdapter.itemWidth = width
        progress.isVisible = mMenuAdapter.itemCount > 8
    }
}
