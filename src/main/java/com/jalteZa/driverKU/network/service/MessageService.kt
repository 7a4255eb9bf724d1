/*
 * Handles Firebase Cloud Messaging token updates and data messages for the driver app. A new token
 * is stored and then sent to the server. An incoming message is routed by whether an order is
 * already stored. With an order, the payload is treated as a chat message: it is appended to the
 * stored chat list, its sender is remembered as the customer and the chat screen opens. Without
 * one, the payload is saved as a new order, a sound plays, the main screen opens and the customer
 * and transaction IDs are taken from the saved order.
 */
package com.jalteZa.driverKU.network.service

import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.chat.Data
import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.chat.ChatActivity
import com.jalteZa.driverKU.util.SoundNotification

class MessageService : FirebaseMessagingService(){
    override fun onNewToken(regId: String) {
        // Saved first, because setSendRegId reads the token back from preferences.
        Preference.setRegId(regId)
        setSendRegId()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.v("onMessageReceived","onMessageReceived: Message: ${message.data}")
        // Calling toString on a null order gives the string "null", so this test passes only when
        // an order is stored.
        if (Preference.getDataOrder().toString() != "null") {
            val list = ArrayList<Data>()
            val listChat = Preference.getChat()
            if(listChat != null){
                if(listChat.data != null){
                    list.addAll(listChat.data!!)
                }
            }
            // The data map is serialized to JSON and parsed into Data, then appended at the end,
            // so the newest message is always last.
            list.add(list.size, Gson().fromJson(Gson().toJson(message.data), Data::class.java))
            Preference.removeRegIdCustomer()
            // A message without a sender ID stores the string "null".
            Preference.setRegIdCustomer(list[list.size-1].regIdSender.toString())
            Preference.setChat(list)
            val intent = Intent(baseContext, ChatActivity::class.java)
            // This flag is needed to start an activity from a service context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            val json = Gson().toJson(message.data)
            // Unwrap nested JSON that arrives as escaped strings in the payload
            val validJson = json.replace("\\", "").replace("\"{", "{").replace("}}\"", "}}")
            // Stored first, so the ID lookups below can read it back in parsed form.
            Preference.setDataOrder(validJson)
            SoundNotification.setContext(baseContext)
            SoundNotification.StartSound()
            val intent = Intent(baseContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            baseContext.startActivity(intent)
            // If a nested field is missing, the stored ID becomes the string "null".
            Preference.setRegIdCustomer(Preference.getDataOrder()?.data?.customer?.regId.toString())
            Preference.setIdTransaksi(Preference.getDataOrder()?.data?.detail?.idTransaksi.toString())
        }
    }

    /**
     * The callback bodies are empty, so the outcome of the upload is ignored.
     */
    private fun setSendRegId() {
        RestPresenter(baseContext).setUpdateRegId(
            Preference.getRegId().toString(),
            Preference.getToken().toString(),
            object : RetrofitCallBack {
                override fun onSuccess(response: String) {

                }

                override fun onFailure(throwable: Throwable) {

                }

                override fun onFailed(response: String) {

                }
            })
    }
}
