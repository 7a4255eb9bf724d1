/*
 * Binds chat messages to rows that each have a right and a left bubble. The side is chosen per
 * message by comparing its regIdDestination with registration ids from Preference, which are read
 * again on every bind. The list is held by reference, so its owner mutates it and then notifies
 * the adapter.
 */
package com.jalteZa.driverKU.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.chat.Data

class ChatAdapter : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    /**
     * setAdapterData replaces this reference rather than copying the list.
     */
    private var list: ArrayList<Data> = ArrayList()

    // Sets the messages shown by this adapter
    fun setAdapterData(listData: ArrayList<Data>) {
        this.list = listData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_chat, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The right side holds messages addressed to the customer, which is how ChatActivity
            // marks the ones it sends.
            if (list[position].regIdDestination.toString() == Preference.getRegIdCustomer()) {
                holder.layoutRight.visibility = View.VISIBLE
                holder.textMessageRight.text = list[position].messageChat
            } else
                holder.layoutRight.visibility = View.GONE

            // The two checks are independent, so a message that matches neither id leaves a blank
            // row. Each branch sets visibility because recycled holders keep the previous row's
            // state.
            if (list[position].regIdDestination.toString() == Preference.getRegId()) {
                holder.layoutLeft.visibility = View.VISIBLE
                holder.textMessageLeft.text = list[position].messageChat
            } else
                holder.layoutLeft.visibility = View.GONE
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var textMessageRight: TextView = v.findViewById(R.id.adapter_chat_message_right)
        var layoutRight: LinearLayout = v.findViewById(R.id.adapter_chat_right)

        var textMessageLeft: TextView = v.findViewById(R.id.adapter_chat_message_left)
        var layoutLeft: LinearLayout = v.findViewById(R.id.adapter_chat_left)
    }
}
