/*
 * Hosts the three top-level pages in fl_content and switches between them from a bottom TabLayout
 * by hiding every page but one, so each page keeps its state while off screen. onCreate first
 * recovers or builds the pages, then adds them only on a fresh start, and wires the tabs last.
 * Because of that order, the first tab selection already finds every fragment added.
 * switchToFindPage relies on the same setup: it selects tab 1 and then passes a position to the
 * find page.
 */
package com.albevex.fundmly.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.albevex.fundmly.R
import com.albevex.fundmly.find.ClassFragment
import com.albevex.fundmly.homepage.HomeFragment
import com.albevex.fundmly.type.TypeFragment

/**
 * The main screen: bottom tabs switch between home, find and shelf, each kept alive in fl_content.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var tabLayout: TabLayout
    private lateinit var fragments: List<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabLayout = findViewById(R.id.tabLayout)

        // After a recreation the fragment manager has brought the pages back under their tags.
        val pages = listOf(::HomeFragment, ::ClassFragment, ::TypeFragment)
        // The tags page0..page2 tie each list slot to one fragment across recreation. Building new
        // instances after a recreation would leave them detached beside the restored pages that
        // are actually on screen.
        fragments = pages.indices.map { i -> supportFragmentManager.findFragmentByTag("page$i") ?: pages[i]() }
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            fragments.forEachIndexed { i, fragment ->
                transaction.add(R.id.fl_content, fragment, "page$i")
                if (i != 0) transaction.hide(fragment)
            }
            transaction.commitNow()
        }

        // The tabs are added unselected and before the listener exists, so no show or hide happens
        // until the select call at the end of onCreate.
        listOf("首页", "发现", "书架").forEach { tabLayout.addTab(tabLayout.newTab().setText(it), false) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val transaction = supportFragmentManager.beginTransaction()
                fragments.forEachIndexed { i, fragment ->
                    if (i == tab.position) transaction.show(fragment) else transaction.hide(fragment)
                }
                transaction.commitNow()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Selects the tab of the visible page: home on a fresh start, and whichever page the
        // restored hidden flags leave visible after a recreation. If no page is visible, -1 is
        // raised to 0. No tab is selected yet, so this call runs onTabSelected.
        tabLayout.getTabAt(fragments.indexOfFirst { !it.isHidden }.coerceAtLeast(0))?.select()
    }

    /**
     * Shows the find page on its tab position (0=全部，1=新作，2=热门).
     */
    fun switchToFindPage(position: Int) {
        // Selecting the tab runs the listener, which shows the find page before its inner tab is
        // switched. Index 1 is ClassFragment because of the page order in onCreate.
        tabLayout.getTabAt(1)?.select()
        (fragments[1] as ClassFragment).switchToTab(position)
    }
}
