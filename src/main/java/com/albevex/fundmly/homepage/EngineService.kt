/*
 * Builds paths under baseUrl, fetches them through the private get and decodes the JSON with one
 * Gson. Series arrive in the server's shape, and toBook maps them to BookItemBean. service is the
 * shared instance, so homePage and homePageTag set on it hold for every caller.
 */
package com.albevex.fundmly.homepage

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevex.fundmly.comic.bean.BookBean
import com.albevex.fundmly.comic.bean.BookItemBean
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Client of the comics server's REST API under api/v1/. Requests run on the IO dispatcher; a failed
 * request gives an empty list or null.
 */
class EngineService {

    /** The library whose series fill the home banner. */
    var homePage = ""

    /** The tag whose series getBookList(0) lists; empty lists them all. */
    var homePageTag = ""

    /**
     * type 1: the series of the library homePage names; 0: the series tagged with tag, all of them when
     * it is empty.
     */
    suspend fun getBookList(type: Int, tag: String = homePageTag): List<BookItemBean> {
        // Example: type 1 with homePage "My Lib" gives series?library=My+Lib; any other type uses
        // the tag, so tag "" gives series?tag=.
        val query = if (type == 1) "library=${encode(homePage)}" else "tag=${encode(tag)}"
        val json = get("api/v1/series?$query") ?: return emptyList()
        // Series has a default for every field, so Kotlin gives it a no-argument constructor, and
        // keys missing from the JSON keep those defaults.
        return gson.fromJson<List<Series>>(json, object : TypeToken<List<Series>>() {}.type).map { it.toBook() }
    }

    suspend fun getSeriesDetail(seriesId: String): BookItemBean? =
        get("api/v1/series/$seriesId")?.let { gson.fromJson(it, Series::class.java).toBook() }

    /** The series' chapters in reading order. */
    suspend fun getChapters(seriesId: String): List<BookBean> {
        val json = get("api/v1/series/$seriesId/chapters") ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<BookBean>>() {}.type)
    }

    /**
     * Moves the blocking HTTP work off the caller's thread; the result is the body for 200 and
     * null otherwise.
     */
    private suspend fun get(path: String): String? = withContext(Dispatchers.IO) {
        try {
            // baseUrl is joined to the path with no separator, so it must end with a slash, as the
            // default does.
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                // Only 200 counts; every other status, other 2xx ones included, is logged and
                // gives null.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else {
                    Log.e("EngineService", "$path: HTTP ${connection.responseCode}")
                    null
                }
            } finally {
                // In finally, so the connection is released on success, on a bad status and when
                // reading the body throws.
                connection.disconnect()
            }
        } catch (e: IOException) {
            Log.e("EngineService", "$path: $e")
            null
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    /** A series as the server sends it. */
    private data class Series(
        val id: String = "",
        val name: String = "",
        val summary: String = "",
        val tags: List<String> = emptyList(),
        val artist: String = "",
        val chapters: Int = 0,
        val updated: String = "",
    ) {
        // name fills both name and title, the chapter count becomes the viewCount string, and the
        // cover URL is built from the id.
        fun toBook() = BookItemBean(
            id = id,
            name = name,
            title = name,
            intro = summary,
            date = updated,
            viewCount = chapters.toString(),
            artist = artist,
            coverUrl = thumbnailUrl(id),
            tag = tags.firstOrNull().orEmpty(),
            contentTags = tags,
            description = summary,
        )
    }

    companion object {
        /** The server's address; runs and tests point it elsewhere with -Dfundmly.server=<url>. */
        var baseUrl: String = System.getProperty("fundmly.server") ?: "https://api.comics.example/"

        val service = EngineService()

        private val gson = Gson()

        fun thumbnailUrl(seriesId: String) = "${baseUrl}api/v1/series/$seriesId/thumbnail"

        fun pageUrl(chapterId: String, index: Int) = "${baseUrl}api/v1/chapters/$chapterId/pages/$index"
    }
}
