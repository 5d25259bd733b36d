/*
 * Gives dialogs the same bind-then-init order as the fragment base, plus a width helper.
 * onViewCreated binds the view, then runs initView before initData, so initData can rely on what
 * initView set up. binding is lateinit and throws if read before onViewCreated. setMaxWidth stands
 * apart from the class and works on any DialogFragment.
 */
package com.albevex.fundmly.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import kotlin.math.min

/**
 * Dialog counterpart of EngineFragment. A subclass may inflate its own view in onCreateView; the
 * binding is then made from that view, and initView can already use requireView().
 */
abstract class EngineDialogFragment<B : ViewDataBinding>(@LayoutRes layoutId: Int) : DialogFragment(layoutId) {

    lateinit var binding: B

    abstract fun initView()

    abstract fun initData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = DataBindingUtil.bind(view)!!
        initView()
        initData()
    }
}

/**
 * Makes the dialog window widthRatio of the screen width less marginDp on each side, but no wider
 * than maxWidthDp. Call it once the dialog window exists (onStart or later).
 */
fun DialogFragment.setMaxWidth(maxWidthDp: Int, marginDp: Int, widthRatio: Float) {
    val window = dialog?.window ?: return
    val metrics = resources.displayMetrics
    // Example: a screen 1080 px wide at density 3, with widthRatio 0.9 and marginDp 16, gives 972
    // - 96 = 876; with maxWidthDp 320 (960 px), the width is 876.
    val available = (metrics.widthPixels * widthRatio - 2 * marginDp * metrics.density).toInt()
    val lp = window.attributes
    lp.width = min((maxWidthDp * metrics.density).toInt(), available)
    window.attributes = lp
}
