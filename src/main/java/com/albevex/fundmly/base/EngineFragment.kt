/*
 * Base for fragments that take their layout in the constructor. onViewCreated makes the typed
 * binding from the already inflated view, then calls initView and then initData, so subclasses can
 * use binding in both. The !! turns a null result from bind into an exception.
 */
package com.albevex.fundmly.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/**
 * Inflates layoutId, binds it through the data-binding mapper, then runs initView and initData once
 * the view exists.
 */
abstract class EngineFragment<B : ViewDataBinding>(@LayoutRes layoutId: Int) : Fragment(layoutId) {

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
