/*
 * ReaderActivity drives the reader through these six fields, above all seekBarPage, whose progress
 * is the page shown.
 */
package com.albevex.fundmly.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevex.fundmly.R;

/**
 * The views of activity_reader that code reads, found by id once when the binding is made.
 */
public abstract class ActivityReaderBinding extends ViewOnlyBinding {
	public final ImageView ivBack;

	public final ImageView ivChapter;

	public final ImageView ivReaderPage;

	public final SeekBar seekBarPage;

	public final TextView tvPageInfo;

	public final TextView tvReaderTitle;

	/**
	 * The lookups follow the base constructor, which must not touch these fields; a missing id
	 * leaves its field null, as findViewById returns null.
	 */
	protected ActivityReaderBinding(Object bindingComponent, View root) {
		super(bindingComponent, root);
		this.ivBack = root.findViewById(R.id.iv_back);
		this.ivChapter = root.findViewById(R.id.iv_chapter);
		this.ivReaderPage = root.findViewById(R.id.iv_reader_page);
		this.seekBarPage = root.findViewById(R.id.seek_bar_page);
		this.tvPageInfo = root.findViewById(R.id.tv_page_info);
		this.tvReaderTitle = root.findViewById(R.id.tv_reader_title);
	}
}
