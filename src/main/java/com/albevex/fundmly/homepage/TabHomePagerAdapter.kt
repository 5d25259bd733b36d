package com.albevex.fundmly.homepage

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabHomePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    
    /**
     * One factory per page; createFragment builds a new instance each time it is asked. Order
     * must match tabTitles.
     */
    val fragments: List<() -> Fragment> = listOf(
        { HomePageRecommendFragment() },
        { HomeClassFragment.newInstance(1) },
        { HomeClassFragment.newInstance(2) },
        { HomeClassFragment.newInstance(3) },
        { HomeClassFragment.newInstance(4) }
    )
    
    /**
     * One title per fragment, same order; index i labels page i.
     */
    private val tabTitles = listOf("全部", "最新", "热门", "校园", "冒险")
    
    override fun getItemCount(): Int = fragments.size
    
    override fun createFragment(position: Int): Fragment = fragments[position]()
    
    /**
     * A position past the list throws IndexOutOfBoundsException.
     */
    fun getTabTitle(position: Int): String = tabTitles[position]
    
}
