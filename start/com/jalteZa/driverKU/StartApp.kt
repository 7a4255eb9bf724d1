/*
 * Boots the app under Robolectric against a local DriverServer and follows each activity start
 * from the splash screen until a screen starts nothing. It prints that last screen's visible texts
 * and saves a PNG of it, so the app can be looked at without a phone or the real servers.
 */
package com.jalteZa.driverKU

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalteZa.driverKU.network.rest.ApiUtils
import com.jalteZa.driverKU.stub.DriverServer
import com.jalteZa.driverKU.ui.SplashActivity
import com.jalteZa.driverKU.util.StringApiUtils

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as its host would: Robolectric plays the phone, the replacement server from stubs/
 * plays the backend. Run with `mvn -Pstart test`; not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = DriverServer().start()
        // All three addresses are set before the splash screen is built, so the requests the app
        // makes go to the local server.
        ApiUtils.BASE_URL = server.apiUrl
        StringApiUtils.URL_FIREBASE = server.pushUrl
        StringApiUtils.URL_MAPS = server.directionsUrl

        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each screen is built with the intent that started it, extras included; the loop stops at
        // the first screen that starts nothing, and would never stop if screens kept starting each
        // other.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, next).setup().get()
        }

        val texts = ArrayList<String>()
        // Depth-first over visible views only, so the children of a hidden group are skipped even
        // when they are visible themselves.
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        val decor = activity.window.decorView
        collect(decor)
        // The w360dp-h640dp-xhdpi qualifiers give a display of 720 by 1280 pixels at xhdpi's
        // factor of 2, and NATIVE graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Screen: ${activity.javaClass.simpleName}")
        texts.forEach { println("  $it") }
        println("Screenshot: ${png.absolutePath}")
        // Stopped once output is written, since the server's thread would otherwise outlive the
        // run.
        server.shutdown()
    }
}
