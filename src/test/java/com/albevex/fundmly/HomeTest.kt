/*
 * Drives the home, find and shelf pages against a local comics server built by ComicServerFixture.
 * The expected names therefore come from the fixture's series map, not from fixed strings. Each
 * test builds MainActivity fresh, uses waitUntil until the server answers have arrived, and then
 * inspects view holders and the intent of the next started activity. The helpers reach nested
 * fragments by walking every child fragment manager, and they fail unless exactly one fragment of
 * the asked type exists.
 */
package com.albevex.fundmly

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.albevex.fundmly.comic.ComicDetailActivity
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.find.BaseClassFragment
import com.albevex.fundmly.find.ClassFragment
import com.albevex.fundmly.homepage.EngineService
import com.albevex.fundmly.homepage.HomeClassFragment
import com.albevex.fundmly.homepage.HomeFragment
import com.albevex.fundmly.homepage.HomePageRecommendFragment
import com.albevex.fundmly.splash.MainActivity
import com.albevex.fundmly.type.TypeFragment
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Home, find and shelf filled from the comics server stand-in, as MainActivity joins them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {

    private lateinit var activity: MainActivity

    /** Every fragment under this manager, the screens' pages among them. */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /**
     * single() fails both when no fragment of type T is attached and when several are, so tests
     * call it only once one page of that type is alive.
     */
    private inline fun <reified T> fragment() = activity.supportFragmentManager.all().filterIsInstance<T>().single()

    /**
     * The !! fails if the position has no laid-out holder. RecyclerView only creates holders for
     * the rows it lays out, so tests ask only for rows inside the 891dp screen.
     */
    private fun RecyclerView.holder(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    private fun RecyclerView.count() = adapter!!.itemCount

    /** The book the next started activity is the detail screen of. */
    private fun openedBook(): String {
        // nextStartedActivity takes the intent off Robolectric's record, so a later call does not
        // see the same intent again.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ComicDetailActivity::class.java.name, intent.component!!.className)
        // The detail screen receives the book as JSON in the book extra, and only its name is
        // compared.
        return Gson().fromJson(intent.getStringExtra("book"), BookItemBean::class.java).name
    }

    /**
     * Tags are comma lists in the fixture, so splitting gives exact tag matches. For example, 冒险
     * gives [Ice Runner, Sea Route].
     */
    private fun seriesTagged(tag: String) =
        ComicServerFixture.series.values.flatMap { it.entries }.filter { tag in it.value.split(",") }.map { it.key }.sorted()

    @Before
    fun setUp() {
        // Calling start in every test is cheap, because the server is built only on the first
        // call.
        ComicServerFixture.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun bannerShowsTheLibrarySeriesAndScrolls() {
        val home = fragment<HomePageRecommendFragment>()
        ComicServerFixture.waitUntil { home.bannerBooks.isNotEmpty() }

        // The banner holds only the three smartpenguin series, in name order.
        assertEquals(ComicServerFixture.series.getValue("smartpenguin").keys.sorted(), home.bannerBooks.map { it.name })
        home.bannerBooks.forEach { assertEquals(EngineService.thumbnailUrl(it.id), it.coverUrl) }
        val indicators = listOf(home.binding.indicator1, home.binding.indicator2, home.binding.indicator3)
        assertTrue(indicators.all { it.visibility == View.VISIBLE })
        // Full alpha on the first indicator and half on the others marks banner page 0 as current.
        assertEquals(listOf(1f, 0.5f, 0.5f), indicators.map { it.alpha })

        // Three seconds of looper time let the banner's timed scroll move exactly one page, and
        // the indicators follow it to page 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(1, home.binding.vpBanner.currentItem)
        assertEquals(listOf(0.5f, 1f, 0.5f), indicators.map { it.alpha })

        // ViewPager2's only child is the RecyclerView that holds its page views.
        val pages = home.binding.vpBanner.getChildAt(0) as RecyclerView
        pages.holder(1).performClick()
        assertEquals(home.bannerBooks[1].name, openedBook())
    }

    @Test
    fun homeListsComeFromTheServer() {
        val home = fragment<HomePageRecommendFragment>()
        ComicServerFixture.waitUntil { home.recentUpdateItems.isNotEmpty() }

        val all = ComicServerFixture.series.values.flatMap { it.keys }.sorted()
        assertEquals(all, home.recommendBooks.map { it.name }.sorted())
        // The fixture has 3 + 4 = 7 series, and rvNewBookList starts with all of them.
        assertEquals(all.size, home.binding.rvNewBookList.count())
        // Both update lists stop at six even though seven series exist.
        assertEquals(6, home.binding.rvRecommendUpdates.count())
        assertEquals(6, home.binding.rvLoveBookList.count())
        val hot = home.binding.rvRecommendUpdates.holder(0)
        assertEquals(home.recentUpdateItems[0].book.name, hot.findViewById<TextView>(R.id.tv_book_title).text)
        assertEquals("3.0万", hot.findViewById<TextView>(R.id.tv_view_count).text)

        // The recommend header's more link trims rvNewBookList to two rows.
        home.binding.tvRecommendMore.performClick()
        assertEquals(2, home.binding.rvNewBookList.count())
        // Idling lets the trimmed list lay out before holder(0) is read.
        shadowOf(Looper.getMainLooper()).idle()

        home.binding.rvNewBookList.holder(0).performClick()
        assertEquals(home.binding.rvNewBookList.holder(0).findViewById<TextView>(R.id.tv_book_title).text, openedBook())

        // tvNewMore moves to the find page on its first tab.
        home.binding.tvNewMore.performClick()
        val find = fragment<ClassFragment>()
        assertTrue(find.isVisible)
        assertEquals(0, find.binding.tabLayout.selectedTabPosition)
    }

    @Test
    fun homeCategoryTabListsItsTag() {
        val pager = fragment<HomeFragment>().binding.vpContent
        // Item 4 is the 冒险 tab. A jump without smooth scrolling builds the page on the next idle.
        pager.setCurrentItem(4, false)
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment<HomeClassFragment>().requireView().findViewById<RecyclerView>(R.id.rv_tab_content)
        ComicServerFixture.waitUntil { list.count() > 0 }

        val names = (0 until list.count()).map { list.holder(it).findViewById<TextView>(R.id.tv_book_title).text }
        assertEquals(seriesTagged("冒险"), names.map { it.toString() }.sorted())
        // The fixture's chapters are folders 第1话 to 第3话, and the cell shows the name of the last
        // one.
        assertEquals("第3话", list.holder(0).findViewById<TextView>(R.id.tv_view_count).text)
        list.holder(1).performClick()
        assertEquals(names[1], openedBook())
    }

    @Test
    fun homePageScrolledOffAndBackIsBuiltAnew() {
        val pager = fragment<HomeFragment>().binding.vpContent
        val first = fragment<HomePageRecommendFragment>()
        // Moving the pager out to 4 and back releases page 0's fragment, so coming back to 0
        // builds a new HomePageRecommendFragment.
        listOf(1, 2, 3, 4, 3, 2, 1, 0).forEach { pager.setCurrentItem(it, false); shadowOf(Looper.getMainLooper()).idle() }

        val again = fragment<HomePageRecommendFragment>()
        assertNotSame(first, again)
        // The new instance must load its banner again by itself.
        ComicServerFixture.waitUntil { again.bannerBooks.isNotEmpty() }
    }

    @Test
    fun screenPagesLeaveAndReturnWithTheirScreen() {
        // Showing find on tab 0 first makes sure its inner pages exist before they are detached.
        activity.switchToFindPage(0)
        shadowOf(Looper.getMainLooper()).idle()
        val manager = activity.supportFragmentManager
        val screens = listOf(fragment<HomeFragment>(), fragment<ClassFragment>())
        // Detaching both screens tears down their views and child pages. The shelf was only
        // hidden, so it is the one fragment still resumed.
        screens.forEach { manager.beginTransaction().detach(it).commitNow() }
        assertEquals(listOf("TypeFragment"), manager.all().filter { it.isResumed }.map { it.javaClass.simpleName })

        // Reattaching rebuilds the find page, and its first tab must refill with every series.
        screens.forEach { manager.beginTransaction().attach(it).commitNow() }
        val list = fragment<BaseClassFragment>().requireView().findViewById<RecyclerView>(R.id.rv_tab_content)
        ComicServerFixture.waitUntil { list.count() > 0 }
        // sumOf over the library sizes gives 3 + 4 = 7.
        assertEquals(ComicServerFixture.series.values.sumOf { it.size }, list.count())
    }

    @Test
    fun findTabRanksItsTag() {
        // Find tab 1 lists the 新作 series: Snow School, City Guard, Night Ninja and Star Garden.
        // That makes four rows, one for each badge colour below.
        activity.switchToFindPage(1)
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment<BaseClassFragment>().requireView().findViewById<RecyclerView>(R.id.rv_tab_content)
        ComicServerFixture.waitUntil { list.count() > 0 }

        val rows = (0 until list.count()).map { list.holder(it) }
        val names = rows.map { it.findViewById<TextView>(R.id.tv_book_title).text.toString() }
        assertEquals(seriesTagged("新作"), names.sorted())
        // The ARGB literals are Longs, so toInt turns them into the signed ints the drawable's
        // colour uses.
        val colors = listOf(0xFF2563EB, 0xFFFACC15, 0xFF14B8A6, 0xFFD1D5DB).map { it.toInt() }
        rows.forEachIndexed { i, row ->
            val badge = row.findViewById<TextView>(R.id.tvRankBadge)
            // Badges count from 1 in row order.
            assertEquals("${i + 1}", badge.text)
            assertEquals(colors[i], (badge.background as GradientDrawable).color!!.defaultColor)
        }
        // Only the first three rows are checked for five rating-star children.
        rows.take(3).forEach { assertEquals(5, it.findViewById<LinearLayout>(R.id.ll_star_rating).childCount) }
        // Row 3's update line names the latest fixture chapter.
        assertEquals("更新至第3话", rows[3].findViewById<TextView>(R.id.tv_update_info).text)

        // The row's action view opens the detail screen of that row's book.
        rows[3].findViewById<View>(R.id.tv_action).performClick()
        assertEquals(names[3], openedBook())
    }

    @Test
    fun shelfLoadsRecommendations() {
        val shelf = fragment<TypeFragment>()
        ComicServerFixture.waitUntil { shelf.recentUpdateItems.isNotEmpty() }

        assertEquals(ComicServerFixture.series.values.flatMap { it.keys }.sorted(), shelf.recommendBooks.map { it.name }.sorted())
        // Only the path is compared, because the host carries the fixture's random port.
        assertTrue(shelf.recommendBooks.all { it.coverUrl.endsWith("/api/v1/series/${it.id}/thumbnail") })
        // Six recent updates are kept, and each names the last chapter, since every fixture series
        // has the same three chapters.
        assertEquals(6, shelf.recentUpdateItems.size)
        assertTrue(shelf.recentUpdateItems.all { it.chapterTitle == "第3话" })
    }
}
