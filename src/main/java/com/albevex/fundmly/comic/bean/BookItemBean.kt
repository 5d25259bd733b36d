package com.albevex.fundmly.comic.bean

/**
 * A series as the lists and the shelf show it; kept as JSON by Gson in the favourites, so every
 * field has a default.
 */
data class BookItemBean(
    val id: String = "",
    val name: String = "",
    val title: String = "",
    val intro: String = "",
    val date: String = "",
    val subscribe: Boolean = false,
    val viewCount: String = "",
    val artist: String = "",
    var coverUrl: String = "",
    val tag: String = "",
    val contentTags: List<String> = emptyList(),
    val description: String = "",
)
