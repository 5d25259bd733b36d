/*
 * Supplies three pages, each a BaseClassFragment from newInstance with index 0, 1 or 2, along with
 * their tab titles.
 */
package com.albevex.fundmly.find

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2适配器，用于管理Tab对应的Fragment
 */
class TabViewPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    // Tab列表：全部、新作、热门
    val fragments: List<() -> BaseClassFragment> = listOf(
        { BaseClassFragment.newInstance(0) },
        { BaseClassFragment.newInstance(1) },
        { BaseClassFragment.newInstance(2) }
    )

    // Tab标题
    private val tabTitles = listOf("全部", "新作", "热门")

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        // Each call runs the factory and returns a fresh fragment. Titles share indices with
        // fragments, so the two lists must stay the same length.
        return fragments[position]()
    }

    fun getTabTitle(position: Int): String {
        return tabTitles[position]
    }

}
