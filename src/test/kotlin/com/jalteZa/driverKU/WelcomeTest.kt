/*
 * Drives the welcome screen against the test server: its links, and the login sheet with good,
 * wrong, empty and unsendable input. A good login must store the session and the push token and
 * reach the permission screen without logging secrets. Every failed case must leave no token and
 * start no screen.
 */
package com.jalteZa.driverKU

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.ApiUtils
import com.jalteZa.driverKU.ui.PermissionActivity
import com.jalteZa.driverKU.ui.WebActivity
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.StringApiUtils
import com.jalteZa.driverKU.util.StringCodeUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class WelcomeTest : AppTest() {

    private fun welcome() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    /**
     * The login sheet is taken to be the latest dialog shown after the welcome login button is
     * clicked, and its fields are filled before its own login button is tapped.
     */
    private fun login(activity: WelcomeActivity, phone: String, password: String) {
        activity.findViewById<Button>(R.id.activity_welcome_login_button).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TextInputEditText>(R.id.dialog_login_email_text).setText(phone)
        sheet.findViewById<TextInputEditText>(R.id.dialog_login_password_text).setText(password)
        sheet.findViewById<View>(R.id.dialog_login_login_Button).performClick()
    }

    @Test
    fun linksOpenTheirPages() {
        // Each welcome button must open WebActivity with the matching url extra and finish the
        // welcome screen.
        val links = mapOf(
            R.id.activity_welcome_register_button to StringApiUtils.URL_REGISTRASI,
            R.id.activity_welcome_forget_password_button to StringApiUtils.URL_FORGET_PASSWORD,
            R.id.activity_welcome_tems_condition to "http://driverapp.example/term-condition.html",
            R.id.activity_welcome_privacy_policy to "http://driverapp.example/privacy-policy.html")
        links.forEach { (button, url) ->
            val activity = welcome()
            activity.findViewById<View>(button).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component?.className)
            assertEquals(url, intent.getStringExtra("url"))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun goodLoginStoresTheSessionAndOpensThePermissionScreen() {
        val driver = server.addDriver("081234567890", "rahasia")
        val activity = welcome()
        assertEquals(StringCodeUtils.TEXT_WELCOME, activity.findViewById<TextView>(R.id.activity_welcome_text).text)
        login(activity, "081234567890", "rahasia")
        // The loading dialog must show at once, before the server has answered.
        assertTrue(loadingShown(activity))
        waitFor("the permission screen") { shadowOf(activity).nextStartedActivity?.component?.className == PermissionActivity::class.java.name }

        assertTrue(Preference.getToken()!!.isNotEmpty())
        assertEquals("081234567890", Preference.getUsername())
        assertEquals("rahasia", Preference.getPassword())
        // The push token is this install's registration id, and login must store it locally and
        // send it to the server.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, Preference.getRegId())
        assertEquals(token, driver.regId)
        // "Budi" is the test server's default first name, so this shows the profile was fetched
        // and stored.
        assertEquals("Budi", Preference.getProfile()!!.data.driver.namaDepan)
        waitFor("the loading dialog to close") { !loadingShown(activity) }
        // Neither the password nor the session token may appear in any log message.
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("rahasia") || it.msg.contains(Preference.getToken()!!) })
    }

    @Test
    fun regIdThatCantBeSentEndsTheWaitWithAMessage() {
        server.addDriver("081234567890", "rahasia")
        val activity = welcome()
        login(activity, "081234567890", "rahasia")
        // Set after the login tap, so a call made after this point goes to port 1 on loopback,
        // where nothing listens; the test expects the reg id update to be the one that fails.
        ApiUtils.BASE_URL = "http://127.0.0.1:1/"
        waitFor("the message") { ShadowToast.getTextOfLatestToast() == "Mohon maaf, telah terjadi kesalahan !" }
        assertFalse(loadingShown(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun emptyFieldsOnlyAskToCompleteTheForm() {
        val activity = welcome()
        login(activity, "081234567890", "")
        assertEquals("Please complete the input form", ShadowToast.getTextOfLatestToast())
        assertFalse(loadingShown(activity))
        // The stored token reads as the empty string when no login has happened, so ifEmpty turns
        // it into null for this check.
        assertNull(Preference.getToken()!!.ifEmpty { null })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        server.addDriver("081234567890", "rahasia")
        val activity = welcome()
        login(activity, "081234567890", "salah")
        waitFor("the server's message") { ShadowToast.getTextOfLatestToast() == "Nomor telepon atau password salah" }
        // A rejected login leaves the token as the empty string.
        assertEquals("", Preference.getToken())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
