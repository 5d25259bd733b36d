/*
 * Concrete form of ActivityReaderBinding, adding nothing beyond passing component and root to its
 * constructor.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityReaderBindingImpl extends ActivityReaderBinding {
	public ActivityReaderBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
