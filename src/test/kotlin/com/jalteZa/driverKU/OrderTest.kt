/*
 * Walks one order through its whole life on the driver side, against the stub DriverServer and the
 * stored Preference state. The helper incoming() pushes an order with transaction id 5 and returns
 * the main screen showing the offer sheet. The helper inProgress() accepts that order over HTTP,
 * sets the local acceptance flag and reopens the screen on the OrderFragment sheet. Each test then
 * clicks views in the sheet's dialog and waits for the asynchronous request to change the server's
 * order status or the stored preferences. Most tests reuse id 5; the rejection test also uses 6.
 */
package com.jalteZa.driverKU

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.FirebaseFirestore
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.base.BaseDialogFragment
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.stub.DriverServer
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.chat.ChatActivity
import com.jalteZa.driverKU.ui.fragment.order.AcceptOrderFragment
import com.jalteZa.driverKU.ui.fragment.order.RateFragment
import com.jalteZa.driverKU.ui.fragment.order.order.OrderFragment
import com.jalteZa.driverKU.util.SoundNotification

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class OrderTest : AppTest() {

    /**
     * Reads the private mediaPlayer field of the SoundNotification object by reflection; the
     * custom getter reads it again on every access, so it sees whatever player the object holds at
     * that moment.
     */
    private val sound get() = SoundNotification::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(SoundNotification) as MediaPlayer

    /** An order pushed to the logged-in driver, and the main screen the push opens. */
    private fun incoming(feature: Int = 1, wallet: Boolean = false): MainActivity {
        loggedIn()
        // id = 5 fixes the transaction id that later HTTP calls, server.order(5) and the stored
        // ids refer to. Feature 1 shows the motorbike label, feature 2 the car label, and feature
        // 3 the food list.
        push(server.newOrder("081234567890", feature, wallet, id = 5))
        // Idling runs the posted work that shows the offer sheet, so sheet<AcceptOrderFragment>
        // can find it.
        return started(MainActivity::class.java).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * single() throws unless exactly one fragment of type T is attached, so each caller also
     * asserts there is one such sheet; dialog!! requires that the fragment is showing as a dialog.
     */
    private inline fun <reified T : BaseDialogFragment> sheet(activity: MainActivity): Dialog =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single().dialog!!

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The order accepted earlier, opened again from the main screen. */
    private fun inProgress(feature: Int = 1, wallet: Boolean = false): Pair<MainActivity, Dialog> {
        incoming(feature, wallet)
        // Accepts the order on the server directly, without the UI; setAcceptOrder(true) is the
        // local flag that makes the next main screen open OrderFragment instead of the offer.
        http("POST", "driver/order/accept", "id_transaksi=5")
        Preference.setAcceptOrder(true)
        val activity = main()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to sheet<OrderFragment>(activity)
    }

    @Test
    fun incomingOrderIsStoredRungAndOffered() {
        val activity = incoming(feature = 2)
        // The push stores the order itself, the customer's registration id, and the transaction id
        // as the string "5".
        assertEquals(5, Preference.getDataOrder()!!.data.id)
        assertEquals("customer-reg-5", Preference.getRegIdCustomer())
        assertEquals("5", Preference.getIdTransaksi())
        assertTrue(sound.isPlaying)

        val offer = sheet<AcceptOrderFragment>(activity)
        assertEquals("ID 5", offer.text(R.id.fragment_accept_order_id_order_text))
        assertEquals("Mobil", offer.text(R.id.fragment_accept_order_name_feature_text))
        assertEquals("Siti Aminah", offer.text(R.id.fragment_accept_order_name_user_text))
        assertEquals("Rp 12,000", offer.text(R.id.fragment_accept_order_total_text))
        assertEquals("2.5 Km", offer.text(R.id.fragment_accept_order_distance_text))
        assertEquals("Jl. Asia Afrika No. 1", offer.text(R.id.fragment_accept_order_address_pick_up_text))
        assertEquals("Jl. Dago No. 10", offer.text(R.id.fragment_accept_order_address_destination_text))
        assertEquals(R.drawable.ic_nav_car,
            shadowOf(offer.findViewById<ImageView>(R.id.fragment_accept_order_image).drawable).createdFromResId)
        // The refuse button carries a countdown of two-digit seconds. Right after the sheet
        // appears it reads 28 to 30, allowing for time already spent.
        val left = Regex("Tolak \\(00:(\\d\\d)\\)").matchEntire(offer.text(R.id.fragment_accept_order_refuse_button))!!
        assertTrue(left.groupValues[1].toInt() in 28..30)
        // Five seconds of looper time take five off the count; for example, 29 becomes 24 and the
        // label reads (00:24).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("Tolak (00:%02d)".format(left.groupValues[1].toInt() - 5), offer.text(R.id.fragment_accept_order_refuse_button))
    }

    @Test
    fun acceptingLeadsToTheOrderInProgress() {
        val activity = incoming()
        // An old chat message is seeded so that the later null check proves accepting clears the
        // chat history.
        Preference.setChat(arrayListOf(com.jalteZa.driverKU.model.chat.Data(messageChat = "lama")))
        sheet<AcceptOrderFragment>(activity).findViewById<View>(R.id.fragment_accept_order_accept_button).performClick()
        // The accept request is asynchronous, so the test polls for the flag before reading the
        // server status.
        waitFor("the acceptance") { Preference.getAcceptOrder() }
        assertEquals(DriverServer.ACCEPTED, server.order(5).status)
        assertNull(Preference.getChat()!!.data)
        assertFalse(sound.isPlaying)
        val next = started(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(next.supportFragmentManager.fragments.any { it is OrderFragment })
    }

    @Test
    fun acceptanceTheServerRefusesDropsTheOrder() {
        val activity = incoming()
        // The customer cancels before the driver taps accept. The server then refuses the
        // acceptance, the stored order is dropped, the flag stays false and a notice dialog is
        // shown.
        server.cancelByCustomer(5)
        sheet<AcceptOrderFragment>(activity).findViewById<View>(R.id.fragment_accept_order_accept_button).performClick()
        waitFor("the refusal") { Preference.getDataOrder() == null }
        assertFalse(Preference.getAcceptOrder())
        assertEquals("Maaf, customer tidak jadi memesan, trimakasih :)", dialog().message())
    }

    @Test
    fun rejectingOrLettingTheCountdownRunOutRejectsTheOrder() {
        var activity = incoming()
        // Path one: an explicit tap on refuse.
        sheet<AcceptOrderFragment>(activity).findViewById<View>(R.id.fragment_accept_order_refuse_button).performClick()
        waitFor("the rejection") { Preference.getDataOrder() == null }
        assertEquals(DriverServer.REJECTED, server.order(5).status)

        // Path two: a second order, id 6, is left untouched.
        push(server.newOrder("081234567890", id = 6))
        activity = started(MainActivity::class.java)
        // 31 seconds passes the 30-second countdown, so the sheet sends the rejection by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("the rejection after 30 s") { server.order(6).status == DriverServer.REJECTED }
        waitFor("the order removed") { Preference.getDataOrder() == null }
    }

    @Test
    fun orderInProgressShowsTheCustomerAndCashFare() {
        // Default feature 1, paid in cash. The cash amount has no currency prefix, and both the
        // payment layout and the food list are hidden.
        val (_, order) = inProgress()
        assertEquals("Siti Aminah", order.text(R.id.fragment_order_name_user_text))
        assertEquals("Motor", order.text(R.id.fragment_order_name_feature_text))
        assertEquals("Jl. Asia Afrika No. 1", order.text(R.id.fragment_order_address_pick_up_text))
        assertEquals("Menjemput", order.text(R.id.fragment_order_proses_text))
        assertEquals("Antar", order.text(R.id.fragment_order_accept_button))
        assertEquals("12,000", order.text(R.id.fragment_order_cash_text))
        assertEquals(View.GONE, order.findViewById<View>(R.id.fragment_order_layout_payment).visibility)
        assertEquals(View.GONE, order.findViewById<View>(R.id.fragment_order_list).visibility)
    }

    @Test
    fun foodOrderPaidFromTheWalletListsTheFood() {
        // Feature 3 paid from the wallet. The cash layout is hidden and the food summary adds up:
        // 35,000 for the food plus 8,000 delivery gives the 43,000 estimate.
        val (_, order) = inProgress(feature = 3, wallet = true)
        assertEquals("47,000", order.text(R.id.fragment_order_my_wallet_text))
        assertEquals(View.GONE, order.findViewById<View>(R.id.fragment_order_layout_cash).visibility)
        val food = order.findViewById<RecyclerView>(R.id.fragment_order_recycler_food)
        assertEquals(2, food.adapter!!.itemCount)
        assertEquals("Rp. 35,000", order.text(R.id.fragment_order_total_price))
        assertEquals("Rp. 8,000", order.text(R.id.fragment_order_ongkos))
        assertEquals("Rp. 43,000", order.text(R.id.fragment_order_estimate_price))
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        food.measure(0, 0)
        food.layout(0, 0, 1000, 1000)
        val row = food.getChildAt(0)
        assertEquals("Nasi Goreng", row.findViewById<TextView>(R.id.adapter_food_name).text)
        assertEquals("2x", row.findViewById<TextView>(R.id.adapter_food_quantity).text)
        // The first row's total is its quantity times the unit price: 2 × 15,000 = 30,000.
        assertEquals("Rp. 30,000", row.findViewById<TextView>(R.id.adapter_food_total).text)
        assertEquals("Pedas", row.findViewById<TextView>(R.id.adapter_food_note).text)
    }

    @Test
    fun startFinishAndRateTheOrder() {
        var (activity, order) = inProgress()
        // The first press of the same button starts the trip. The status text and the button move
        // from pickup to delivery, and MainActivity is started again.
        order.findViewById<View>(R.id.fragment_order_accept_button).performClick()
        waitFor("the start") { Preference.getRunToDestination() }
        assertEquals(DriverServer.STARTED, server.order(5).status)
        assertEquals("Mengantar", order.text(R.id.fragment_order_proses_text))
        assertEquals("Selesai", order.text(R.id.fragment_order_accept_button))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Seeds the tracking document for order 5 so the finish step can be seen deleting it; the
        // check runs right after the click, before any wait.
        val tracking = FirebaseFirestore.getInstance().collection("tracking").document("P5")
        tracking.set(mapOf("latitude" to "1", "longitude" to "2"))
        // A new main screen built with the run-to-destination flag stored still shows the finish
        // label on the same button.
        activity = main()
        shadowOf(Looper.getMainLooper()).idle()
        order = sheet<OrderFragment>(activity)
        assertEquals("Selesai", order.text(R.id.fragment_order_accept_button))
        order.findViewById<View>(R.id.fragment_order_accept_button).performClick()
        assertNull(FirebaseFirestore.getInstance().documents["tracking/P5"])
        waitFor("the finish") { Preference.getDataOrder() == null }
        assertEquals(DriverServer.FINISHED, server.order(5).status)
        // Finishing clears all three flags and stops LocationService.
        assertFalse(Preference.getAcceptOrder() || Preference.getRunToDestination() || Preference.getTurnOn())
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // Idling lets the rating sheet, posted after the finish, appear.
        shadowOf(Looper.getMainLooper()).idle()
        val rate = sheet<RateFragment>(activity)
        rate.findViewById<RatingBar>(R.id.fragment_rate_rating).rating = 4f
        rate.findViewById<EditText>(R.id.fragment_rate_edit).setText("Ramah")
        rate.findViewById<Button>(R.id.fragment_rate_button).performClick()
        // The rating and its note reach the server for the same transaction id.
        waitFor("the rating") { server.order(5).rating == 4 }
        assertEquals("Ramah", server.order(5).note)
    }

    @Test
    fun orderTheCustomerCancelledCantBeStarted() {
        val (_, order) = inProgress()
        // Starting an order that the customer has already cancelled fails on the server, and the
        // local order and acceptance flag are dropped.
        server.cancelByCustomer(5)
        order.findViewById<View>(R.id.fragment_order_accept_button).performClick()
        waitFor("the notice") { Preference.getDataOrder() == null }
        assertFalse(Preference.getAcceptOrder())
    }

    @Test
    fun cancelClearsTheOrderOnlyWhenTheServerAccepts() {
        val (activity, order) = inProgress()
        server.cancelByCustomer(5)
        // The driver's cancel is refused while the server already holds the order as cancelled.
        // The test waits only for the loading indicator to close, then checks that the local state
        // is unchanged.
        order.findViewById<View>(R.id.fragment_order_refuse_button).performClick()
        waitFor("the refusal") { !loadingShown(activity) }
        assertTrue(Preference.getAcceptOrder())

        // Putting the server status back to ACCEPTED lets the same button's cancel succeed and
        // clear the stored order.
        server.order(5).status = DriverServer.ACCEPTED
        order.findViewById<View>(R.id.fragment_order_refuse_button).performClick()
        waitFor("the cancellation") { Preference.getDataOrder() == null }
        assertEquals(DriverServer.CANCELLED, server.order(5).status)
    }

    @Test
    fun callMapsAndMessageButtons() {
        val (activity, order) = inProgress()
        order.findViewById<View>(R.id.fragment_order_call).performClick()
        // Calling first asks for confirmation. Without CALL_PHONE, confirming only requests the
        // permission; after the grant, a second tap dials directly.
        dialog().press()
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CALL_PHONE))
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        order.findViewById<View>(R.id.fragment_order_call).performClick()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0812000005", call.dataString)

        // With checkActivities on, Robolectric makes startActivity fail for an intent no activity
        // resolves. The pickup maps button therefore finds no maps app and shows a notice instead.
        shadowOf(app).checkActivities(true)
        order.findViewById<View>(R.id.fragment_order_pick_up_open_maps).performClick()
        assertEquals("Silahkan install aplikasi google maps terlebih dahulu ya :)", dialog().message())
        val maps = ComponentName("com.google.android.apps.maps", "Maps")
        // Registering a component that handles VIEW on http lets the destination button's maps
        // intent resolve. Its data carries the destination coordinates followed by the address in
        // parentheses.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        order.findViewById<View>(R.id.fragment_order_destination_open_maps).performClick()
        assertEquals("http://maps.google.com/maps?q=loc:-6.902484,107.618782 (Jl. Dago No. 10)", shadowOf(activity).nextStartedActivity.dataString)

        order.findViewById<View>(R.id.fragment_order_message).performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
