/*
 * Exposes the type screen's add icon, tag row, favourites grid and two labels; layoutTags is a
 * LinearLayout, so tag views can be added to it at run time.
 */
package com.albevex.fundmly.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevex.fundmly.R;

/**
 * The views of fragment_type that code reads, found by id once when the binding is made.
 */
public abstract class FragmentTypeBinding extends ViewOnlyBinding {
	public final ImageView ivAdd;

	public final LinearLayout layoutTags;

	public final RecyclerView rvFavoriteGrid;

	public final TextView tvComicCount;

	public final TextView tvFavoriteEmpty;

	/**
	 * Runs after the base constructor, which must not use these fields; an id missing from the
	 * layout leaves its field null.
	 */
	protected FragmentTypeBinding(Object bindingComponent, View root) {
		super(bindingComponent, root);
		this.ivAdd = root.findViewById(R.id.iv_add);
		this.layoutTags = root.findViewById(R.id.layoutTags);
		this.rvFavoriteGrid = root.findViewById(R.id.rvFavoriteGrid);
		this.tvComicCount = root.findViewById(R.id.tvComicCount);
		this.tvFavoriteEmpty = root.findViewById(R.id.tvFavoriteEmpty);
	}
}
