package com.jalteZa.driverKU.ui

import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity
import com.jalteZa.driverKU.base.Preference

/**
 * The launcher: a first-time user goes to the welcome screen, a logged-in user who has not yet
 * allowed the permissions to the permission screen, everyone else to the main screen.
 */
class SplashActivity : BaseActivity(R.layout.activity_splash) {

    override fun loadData() {
        // The token check comes first, so without a token, null or empty, the permission flag is
        // never read.
        when {
            Preference.getToken().isNullOrEmpty() -> setActivity(WelcomeActivity::class.java)
            !Preference.getPermission() -> setActivity(PermissionActivity::class.java)
            else -> setActivity(MainActivity::class.java)
        }
    }
}
