/*
 * Concrete form of FragmentClassBinding, passing component and root straight to its view lookups.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentClassBindingImpl extends FragmentClassBinding {
	public FragmentClassBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
