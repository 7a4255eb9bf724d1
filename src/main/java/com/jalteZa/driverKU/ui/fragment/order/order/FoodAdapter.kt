/*
 * Binds a list of order detail items to rows of adapter_food. The caller replaces the whole list
 * through setAdapterData, which then redraws every row.
 */
package com.jalteZa.driverKU.ui.fragment.order.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.model.fcm.DetailPesanan
import com.jalteZa.driverKU.util.NumberUtil

/**
 * The ordered food of a food order, one row per item: quantity, name, line total and note.
 */
class FoodAdapter : RecyclerView.Adapter<FoodAdapter.ViewHolder>() {

    private var list = ArrayList<DetailPesanan>()

    fun setAdapterData(listData: ArrayList<DetailPesanan>) {
        // The caller's list is kept by reference, so changes the caller makes to it later show
        // only after another notify.
        list = listData
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name = v.findViewById<TextView>(R.id.adapter_food_name)
        var quantity = v.findViewById<TextView>(R.id.adapter_food_quantity)
        var total = v.findViewById<TextView>(R.id.adapter_food_total)
        var note = v.findViewById<TextView>(R.id.adapter_food_note)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_food, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = list[position].nama
        // jumlah is joined as text, so "2" shows as "2x".
        holder.quantity.text = list[position].jumlah + "x"
        // The line total is the item's own totalHarga, not a quantity times price, formatted by
        // NumberUtil.toIndoCurrency.
        holder.total.text = NumberUtil.toIndoCurrency(list[position].totalHarga.toDouble())
        // A missing note is set to empty text, so a recycled row never keeps the note of an
        // earlier item.
        holder.note.text = list[position].catatan ?: ""
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
