/*
 * Shows each book in a fixed list as a cell labelled with its number, highlighting the one whose
 * id equals selectedBookId. A click records the tapped book as selected, redraws every cell, then
 * passes that book to onChapterClick.
 */
package com.albevex.fundmly.comic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.albevex.fundmly.R
import com.albevex.fundmly.comic.bean.BookBean

class ReaderChapterAdapter(
    private val bookSortedList: List<BookBean>,
    private var selectedBookId: String?,
    private val onChapterClick: (BookBean) -> Unit
) : RecyclerView.Adapter<ReaderChapterAdapter.VH>() {

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_chapter_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chapter_reader, parent, false)
        )

    override fun onBindViewHolder(holder: VH, position: Int) {
        val book = bookSortedList[position]

        holder.title.text = book.number.toString()

        // Cells are compared by id, so a null selectedBookId matches a book only if that book's id
        // is also null.
        val isSelected = book.id == selectedBookId
        holder.title.isSelected = isSelected
        holder.title.setTextColor(if (isSelected) 0xFFFFFFFF.toInt() else 0xFF222222.toInt())

        holder.itemView.setOnClickListener {
            // Every cell is redrawn so the previously highlighted one is cleared, not just the
            // tapped one.
            selectedBookId = book.id
            notifyDataSetChanged()
            onChapterClick(book)          // 调用函数
        }
    }

    override fun getItemCount(): Int = bookSortedList.size
}
