/*
 * Builds a page with a tab strip over a ViewPager2 whose pages come from TabViewPagerAdapter. The
 * mediator names one tab per page, and each tab is then replaced by an inflated TextView that is
 * sized and spaced by hand. A selection listener restyles those TextViews as the selected tab
 * changes. switchToTab lets other code move the pager and the tab strip to a given page together.
 */
package com.albevex.fundmly.find

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.albevex.fundmly.R
import com.albevex.fundmly.base.EngineFragment
import com.albevex.fundmly.comic.utils.DisplayUtils
import com.albevex.fundmly.databinding.FragmentClassBinding

class ClassFragment : EngineFragment<FragmentClassBinding>(R.layout.fragment_class) {
    private lateinit var tabViewPagerAdapter: TabViewPagerAdapter

    override fun initView() {
        // 初始化TabLayout和ViewPager2
        initTabLayoutAndViewPager()
    }

    override fun initData() {

    }

    /**
     * Order matters here: the adapter is set before the mediator attaches, because attach builds
     * one tab per adapter item, and setupCustomTabs runs last so that tabCount and the tab texts
     * are already filled in.
     */
    private fun initTabLayoutAndViewPager() {
        // 初始化适配器
        tabViewPagerAdapter = TabViewPagerAdapter(this)
        binding.vpContent.adapter = tabViewPagerAdapter

        // 关联TabLayout和ViewPager2
        TabLayoutMediator(binding.tabLayout, binding.vpContent) { tab, position ->
            // 设置Tab标题
            tab.text = tabViewPagerAdapter.getTabTitle(position)
        }.attach()

        // 自定义Tab样式
        setupCustomTabs()
    }

    private fun setupCustomTabs() {
        val tabLayout = binding.tabLayout
        val inflater = LayoutInflater.from(requireContext())

        // 首个/末个标签使用 10dp 外间距，中间标签使用 8dp
        val edgeSpacingPx = DisplayUtils.dp2px(requireContext(), 10f).toInt()
        // Outer edges get 10dp and inner sides get 8dp. With three tabs the start/end margins are
        // 10/8, 8/8 and 8/10, which leaves 16dp between neighbours, and a single tab gets 10dp on
        // both sides.
        val middleSpacingPx = DisplayUtils.dp2px(requireContext(), 8f).toInt()

        // 为每个Tab设置自定义视图
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i) ?: continue
            // The title comes from the text the mediator set, and a null text becomes an empty
            // string.
            val title = tab.text?.toString().orEmpty()
            val customView = inflater.inflate(
                R.layout.view_tab_class_text,
                tabLayout,
                false
            ) as TextView

            // 设置标题
            customView.text = title

            // 设置左右间隔及固定宽高
            val layoutParams = customView.layoutParams as? ViewGroup.MarginLayoutParams

            // If the inflated params are not MarginLayoutParams, the view keeps them as they are
            // and gets neither the custom spacing nor the fixed 60x37dp size.
            layoutParams?.let { params ->
                params.marginStart = if (i == 0) edgeSpacingPx else middleSpacingPx
                params.marginEnd = if (i == tabLayout.tabCount - 1) edgeSpacingPx else middleSpacingPx
                // 设置固定高度和宽度
                params.height = DisplayUtils.dp2px(requireContext(), 37F).toInt()
                params.width = DisplayUtils.dp2px(requireContext(), 60F).toInt()
                customView.layoutParams = params
            }

            // 设置默认选中状态
            applyTabStyle(customView, i == 0)

            // 设置自定义视图
            tab.customView = customView
        }

        // 设置Tab切换监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Only tab 0 is styled as selected during setup, so after that this select/unselect
            // pair keeps the styles in step with the selection.
            override fun onTabSelected(tab: TabLayout.Tab) {
                // 选中状态样式
                val customView = tab.customView as? TextView
                customView?.let {
                    applyTabStyle(it, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // 未选中状态样式
                val customView = tab.customView as? TextView
                customView?.let {
                    applyTabStyle(it, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // 重复点击，不做处理
            }
        })
    }

    /**
     * 应用Tab样式（选中/未选中状态）
     */
    private fun applyTabStyle(textView: TextView, isSelected: Boolean) {
        // Both states set the normal typeface, so only the background and the text color tell them
        // apart.
        if (isSelected) {
            // 选中状态：白色字体
            textView.setBackgroundResource(R.drawable.bg_tab_selected)
            textView.setTextColor(Color.parseColor("#FFFFFF"))
            textView.setTypeface(null, Typeface.NORMAL)
        } else {
            // 未选中状态：灰色字体
            textView.setBackgroundResource(R.drawable.bg_tab_unselected)
            textView.setTextColor(Color.parseColor("#6B7280"))
            textView.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * 切换到指定位置的Tab
     * @param position Tab位置（0=全部，1=新作，2=热门）
     */
    fun switchToTab(position: Int) {
        // Positions outside 0 until tabCount are ignored. Otherwise the pager jumps without
        // animation and the matching tab is selected.
        if (position in 0 until binding.tabLayout.tabCount) {
            binding.vpContent.setCurrentItem(position, false)
            binding.tabLayout.getTabAt(position)?.select()
        }
    }
}
