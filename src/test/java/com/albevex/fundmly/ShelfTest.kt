/*
 * Follows a book from the detail screen into the reader and onto the shelf page, checking the
 * state these screens share through SharedPreferences files such as chapter_list_cache, fav_books
 * and reading_progress. Activities are chained by reading the intent the previous one started and
 * building that activity with it, so extras travel as they would in the app. Books are fetched
 * from the local server before each test. Within a test, every click's preference writes are seen
 * by the later steps, so the order of the steps matters.
 */
package com.albevex.fundmly

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.albevex.fundmly.comic.ComicDetailActivity
import com.albevex.fundmly.comic.ReaderActivity
import com.albevex.fundmly.comic.ReaderChaptersDialog
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.homepage.EngineService
import com.albevex.fundmly.splash.MainActivity
import com.albevex.fundmly.type.TypeFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Detail screen, reader and shelf, joined through the intents and preferences the app uses. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShelfTest {

    /**
     * The application context reads the same preference files the activities write.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var books: List<BookItemBean>

    @Before
    fun setUp() {
        ComicServerFixture.start()
        // runBlocking fetches the list on the test thread, so books[0] and books[1] follow the
        // server's order.
        books = runBlocking { EngineService.service.getBookList(0) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.holder(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Builds the activity the last startActivity of from asked for. */
    private fun <T : AppCompatActivity> next(from: AppCompatActivity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building with the intent gives the new activity the extras its caller set.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Waits until the chapter list shows all three fixture chapters, so the chapter cache is
     * written and chapter rows can be clicked.
     */
    private fun detail(book: BookItemBean): ComicDetailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComicDetailActivity.start(main, book)
        return next(main, ComicDetailActivity::class.java).also { detail ->
            ComicServerFixture.waitUntil { detail.findViewById<RecyclerView>(R.id.rv_chapter_list).adapter!!.itemCount == 3 }
        }
    }

    /**
     * The bottom TabLayout is the second child of fl_content's parent, and tab 2 shows the shelf
     * page. The controller is taken instead of the activity so that callers can pause, resume or
     * recreate it.
     */
    private fun shelf(controller: ActivityController<MainActivity>): TypeFragment {
        val activity = controller.get()
        val bottomTabs = (activity.findViewById<View>(R.id.fl_content).parent as ViewGroup).getChildAt(1) as TabLayout
        bottomTabs.getTabAt(2)!!.select()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<TypeFragment>().single()
    }

    /**
     * Reads a text from the card at the given position in the favourites grid.
     */
    private fun TypeFragment.card(position: Int, id: Int) = binding.rvFavoriteGrid.holder(position).findViewById<TextView>(id).text.toString()

    private fun TypeFragment.chips() = (0 until binding.layoutTags.childCount).map { (binding.layoutTags.getChildAt(it) as TextView).text.toString() }

    @Test
    fun detailTogglesTheFavouriteAndCachesChapters() {
        val book = books[0]
        val detail = detail(book)
        val fav = detail.findViewById<TextView>(R.id.btn_fav)
        assertEquals(book.name, detail.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("共 3 话", detail.findViewById<TextView>(R.id.tv_chapter_count).text)
        val chapters = runBlocking { EngineService.service.getChapters(book.id) }
        // The chapter list is cached as a JSON array under series_<id>. Its ids must follow the
        // server's order, and its numbers must run 1 to 3.
        val cached = JsonParser.parseString(prefs("chapter_list_cache").getString("series_${book.id}", null)).asJsonArray.map { it.asJsonObject }
        assertEquals(chapters.map { it.id }, cached.map { it["id"].asString })
        assertEquals(listOf(1, 2, 3), cached.map { it["number"].asInt })

        fav.performClick()
        assertEquals("已收藏", fav.text)
        assertTrue(fav.isSelected)
        assertTrue(prefs("fav_books").getString("fav_list", null)!!.contains(book.id))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        fav.performClick()
        assertEquals("收藏", fav.text)
        assertFalse(prefs("fav_books").getString("fav_list", null)!!.contains(book.id))

        // Start reading opens the last-read chapter, else the first.
        detail.findViewById<View>(R.id.btn_start_read).performClick()
        // With no saved progress, the intent carries no chapter extra.
        assertNull(shadowOf(detail).nextStartedActivity.getStringExtra("chapter"))
        // commit writes synchronously, so the next click already reads chapters[1] as the
        // last-read chapter.
        prefs("reading_progress").edit().putString("book_${book.id}", chapters[1].id).commit()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        detail.findViewById<View>(R.id.btn_start_read).performClick()
        assertEquals(chapters[1].id, shadowOf(detail).nextStartedActivity.getStringExtra("chapter"))
    }

    @Test
    fun readerSwitchesChapterFromTheDialogAndSavesProgress() {
        val book = books[1]
        val chapters = runBlocking { EngineService.service.getChapters(book.id) }
        val detail = detail(book)
        detail.findViewById<View>(R.id.btn_start_read).performClick()
        val reader = next(detail, ReaderActivity::class.java)
        val pageInfo = reader.findViewById<TextView>(R.id.tv_page_info)
        ComicServerFixture.waitUntil { pageInfo.text.isNotEmpty() }
        // Each fixture chapter has two pages, so the reader shows 1/2 and moves to 2/2 after one
        // tap on the page.
        assertEquals("1/2", pageInfo.text)
        assertEquals("${book.name} 第1话", reader.findViewById<TextView>(R.id.tv_reader_title).text)
        // Opening a chapter saves its id under book_<id> in reading_progress.
        assertEquals(chapters[0].id, prefs("reading_progress").getString("book_${book.id}", null))
        reader.findViewById<View>(R.id.iv_reader_page).performClick()
        assertEquals("2/2", pageInfo.text)

        reader.findViewById<View>(R.id.iv_chapter).performClick()
        idle()
        // The chapter list opens as a dialog fragment under the tag chapters.
        val dialog = reader.supportFragmentManager.findFragmentByTag("chapters") as ReaderChaptersDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_chapters)
        assertEquals("共 3 话", dialog.requireView().findViewById<TextView>(R.id.tv_chapter_count).text)
        // Only the open chapter, at index 0, is marked selected.
        assertEquals(listOf(true, false, false), (0..2).map { list.holder(it).findViewById<View>(R.id.tv_chapter_title).isSelected })
        list.holder(2).performClick()
        idle()

        // Picking a chapter closes the dialog, starts the new chapter at page 1 and saves it as
        // the progress.
        assertFalse(dialog.isAdded)
        assertEquals("${book.name} 第3话", reader.findViewById<TextView>(R.id.tv_reader_title).text)
        assertEquals("1/2", pageInfo.text)
        assertEquals(chapters[2].id, prefs("reading_progress").getString("book_${book.id}", null))
    }

    @Test
    fun shelfShowsFavouritesWithTheirProgress() {
        // The controller is kept so that the same activity can later be paused, resumed and
        // recreated.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shelf = shelf(main)
        assertEquals(View.VISIBLE, shelf.binding.tvFavoriteEmpty.visibility)
        assertEquals("共 0 本漫画", shelf.binding.tvComicCount.text)

        val (read, unread) = books.take(2)
        val readDetail = detail(read)
        readDetail.findViewById<View>(R.id.btn_fav).performClick()
        // Clicking chapter row 1 opens the reader on the second chapter, and building the reader
        // records that chapter as the progress.
        readDetail.findViewById<RecyclerView>(R.id.rv_chapter_list).holder(1).performClick()
        next(readDetail, ReaderActivity::class.java)
        ComicServerFixture.waitUntil { prefs("reading_progress").contains("book_${read.id}") }
        val unreadDetail = detail(unread).apply { findViewById<View>(R.id.btn_fav).performClick() }

        // The shelf fragment stays the same object, and the pause and resume cycle is enough for
        // it to show the new favourites.
        main.pause().resume()
        idle()
        assertEquals(View.GONE, shelf.binding.tvFavoriteEmpty.visibility)
        assertEquals("共 2 本漫画", shelf.binding.tvComicCount.text)
        // The second of three chapters gives 2/3, and the bar's 66 is 2 * 100 / 3 in integer
        // arithmetic.
        assertEquals(listOf(read.name, "2/3", "今天", "更新至 第3话"), listOf(R.id.tvTitle, R.id.tvProgress, R.id.tvTime, R.id.tvUpdateBadge).map { shelf.card(0, it) })
        assertEquals(66, shelf.binding.rvFavoriteGrid.holder(0).findViewById<ProgressBar>(R.id.progressBar).progress)
        // A favourite with no saved progress shows 0/3.
        assertEquals(listOf(unread.name, "0/3", "未读"), listOf(R.id.tvTitle, R.id.tvProgress, R.id.tvTime).map { shelf.card(1, it) })

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        unreadDetail.findViewById<View>(R.id.btn_fav).performClick()
        main.pause().resume()
        idle()
        // Un-favouriting the unread book leaves one card, the book that was read.
        assertEquals("共 1 本漫画", shelf.binding.tvComicCount.text)
        assertEquals(read.name, shelf.card(0, R.id.tvTitle))
    }

    @Test
    fun shelfTagsFilterTheGridAndSurviveRecreation() {
        // Both books are favourited before MainActivity exists, so the shelf finds them on its
        // first load.
        books.take(2).forEach { detail(it).findViewById<View>(R.id.btn_fav).performClick() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        var shelf = shelf(main)
        assertEquals(listOf("全部"), shelf.chips())

        // Opens the add-tag dialog, types a title, ticks one book row if pick is given, and
        // confirms with the positive button.
        fun addTag(title: String, pick: Int?) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            shelf.binding.ivAdd.performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.etTagTitle)!!.setText(title)
            pick?.let { dialog.findViewById<RecyclerView>(R.id.rvBooks)!!.holder(it).performClick() }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // An empty title adds no chip, even with a book picked.
        addTag("", 0)
        assertEquals(listOf("全部"), shelf.chips())
        // 追更 with book 1 adds a chip and makes it the active filter, so the grid drops to that one
        // book.
        addTag("追更", 1)
        assertEquals(listOf("全部", "追更"), shelf.chips())
        assertEquals("共 1 本漫画", shelf.binding.tvComicCount.text)
        assertEquals(books[1].name, shelf.card(0, R.id.tvTitle))

        // After recreation the tag is still there, but the filter is back on 全部 and shows both
        // books.
        main.recreate()
        // recreate builds a new MainActivity, so the shelf is looked up again from the controller.
        shelf = shelf(main)
        assertEquals(listOf("全部", "追更"), shelf.chips())
        assertEquals("共 2 本漫画", shelf.binding.tvComicCount.text)
        // Clicking the 追更 chip filters the grid to its single book again.
        shelf.binding.layoutTags.getChildAt(1).performClick()
        idle()
        assertEquals("共 1 本漫画", shelf.binding.tvComicCount.text)
        assertEquals(books[1].name, shelf.card(0, R.id.tvTitle))
    }
}
