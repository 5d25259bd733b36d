package com.albevex.fundmly.comic.bean

/**
 * One chapter of a series: its id on the server, its number, and how many pages it has. Cached as
 * JSON in chapter_list_cache, which TypeFavoriteAdapter reads back by id and number.
 */
data class BookBean(
    val id: String = "",
    val number: Int = 0,
    val pages: Int = 0,
)
