/*
 * Robolectric tests of the driver's account screens against the test server: history, profile
 * display and edits, phone change, feedback, logout and expiry of the session. Each test logs a
 * driver in through AppTest and opens a bottom navigation tab with screen. It then drives the
 * views and checks what the screen shows, what Preference holds and what the server's driver
 * record holds. Profile edits go through a bottom sheet that sheet fills and that confirmed sees
 * closed.
 */
package com.jalteZa.driverKU

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalteZa.driverKU.base.BaseFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.WebActivity
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.StringApiUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** History, profile with its edits, logout and session expiry. */
class AccountTest : AppTest() {

    /**
     * Selecting the tab only posts the fragment transaction, so the main looper is idled before
     * the host fragment's first child, the tab's own fragment, is read.
     */
    private fun screen(item: Int): Pair<MainActivity, Fragment> {
        val activity = main()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.fragments.first()
    }

    /**
     * Creates an order with id 20 plus the feature and moves it through accept, start and finish
     * on the server; for example, feature 3 gives order 23, finished.
     */
    private fun finishedOrder(feature: Int): Int {
        val id = 20 + feature
        server.newOrder("081234567890", feature, id = id)
        listOf("accept", "start", "finish").forEach { http("POST", "driver/order/$it", "id_transaksi=$id") }
        return id
    }

    @Test
    fun historyListsTheFinishedOrders() {
        loggedIn()
        val id = finishedOrder(3)
        // A second order that is never finished, which the history must leave out.
        server.newOrder("081234567890")
        val (activity, fragment) = screen(R.id.navigation_history)
        val view = fragment.requireView()
        val recycler = view.findViewById<RecyclerView>(R.id.fragment_history_recycler)
        // The first load runs when the tab opens; waiting for rows makes sure it has ended before
        // the reload below.
        waitFor("the history") { recycler.childCount > 0 }
        // Loading again, as on coming back to the screen, shows each order once.
        (fragment as BaseFragment).loadData(view)
        assertTrue(loadingShown(activity))
        waitFor("the second load") { !loadingShown(activity) }
        // A single row: the unfinished order is left out, and the reload did not append a second
        // copy of the finished one.
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = recycler.getChildAt(0)
        assertEquals("ID#$id", row.findViewById<TextView>(R.id.adapter_history_id).text)
        assertTrue(row.findViewById<TextView>(R.id.adapter_history_date).text.endsWith(" (Selesai)"))
        assertEquals("Rp 47,000 ,-", row.findViewById<TextView>(R.id.adapter_history_total).text)
        // The row icon for feature 3 is the food drawable, checked by the resource it was created
        // from.
        assertEquals(R.drawable.ic_nav_food,
            shadowOf(row.findViewById<ImageView>(R.id.adapter_history_image).drawable).createdFromResId)
        assertEquals(View.GONE, view.findViewById<LinearLayout>(R.id.layout_empty).visibility)
    }

