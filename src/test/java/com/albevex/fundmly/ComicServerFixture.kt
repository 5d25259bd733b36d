/*
 * Builds a small image library on disk, runs the Java source server from stubs against it as a
 * child process, and points EngineService at the address the server reports. Because baseUrl is
 * lazy, all of this happens once per JVM however many tests call start. waitUntil lets tests pump
 * the Robolectric main looper while background requests finish.
 */
package com.albevex.fundmly

import android.os.Looper
import com.albevex.fundmly.homepage.EngineService
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * The comics server stand-in (stubs/ComicServer.java), started once per test JVM on a free loopback
 * port over a library made here, and the app pointed at it.
 */
object ComicServerFixture {
    /** Series folder to tags, by library; each series has three chapters of two pages. */
    val series = mapOf(
        "smartpenguin" to mapOf("Penguin Days" to "校园,最新", "Ice Runner" to "冒险,热门", "Snow School" to "校园,新作"),
        "classics" to mapOf(
            "City Guard" to "最新,新作", "Night Ninja" to "热门,新作", "Sea Route" to "冒险", "Star Garden" to "校园,新作",
        ),
    )

    private val baseUrl: String by lazy {
        val root = Files.createTempDirectory("library").toFile()
        series.forEach { (library, tagsByName) ->
            tagsByName.forEach { (name, tags) ->
                val dir = File(root, "$library/$name")
                // Pages in one colour per series, so that covers tell the series apart.
                val image = BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB)
                // ORing with 0x404040 makes each of the red, green and blue bytes at least 64.
                // Color(int) ignores the top byte of the hash.
                image.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 30, 40) }
                (1..3).forEach { chapter ->
                    File(dir, "第${chapter}话").mkdirs()
                    (1..2).forEach { page -> ImageIO.write(image, "png", File(dir, "第${chapter}话/$page.png")) }
                }
                File(dir, "series.txt").writeText("summary=$name 的故事\ntags=$tags\nartist=Artist of $name\n")
            }
        }
        // The java launcher runs the source file directly. Port 0 leaves the choice of port to the
        // server, and the text after "listening on " in its first stdout line becomes the base
        // URL.
        val process = ProcessBuilder("java", "stubs/ComicServer.java", root.path, "0")
            .apply { environment()["LANG"] = "C.UTF-8" }
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // readLine blocks until the server prints. If the stream ends first, the process has
        // exited, and the lazy initialisation fails.
        val line = process.inputStream.bufferedReader().readLine() ?: error("ComicServer did not start")
        line.substringAfter("listening on ")
    }

    fun start() {
        EngineService.baseUrl = baseUrl
    }

    /** Runs the main looper until condition holds, while the IO threads answer. */
    fun waitUntil(condition: () -> Boolean) {
        // 500 rounds with a 20 ms sleep each give the 10 s named in the failure message, not
        // counting the time spent idling.
        repeat(500) {
            // Idling first runs posted main-thread work, such as results handed back from IO
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in 10 s")
    }
}
