/*
 * Checks MainActivity's starting state and switchToFindPage. It covers the bottom tab titles, the
 * home page's own tab titles, which top page is visible, and that one call moves the bottom tabs,
 * the find page's tab strip and its pager to the same position.
 */
package com.albevex.fundmly

import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.albevex.fundmly.find.ClassFragment
import com.albevex.fundmly.homepage.HomeFragment
import com.albevex.fundmly.splash.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Points EngineService at the fixture before the activity's pages start loading.
     */
    @Before
    fun setUp() = ComicServerFixture.start()

    private fun TabLayout.titles() = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

    @Test
    fun startsOnHomeAndSwitchesToFind() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only the activity manager's direct fragments are searched, and the three top pages live
        // there.
        val fragments = activity.supportFragmentManager.fragments
        val home = fragments.filterIsInstance<HomeFragment>().single()
        val find = fragments.filterIsInstance<ClassFragment>().single()

        // The bottom tabs sit under fl_content; the pages' own tab strips share the tabLayout id.
        val bottomTabs = (activity.findViewById<View>(R.id.fl_content).parent as ViewGroup).getChildAt(1) as TabLayout
        assertEquals(listOf("首页", "发现", "书架"), bottomTabs.titles())
        assertEquals(listOf("全部", "最新", "热门", "校园", "冒险"), home.binding.tabLayout.titles())
        assertTrue(home.isVisible)
        assertFalse(find.isVisible)

        // Tab selection commits with commitNow, so visibility is asserted without idling the
        // looper.
        activity.switchToFindPage(1)

        assertTrue(find.isVisible)
        assertFalse(home.isVisible)
        assertEquals(1, bottomTabs.selectedTabPosition)
        assertEquals(1, find.binding.tabLayout.selectedTabPosition)
        // vp_content inside the find page follows its tab strip to the same position.
        assertEquals(1, find.requireView().findViewById<ViewPager2>(R.id.vp_content).currentItem)
    }
}
