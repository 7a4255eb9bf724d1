/*
 * Runs LocationService and the messaging service for a logged-in driver and checks what reaches
 * the test server and the in-memory Firestore documents. The location test mixes wall-clock sleeps
 * with main-looper idles, because the service's passes come over seconds of real time rather than
 * on command.
 */
package com.jalteZa.driverKU

import android.os.Looper

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessagingService
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.ui.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ServiceTest : AppTest() {

    @Test
    fun locationServiceTracksTheOrderAndPostsTheLocationUntilStopped() {
        val driver = loggedIn()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        push(server.newOrder("081234567890", id = 7))
        val documents = FirebaseFirestore.getInstance().documents
        // Cleared so that only documents written by this run of the service are checked.
        documents.clear()

        val controller = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        // Tapping the foreground notification must open the app through SplashActivity.
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals(SplashActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className)

        // No fix until both loops have had a pass without one: they keep going and use the fix that comes.
        Thread.sleep(31_000)
        shadowOf(Looper.getMainLooper()).idle()
        // The driver still has the server's starting latitude, so no location post has changed it
        // yet.
        assertEquals("-6.914744", driver.latitude)
        locatedAt(-6.93, 107.63)
        waitFor("the tracking document") { documents["tracking/P7"] != null }
        // The document is keyed by "P" plus the pushed order id (7), and both coordinates are
        // stored as strings.
        assertEquals(mapOf("latitude" to "-6.93", "longitude" to "107.63"), documents["tracking/P7"])
        waitFor("the location post", seconds = 40) { driver.latitude == "-6.93" }

        controller.destroy()
        // After destroy, waiting, clearing and waiting again checks that no later pass writes the
        // tracking document back.
        assertFalse(controller.get().status)
        Thread.sleep(4500)
        shadowOf(Looper.getMainLooper()).idle()
        documents.clear()
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, documents["tracking/P7"])
    }

    @Test
    fun newPushTokenIsStoredAndSent() {
        val driver = loggedIn()
        push(mapOf(FirebaseMessagingService.EXTRA_TOKEN to "new-token"), FirebaseMessagingService.ACTION_NEW_TOKEN)
        assertEquals("new-token", Preference.getRegId())
        waitFor("the reg id on the server") { driver.regId == "new-token" }
    }
}
