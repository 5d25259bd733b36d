/*
 * Lists books in a RecyclerView using item_class rows that show a cover, a title and an episode
 * label, and reports taps to an optional listener. An optional itemWidth in dp fixes every row's
 * width when the view is created. updateData replaces the list and redraws everything, while
 * addData appends items and announces only the new range.
 */
package com.albevex.fundmly.homepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.fundmly.R
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.DisplayUtils

class HomeBookAdapter(
    private var bookList: List<BookItemBean>,
    private val onItemClickListener: ((BookItemBean) -> Unit)? = null,
    private val itemWidth: Float? = null
) : RecyclerView.Adapter<HomeBookAdapter.RecommendBookViewHolder>() {

    /**
     * 更新数据
     */
    fun updateData(newBookList: List<BookItemBean>) {
        this.bookList = newBookList
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */
    fun addData(newBooks: List<BookItemBean>) {
        val startIndex = bookList.size
        // A new list is built rather than changing the old one, so the list passed to the
        // constructor or to updateData is left untouched. With 10 books and 5 new ones, positions
        // 10 to 14 are announced as inserted.
        this.bookList = bookList + newBooks
        notifyItemRangeInserted(startIndex, newBooks.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendBookViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_class, parent, false)

        // 如果指定了宽度，设置itemView的宽度（单位：dp）
        itemWidth?.let { widthDp ->
            val widthPx = DisplayUtils.dp2px(parent.context, widthDp).toInt()
            // Inflating against the parent normally supplies params already, so the WRAP_CONTENT
            // fallback only covers a view that has none. In both cases only the width is
            // overridden.
            val params = view.layoutParams ?: ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.width = widthPx
            view.layoutParams = params
        }

        return RecommendBookViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecommendBookViewHolder, position: Int) {
        val book = bookList[position]
        holder.bind(book)
        holder.itemView.setOnClickListener {
            // When no listener was supplied, taps do nothing.
            onItemClickListener?.invoke(book)
        }
    }

    override fun getItemCount(): Int = bookList.size

    class RecommendBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 封面图
        private val ivBookCover: ImageView = itemView.findViewById(R.id.iv_book_cover)

        // 标题
        private val tvBookTitle: TextView = itemView.findViewById(R.id.tv_book_title)

        // 观看次数
        private val tvViewCount: TextView = itemView.findViewById(R.id.tv_view_count)

        /**
         * Only emptiness is checked, so a whitespace-only name is kept as the title. A non-empty
         * viewCount is shown as an episode number, so "12" becomes "第12话", and an empty value
         * shows the ongoing-serial label.
         */
        fun bind(book: BookItemBean) {
            // 设置标题
            tvBookTitle.text = book.name.takeIf { it.isNotEmpty() } ?: book.title

            // 设置观看次数（显示："第X话" 或 "连载更新中"）
            tvViewCount.text = if (book.viewCount.isNotEmpty()) {
                "第${book.viewCount}话"
            } else {
                "连载更新中"
            }

            // 加载封面图，无封面时使用默认图标
            if (book.coverUrl.isNotEmpty()){
                com.albevex.fundmly.comic.utils.ImageLoadUtil.showImgWithDefault(
                    ivBookCover,
                    book.coverUrl
                )
            }else {
                ivBookCover.setImageResource(R.mipmap.ic_app)
            }
        }

        /**
         * 生成随机评分 (9.6-10.0，保留1位小数)
         */
        private fun generateScore(): Double {
            return (96..100).random() / 10.0
        }

        /**
         * 生成随机收藏数 (6-15万，格式化显示)
         */
        private fun generateFavoriteCount(): String {
            val count = (60000..150000).random()
            return if (count >= 10000) {
                // 万级别显示 (如 "8.6万")
                String.format("%.1f万", count / 10000f)
            } else {
                count.toString()
            }
        }
    }
}
