/*
 * Loads the shelf's recommended series from EngineService in two stages. loadRecommendData
 * replaces the whole list and asks the fragment for each series' cover and detail.
 * fetchRecommendSeriesDetail later swaps one entry for its full detail. Network calls run in the
 * caller's context, and every list and adapter change runs on the main thread.
 */
package com.albevex.fundmly.type

import com.albevex.fundmly.homepage.EngineService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the shelf's recommendBooks from the server, then their covers, details and the six recent
 * updates; the fragment's lists are only touched on the main thread.
 */
suspend fun loadRecommendData(fragment: TypeFragment) {
    val books = EngineService.service.getBookList(0)
    withContext(Dispatchers.Main) {
        fragment.recommendBooks.clear()
        fragment.recommendBooks.addAll(books)
        books.forEach { book ->
            fragment.getRecommendSeriesThumbnail(book.id)
            fragment.getRecommendSeriesDetail(book.id)
        }
        fragment.refreshRecentUpdates()
    }
}

/**
 * Replaces the recommended book seriesId with the server's details, keeping the cover URL it has.
 */
suspend fun fetchRecommendSeriesDetail(seriesId: String, fragment: TypeFragment) {
    val detail = EngineService.service.getSeriesDetail(seriesId) ?: return
    withContext(Dispatchers.Main) {
        // The entry is found by id, not by position, because the list may have been replaced while
        // the request ran. An id that is no longer present changes nothing.
        val index = fragment.recommendBooks.indexOfFirst { it.id == seriesId }
        if (index >= 0) {
            detail.coverUrl = fragment.recommendBooks[index].coverUrl
            fragment.recommendBooks[index] = detail
            fragment.recommendBookAdapter.notifyItemChanged(index)
        }
    }
}
