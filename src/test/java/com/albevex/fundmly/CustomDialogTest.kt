/*
 * Checks that CustomDialog opens over MainActivity both with a layout resource and without one. In
 * both cases, its context must resolve the theme's windowBackground to bg_main.
 */
package com.albevex.fundmly

import android.util.TypedValue
import android.widget.EditText
import com.albevex.fundmly.dial.CustomDialog
import com.albevex.fundmly.splash.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomDialogTest {

    @Test
    fun showsItsLayoutInItsTheme() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = CustomDialog(activity, R.style.AppTheme, R.layout.dialog_add_tag)
        dialog.show()

        assertTrue(dialog.isShowing)
        // etTagTitle can only be found if the dialog used dialog_add_tag as its content.
        assertNotNull(dialog.findViewById<EditText>(R.id.etTagTitle))
        assertThemed(dialog)

        // Without a layout the dialog keeps its theme, and the caller gives the content.
        val plain = CustomDialog(activity, R.style.AppTheme)
        plain.show()
        assertTrue(plain.isShowing)
        assertThemed(plain)
    }

    private fun assertThemed(dialog: CustomDialog) {
        val background = TypedValue()
        // Passing true follows references, so resourceId names the colour resource the attribute
        // finally points to, not an intermediate attribute.
        dialog.context.theme.resolveAttribute(android.R.attr.windowBackground, background, true)
        assertEquals(R.color.bg_main, background.resourceId)
    }
}
