/*
 * Checks the permission screen, whose single button serves two purposes. The first tap asks for
 * the app's runtime permissions through Dexter, relabels the button and sets the stored permission
 * flag once everything is granted. The next tap opens the main screen. Denied permissions leave
 * the flag unset, and the terms and privacy links each open WebActivity with their page's address
 * as the "url" extra.
 */
package com.jalteZa.driverKU

import android.Manifest
import android.widget.Button
import android.widget.TextView

import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.PermissionActivity
import com.jalteZa.driverKU.ui.WebActivity
import com.karumi.dexter.DexterActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PermissionTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    private fun permission() = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()

    @Test
    fun firstTapAsksThroughDexterThenTheNextOpensTheMainScreen() {
        // Granting every requested permission beforehand lets Dexter report success without any
        // request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND,
            Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND, Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA)
        val activity = permission()
        assertTrue(activity.findViewById<TextView>(R.id.activity_permission_description).text.startsWith("Demi kelancaran"))
        val button = activity.findViewById<Button>(R.id.activity_permission_permission)

        button.performClick()
        // The label changes right after the click, while the flag is stored later; hence the wait
        // on the next line.
        assertEquals("Masuk Ke Menu Utama", button.text)
        waitFor("the permission flag") { Preference.getPermission() }

        // Only this second tap, made after the flag is set, leaves for the main screen.
        button.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun deniedPermissionsLeaveTheFlagUnset() {
        val activity = permission()
        activity.findViewById<Button>(R.id.activity_permission_permission).performClick()
        // Dexter makes the request from its own activity, so the denial has to be answered there.
        val dexter = started(DexterActivity::class.java)
        val request = shadowOf(dexter).lastRequestedPermission
        assertTrue(request.requestedPermissions.toList().containsAll(listOf(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA)))
        // -1 is PackageManager.PERMISSION_DENIED, given for every permission requested.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 })
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(Preference.getPermission())
    }

    @Test
    fun termsAndPrivacyOpenTheirPages() {
        // A new activity is built for each link, so nextStartedActivity belongs to that link's
        // click alone.
        mapOf(R.id.activity_permission_tems_condition to "http://driver.example/term-condition.html",
            R.id.activity_permission_privacy_policy to "http://driver.example/privacy-policy.html").forEach { (link, url) ->
            val activity = permission()
            activity.findViewById<TextView>(link).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component?.className)
            assertEquals(url, intent.getStringExtra("url"))
        }
    }
}
