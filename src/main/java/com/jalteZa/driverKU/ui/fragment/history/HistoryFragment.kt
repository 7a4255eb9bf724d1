/*
 * Loads the driver's transaction history with the stored token and shows it either as a list or as
 * an empty-state layout. loading() opens a progress indicator before the request, and each of the
 * three callbacks closes it with dismiss(). A success response is parsed with Gson into History.
 * Both views are then hidden, and exactly one of them is shown again depending on whether the
 * parsed rows are empty. Failures only log the error and show it as a toast.
 */
package com.jalteZa.driverKU.ui.fragment.history

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.history.DataHistory
import com.jalteZa.driverKU.model.history.History
import com.jalteZa.driverKU.network.rest.RetrofitCallBack

class HistoryFragment : BaseFragment(R.layout.fragment_history) {

    /**
     * Shared with the adapter by reference; every successful load replaces the rows it held.
     */
    private var list = ArrayList<DataHistory>()
    private var adapter = HistoryAdapter()

    override fun loadData(view: View) {
        loading()
        // When presenter is null no request is made and no callback runs.
        presenter?.getHistoryTransaction(
            Preference.getToken().toString(),
            object : RetrofitCallBack {
                override fun onSuccess(response: String) {
                    setLog("HistoryFragment: getHistoryTransaction: onSuccess: $response")
                    setRecyclerView(view, response)
                    dismiss()
                }

                // onFailed receives a response string that is shown as is, while onFailure
                // receives a Throwable and shows its message.
                override fun onFailed(response: String) {
                    setLog("HistoryFragment: getHistoryTransaction: onFailed: $response")
                    setToast(response)
                    dismiss()
                }

                override fun onFailure(throwable: Throwable) {
                    setLog("HistoryFragment: getHistoryTransaction: onFailure: ${throwable.message}")
                    setToast(throwable.message.toString())
                    dismiss()
                }
            }
        )
    }

    /**
     * Expects JSON whose data.data field holds the rows; an empty array leads to the empty layout
     * instead of the list.
     */
    private fun setRecyclerView(view: View, response: String) {
        val history = Gson().fromJson(response, History::class.java)
        // Hiding both views first means a reload never leaves the list and the empty layout
        // visible together.
        view.findViewById<RecyclerView>(R.id.fragment_history_recycler).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
        if (history.data.data.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.fragment_history_recycler).visibility =
                View.VISIBLE
            // clear and addAll keep the same list object, so the adapter, which holds it by
            // reference, sees the new rows.
            list.clear()
            list.addAll(history.data.data)
            // Passes the list before setting the adapter, since setAdapterData does not
            // notify an adapter already attached.
            adapter.setAdapterData(list)
            view.findViewById<RecyclerView>(R.id.fragment_history_recycler).adapter = adapter
        } else {
            view.findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
        }


    }

}
