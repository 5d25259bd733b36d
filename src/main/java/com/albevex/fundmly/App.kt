/*
 * Sets NetConfig.app in onCreate, which runs before any activity, so code reading it finds the
 * Application already there.
 */
package com.albevex.fundmly

import android.app.Application
import com.drake.net.NetConfig

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // StringUtils reads the app's package, version and name through NetConfig.app.
        NetConfig.app = this
    }
}
