package com.jalteZa.driverKU.ui.fragment

import android.content.DialogInterface

/**
 * The "Tidak" button of HomeFragment's location permission dialog: it only closes the dialog.
 */
object CancelClickListener : DialogInterface.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
