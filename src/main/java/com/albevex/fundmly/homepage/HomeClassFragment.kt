/*
 * Shows the series for one home category tab as a three-column grid. The tab index given to
 * newInstance picks a tag, and that tag's series are fetched once the view exists. Tapping a cell
 * opens the detail screen. The request runs in the view lifecycle's scope, so it is cancelled if
 * the view is destroyed before the list arrives.
 */
package com.albevex.fundmly.homepage

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.fundmly.R
import com.albevex.fundmly.comic.ComicDetailActivity
import kotlinx.coroutines.launch

/**
 * One home category tab: the series tagged with the tab's title, in a three-column grid.
 */
class HomeClassFragment : Fragment(R.layout.fragment_tab_content) {

    companion object {
        private const val ARG_TYPE = "type"

        // Same order as the home tab titles; index 0 (全部) lists every series.
        private val tabTags = listOf("", "最新", "热门", "校园", "冒险")

        fun newInstance(type: Int) = HomeClassFragment().apply { arguments = bundleOf(ARG_TYPE to type) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = HomeBookAdapter(emptyList(), { book ->
            ComicDetailActivity.start(requireContext(), book)
        })
        view.findViewById<RecyclerView>(R.id.rv_tab_content).apply {
            layoutManager = GridLayoutManager(context, 3)
            this.adapter = adapter
        }
        // The index must be 0..4, or the list lookup throws. Index 0 sends the empty tag, and
        // index 4, for example, sends 冒险 to getBookList.
        val tag = tabTags[requireArguments().getInt(ARG_TYPE)]
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.updateData(EngineService.service.getBookList(0, tag))
        }
    }
}
