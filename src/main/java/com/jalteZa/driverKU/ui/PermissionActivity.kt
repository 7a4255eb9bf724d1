/*
 * Collects the driver's runtime permissions through Dexter before letting them into the main
 * screen, and opens the terms and privacy pages in WebActivity. The permission button is a
 * two-step switch keyed on its own label: the first tap launches the request and relabels the
 * button, and the next tap opens MainActivity. The Dexter listener stores full consent in
 * Preference. When a permission can no longer be requested from inside the app, it sends the user
 * to the app's page in system settings.
 */
package com.jalteZa.driverKU.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.util.StringCodeUtils

class PermissionActivity : BaseActivity(R.layout.activity_permission) {

    override fun init() {
        val txtDescPermission = findViewById<TextView>(R.id.activity_permission_description)
        txtDescPermission.text = StringCodeUtils.ALLOW_PERMISSION
    }

    override fun initListener() {
        findViewById<TextView>(R.id.activity_permission_tems_condition).setOnClickListener {
            setActivity(WebActivity::class.java, "http://driver.example/term-condition.html")
        }
        findViewById<TextView>(R.id.activity_permission_privacy_policy).setOnClickListener {
            setActivity(WebActivity::class.java, "http://driver.example/privacy-policy.html")
        }
        findViewById<Button>(R.id.activity_permission_permission).setOnClickListener {
            // The step is chosen only by comparing the button text with this literal, so the label
            // set in the layout must match it exactly, or the first tap goes straight to
            // MainActivity. The relabel happens as soon as the request is launched, before Dexter
            // reports any result.
            if (findViewById<Button>(R.id.activity_permission_permission).text.toString() == "Saya Izinkan Semua") {
                initPermission()
                findViewById<Button>(R.id.activity_permission_permission).text = "Masuk Ke Menu Utama"
            } else {
                setActivity(MainActivity::class.java)
            }
        }
    }

    private fun initPermission() {
        // Every version asks for location, phone and camera; Q and later add the companion
        // background permissions; P and later add foreground service and notification policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Each branch passes a listener built by getPermissionListener, so the outcome is
            // handled the same way at every API level.
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.FOREGROUND_SERVICE,
                    Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND,
                    Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA
                )
                .withListener(getPermissionListener())
                .check()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.FOREGROUND_SERVICE,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA
                )
                .withListener(getPermissionListener())
                .check()
        } else {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA
                )
                .withListener(getPermissionListener())
                .check()
        }
    }

    /**
     * A fresh listener object is built for each request; it keeps no state of its own and reaches
     * the activity only for packageName and startActivity.
     */
    private fun getPermissionListener(): MultiplePermissionsListener {
        return object : MultiplePermissionsListener {
            override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                // Only a grant of every permission in the list sets the flag; a partial grant
                // leaves Preference untouched.
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    Preference.setPermission(true)
                } else {
                    // A permanently denied permission cannot be asked for again from the app, so
                    // the user is sent to this app's details page in system settings, addressed by
                    // a package-scheme Uri built from packageName. Denials that are not permanent
                    // do nothing here.
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", this@PermissionActivity.packageName, null)
                        }
                        this@PermissionActivity.startActivity(intent)
                    }
                }
            }

            override fun onPermissionRationaleShouldBeShown(list: List<PermissionRequest>, permissionToken: PermissionToken) {
                // No explanation is shown; continuing lets the system dialog appear again for the
                // permissions that would need a rationale.
                permissionToken.continuePermissionRequest()
            }
        }
    }
}
