/*
 * Turns a fixed book list into banner pages whose holders show a title and a cover loaded through
 * ImageLoadUtil, and report clicks.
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

/**
 * Banner pages for a ViewPager2. With any books the page count is unbounded and page p shows book
 * p % size, so auto-scroll can keep moving forward; the callback gets that index and its book.
 */
class BannerViewPagerAdapter(
    private val bookList: List<BookItemBean>,
    private val onItemClick: (Int, BookItemBean) -> Unit
) : RecyclerView.Adapter<BannerViewPagerAdapter.BannerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }

    /**
     * An empty list gives 0 pages, so onBindViewHolder is never called and never takes a remainder
     * by zero.
     */
    override fun getItemCount(): Int = if (bookList.isEmpty()) 0 else Int.MAX_VALUE

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Example: with 3 books, position 7 gives 7 % 3 = 1, the second book; the callback gets 1,
        // not 7.
        val index = position % bookList.size
        val book = bookList[index]
        holder.title.text = book.name.ifBlank { book.title }
        ImageLoadUtil.showImgWithDefault(holder.image, book.coverUrl)
        // Set on every bind because holders are recycled across positions; the lambda captures
        // this bind's index and book.
        holder.itemView.setOnClickListener { onItemClick(index, book) }
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.bannerImage)
        val title: TextView = itemView.findViewById(R.id.tv_banner_title)
    }
}
