/*
 * Concrete form of FragmentTypeBinding, passing component and root on and adding nothing of its
 * own.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentTypeBindingImpl extends FragmentTypeBinding {
	public FragmentTypeBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
