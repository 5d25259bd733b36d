/*
 * Shows recommended books as cards. updateData replaces the whole list and redraws every card,
 * while addData appends to the end and announces only the new range. On each bind the title falls
 * back to title when name is empty, and the rating is random. Counts come from viewCount, or are
 * random when it is not numeric. The random values are drawn again on every bind, so a card that
 * scrolls out of view and back can show different figures.
 */
package com.albevex.fundmly.comic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.albevex.fundmly.R
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.ImageLoadUtil

class RecommendBookAdapter(
    private var bookList: List<BookItemBean>,
    private val onItemClickListener: ((BookItemBean) -> Unit)? = null
) : RecyclerView.Adapter<RecommendBookAdapter.RecommendBookViewHolder>() {

    /**
     * 更新数据
     */
    fun updateData(newBookList: List<BookItemBean>) {
        bookList = newBookList
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */
    fun addData(newBooks: List<BookItemBean>) {
        val startPosition = bookList.size
        // startPosition is taken before the append. With 10 cards and 5 new ones, the insertion is
        // reported at position 10 with a count of 5. An empty newBooks reports a range of zero.
        bookList = bookList + newBooks
        notifyItemRangeInserted(startPosition, newBooks.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendBookViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recommendation, parent, false)
        return RecommendBookViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecommendBookViewHolder, position: Int) {
        val book = bookList[position]
        holder.bind(book)
        // The listener is replaced on every bind, so it always captures the book at the holder's
        // current position.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(book)
        }
    }

    override fun getItemCount(): Int = bookList.size

    class RecommendBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivBookCover: ImageView = itemView.findViewById(R.id.iv_book_cover)
        private val tvBookTitle: TextView = itemView.findViewById(R.id.tv_book_title)
        private val tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        private val tvFavCount: TextView = itemView.findViewById(R.id.tv_fav_count)
        private val tvViewCount: TextView = itemView.findViewById(R.id.tv_view_count)

        fun bind(book: BookItemBean) {
            // 标题使用书名，如果name为空则使用title
            tvBookTitle.text = book.name.ifEmpty { book.title }

            // 评分：随机生成 9.3 - 9.9
            tvRating.text = generateRating()

            // 收藏数：已有数据仅加 "万" 单位，无则随机 1.0 - 2.5万
            tvFavCount.text = formatCount(book.viewCount, 10..25)

            // 观看数：已有数据仅加 "万" 单位，无则随机 6.0 - 9.0万
            tvViewCount.text = formatCount(book.viewCount, 60..90)

            // 加载封面
            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivBookCover, book.coverUrl)
            } else {
                // A book with no cover URL shows the app icon instead of a loaded image.
                ivBookCover.setImageResource(R.mipmap.ic_app)
            }
        }

        /**
         * 生成评分：9.3 - 9.9
         */
        private fun generateRating(): String {
            // Picks an integer from 93 to 99 inclusive and divides it by 10.0, so 95 becomes 9.5.
            val rating = (93..99).random() / 10.0
            return String.format("%.1f", rating)
        }

        /**
         * 格式化数量
         * @param raw 原始数据
         * @param range 如果raw无效，生成随机数的范围（除以10后的万单位）
         */
        private fun formatCount(raw: String, range: IntRange): String {
            val trimmed = raw.trim()
            // Text that already contains the unit is returned trimmed and otherwise unchanged.
            return if (trimmed.contains("万")) {
                // 已有万单位，直接返回
                trimmed
            } else {
                // A numeric value such as "3.456" is rounded to one decimal and gets the unit,
                // giving "3.5万". Empty or non-numeric text falls back to the range, so 17 drawn
                // from 10..25 gives "1.7万".
                val num = trimmed.toFloatOrNull()
                val result: Number = if (num != null) {
                    num
                } else {
                    range.random() / 10.0
                }
                "${String.format("%.1f", result)}万"
            }
        }
    }
}
