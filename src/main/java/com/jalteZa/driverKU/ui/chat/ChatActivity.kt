/*
 * Shows the chat for the current order and sends new messages. Stored messages fill one list that
 * is shared by reference with ChatAdapter. A send fills a Chat from the stored order, profile and
 * registration ids, then passes it to presenter.sendChatFcm. Only on success is the message
 * appended, saved back with Preference.setChat and shown.
 */
package com.jalteZa.driverKU.ui.chat

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.chat.Chat
import com.jalteZa.driverKU.model.chat.Data
import com.jalteZa.driverKU.ui.MainActivity
import java.util.Calendar

class ChatActivity : BaseActivity(R.layout.activity_chat) {

    /**
     * The adapter reads this same instance after loadData, so changes made here appear once the
     * adapter is notified.
     */
    private var list = ArrayList<Data>()
    private var adapter = ChatAdapter()

    override fun initListener() {
        findViewById<View>(R.id.activity_chat_send_button).setOnClickListener {
            sendMessage(findViewById<EditText>(R.id.activity_chat_message).text.toString())
        }
    }

    override fun loadData() {
        val messages = Preference.getChat()?.data
        if (messages != null)
            list.addAll(messages)

        adapter.setAdapterData(list)
        findViewById<RecyclerView>(R.id.activity_chat_recycler).adapter = adapter
        // Messages are appended at the end, so the last position is the newest.
        findViewById<RecyclerView>(R.id.activity_chat_recycler).scrollToPosition(adapter.itemCount - 1)
    }

    private fun sendMessage(message: String) {
        val chat = Chat()
        val chatData = Data()

        chatData.id = Preference.getDataOrder()!!.data.id
        chatData.idSender = Preference.getDataOrder()!!.data.id.toString()
        chatData.idTransaksi = Preference.getDataOrder()!!.data.detail.idTransaksi
        chatData.messageChat = message
        chatData.namaSender = Preference.getProfile()!!.data.driver.namaDepan
        chatData.regIdDestination = Preference.getRegIdCustomer()
        chatData.regIdSender = Preference.getRegId()
        // Hour and minute are not zero-padded, so 9:05 becomes "9:5".
        chatData.timeChat = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString() + ":" +
                Calendar.getInstance().get(Calendar.MINUTE).toString()

        chatData.type = 0
        chatData.typeChat = 0
        chat.to = Preference.getRegIdCustomer().toString()
        chat.data = chatData

        presenter?.sendChatFcm(chat, {
            setLog("pesan terkirim")
            // The list and the views change on the UI thread, where the adapter reads the list.
            runOnUiThread {
                // Inserting at list.size appends, which keeps the newest message last.
                list.add(list.size, chatData)
                // Saves the whole list so the next loadData restores it.
                Preference.setChat(list)
                findViewById<EditText>(R.id.activity_chat_message).setText("")
                adapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.activity_chat_recycler).scrollToPosition(adapter.itemCount - 1)
            }
        }, {
            // On failure the text stays in the input and nothing is added or saved.
            setLog("pesan gagal !")
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setActivity(MainActivity::class.java)
    }
}
