package com.jalteZa.driverKU

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.firebase.messaging.FirebaseMessagingService
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.ApiUtils
import com.jalteZa.driverKU.stub.DriverServer
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.fragment.LoadingFragment
import com.jalteZa.driverKU.util.StringApiUtils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Starts the replacement server for each test and points the app's addresses at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: DriverServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // The host's part: a phone plays the notification sound that MediaPlayer loads.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        server = DriverServer().start()
        // Set before any screen starts, so the app's API, push and directions requests go to the
        // stub server.
        ApiUtils.BASE_URL = server.apiUrl
        StringApiUtils.URL_FIREBASE = server.pushUrl
        StringApiUtils.URL_MAPS = server.directionsUrl
    }

    @After
    fun stopServer() = server.shutdown()

    /** Runs the main looper until the condition holds, as the phone would while the network answers. */
    fun waitFor(what: String = "condition", seconds: Int = 10, condition: () -> Boolean) {
        // Idles and checks up to seconds × 100 times with about 10 ms between, so the default 10
        // gives 1000 tries.
        repeat(seconds * 100) {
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
        // The token is taken from the login JSON; if it is missing, !! fails the test here.
        val token = Regex("\"token\":\"([^\"]+)\"").find(login)!!.groupValues[1]
        Preference.setToken(token)
        // The reg id is stored and sent as a login leaves it.
        Preference.setRegId("driver-reg-1")
        http("POST", "driver/update_reg_id", "reg_id=driver-reg-1")
        // The profile is stored as the raw JSON answer.
        Preference.setProfile(http("GET", "driver/profile"))
        return driver
    }

    /** The push service delivers data to the app: the intent starts the service the manifest registers for it. */
    fun push(data: Map<String, String>, action: String = FirebaseMessagingService.ACTION_MESSAGING_EVENT) {
        val intent = Intent(action).setPackage(app.packageName)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        // single() fails unless the manifest registers exactly one service for the messaging
        // action.
        val service = app.packageManager.queryIntentServices(Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .setPackage(app.packageName), 0).single().serviceInfo.name
        Robolectric.buildService(Class.forName(service).asSubclass(Service::class.java), intent).create().startCommand(0, 1)
    }

    /** The dialog shown last, its message, and a press of one of its buttons (android.R.id.button1 is "yes"). */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()
    fun Dialog.press(button: Int = android.R.id.button1) {
        findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The device knows where it is: a last known GPS location, readable with the location permission. */
    fun locatedAt(latitude: Double, longitude: Double) {
        // The permission is granted so that the app can read the simulated fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val location = android.location.Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /**
     * True only while the dialog is showing, not merely while the fragment is added.
     */
    fun loadingShown(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.any { it is LoadingFragment && it.dialog?.isShowing == true }

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun http(method: String, path: String, form: String? = null): String {
        val body = form?.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        // Every request carries the token stored in Preference at that moment.
        val request = Request.Builder().url(server.apiUrl + path).method(method, body)
            .header("Authorization", "Bearer ${Preference.getToken()}").build()
        // use closes the response; a missing body fails through !!.
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    /** The activity the app started last, created as the system would. */
    fun <T : Activity> started(type: Class<T>): T {
        // Fails if nothing was started or a different activity was started.
        val intent: Intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        // Built with the started intent, so its extras reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
