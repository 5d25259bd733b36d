/*
 * Each tab instance carries its index in its arguments. onViewCreated maps the index to a tag,
 * asks EngineService for that tag's series, and fills a list whose rows open ComicDetailActivity.
 */
package com.albevex.fundmly.find

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.fundmly.R
import com.albevex.fundmly.comic.ComicDetailActivity
import com.albevex.fundmly.homepage.EngineService
import kotlinx.coroutines.launch

/**
 * One find tab: the series tagged with the tab's title, ranked in server order.
 */
class BaseClassFragment : Fragment(R.layout.fragment_tab_content) {

    companion object {
        private const val ARG_TYPE = "type"

        // Same order as TabViewPagerAdapter's titles; index 0 (全部) lists every series.
        private val tabTags = listOf("", "新作", "热门")

        fun newInstance(type: Int) = BaseClassFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty; updateData fills it once the request returns.
        val adapter = ClassBookAdapter(emptyList(), { book ->
            ComicDetailActivity.start(requireContext(), book)
        })
        view.findViewById<RecyclerView>(R.id.rv_tab_content).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The index must be 0 to 2: any other value makes tabTags throw, and missing arguments
        // make requireArguments throw.
        val tag = tabTags[requireArguments().getInt(ARG_TYPE)]
        // The view's lifecycle scope cancels the request when the view is destroyed, so a result
        // arriving after that is dropped.
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.updateData(EngineService.service.getBookList(0, tag))
        }
    }
}
