/*
 * A dialog fragment showing a book's chapters as a side panel, filled from properties the host
 * assigns: title, coverUrl, chapters, selectedBookId and onChapterClick. onStart sizes the window,
 * and initView copies those values into the header and into a ReaderChapterAdapter grid.
 * Reassigning a property after initView has run does not update what is shown. Picking a chapter
 * calls the host's callback first and then closes the dialog.
 */
package com.albevex.fundmly.comic

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.albevex.fundmly.R
import com.albevex.fundmly.base.EngineDialogFragment
import com.albevex.fundmly.base.setMaxWidth
import com.albevex.fundmly.comic.bean.BookBean
import com.albevex.fundmly.comic.utils.ImageLoadUtil

class ReaderChaptersDialog : EngineDialogFragment<ViewDataBinding>(R.layout.dialog_reader_chapters) {

    var title: String = ""
    var coverUrl: String = ""
    var chapters: List<BookBean> = emptyList()
    var selectedBookId: String? = null
    var onChapterClick: ((BookBean) -> Unit)? = null

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { win ->
            val lp = win.attributes
            // Converts 280 dp to pixels; at density 3.0 the panel is 840 px wide, with full height
            // and pinned to the right edge.
            lp.width = (280 * resources.displayMetrics.density).toInt()
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.END
            win.attributes = lp
            // A transparent window background means only the layout's own background is drawn
            // around the panel.
            win.setBackgroundDrawableResource(android.R.color.transparent)
        }
        setMaxWidth(280, 0, 1.0f)
    }

    override fun initData() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_reader_chapters, container, false)
    }

    override fun initView() {
        val ivClose: ImageView = requireView().findViewById(R.id.iv_close)
        val ivCover: ImageView = requireView().findViewById(R.id.iv_cover)
        val tvBookName: TextView = requireView().findViewById(R.id.tv_book_name)
        val tvChapterCount: TextView = requireView().findViewById(R.id.tv_chapter_count)
        val rv: RecyclerView = requireView().findViewById(R.id.rv_chapters)

        tvBookName.text = title
        tvChapterCount.text = "共 ${chapters.size} 话"

        // Load cover
        ImageLoadUtil.showImgWithDefault(ivCover, coverUrl)

        // Passing selectedBookId makes the grid open with the current chapter already highlighted.
        val adapter = ReaderChapterAdapter(
            bookSortedList = chapters,
            selectedBookId = selectedBookId
        ) { book ->
            // 调用宿主提供的回调函数
            onChapterClick?.invoke(book)
            // 立即关闭对话框
            this.dismissAllowingStateLoss()

        }
        // Four chapter cells per row. A list of 10 chapters therefore fills two full rows and half
        // of a third.
        rv.layoutManager = GridLayoutManager(requireContext(), 4)
        rv.adapter = adapter
        ivClose.setOnClickListener { this.dismissAllowingStateLoss() }
    }
}
