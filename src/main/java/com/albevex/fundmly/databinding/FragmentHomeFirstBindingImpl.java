/*
 * Concrete form of FragmentHomeFirstBinding; it adds nothing beyond handing component and root to
 * the lookups.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentHomeFirstBindingImpl extends FragmentHomeFirstBinding {
	public FragmentHomeFirstBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
