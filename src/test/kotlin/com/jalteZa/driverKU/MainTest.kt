/*
 * Drives the main screen under Robolectric after loggedIn(), with three tests. One checks that
 * bottom navigation moves the nav controller between the home, history and profile destinations.
 * One checks that the accept button and the sheet the screen opens follow the stored order and the
 * stored acceptance flag. One checks that the back key asks before finishing. The tests that
 * change stored state build a new activity afterwards and idle the main looper, so posted fragment
 * work has run before the assertions.
 */
package com.jalteZa.driverKU

import android.view.View
import android.widget.Button

import androidx.navigation.findNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.ui.fragment.order.AcceptOrderFragment
import com.jalteZa.driverKU.ui.fragment.order.order.OrderFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

class MainTest : AppTest() {

    @Test
    fun bottomNavigationSwitchesBetweenHomeHistoryAndProfile() {
        loggedIn()
        val activity = main()
        val controller = activity.findNavController(R.id.host_fragment)
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // Home is the start destination, before any item is selected.
        assertEquals(R.id.navigation_home, controller.currentDestination?.id)
        // Setting selectedItemId acts like a tap on that item, and the next assertion passes
        // without idling the looper.
        nav.selectedItemId = R.id.navigation_history
        assertEquals(R.id.navigation_history, controller.currentDestination?.id)
        nav.selectedItemId = R.id.navigation_profile
        assertEquals(R.id.navigation_profile, controller.currentDestination?.id)
        nav.selectedItemId = R.id.navigation_home
        assertEquals(R.id.navigation_home, controller.currentDestination?.id)
    }

    @Test
    fun acceptButtonFollowsTheStoredOrder() {
        loggedIn()
        var activity = main()
        // With no stored order the button is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.activity_main_open_accept).visibility)

        // The pushed order is stored, and a new main screen is built so the button reflects it at
        // creation time; the idle lets the offer sheet's fragment transaction run.
        push(server.newOrder("081234567890"))
        activity = main()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.activity_main_open_accept).visibility)
        assertTrue(activity.supportFragmentManager.fragments.any { it is AcceptOrderFragment })

        // The same stored order with the acceptance flag set opens OrderFragment instead of the
        // offer sheet.
        Preference.setAcceptOrder(true)
        activity = main()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.fragments.any { it is OrderFragment })
    }

    @Test
    fun backAsksBeforeLeaving() {
        loggedIn()
        val activity = main()
        // The first back press only opens the confirmation dialog; the activity finishes only once
        // the dialog's button is pressed.
        activity.onBackPressed()
        assertEquals(false, activity.isFinishing)
        assertEquals("Apakah anda mau keluar?", dialog().message())
        dialog().press()
        assertTrue(activity.isFinishing)
    }
}
