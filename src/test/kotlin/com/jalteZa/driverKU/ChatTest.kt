/*
 * Robolectric tests of the chat between driver and customer during an accepted order. Before each
 * test, a driver logs in, order 5 is pushed and marked accepted, and earlier started activities
 * are cleared so that started() finds the chat. Customer messages arrive as pushes. rows lays the
 * list out so its child views exist, and side reads which bubble each row shows.
 */
package com.jalteZa.driverKU

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.chat.ChatActivity
import com.jalteZa.driverKU.util.StringApiUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : AppTest() {

    @Before
    fun orderInProgress() {
        loggedIn()
        push(server.newOrder("081234567890", id = 5))
        Preference.setAcceptOrder(true)
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * Push data shaped as the customer's chat message for order 5; its reg_id_sender is where the
     * driver's replies are later pushed.
     */
    private fun customerWrites(text: String) = push(mapOf("id" to "5", "id_sender" to "C5", "id_transaksi" to "5",
        "message_chat" to text, "nama_sender" to "Siti", "reg_id_destination" to "driver-reg-1",
        "reg_id_sender" to "customer-reg-5b", "time_chat" to "9:05", "type" to "1", "type_chat" to "0"))

    private fun rows(activity: ChatActivity) = activity.findViewById<RecyclerView>(R.id.activity_chat_recycler).let { recycler ->
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun View.side(): String = if (findViewById<View>(R.id.adapter_chat_left).visibility == View.VISIBLE)
        "left: " + findViewById<TextView>(R.id.adapter_chat_message_left).text
    else "right: " + findViewById<TextView>(R.id.adapter_chat_message_right).text

    @Test
    fun customersMessageOpensTheChatAndTheDriverAnswers() {
        customerWrites("Saya di depan")
        // The push stores the customer's reg id and the message, then starts the chat screen.
        assertEquals("customer-reg-5b", Preference.getRegIdCustomer())
        assertEquals(listOf("Saya di depan"), Preference.getChat()!!.data.map { it.messageChat })
        val chat = started(ChatActivity::class.java)
        assertEquals(listOf("left: Saya di depan"), rows(chat).map { it.side() })

        chat.findViewById<EditText>(R.id.activity_chat_message).setText("Baik, saya ke sana")
        chat.findViewById<View>(R.id.activity_chat_send_button).performClick()
        waitFor("the message sent") { chat.findViewById<EditText>(R.id.activity_chat_message).text.isEmpty() }
        // The reply is pushed once to the customer's reg id through the push endpoint.
        assertTrue(server.pushes.getValue("customer-reg-5b").single().contains("Baik, saya ke sana"))
        assertEquals(listOf("left: Saya di depan", "right: Baik, saya ke sana"), rows(chat).map { it.side() })
        assertEquals(2, Preference.getChat()!!.data.size)

        chat.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(chat).nextStartedActivity.component?.className)
    }

    @Test
    fun failedSendChangesNothing() {
        customerWrites("Saya di depan")
        val chat = started(ChatActivity::class.java)
        // Nothing listens on port 1 locally, so sending fails.
        StringApiUtils.URL_FIREBASE = "http://127.0.0.1:1/fcm/send"
        chat.findViewById<EditText>(R.id.activity_chat_message).setText("Halo")
        chat.findViewById<View>(R.id.activity_chat_send_button).performClick()
        // The sleep gives the failing request time to return before the looper is idled.
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // On failure the typed text stays, and neither the list nor the stored chat grows.
        assertEquals("Halo", chat.findViewById<EditText>(R.id.activity_chat_message).text.toString())
        assertEquals(1, rows(chat).size)
        assertEquals(1, Preference.getChat()!!.data.size)
    }
}
