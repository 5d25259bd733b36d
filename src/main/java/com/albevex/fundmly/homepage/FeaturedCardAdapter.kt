/*
 * Shows featured book cards in a RecyclerView, binding each BookItemBean to a cover, a title and
 * three stat labels, and passing taps to onItemClick. The rating and favourite count are random on
 * every bind, while the view count comes from the book whenever it can be read. submitItems swaps
 * the whole data set at once.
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

/**
 * 特色卡片适配器
 */
class FeaturedCardAdapter(
    private val books: MutableList<BookItemBean>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<FeaturedCardAdapter.FeaturedViewHolder>() {


    /**
     * Clears and refills the same list that was given to the constructor, so the caller's list
     * changes too, then redraws every item.
     */
    fun submitItems(newItems: List<BookItemBean>) {
        books.clear()
        books.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_feature_card, parent, false)
        return FeaturedViewHolder(view)
    }

    override fun getItemCount(): Int = books.size

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
        val book = books[position]
        holder.bind(book)
        // The listener captures the book at bind time and is replaced on each bind, so a recycled
        // holder reports its current item.
        holder.itemView.setOnClickListener {
            onItemClick(book)
        }
    }

    class FeaturedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView = itemView.findViewById(R.id.ivFeatureCover)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvFeatureTitle)
        private val tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        private val tvFavCount: TextView = itemView.findViewById(R.id.tv_fav_count)
        private val tvViewCount: TextView = itemView.findViewById(R.id.tv_view_count)

        /**
         * The title uses name unless name is blank, so a whitespace-only name falls back to title.
         */
        fun bind(book: BookItemBean) {
            // 设置标题
            tvTitle.text = book.name.takeIf { it.isNotBlank() } ?: book.title

            // 生成随机评分 (9.3-9.9)
            tvRating.text = generateRating()

            // 生成随机收藏数 (12-28万)
            tvFavCount.text = formatFavCount()

            // 设置观看次数（使用传入的数据或随机生成）
            tvViewCount.text = formatViewCount(book.viewCount)

            // 加载封面图，无封面时使用默认图标
            if (book.coverUrl.isNotEmpty()){
                com.albevex.fundmly.comic.utils.ImageLoadUtil.showImgWithDefault(
                    ivCover,
                    book.coverUrl
                )
            }else {
                ivCover.setImageResource(R.mipmap.ic_app)
            }

        }

        /**
         * 生成随机评分 (9.3-9.9，保留1位小数)
         */
        private fun generateRating(): String {
            // Picks a number in 93..99 and divides it by ten, so 96 gives 9.6. A new value is
            // drawn on every bind, so a card's rating can change when it is rebound.
            val rating = (93..99).random() / 10.0
            return String.format("%.1f", rating)
        }

        /**
         * 生成随机收藏数 (12-28万，保留1位小数)
         */
        private fun formatFavCount(): String {
            // Adds one random tenth to a whole number in 12..28, so 15 + 4/10.0 = 15.4 is shown as
            // 15.4万. String.format uses the default locale for the decimal mark.
            val count = (12..28).random() + (0..9).random() / 10.0
            return String.format("%.1f万", count)
        }

        /**
         * 格式化观看次数
         */
        private fun formatViewCount(viewCount: String): String {
            val trimmed = viewCount.trim()

            // 如果已经是格式化后的字符串（包含"万"），直接返回
            if (trimmed.contains("万")) {
                return trimmed
            }

            // 尝试解析为数字
            val numValue = trimmed.toFloatOrNull()

            // A number is shown as it stands in units of 万, so "12" becomes "12.0万". Blank or
            // non-numeric text falls back to a random value from 50.0 to 70.9万.
            return if (numValue != null) {
                // 格式化为 xxx.x万 格式
                String.format("%.1f万", numValue)
            } else {
                // 如果无法解析，生成随机数（50-70万）
                String.format("%.1f万", (50..70).random() + (0..9).random() / 10.0)
            }
        }
    }
}
