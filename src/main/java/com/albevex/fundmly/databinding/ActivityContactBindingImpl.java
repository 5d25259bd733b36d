/*
 * All its setup comes from ViewOnlyBinding: the root tag is cleared, the binding is stored on the
 * root and a rebind is scheduled.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of a layout whose views no code reads through it.
 */
public class ActivityContactBindingImpl extends ViewOnlyBinding {
	public ActivityContactBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
