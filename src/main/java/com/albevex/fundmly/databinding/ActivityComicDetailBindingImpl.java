/*
 * Concrete form of ActivityComicDetailBinding; it adds nothing and passes component and root
 * straight to the lookups there.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityComicDetailBindingImpl extends ActivityComicDetailBinding {
	public ActivityComicDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root);
	}
}
