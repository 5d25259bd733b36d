/*
 * Concrete form of FragmentHomepageBinding, handing component and root to its constructor and
 * adding nothing.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentHomepageBindingImpl extends FragmentHomepageBinding {
	public FragmentHomepageBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
