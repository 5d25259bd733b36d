/*
 * Exposes the same two views as FragmentClassBinding, a tab strip and a pager, looked up in
 * another layout; a missing id leaves its field null.
 */
package com.albevex.fundmly.databinding;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.albevex.fundmly.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The views of fragment_home_first that code reads, found by id once when the binding is made.
 */
public abstract class FragmentHomeFirstBinding extends ViewOnlyBinding {
	public final TabLayout tabLayout;

	public final ViewPager2 vpContent;

	protected FragmentHomeFirstBinding(Object bindingComponent, View root) {
		super(bindingComponent, root);
		this.tabLayout = root.findViewById(R.id.tabLayout);
		this.vpContent = root.findViewById(R.id.vp_content);
	}
}
