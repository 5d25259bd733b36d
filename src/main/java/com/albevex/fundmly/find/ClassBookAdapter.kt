/*
 * Shows a list of books in a RecyclerView as a ranking. The first three positions get a large card
 * with a colored badge and stars, and later positions get a compact card. The current list lives
 * in bookList, which updateData replaces and addData extends. getItemViewType picks a card type by
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and
 * attaches the click callback. Ratings, scores and the fallback category tag are random each time
 * a row is bound, so a recycled or rebound row can show different values for the same book.
 */
package com.albevex.fundmly.find

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.albevex.fundmly.R
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.DisplayUtils
import com.albevex.fundmly.comic.utils.ImageLoadUtil

/**
 * 分类书籍适配器
 * 前三名使用 TopRankViewHolder，第四名及以后使用 NormalViewHolder
 */
class ClassBookAdapter(
    private var bookList: List<BookItemBean>,
    private val onItemClickListener: ((BookItemBean) -> Unit)? = null,
    private val itemWidth: Float? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than TYPE_TOP_RANK falls to the normal layout.
     */
    companion object {

        private const val TYPE_TOP_RANK = 0  // 前三名
        private const val TYPE_NORMAL = 1    // 第四名及以后
    }

    /**
     * 更新数据
     */
    fun updateData(newBookList: List<BookItemBean>) {
        bookList = newBookList
        // The new list is not diffed against the old one, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    fun addData(newBooks: List<BookItemBean>) {
        // The start index is taken before appending. For example, with 10 existing books and 5 new
        // ones, rows 10 to 14 are reported as inserted. An empty newBooks reports a range of zero
        // rows.
        val startPosition = bookList.size
        // The plus operator returns a new list, so the list passed in earlier is not modified.
        bookList = bookList + newBooks
        notifyItemRangeInserted(startPosition, newBooks.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TOP_RANK -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_class_top_rank, parent, false)
                TopRankViewHolder(view)
            }
            else -> {
                // Only compact rows get the optional width. itemWidth is in dp and is converted to
                // pixels with DisplayUtils.dp2px.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_class_rank, parent, false)
                // 如果指定了宽度，设置宽度
                itemWidth?.let { width ->
                    val widthPx = DisplayUtils.dp2px(parent.context, width).toInt()
                    // If the inflated view has layout params, only their width is overwritten.
                    // Otherwise new MarginLayoutParams are created with wrap_content height.
                    view.layoutParams = view.layoutParams?.apply {
                        this.width = widthPx
                    } ?: ViewGroup.MarginLayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                NormalViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position must be below bookList.size, which getItemCount guarantees while the list and
        // notifications stay in sync.
        val book = bookList[position]
        when (holder) {
            is TopRankViewHolder -> {
                holder.bind(book, position)
                // The listener is set again on every bind, so a recycled view reports the book it
                // currently shows rather than an earlier one.
                holder.itemView.setOnClickListener {
                    onItemClickListener?.invoke(book)
                }
            }
            is NormalViewHolder -> {
                holder.bind(book, position)
                holder.itemView.setOnClickListener {
                    onItemClickListener?.invoke(book)
                }
            }
        }
    }

    override fun getItemCount(): Int = bookList.size

    /**
     * Positions 0, 1 and 2 are top-rank cards, and position 3 onward is normal. Because addData
     * only appends, the first three rows keep the top-rank layout after paging.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < 3) {
            TYPE_TOP_RANK
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * 前三名 ViewHolder
     */
    class TopRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Child views are looked up once when the holder is created and reused for every bind.
         */
        private val ivBookCover: ImageView = itemView.findViewById(R.id.iv_book_cover)
        private val tvBookTitle: TextView = itemView.findViewById(R.id.tv_book_title)
        private val tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        private val tvRankBadge: TextView = itemView.findViewById(R.id.tvRankBadge)
        private val llStarRating: LinearLayout = itemView.findViewById(R.id.ll_star_rating)
        private val tvRatingNumber: TextView = itemView.findViewById(R.id.tv_rating_number)
        private val tvUpdateInfo: TextView = itemView.findViewById(R.id.tv_update_info)
        private val tvCategories: TextView = itemView.findViewById(R.id.tv_categories)

        /**
         * Fills one top-rank card. A name that is blank, including whitespace only, falls back to
         * title. NormalViewHolder falls back only when the name is empty.
         */
        fun bind(book: BookItemBean, position: Int) {
            // 书名（优先使用 name 字段，name 为空白时使用 title）
            tvBookTitle.text = book.name.takeIf { it.isNotBlank() } ?: book.title
            
            // 排名标签
            tvRankBadge.text = (position + 1).toString()
            // mutate gives this badge its own drawable state, so recoloring it does not recolor
            // other rows that share the same background resource.
            val badgeDrawable = tvRankBadge.background.mutate()
            // If the badge background is not a GradientDrawable, it keeps its layout color.
            if (badgeDrawable is android.graphics.drawable.GradientDrawable) {
                badgeDrawable.setColor(getRankColor(position))
            }
            
            // 评分（模拟）
            val rating = generateRating()
            // The same random rating is shown in both text views and drives the star row, so the
            // three stay consistent within one bind.
            tvRating.text = "%.1f".format(rating)
            tvRatingNumber.text = "%.1f".format(rating)
            
            // 设置星级评分
            setupStarRating(rating)
            
            // 更新信息
            tvUpdateInfo.text = if (book.viewCount.isNotEmpty()) {
                "更新至第${book.viewCount}话"
            } else {
                "连载更新中"
            }
            
            // 分类标签
            tvCategories.text = formatCategories(book)
            
            // 加载封面
            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivBookCover, book.coverUrl)
            } else {
                ivBookCover.setImageResource(R.mipmap.ic_app)
            }
        }

        /**
         * Picks an integer from 40 to 50 inclusive and divides by 10, giving 4.0 to 5.0 in steps
         * of 0.1.
         */
        private fun generateRating(): Double {
            // 生成模拟评分，范围在 4.0 - 5.0 之间
            return (40..50).random() / 10.0
        }

        private fun setupStarRating(rating: Double) {
            // Clearing first matters because recycled holders would otherwise accumulate stars
            // from earlier binds.
            llStarRating.removeAllViews()
            // toInt truncates the rating. For 4.6 that gives 4 full stars, and the 0.6 remainder
            // reaches 0.5, so a half star is added and no empty stars remain. For 4.3 it gives 4
            // full stars, no half star and 1 empty star. For 5.0 it gives 5 full stars and no
            // empty stars.
            val fullStars = rating.toInt()
            val hasHalfStar = rating - fullStars >= 0.5
            
            // 添加满星
            for (i in 0 until fullStars) {
                val star = ImageView(itemView.context)
                star.setImageResource(R.drawable.ic_star_yellow)
                val sizePx = DisplayUtils.dp2px(itemView.context, 14f).toInt()
                star.layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                llStarRating.addView(star)
            }
            
            // 添加半星（如果有）
            if (hasHalfStar) {
                val halfStar = ImageView(itemView.context)
                halfStar.setImageResource(R.drawable.ic_star_yellow)
                val sizePx = DisplayUtils.dp2px(itemView.context, 14f).toInt()
                halfStar.layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                // The half star reuses the yellow icon at half opacity rather than a separate
                // drawable.
                halfStar.alpha = 0.5f
                llStarRating.addView(halfStar)
            }
            
            // 添加空星
            val emptyStars = 5 - fullStars - if (hasHalfStar) 1 else 0
            for (i in 0 until emptyStars) {
                val emptyStar = ImageView(itemView.context)
                emptyStar.setImageResource(R.drawable.ic_star_gray)
                val sizePx = DisplayUtils.dp2px(itemView.context, 14f).toInt()
                emptyStar.layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                llStarRating.addView(emptyStar)
            }
        }

        /**
         * Uses tag first, then contentTags joined with "·", then a random entry from fixedTags.
         * The last case can change on each rebind.
         */
        private fun formatCategories(book: BookItemBean): String {
            // 使用 BookItemBean 自带的 tag 字段
            if (book.tag.isNotEmpty()) {
                return book.tag
            }
            
            // 如果没有 tag，尝试从 contentTags 获取多条标签拼接
            if (book.contentTags.isNotEmpty()) {
                return book.contentTags.joinToString("·")
            }
            
            // 如果都没有，使用固定范围内的内容标签生成
            val fixedTags = listOf(
                "热血·玄幻",
                "玄幻·冒险", 
                "电竞·励志",
                "都市·言情",
                "科幻·未来",
                "悬疑·推理"
            )
            
            return fixedTags.random()
        }

        /**
         * Maps a zero-based rank to the badge fill color. Ranks one to three each get their own
         * color, and anything else gets gray.
         */
        private fun getRankColor(position: Int): Int {
            return when (position) {
                0 -> android.graphics.Color.parseColor("#2563EB") // 第一名 - 蓝色
                1 -> android.graphics.Color.parseColor("#FACC15") // 第二名 - 黄色
                2 -> android.graphics.Color.parseColor("#14B8A6") // 第三名 - 青色
                else -> android.graphics.Color.parseColor("#D1D5DB") // 默认灰色
            }
        }
    }

    /**
     * 第四名及以后 ViewHolder
     */
    class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivBookCover: ImageView = itemView.findViewById(R.id.iv_book_cover)
        private val tvBookTitle: TextView = itemView.findViewById(R.id.tv_book_title)
        private val tvUpdateInfo: TextView = itemView.findViewById(R.id.tv_update_info)
        private val tvDescription: TextView = itemView.findViewById(R.id.tv_description)
        private val tvScore: TextView = itemView.findViewById(R.id.tv_score)
        private val tvRankBadge: TextView = itemView.findViewById(R.id.tvRankBadge)
        private val tvAction: TextView = itemView.findViewById(R.id.tv_action)

        /**
         * Fills one compact card. Only an empty name falls back to title, so a whitespace-only
         * name is shown as is.
         */
        fun bind(book: BookItemBean, position: Int) {
            // 书名（优先使用 name 字段，name 为空时使用 title）
            tvBookTitle.text = if (book.name.isEmpty()) {
                book.title
            } else {
                book.name
            }
            
            // 更新信息
            tvUpdateInfo.text = if (book.viewCount.isNotEmpty()) {
                "更新至第${book.viewCount}话"
            } else {
                "连载更新中"
            }
            
            // 描述
            tvDescription.text = book.description.takeIf { it.isNotBlank() } 
                ?: "精彩剧情敬请期待，快来开启你的阅读旅程！"
            
            // 评分（模拟）
            val score = generateScore()
            // The score is random per bind and is independent of the top-rank rating range.
            tvScore.text = "%.1f".format(score)
            
            // 排名标签
            tvRankBadge.text = (position + 1).toString()
            // mutate is needed here for the same reason as in TopRankViewHolder: the badge
            // background may be shared across rows.
            val badgeDrawable = tvRankBadge.background.mutate()
            if (badgeDrawable is android.graphics.drawable.GradientDrawable) {
                badgeDrawable.setColor(getRankColor(position))
            }
            
            // 加载封面
            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivBookCover, book.coverUrl)
            } else {
                ivBookCover.setImageResource(R.mipmap.ic_app)
            }
            
            // 操作按钮点击
            tvAction.setOnClickListener {
                // Forwards the action label's tap to the row, so it triggers the same
                // onItemClickListener callback set in onBindViewHolder.
                itemView.performClick()
            }
        }

        /**
         * Picks an integer from 92 to 98 inclusive and divides by 10, giving 9.2 to 9.8.
         */
        private fun generateScore(): Double {
            // 生成模拟评分，范围在 9.2 - 9.8 之间
            return (92..98).random() / 10.0
        }

        /**
         * Uses a different palette from TopRankViewHolder for ranks two and three. This adapter
         * binds NormalViewHolder only from position 3 on, which lands on the gray branch.
         */
        private fun getRankColor(position: Int): Int {
            return when (position) {
                0 -> android.graphics.Color.parseColor("#2563EB") // 第一名 - 蓝色
                1 -> android.graphics.Color.parseColor("#F97316") // 第二名 - 橙色
                2 -> android.graphics.Color.parseColor("#FACC15") // 第三名 - 黄色
                else -> android.graphics.Color.parseColor("#D1D5DB") // 默认灰色
            }
        }
    }
}
