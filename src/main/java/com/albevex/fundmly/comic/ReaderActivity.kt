/*
 * Opens a series at one chapter and shows its pages as images whose URLs EngineService.pageUrl
 * builds from the chapter id and page index. The seek bar's position is the page index: tapping
 * the image, dragging and changing chapter all move it, and its listener draws the page. chapters
 * is loaded from the server on open and feeds the chapter dialog, whose picks go back through
 * showChapter.
 */
package com.albevex.fundmly.comic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.albevex.fundmly.R
import com.albevex.fundmly.base.throttleClick
import com.albevex.fundmly.comic.bean.BookBean
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.ImageLoadUtil
import com.albevex.fundmly.databinding.ActivityReaderBinding
import com.albevex.fundmly.homepage.EngineService
import kotlinx.coroutines.launch

/**
 * Reads one chapter a page at a time; the chapter shown is saved as the book's reading progress.
 */
class ReaderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReaderBinding
    private lateinit var book: BookItemBean
    private var chapters: List<BookBean> = emptyList()
    /**
     * Null until the first showChapter; showPage does nothing while it is null.
     */
    private var chapter: BookBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reader)
        book = Gson().fromJson(intent.getStringExtra(EXTRA_BOOK), BookItemBean::class.java)
        binding.ivBack.setOnClickListener { finish() }
        binding.ivChapter.throttleClick { showChaptersDialog() }
        binding.seekBarPage.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = showPage(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.ivReaderPage.setOnClickListener {
            // The seek bar keeps progress within max, so a tap on the last page leaves it there
            // and shows nothing new.
            binding.seekBarPage.progress = binding.seekBarPage.progress + 1
        }
        lifecycleScope.launch {
            chapters = EngineService.service.getChapters(book.id)
            // A null or unknown chapter id falls back to the first chapter; an empty list, as
            // after a failed request, shows no chapter.
            val chapterId = intent.getStringExtra(EXTRA_CHAPTER)
            (chapters.find { it.id == chapterId } ?: chapters.firstOrNull())?.let { showChapter(it) }
        }
    }

    private fun showChaptersDialog() {
        val dialog = ReaderChaptersDialog()
        dialog.title = book.name.ifBlank { book.title }
        dialog.coverUrl = book.coverUrl
        // The dialog holds the list as it is now, so chapters loaded after the dialog opens are
        // not passed on to it.
        dialog.chapters = chapters
        dialog.selectedBookId = chapter?.id
        dialog.onChapterClick = { showChapter(it) }
        dialog.show(supportFragmentManager, "chapters")
    }

    private fun showChapter(chapter: BookBean) {
        this.chapter = chapter
        // Saved on every chapter switch, before drawing, under book_<id>; ComicDetailActivity
        // reads it back to resume.
        getSharedPreferences(PROGRESS_PREFS, MODE_PRIVATE).edit().putString(progressKey(book.id), chapter.id).apply()
        binding.tvReaderTitle.text = "${book.name.ifBlank { book.title }} 第${chapter.number}话"
        // The seek bar's listener shows the first page when the position changes; already there, it
        // is shown here. Back at 0 first, the new max never clamps the position into another page.
        if (binding.seekBarPage.progress == 0) showPage(0) else binding.seekBarPage.progress = 0
        // Example: 12 pages gives max 11, so progress 0 to 11 shows 1/12 to 12/12; 0 pages stays
        // at max 0.
        binding.seekBarPage.max = (chapter.pages - 1).coerceAtLeast(0)
    }

    private fun showPage(index: Int) {
        val chapter = chapter ?: return
        binding.tvPageInfo.text = "${index + 1}/${chapter.pages}"
        // The index is zero-based here and in the URL; only the label adds one.
        ImageLoadUtil.showImgWithDefault(binding.ivReaderPage, EngineService.pageUrl(chapter.id, index))
    }

    companion object {
        private const val EXTRA_BOOK = "book"
        private const val EXTRA_CHAPTER = "chapter"
        const val PROGRESS_PREFS = "reading_progress"

        fun progressKey(seriesId: String) = "book_$seriesId"

        /** Opens book at chapterId, or at its first chapter when that is null or unknown. */
        fun start(context: Context, book: BookItemBean, chapterId: String?) {
            context.startActivity(
                Intent(context, ReaderActivity::class.java)
                    .putExtra(EXTRA_BOOK, Gson().toJson(book))
                    .putExtra(EXTRA_CHAPTER, chapterId)
            )
        }
    }
}
