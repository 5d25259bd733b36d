/*
 * Shows recent-update rows in a RecyclerView using the item_hot layout and hands the row's book to
 * onItemClick when a row is tapped. The list it shows is the caller's own MutableList, which
 * submitList replaces in place. The rating and favorite count are random, so they are drawn again
 * on every bind.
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
import com.albevex.fundmly.comic.utils.ImageLoadUtil

class RecentUpdateAdapter(
    private val items: MutableList<RecentUpdateItem>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<RecentUpdateAdapter.RecentViewHolder>() {

    /**
     * Clears and refills the list passed to the constructor, so the caller sees the change;
     * notifyDataSetChanged then rebinds every row.
     */
    fun submitList(newItems: List<RecentUpdateItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hot, parent, false)
        return RecentViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The listener is set again on each bind and captures this item, so a recycled view
        // reports its current book.
        holder.itemView.setOnClickListener { onItemClick(item.book) }
    }

    class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivBookCover: ImageView = itemView.findViewById(R.id.iv_book_cover)
        private val tvBookTitle: TextView = itemView.findViewById(R.id.tv_book_title)
        private val tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        private val tvFavCount: TextView = itemView.findViewById(R.id.tv_fav_count)
        private val tvViewCount: TextView = itemView.findViewById(R.id.tv_view_count)

        fun bind(item: RecentUpdateItem) {
            // Falls back to the title when the name is blank.
            tvBookTitle.text = item.book.name.ifBlank { item.book.title }
            tvRating.text = generateRating()
            tvFavCount.text = formatFavCount()
            tvViewCount.text = item.viewDesc
            // An empty cover URL shows the app icon; otherwise the image loader fetches the cover.
            if (item.book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivBookCover, item.book.coverUrl)
            } else {
                ivBookCover.setImageResource(R.mipmap.ic_app)
            }
        }

        private fun generateRating(): String {
            // An integer from 93 to 99 divided by 10, e.g. 95 becomes "9.5".
            val rating = (93..99).random() / 10.0
            return "%.1f".format(rating)
        }

        private fun formatFavCount(): String {
            val base = (12..28).random()
            val decimal = (0..9).random() / 10.0
            // E.g. base 17 plus 4/10 gives 17.4, shown as "17.4万".
            val value = base + decimal
            return "%.1f万".format(value)
        }
    }
}
