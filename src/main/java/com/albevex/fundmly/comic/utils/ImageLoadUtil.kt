/*
 * Single entry point for Glide loads, so covers and pages share one placeholder;
 * Glide.with(imageView) ties each request to the lifecycle of that view's host.
 */
package com.albevex.fundmly.comic.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.albevex.fundmly.R

object ImageLoadUtil {
    /**
     * Loads url into imageView, showing the app icon while it loads and when it fails.
     */
    fun showImgWithDefault(imageView: ImageView, url: String) {
        Glide.with(imageView)
            .load(url)
            .placeholder(R.mipmap.ic_app)
            .error(R.mipmap.ic_app)
            .into(imageView)
    }
}
