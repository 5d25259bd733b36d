/*
 * Shows favorite books in a grid, filling each cell from the book and from two SharedPreferences
 * stores. The "reading_progress" store maps book_<id> to the last-read chapter id. The
 * "chapter_list_cache" store maps series_<id> to a JSON chapter list. bind calls helpers that each
 * reopen the stores and parse the cached list again. Together they derive the update badge,
 * progress text, progress bar and a read-time label. submitList replaces the contents, and a click
 * hands the bound book to the constructor callback.
 */
package com.albevex.fundmly.type

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.csdn.roundview.RoundImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevex.fundmly.R
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.ImageLoadUtil

class TypeFavoriteAdapter(
    private val books: MutableList<BookItemBean>,
    private val onItemClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<TypeFavoriteAdapter.FavoriteViewHolder>() {

    /**
     * Clears and refills the list passed to the constructor in place, then redraws every cell.
     */
    fun submitList(list: List<BookItemBean>) {
        books.clear()
        books.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_grid, parent, false)
        return FavoriteViewHolder(v)
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        val book = books[position]
        holder.bind(book)
        // The listener is set again on every bind, so a recycled view always reports the book it
        // currently shows.
        holder.itemView.setOnClickListener { onItemClick(book) }
    }

    override fun getItemCount(): Int = books.size

    class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: RoundImageView = itemView.findViewById(R.id.ivCover)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvUpdateBadge: TextView = itemView.findViewById(R.id.tvUpdateBadge)
        private val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        private val tvProgress: TextView = itemView.findViewById(R.id.tvProgress)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

        fun bind(book: BookItemBean) {
            // A blank name falls back to the title.
            tvTitle.text = book.name.ifBlank { book.title }
            tvUpdateBadge.text = buildUpdateText(book)

            val progress = getReadProgress(book.id)
            val lastRead = getLastReadChapter(book.id)
            tvProgress.text = formatProgressText(progress, book.viewCount, lastRead)
            progressBar.progress = progress.coerceIn(0, 100)

            tvTime.text = estimateReadTime(progress)

            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivCover, book.coverUrl)
            } else {
                ivCover.setImageResource(R.mipmap.ic_app)
            }
        }

        private fun buildUpdateText(book: BookItemBean): String {
            // viewCount counts as a chapter count only when it is non-empty and not "0"; otherwise
            // the last-read chapter number is used. For example, viewCount "0" with last-read
            // number "12" gives 第12话, and both empty gives the plain 更新中 badge.
            val chapterCount = book.viewCount.takeIf { it.isNotEmpty() && it != "0" }
                ?: getLastReadChapter(book.id)
            return if (chapterCount.isNotEmpty()) "更新至 第${chapterCount}话" else "更新中"
        }

        private fun getLastReadChapter(bookId: String): String {
            return try {
                val prefs = itemView.context.getSharedPreferences("reading_progress", Context.MODE_PRIVATE)
                val chapterCachePrefs = itemView.context.getSharedPreferences("chapter_list_cache", Context.MODE_PRIVATE)
                // With no cached chapter list there is nothing to match against, so the result is
                // empty; any parse or lookup exception also yields "".
                val cachedJson = chapterCachePrefs.getString("series_$bookId", null) ?: return ""
                val chapters = Gson().fromJson<List<ChapterInfo>>(
                    cachedJson,
                    object : TypeToken<List<ChapterInfo>>() {}.type
                )
                val lastReadChapterId = prefs.getString("book_$bookId", null)
                // Yields "" when no chapter id is saved or when the saved id is not in the cached
                // list.
                chapters.find { it.id == lastReadChapterId }?.number ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        private fun getReadProgress(bookId: String): Int {
            return try {
                val prefs = itemView.context.getSharedPreferences("reading_progress", Context.MODE_PRIVATE)
                val chapterCachePrefs = itemView.context.getSharedPreferences("chapter_list_cache", Context.MODE_PRIVATE)
                val cachedJson = chapterCachePrefs.getString("series_$bookId", null) ?: return 0
                val chapters = Gson().fromJson<List<ChapterInfo>>(
                    cachedJson,
                    object : TypeToken<List<ChapterInfo>>() {}.type
                )
                // A missing saved chapter or a missing cache gives 0 rather than an error.
                val lastReadChapterId = prefs.getString("book_$bookId", null) ?: return 0
                // Progress counts the read chapter as finished: index 4 of 10 chapters gives
                // (5*100)/10 = 50. Integer division truncates, so index 0 of 3 gives 33, and the
                // last chapter gives 100.
                val readIndex = chapters.indexOfFirst { it.id == lastReadChapterId }
                if (readIndex < 0 || chapters.isEmpty()) {
                    0
                } else {
                    ((readIndex + 1) * 100 / chapters.size).coerceIn(0, 100)
                }
            } catch (e: Exception) {
                0
            }
        }

        /**
         * "5/20" needs a positive total and a numeric last chapter, as with totalChapter "20" and
         * lastChapter "5". With totalChapter "abc" and progress 40 the result falls to the percent
         * form. With no total and progress 0 it falls to "0/0".
         */
        private fun formatProgressText(progress: Int, totalChapter: String, lastChapter: String): String {
            val total = totalChapter.toIntOrNull() ?: 0
            val last = lastChapter.toIntOrNull()
            return when {
                total > 0 && last != null -> "$last/$total"
                progress > 0 -> "已读 $progress%"
                else -> "0/$total"
            }
        }

        /**
         * The label comes only from progress thresholds, not from any stored time: 0 or below,
         * under 30, or 30 and above.
         */
        private fun estimateReadTime(progress: Int): String {
            return when {
                progress <= 0 -> "未读"
                progress < 30 -> "昨天"
                else -> "今天"
            }
        }

        /**
         * Gson fills this from each element of the cached JSON list; only id and number are read.
         */
        private data class ChapterInfo(
            val id: String,
            val number: String
        )
    }
}
