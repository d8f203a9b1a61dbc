/*
 * RecyclerView adapter for the create-note menu. Each cell shows a NoteType's title and icon, is a
 * quarter of the item width wide, and publishes its view and type on clickSubject when tapped.
 * Lists longer than 8 are reordered for MainMenu's two-row horizontal grid.
 */
package com.obnevio.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.oldEverTask.R
import com.evernote.Evernote
import com.evernote.ui.skittles.NoteType
import kotlin.math.min
import org.jetbrains.anko.sdk27.coroutines.onClick

class MainTabMenuAdapter(private var totalWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 拦截点击事件
    val clickSubject = io.reactivex.subjects.PublishSubject.create<Pair<View, NoteType>>()
    var items: List<NoteType?> = emptyList()
        set(value) {
            if(value.size <= 8){
                field = value
                notifyDataSetChanged()
                return
            }
            val nItems = arrayOfNulls<NoteType?>(value.size).toMutableList()
            // 默认8项 2行插满
            val columnCount = min(8,value.size)
            val column1 = value.subList(0, columnCount)
            val column2 = value.subList(columnCount, value.size)
            column1.forEachIndexed { index, noteType ->
                val horizontalIndex = index / columnCount * columnCount
                val horizontalOffset = index % columnCount
                // The first four items go to even slots 0,2,4,6, which is the top row; the next
                // four go to odd slots 1,3,5,7, the bottom row.
                val placeIndex = if(horizontalOffset < columnCount / 2){
                    horizontalIndex + horizontalOffset * 2
                }else{
                    horizontalIndex + 1 + (horizontalOffset - columnCount / 2) * 2
                }
                if(placeIndex < nItems.size){
                    nItems[placeIndex] = noteType
                }
            }
            // Items after the first 8 keep their order from slot 8 on and fill the grid column by
            // column.
            column2.forEachIndexed { index, noteType ->
                val placeIndex = column1.size + index
                if(placeIndex < nItems.size){
                    nItems[placeIndex] = noteType
                }
            }
            field  = nItems
            notifyDataSetChanged()
        }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null entries leave the holder unbound.
        val noteType = items[position] ?: return
        holder as Holder
        holder.itemView.findViewById<TextView>(R.id.title).text = Evernote.getEvernoteApplicationContext().getString(noteType.text)
        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(noteType.icon)
        // Each bind installs a fresh listener for this position's type, so a recycled holder
        // reports its current item.
        holder.itemView.onClick {
            clickSubject.onNext(Pair(holder.itemView, noteType))
        }
    }

    /**
     * Only holders created after a change get the new width, because the width is applied in
     * onCreateViewHolder.
     */
    var itemWidth: Int
        get() = totalWidth
        set(value) {
            totalWidth = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Holder(LayoutInflater.from(parent.context).inflate(com.obnevio.oldEverTask.R.layout.item_home_menu, parent, false)).apply {
            itemView.layoutParams = itemView.layoutParams.apply {
                width = totalWidth / 4
            }
        }
    }

}
