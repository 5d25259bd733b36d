/*
 * Adds nothing of its own; ViewOnlyBinding's constructor clears the root tag, stores the binding
 * on the root and schedules a rebind.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of a layout whose views no code reads through it.
 */
public class ActivityHistoryListBindingImpl extends ViewOnlyBinding {
	public ActivityHistoryListBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
