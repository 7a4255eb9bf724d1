/*
 * Installs multidex and initialises Preference with the application context when the process
 * starts.
 */
package com.jalteZa.driverKU.base

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class Application : MultiDexApplication(){
    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        Preference.init(this).build()
    }
}
