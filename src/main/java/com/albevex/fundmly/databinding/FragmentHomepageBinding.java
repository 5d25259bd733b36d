/*
 * Exposes nine views of the home layout: the banner pager, three indicator Views, three
 * RecyclerViews and two TextViews.
 */
package com.albevex.fundmly.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.albevex.fundmly.R;

/**
 * The views of fragment_homepage that code reads, found by id once when the binding is made.
 */
public abstract class FragmentHomepageBinding extends ViewOnlyBinding {
	public final View indicator1;

	public final View indicator2;

	public final View indicator3;

	public final RecyclerView rvLoveBookList;

	public final RecyclerView rvNewBookList;

	public final RecyclerView rvRecommendUpdates;

	public final TextView tvNewMore;

	public final TextView tvRecommendMore;

	public final ViewPager2 vpBanner;

	/**
	 * The base constructor runs before these lookups, so it must not read the fields; each lookup
	 * yields null for an id the layout lacks.
	 */
	protected FragmentHomepageBinding(Object bindingComponent, View root) {
		super(bindingComponent, root);
		// The indicators are typed as plain View, so only View-level properties such as background
		// or visibility are reachable without a cast.
		this.indicator1 = root.findViewById(R.id.indicator1);
		this.indicator2 = root.findViewById(R.id.indicator2);
		this.indicator3 = root.findViewById(R.id.indicator3);
		this.rvLoveBookList = root.findViewById(R.id.rv_love_book_list);
		this.rvNewBookList = root.findViewById(R.id.rv_new_book_list);
		this.rvRecommendUpdates = root.findViewById(R.id.rv_recommend_updates);
		this.tvNewMore = root.findViewById(R.id.tv_new_more);
		this.tvRecommendMore = root.findViewById(R.id.tv_recommend_more);
		this.vpBanner = root.findViewById(R.id.vp_banner);
	}
}
