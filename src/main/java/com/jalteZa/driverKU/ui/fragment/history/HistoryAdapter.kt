/*
 * Shows the driver's transaction history as list rows, each with a service icon, the order ID, the
 * order time with its transaction status, and the final cost in rupiah. The fragment hands the
 * list over once through setAdapterData, and the adapter reads it on every bind. Each row's views
 * are looked up once, when the row is inflated, and are then reused on every later bind.
 */
package com.jalteZa.driverKU.ui.fragment.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.CircularImageView
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.model.history.DataHistory

import java.text.NumberFormat
import java.util.Locale

class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    /**
     * Starts empty so getItemCount is 0 until a list is handed over through
     * setAdapterData(listData).
     */
    private var list = ArrayList<DataHistory>()

    /**
     * Replaces the backing list by reference and does not call notifyDataSetChanged, so it has to
     * run before the adapter is attached.
     */
    fun setAdapterData(listData: ArrayList<DataHistory>) {
        list = listData
    }

    /**
     * Looks up each child view once at inflation, so binding a row only sets values.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var image = v.findViewById<CircularImageView>(R.id.adapter_history_image)
        var date = v.findViewById<TextView>(R.id.adapter_history_date)
        var id = v.findViewById<TextView>(R.id.adapter_history_id)
        var total = v.findViewById<TextView>(R.id.adapter_history_total)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // orderFitur 1, 2 and 3 pick the motorcycle, car and food icons, and any other value sets
        // no image.
        if (list[position].orderFitur == 1) {
            holder.image.setImageResource(R.drawable.ic_nav_motorcycle)
        }
        if (list[position].orderFitur == 2) {
            holder.image.setImageResource(R.drawable.ic_nav_car)
        }
        if (list[position].orderFitur == 3) {
            holder.image.setImageResource(R.drawable.ic_nav_food)
        }
        holder.id.text = "ID#" + list[position].id
        holder.date.text =
            list[position].waktuOrder + " (" + list[position].status.detailStatus.statusTransaksi + ")"
        // biayaAkhir of 25000 becomes "Rp 25,000 ,-".
        holder.total.text = "Rp " + money(list[position].biayaAkhir) + " ,-"
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Locale.US groups thousands with commas, so 1234567 is formatted as "1,234,567".
     */
    private fun money(money: Int): String {
        val formatter: NumberFormat = NumberFormat.getInstance(Locale.US)
        return formatter.format(money)
    }
}
