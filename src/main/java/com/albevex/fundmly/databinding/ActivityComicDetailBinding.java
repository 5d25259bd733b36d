/*
 * ComicDetailActivity reads these fields directly instead of calling findViewById itself.
 */
package com.albevex.fundmly.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevex.fundmly.R;

/**
 * The views of activity_comic_detail that code reads, found by id once when the binding is made.
 */
public abstract class ActivityComicDetailBinding extends ViewOnlyBinding {
	public final TextView btnFav;

	public final TextView btnStartRead;

	public final ImageView ivBack;

	public final ImageView ivCover;

	public final RecyclerView rvChapterList;

	public final TextView tvChapterCount;

	public final TextView tvDesc;

	public final TextView tvTitle;

	/**
	 * The base constructor runs first and already requests a rebind, so nothing it calls may read
	 * these fields; executeBindings there does not.
	 */
	protected ActivityComicDetailBinding(Object bindingComponent, View root) {
		super(bindingComponent, root);
		// findViewById returns null for an id the inflated layout lacks, and the field then stays
		// null without any error here.
		this.btnFav = root.findViewById(R.id.btn_fav);
		this.btnStartRead = root.findViewById(R.id.btn_start_read);
		this.ivBack = root.findViewById(R.id.iv_back);
		this.ivCover = root.findViewById(R.id.iv_cover);
		this.rvChapterList = root.findViewById(R.id.rv_chapter_list);
		this.tvChapterCount = root.findViewById(R.id.tv_chapter_count);
		this.tvDesc = root.findViewById(R.id.tv_desc);
		this.tvTitle = root.findViewById(R.id.tv_title);
	}
}
