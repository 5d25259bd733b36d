/*
 * Each call gets its own lastClick in the listener's closure. Starting it at -interval lets the
 * first click through, as elapsedRealtime is never negative.
 */
package com.albevex.fundmly.base

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks coming within interval ms of the last one it ran.
 */
fun View.throttleClick(interval: Long = 500, block: View.() -> Unit) {
    var lastClick = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= interval) {
            lastClick = now
            block()
        }
    }
}
