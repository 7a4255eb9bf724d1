package com.jalteZa.driverKU

import android.app.Activity
import android.content.Intent
import android.os.Looper

import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.ApiUtils
import com.jalteZa.driverKU.stub.DriverServer
import com.jalteZa.driverKU.util.StringApiUtils

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Starts the replacement server for each test and points the app's addresses at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: DriverServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // The host's part: a phone plays the notification sound that MediaPlayer loads.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        server = DriverServer().start()
        ApiUtils.BASE_URL = server.apiUrl
        StringApiUtils.URL_FIREBASE = server.pushUrl
        StringApiUtils.URL_MAPS = server.directionsUrl
    }

    @After
    fun stopServer() = server.shutdown()

    /** Runs the main looper until the condition holds, as the phone would while the network answers. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** A driver of the server, logged in: token, profile and reg id stored as a login leaves them. */
    fun loggedIn(phone: String = "081234567890", password: String = "rahasia"): DriverServer.Driver {
        val driver = server.addDriver(phone, password)
        val login = http("POST", "auth/driver/login", "no_telepon=$phone&password=$password")
        val token = Regex("\"token\":\"([^\"]+)\"").find(login)!!.groupValues[1]
        Preference.setToken(token)
        Preference.setRegId("driver-reg-1")
        http("POST", "driver/update_reg_id", "reg_id=driver-reg-1")
        Preference.setProfile(http("GET", "driver/profile"))
        return driver
    }

    fun http(method: String, path: String, form: String? = null): String {
        val body = form?.let { okhttp3.RequestBody.create("application/x-www-form-urlencoded".toMediaType(), it) }
        val request = Request.Builder().url(server.apiUrl + path).method(method, body)
            .header("Authorization", "Bearer ${Preference.getToken()}").build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    private fun String.toMediaType() = okhttp3.MediaType.Companion.run { toMediaType() }

    /** The activity the app started last, created as the system would. */
    fun <T : Activity> started(type: Class<T>): T {
        val intent: Intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
