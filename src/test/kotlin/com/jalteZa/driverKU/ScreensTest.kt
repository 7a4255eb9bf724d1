/*
 * Opens the feedback and food list activities and the proof-of-transaction bottom sheet under
 * Robolectric, and checks that each shows its heading as the first text of its layout.
 */
package com.jalteZa.driverKU

import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.jalteZa.driverKU.ui.FeedbackActivity
import com.jalteZa.driverKU.ui.ListFoodActivity
import com.jalteZa.driverKU.ui.fragment.order.ProofTransactionFragment

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The screens that only show their layout. */
class ScreensTest : AppTest() {

    /**
     * Takes the first child of the content root's first child, so a layout whose root is not a
     * ViewGroup, or whose first child is not the heading TextView, throws ClassCastException here.
     */
    private fun firstText(activity: android.app.Activity) = (activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        .getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView

    @Test
    fun layoutOnlyScreensOpen() {
        assertEquals("Masukan", firstText(Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()).text)
        assertEquals("Daftar Makanan", firstText(Robolectric.buildActivity(ListFoodActivity::class.java).setup().get()).text)
        // An explicit intent resolves only to an activity declared in the manifest, so one match
        // means FeedbackActivity is registered.
        assertEquals(1, app.packageManager.queryIntentActivities(android.content.Intent(app, FeedbackActivity::class.java), 0).size)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val proof = ProofTransactionFragment()
        proof.show(host.supportFragmentManager, "proof")
        // show commits its transaction asynchronously, so the main looper is idled before the
        // dialog is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(proof.dialog is BottomSheetDialog && proof.dialog!!.isShowing)
        assertEquals("Bukti Transaksi", (proof.dialog!!.findViewById<android.view.ViewGroup>(
            com.google.android.material.R.id.design_bottom_sheet).getChildAt(0) as android.view.ViewGroup)
            .getChildAt(0).let { (it as TextView).text })
    }
}
