/*
 * Launches MainActivity on a Robolectric device with native graphics, waits until the home
 * recommend page has loaded, then prints the visible texts and saves a PNG of the window. The wait
 * has two stages. First, the looper runs until the banner and recent-update lists are filled. Then
 * a few rounds of idling and sleeping let image loads finish before the window is drawn.
 */
package com.albevex.fundmly

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albevex.fundmly.homepage.HomeFragment
import com.albevex.fundmly.homepage.HomePageRecommendFragment
import com.albevex.fundmly.splash.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, its host here (README: "Start"): MainActivity against the comics
 * server at -Dfundmly.server, or the stand-in over a made library when none is given; prints what
 * the main screen shows and saves it as target/main-screen.png. Not a test: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        if (System.getProperty("fundmly.server") == null) ComicServerFixture.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless there is exactly one home page with exactly one recommend child,
        // so the run stops before dumping a screen that is half built.
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<HomePageRecommendFragment>().single()
        ComicServerFixture.waitUntil { home.bannerBooks.isNotEmpty() && home.recentUpdateItems.isNotEmpty() }
        // Covers arrive from the server on Glide's threads.
        repeat(3) { ComicServerFixture.waitUntil { true }; Thread.sleep(300) }

        val root = activity.window.decorView
        println("Main screen:")
        printTexts(root, "  ")
        // The size comes from the laid-out decor view. With 411dp at xhdpi's factor of 2, that is
        // 822 pixels across.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/main-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Walks the view tree depth first and prints non-blank texts in child order, each with the
     * same indent. A view that is not shown, either itself or because an ancestor is hidden, cuts
     * off its whole subtree.
     */
    private fun printTexts(view: View, indent: String) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), indent) }
    }
}
