/*
 * Checks where SplashActivity routes: to welcome without a token, to permissions with a token but
 * no permission flag, and to the main screen once both are set.
 */
package com.jalteZa.driverKU

import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.PermissionActivity
import com.jalteZa.driverKU.ui.SplashActivity
import com.jalteZa.driverKU.ui.WelcomeActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /**
     * Builds a fresh splash screen on every call, so routing can be checked again after the
     * preferences change.
     */
    private fun start(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun firstTimeUserIsWelcomed() {
        assertEquals(WelcomeActivity::class.java.name, start())
    }

    @Test
    fun loggedInUserWithoutPermissionFlagIsAskedForPermissions() {
        Preference.setToken("token")
        assertEquals(PermissionActivity::class.java.name, start())
        Preference.setPermission(true)
        assertEquals(MainActivity::class.java.name, start())
    }
}
