/*
 * Scales dp by screen density: 16 dp at density 3 gives 48 px.
 */
package com.albevex.fundmly.comic.utils

import android.content.Context

object DisplayUtils {
    fun dp2px(context: Context, dpValue: Float): Float = dpValue * context.resources.displayMetrics.density
}
