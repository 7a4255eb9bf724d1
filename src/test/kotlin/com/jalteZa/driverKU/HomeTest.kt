/*
 * Robolectric tests of the home screen: the work switch with its location service and permission
 * flow, the refresh button, the shopping money spinner, the GPS prompt and the map of the current
 * order. Each test logs in, usually places the device with locatedAt, and builds MainActivity. It
 * takes HomeFragment as the host's first child, then checks the views, Preference and the server's
 * driver record.
 */
package com.jalteZa.driverKU

import android.Manifest
import android.location.LocationManager
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import com.google.firebase.messaging.FirebaseMessaging
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.fragment.HomeFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    /**
     * The cast holds only while the home fragment is the first child of the host right after
     * setup.
     */
    private fun home(activity: MainActivity = main()) = activity.supportFragmentManager
        .findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments.first() as HomeFragment

    @Test
    fun workSwitchTurnsWorkOnAndOffWithTheLocationService() {
        val driver = loggedIn()
        locatedAt(-6.91, 107.61)
        val view = home().requireView()
        assertEquals("Tidak Menerima Order", view.findViewById<TextView>(R.id.fragment_home_active_text).text)

        // Setting isChecked fires the switch's listener just as a tap would.
        view.findViewById<Switch>(R.id.fragment_home_switch_work).isChecked = true
        waitFor("work on") { Preference.getTurnOn() }
        assertEquals("1", driver.working)
        assertEquals("Menerima Order", view.findViewById<TextView>(R.id.fragment_home_active_text).text)
        // Turning work on starts LocationService, and turning it off stops it.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        view.findViewById<Switch>(R.id.fragment_home_switch_work).isChecked = false
        waitFor("work off") { !Preference.getTurnOn() }
        assertEquals("0", driver.working)
        assertEquals("Tidak Menerima Order", view.findViewById<TextView>(R.id.fragment_home_active_text).text)
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // A new screen reads the switch state from the stored flag.
        Preference.setTurnOn(true)
        assertTrue(home().requireView().findViewById<Switch>(R.id.fragment_home_switch_work).isChecked)
    }

    @Test
    fun withoutLocationPermissionTheSwitchFirstExplainsAndAsks() {
        val driver = loggedIn()
        val activity = main()
        val fragment = home(activity)
        val switch = fragment.requireView().findViewById<Switch>(R.id.fragment_home_switch_work)
        switch.isChecked = true
        // Declining the explanation with the second button puts the switch back off.
        dialog().press(android.R.id.button2)
        assertFalse(switch.isChecked)

        switch.isChecked = true
        assertEquals("Izin Lokasi", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        dialog().press()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Until permission is granted, no status is sent and no service starts.
        assertEquals("0", driver.working)
        assertNull(shadowOf(app).nextStartedService)

        // The grant sends the work status the switch asked for, and sets the map up.
        locatedAt(-6.91, 107.61)
        // An array of zeros reports every permission as granted, since PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        waitFor("work on") { Preference.getTurnOn() }
        assertEquals("1", driver.working)
        assertTrue(switch.isChecked)
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(fragment.mMap.isMyLocationEnabled)
    }

    @Test
    fun refreshSendsTheLastLocationAndTheRegId() {
        val driver = loggedIn()
        locatedAt(-6.95, 107.65)
        val view = home().requireView()
        Preference.setRegId("driver-reg-2")
        view.findViewById<ImageView>(R.id.fragment_home_refresh).performClick()
        // Refresh replaces the stored reg id with the messaging library's current token and sends
        // it along with the last location.
        val token = FirebaseMessaging.getInstance().token.result
        waitFor("the location and reg id") { driver.latitude == "-6.95" && driver.regId == token }
        assertEquals(token, Preference.getRegId())
        assertEquals("107.65", driver.longitude)
    }

    @Test
    fun shoppingMoneyIsStoredAndSentAsAPlainAmount() {
        val driver = loggedIn()
        val view = home().requireView()
        val spinner = view.findViewById<com.google.android.material.navigation.NavigationView>(R.id.fragment_home_nav)
            .getHeaderView(0).findViewById<Spinner>(R.id.right_nav_view_spin_saldo)
        // Spinner position 2 reaches the server as the plain amount 100000, while Preference keeps
        // the position.
        spinner.setSelection(2)
        waitFor("the amount") { driver.shoppingMoney == 100000 }
        assertEquals(2, Preference.getMinimumSaldoOrder())
    }

    @Test
    fun gpsPromptShowsWhenGpsAndNetworkAreOff() {
        loggedIn()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // With both providers off, the GPS prompt shows as the screen opens.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        main()
        assertEquals("GPS tidak aktif, silahkan aktifkan GPS untuk mengakses menu ini", dialog().message())
    }

    @Test
    fun mapShowsTheDriverThePickupAndTheRoute() {
        loggedIn()
        locatedAt(-6.9, 107.6)
        push(server.newOrder("081234567890"))
        val fragment = home()
        // The route is fetched from the test server's directions address, so the test waits for
        // it.
        waitFor("the route") { fragment.mMap.polylines.isNotEmpty() }
        val map = fragment.mMap
        assertEquals(listOf("Lokasi Saya", "Penjemputan"), map.markers.map { it.title })
        // The second marker is the pickup point, and the camera is centred on the driver.
        assertEquals(-6.917464, map.markers[1].position!!.latitude, 1e-9)
        assertEquals(-6.9, map.camera!!.target.latitude, 1e-9)
        val route = map.polylines.single().points
        // Eleven points decoded from the route's overview polyline, starting at the driver.
        assertEquals(11, route.size)
        assertEquals(-6.9, route.first().latitude, 1e-5)
        assertEquals(107.619123, route.last().longitude, 1e-5)
    }

    @Test
    fun onTheWayToTheDestinationTheMapShowsTheDestination() {
        loggedIn()
        locatedAt(-6.9, 107.6)
        push(server.newOrder("081234567890"))
        // With the run-to-destination flag set, the map routes to the destination instead of the
        // pickup.
        Preference.setRunToDestination(true)
        val fragment = home()
        waitFor("the route") { fragment.mMap.polylines.isNotEmpty() }
        assertEquals(listOf("Lokasi Saya", "Tujuan"), fragment.mMap.markers.map { it.title })
        assertEquals(-6.902484, fragment.mMap.polylines.single().points.last().latitude, 1e-5)
    }
}
