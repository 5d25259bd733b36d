package com.albevex.fundmly

import android.content.Intent
import com.albevex.fundmly.utils.StringUtils
import com.drake.net.NetConfig
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StringUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsTheRunningAppAndBuildsItsInstallIntent() {
        assertSame(app, NetConfig.app)
        assertEquals(1152, StringUtils.appVersionCode)
        assertEquals("1.1.52", StringUtils.appVersionName)
        assertEquals("fundmly", StringUtils.appName)
        assertEquals("com.albevex.fundmly", StringUtils.appPackageName)

        val apk = File(app.filesDir, "update.apk").apply { writeText("apk") }
        val intent = StringUtils.getInstallAppIntent(apk, "com.albevex.fundmly.fileprovider", true)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.albevex.fundmly.fileprovider/files/update.apk", intent.data.toString())
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)

        StringUtils.installApp(File(app.filesDir, "missing.apk"), "com.albevex.fundmly.fileprovider")
        assertNull(shadowOf(app).nextStartedActivity)
        StringUtils.installApp(apk, "com.albevex.fundmly.fileprovider")
        assertEquals(intent.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun decodesBase64PngsOnly() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        val bitmap = StringUtils.stringToBitmap(Base64.getEncoder().encodeToString(png.toByteArray()))!!
        assertEquals(listOf(4, 3), listOf(bitmap.width, bitmap.height))
        assertNull(StringUtils.stringToBitmap("not base64!"))
    }
}
