/*
 * Holds one recent-update row: a book with its chapter, update and view text.
 */
package com.albevex.fundmly.homepage

import com.albevex.fundmly.comic.bean.BookItemBean

data class RecentUpdateItem(
    val book: BookItemBean,
    val chapterTitle: String,
    val updateDesc: String,
    val viewDesc: String,
)