    @Test
    fun withoutFinishedOrdersTheEmptyLayoutShows() {
        loggedIn()
        val view = screen(R.id.navigation_history).second.requireView()
        // With no finished order, the history shows the empty layout and hides the list.
        waitFor("the empty layout") { view.findViewById<LinearLayout>(R.id.layout_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<RecyclerView>(R.id.fragment_history_recycler).visibility)
    }

    /**
     * Opens an edit sheet by clicking its opener and fills the edit fields in order with the given
     * values. zip stops at the shorter list, so fields past the last value keep their text. It
     * then presses the sheet's button and returns the sheet, whether or not it is still open.
     */
    private fun sheet(view: View, opener: Int, vararg values: String): android.app.Dialog {
        view.findViewById<View>(opener).performClick()
        val sheet = dialog()
        listOf(R.id.fragment_change_edit_one, R.id.fragment_change_edit_two, R.id.fragment_change_edit_tree,
            R.id.fragment_change_edit_four).zip(values).forEach { (field, value) -> sheet.findViewById<EditText>(field).setText(value) }
        sheet.findViewById<View>(R.id.fragment_change_button).performClick()
        return sheet
    }

    /**
     * Waits for the success AlertDialog, presses its yes button, and requires that the edit sheet
     * closed along with it.
     */
    private fun confirmed(sheet: android.app.Dialog) {
        waitFor("the confirmation") { (dialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        assertEquals("Anda telah berhasil, trimakasih..", dialog().message())
        dialog().press()
        assertFalse(sheet.isShowing)
    }

    @Test
    fun profileShowsTheDriverAndEditsReloadIt() {
        val driver = loggedIn()
        val view = screen(R.id.navigation_profile).second.requireView()
        // These values are as the server's driver record holds them after login.
        assertEquals("Budi Santoso", view.findViewById<TextView>(R.id.fragment_profile_name_text).text.toString())
        assertEquals("budi@driver.example", view.findViewById<TextView>(R.id.fragment_profile_email_text).text.toString())
        assertEquals("081234567890", view.findViewById<TextView>(R.id.fragment_profile_number_text).text.toString())

        confirmed(sheet(view, R.id.fragment_profile_edit_name_image, "Andi", "Wijaya"))
        assertEquals("Andi Wijaya", view.findViewById<TextView>(R.id.fragment_profile_name_text).text.toString())
        // The edit is also written back into the stored profile, not only shown on screen.
        assertEquals("Andi", Preference.getProfile()!!.data.driver.namaDepan)

        confirmed(sheet(view, R.id.fragment_profile_edit_email_layout, "budi@driver.example", "andi@driver.example"))
        assertEquals("andi@driver.example", view.findViewById<TextView>(R.id.fragment_profile_email_text).text.toString())

        confirmed(sheet(view, R.id.fragment_profile_edit_password_layout, "rahasia", "baru123", "baru123"))
        // The password is checked on the server's record, since the profile never shows it.
        assertEquals("baru123", driver.password)

        confirmed(sheet(view, R.id.fragment_profile_edit_rekening_layout, "BNI", "Andi Wijaya", "555"))
        assertEquals("555", Preference.getProfile()!!.data.driver.rekeningBank)

        val sheet = sheet(view, R.id.fragment_profile_edit_vehicle_layout, "Yamaha", "NMax", "D 9 XY", "Merah")
        // The vehicle edit takes four values, so the sheet's fourth row must be visible.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.fragment_change_layout_four).visibility)
        confirmed(sheet)
        assertEquals("Merah", Preference.getProfile()!!.data.kendaraan.warna)
    }

    @Test
    fun editsThatCantBeSentLeaveTheProfileAsItIs() {
        val driver = loggedIn()
        val (activity, fragment) = screen(R.id.navigation_profile)
        val view = fragment.requireView()

        // An empty last name is flagged on its field and is not sent.
        var sheet = sheet(view, R.id.fragment_profile_edit_name_image, "Andi", "")
        assertEquals("Harap diisi", sheet.findViewById<EditText>(R.id.fragment_change_edit_two).error)
        // Idling lets any request that did go out finish before the record is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Budi", driver.firstName)

        sheet = sheet(view, R.id.fragment_profile_edit_email_layout, "budi@driver.example", "bukan-email")
        // A malformed address is refused on the phone with a toast.
        assertEquals("Email tidak valid !", ShadowToast.getTextOfLatestToast())
        // A wrong current email does reach the server, which refuses it. The sheet stays open and
        // the record keeps the old address.
        sheet = sheet(view, R.id.fragment_profile_edit_email_layout, "lain@driver.example", "andi@driver.example")
        waitFor("the refusal") { !loadingShown(activity) }
        assertTrue(sheet.isShowing)
        assertEquals("budi@driver.example", driver.email)

        sheet = sheet(view, R.id.fragment_profile_edit_password_layout, "salah", "baru123", "baru123")
        waitFor("the refusal") { !loadingShown(activity) }
        assertTrue(sheet.isShowing)
        assertEquals("rahasia", driver.password)

        // An empty field is refused without the loading dialog, and once filled the same sheet sends the change.
        fun refusedThenSent(opener: Int, field: Int, filled: String, vararg values: String, unchanged: () -> Boolean) {
            val sheet = sheet(view, opener, *values)
            val edit = sheet.findViewById<EditText>(field)
            // These sheets flag an empty field with an English message, unlike the name sheet
            // above.
            assertEquals("Please fill out this field", edit.error)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // The refusal comes before any request, so no loading dialog appears.
            assertFalse(loadingShown(activity))
            assertTrue(unchanged())
            edit.setText(filled)
            sheet.findViewById<View>(R.id.fragment_change_button).performClick()
            assertTrue(loadingShown(activity))
            confirmed(sheet)
            // Once sent, the server record no longer holds the old value.
            assertFalse(unchanged())
        }
        refusedThenSent(R.id.fragment_profile_edit_rekening_layout, R.id.fragment_change_edit_two, "Andi Wijaya",
            "BNI", "", "555") { driver.bankName == "BCA" }
        refusedThenSent(R.id.fragment_profile_edit_vehicle_layout, R.id.fragment_change_edit_four, "Merah",
            "Yamaha", "NMax", "D 9 XY", "") { driver.vehicle["warna"] == "Hitam" }
    }

    @Test
    fun changePhoneAsksFirstAndFeedbackOpensTheStore() {
        loggedIn()
        val (activity, fragment) = screen(R.id.navigation_profile)
        fragment.requireView().findViewById<View>(R.id.fragment_profile_edit_telephone_layout).performClick()
        // The phone number is not edited in place: after the question, yes opens WebActivity on
        // the change-phone address.
        assertEquals("Apakah anda ingin mengganti nomer telepon?", dialog().message())
        dialog().press()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component?.className)
        assertEquals(StringApiUtils.URL_CHANGE_PHONE, page.getStringExtra("url"))

        fragment.requireView().findViewById<View>(R.id.fragment_profile_feedback_layout).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Feedback opens the store page of the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.jalteZa.driverKU", store.dataString)
    }

    @Test
    fun logoutAsksThenStopsTrackingAndClearsTheSession() {
        loggedIn()
        val (activity, fragment) = screen(R.id.navigation_profile)
        fragment.requireView().findViewById<View>(R.id.fragment_profile_logout_layout).performClick()
        assertEquals("Apakah anda ingin keluar dari akun ini?", dialog().message())
        dialog().press()
        // Logout stops the location service, empties the token and returns to the welcome screen.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals("", Preference.getToken())
        assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun rejectedTokenEndsTheSession() {
        loggedIn()
        // The server does not know this token, so it refuses the history request.
        Preference.setToken("expired")
        screen(R.id.navigation_history)
        waitFor("the logout") { ShadowToast.getTextOfLatestToast() == "Token tidak valid, silahkan login kembali." }
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals("", Preference.getToken())
        // Takes the last started activity, since others may have been started before the logout.
        val welcome = generateSequence { shadowOf(app).nextStartedActivity }.last()
        assertEquals(WelcomeActivity::class.java.name, welcome.component?.className)
        // The welcome screen replaces the whole task, so back cannot return to the logged-out
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            welcome.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
