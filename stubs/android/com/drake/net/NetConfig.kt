// Stand-in for the NetConfig of the networking library the app was built with, which no registry
// serves here: it holds only what the app uses, the running Application, set when the app starts.
package com.drake.net

import android.app.Application

object NetConfig {
    lateinit var app: Application
}
