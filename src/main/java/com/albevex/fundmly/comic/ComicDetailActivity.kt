/*
 * Shows a series passed in as JSON and keeps two SharedPreferences stores: fav_books for
 * favourites and chapter_list_cache for the last chapter list of each series. Start reading
 * resumes at the chapter ReaderActivity saved, and tapping a chapter in the grid opens that
 * chapter. The grid fills when getChapters returns.
 */
package com.albevex.fundmly.comic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevex.fundmly.R
import com.albevex.fundmly.base.throttleClick
import com.albevex.fundmly.comic.bean.BookBean
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.ImageLoadUtil
import com.albevex.fundmly.databinding.ActivityComicDetailBinding
import com.albevex.fundmly.homepage.EngineService
import kotlinx.coroutines.launch

/**
 * A series: cover, title, intro and chapters, with the favourite toggle and start reading.
 */
class ComicDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityComicDetailBinding
    private lateinit var book: BookItemBean
    private val chapters = mutableListOf<BookBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_comic_detail)
        // Decodes the JSON that start put under EXTRA_BOOK; all the view setup below reads book.
        book = Gson().fromJson(intent.getStringExtra(EXTRA_BOOK), BookItemBean::class.java)

        binding.tvTitle.text = book.name.ifBlank { book.title }
        binding.tvDesc.text = book.intro
        ImageLoadUtil.showImgWithDefault(binding.ivCover, book.coverUrl)
        binding.ivBack.setOnClickListener { finish() }
        binding.btnFav.throttleClick { toggleFavorite() }
        binding.btnStartRead.throttleClick {
            // Read at click time, not in onCreate, so a chapter read since this page opened is
            // picked up; null opens the first chapter.
            val lastRead = getSharedPreferences(ReaderActivity.PROGRESS_PREFS, MODE_PRIVATE)
                .getString(ReaderActivity.progressKey(book.id), null)
            ReaderActivity.start(this@ComicDetailActivity, book, lastRead)
        }
        showFavorite(isFavorite())

        binding.rvChapterList.layoutManager = GridLayoutManager(this, 4)
        binding.rvChapterList.adapter = ReaderChapterAdapter(chapters, null) { chapter ->
            ReaderActivity.start(this, book, chapter.id)
        }
        // Runs in the activity's lifecycle scope, so it is cancelled if the activity is destroyed
        // first. A failed request adds nothing, and the count then reads 共 0 话.
        lifecycleScope.launch {
            chapters.addAll(EngineService.service.getChapters(book.id))
            binding.tvChapterCount.text = "共 ${chapters.size} 话"
            // The list was filled after the adapter was attached, so the adapter has to be told to
            // redraw.
            binding.rvChapterList.adapter?.notifyDataSetChanged()
            // TypeFavoriteAdapter reads the shelf's progress from this list; a failed request keeps
            // the one cached before.
            if (chapters.isNotEmpty()) {
                getSharedPreferences(CHAPTER_CACHE_PREFS, MODE_PRIVATE).edit()
                    .putString("series_${book.id}", Gson().toJson(chapters)).apply()
            }
        }
    }

    private fun readFavorites(): MutableList<BookItemBean> {
        val json = getSharedPreferences(FAV_PREFS, MODE_PRIVATE).getString(FAV_KEY, null)
            ?: return mutableListOf()
        // The anonymous TypeToken carries the element type, which Gson needs to build BookItemBean
        // objects rather than maps.
        return Gson().fromJson(json, object : TypeToken<MutableList<BookItemBean>>() {}.type)
    }

    private fun isFavorite() = readFavorites().any { it.id == book.id }

    /**
     * Adds the book to fav_books/fav_list, or removes it when it is there already.
     */
    private fun toggleFavorite() {
        val favorites = readFavorites()
        // removeAll reports whether anything matched and drops every entry with this id, so a
        // duplicated id also goes in one tap.
        val removed = favorites.removeAll { it.id == book.id }
        if (!removed) favorites.add(book)
        // The whole list is rewritten each time; apply stores it in memory at once and writes it
        // to disk in the background.
        getSharedPreferences(FAV_PREFS, MODE_PRIVATE).edit().putString(FAV_KEY, Gson().toJson(favorites)).apply()
        showFavorite(!removed)
    }

    private fun showFavorite(favorite: Boolean) {
        binding.btnFav.isSelected = favorite
        binding.btnFav.text = if (favorite) "已收藏" else "收藏"
    }

    companion object {
        private const val EXTRA_BOOK = "book"
        private const val FAV_PREFS = "fav_books"
        private const val FAV_KEY = "fav_list"
        private const val CHAPTER_CACHE_PREFS = "chapter_list_cache"

        fun start(context: Context, book: BookItemBean) {
            context.startActivity(
                Intent(context, ComicDetailActivity::class.java).putExtra(EXTRA_BOOK, Gson().toJson(book))
            )
        }
    }
}
