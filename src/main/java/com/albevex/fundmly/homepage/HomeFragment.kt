/*
 * Builds the home screen as a ViewPager2 of pages from TabHomePagerAdapter, linked to the
 * TabLayout by a TabLayoutMediator that takes each tab's title from the adapter. After linking, it
 * gives every tab a custom text-and-indicator view and restyles those views through applyTabStyle
 * as tabs are selected and unselected. The custom views can only be added after attach(), because
 * the mediator creates the tabs at that point. Other code can call switchToTab to jump to a page
 * without animation.
 */
package com.albevex.fundmly.homepage

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.albevex.fundmly.R
import com.albevex.fundmly.base.EngineFragment
import com.albevex.fundmly.databinding.FragmentHomeFirstBinding

class HomeFragment : EngineFragment<FragmentHomeFirstBinding>(R.layout.fragment_home_first) {
    
    /**
     * Assigned in initTabLayoutAndViewPager, so reading it before initView has run throws.
     */
    private lateinit var tabHomePagerAdapter: TabHomePagerAdapter
    
    override fun initView() {
        initTabLayoutAndViewPager()
    }
    
    override fun initData() {
    }

    private fun initTabLayoutAndViewPager() {
        // 初始化 ViewPager2 和 TabLayout
        tabHomePagerAdapter = TabHomePagerAdapter(this)
        binding.vpContent.adapter = tabHomePagerAdapter

        // 连接 TabLayout 和 ViewPager2
        TabLayoutMediator(binding.tabLayout, binding.vpContent) { tab, position ->
            tab.text = tabHomePagerAdapter.getTabTitle(position)
        }.attach()
        // Must run after attach(), because the mediator creates the tabs then; called earlier,
        // tabCount would be 0 and no tab would get a custom view.
        setupCustomTabs()
    }

    /**
     * 设置自定义 Tab 样式
     */
    private fun setupCustomTabs() {
        val tabLayout = binding.tabLayout
        val inflater = LayoutInflater.from(requireContext())

        // 为每个 tab 设置自定义视图
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            tab?.let {
                // The text was set by the mediator callback above; a missing title becomes an
                // empty label.
                val title = it.text?.toString() ?: ""
                // Inflated without attaching, because the tab takes ownership through customView;
                // the cast fails if the layout's root is not a LinearLayout.
                val customView = inflater.inflate(R.layout.view_tab_text, tabLayout, false) as LinearLayout
                val tvTabText = customView.findViewById<TextView>(R.id.tvTabText)
                val view = customView.findViewById<View>(R.id.view)
                val llLayout = customView.findViewById<LinearLayout>(R.id.ll_layout)
                tvTabText.text = title

                // 默认第一个tab选中样式
                applyTabStyle(tvTabText, view,llLayout, i == 0)

                // Tab 0 was styled as selected above to match the pager's first page, since no
                // selection event has reached this listener yet.
                it.customView = customView
            }
        }

        // 监听 tab 选中事件
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Safe casts and nested lets mean a tab without the expected custom view is skipped
            // silently.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView as? LinearLayout
                val tvTabText = customView?.findViewById<TextView>(R.id.tvTabText)
                val view = customView?.findViewById<View>(R.id.view)
                val llLayout = customView?.findViewById<LinearLayout>(R.id.ll_layout)
                tvTabText?.let { text ->
                    view?.let { indicator ->
                        llLayout?.let { layout ->
                            applyTabStyle(text, indicator, layout, true)
                        }
                    }
                }
            }

            // Mirrors onTabSelected but applies the unselected style, so exactly the newly left
            // tab is dimmed.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView as? LinearLayout
                val tvTabText = customView?.findViewById<TextView>(R.id.tvTabText)
                val view = customView?.findViewById<View>(R.id.view)
                val llLayout = customView?.findViewById<LinearLayout>(R.id.ll_layout)
                tvTabText?.let { text ->
                    view?.let { indicator ->
                        llLayout?.let { layout ->
                            applyTabStyle(text, indicator, layout, false)
                        }
                    }
                }
            }

            // Reselecting the current tab changes nothing, since its style is already selected.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * 应用 Tab 样式
     */
    private fun applyTabStyle(textView: TextView, view: View,llLayout: LinearLayout, isSelected: Boolean) {
        // INVISIBLE, not GONE, keeps the indicator's space in both states, so a tab's height does
        // not shift when it is selected.
        if (isSelected) {
            textView.setTypeface(null, android.graphics.Typeface.BOLD)
            textView.setTextColor(Color.parseColor("#0081FF"))
            view.visibility = View.VISIBLE
        } else {
            textView.setTypeface(null, android.graphics.Typeface.NORMAL)
            textView.setTextColor(Color.parseColor("#6B7280"))
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * 切换到指定的标签页
     */
    fun switchToTab(position: Int) {
        // Positions outside the tabs are ignored; with five tabs, 5 or -1 does nothing. select()
        // fires the listener that restyles the old and new tabs.
        if (position >= 0 && position < binding.tabLayout.tabCount) {
            binding.vpContent.setCurrentItem(position, false)
            binding.tabLayout.getTabAt(position)?.select()
        }
    }
}
