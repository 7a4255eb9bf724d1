/*
 * Hosts the bottom-navigation shell and shows the driver's current order as a dialog. On every
 * resume, checkOrder reads the stored order from Preference. With an order present, it shows the
 * open-order button and pops up either the accept dialog or the in-progress order dialog, chosen
 * by the stored accept flag; with none, it hides the button. The button reopens the same dialog on
 * demand, and the back key asks before closing the whole app.
 */
package com.jalteZa.driverKU.ui

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.ui.fragment.order.AcceptOrderFragment
import com.jalteZa.driverKU.ui.fragment.order.order.OrderFragment
import com.jalteZa.driverKU.util.StringCodeUtils

class MainActivity : BaseActivity(R.layout.activity_main) {

    /**
     * Both dialog fragments are created once per activity instance and reused, so isAdded can tell
     * whether one is already on screen.
     */
    private val acceptOrder = AcceptOrderFragment()
    private val order = OrderFragment()

    override fun init() {
        val navController = findNavController(R.id.host_fragment)
        val navbarMain = findViewById<BottomNavigationView>(R.id.nav_view)
        navbarMain.setupWithNavController(navController)
    }

    override fun initListener() {
        findViewById<Button>(R.id.activity_main_open_accept).setOnClickListener {
            // A null order prints as the string "null", so this test means "there is a stored
            // order"; tapping the button with none stored hides the button.
            if (Preference.getDataOrder().toString() != "null") {
                if (Preference.getAcceptOrder()) {
                    order.show(supportFragmentManager, "OrderFragment")
                } else {
                    acceptOrder.show(supportFragmentManager, "AcceptOrderFragment")
                }
            } else {
                findViewById<Button>(R.id.activity_main_open_accept).visibility = View.GONE
            }
        }
    }

    private fun checkOrder() {
        if (Preference.getDataOrder().toString() != "null") {
            findViewById<Button>(R.id.activity_main_open_accept).visibility = View.VISIBLE
            if (Preference.getAcceptOrder()) {
                // The isAdded checks stop a second show of the same fragment when onResume runs
                // again while its dialog is still up.
                if (!order.isAdded) {
                    order.show(supportFragmentManager, "OrderFragment")
                }
            } else {
                if (!acceptOrder.isAdded) {
                    acceptOrder.show(supportFragmentManager, "AcceptOrderFragment")
                }
            }
        } else {
            findViewById<Button>(R.id.activity_main_open_accept).visibility = View.GONE
        }
    }

    /**
     * finishAffinity closes every activity in this task, not just this screen, while the negative
     * button only dismisses the prompt.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Pemberitahuan")
            .setMessage("Apakah anda mau keluar?")
            .setPositiveButton(StringCodeUtils.YES) { _, _ ->
                finishAffinity()
            }
            .setNegativeButton(StringCodeUtils.NO) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .show()
    }

    override fun onResume() {
        super.onResume()
        checkOrder()
    }
}
