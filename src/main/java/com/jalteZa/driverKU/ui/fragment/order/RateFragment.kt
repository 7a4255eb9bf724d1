/*
 * Asks the user for a star rating and a note, then sends both through presenter.setRateUser
 * together with the stored transaction id and the token. MainActivity is opened when the button is
 * tapped, before the request is sent. Every callback outcome closes the dialog, and none of them
 * shows a message.
 */
package com.jalteZa.driverKU.ui.fragment.order

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar

import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseDialogFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.ui.MainActivity

class RateFragment : BaseDialogFragment(R.layout.fragment_rate) {

    override fun initListener(view: View, dialog: Dialog) {
        view.findViewById<Button>(R.id.fragment_rate_button).setOnClickListener {
            // The rating is truncated to an integer before it is sent, so 3.5 stars becomes "3".
            sendRating(
                view.findViewById<EditText>(R.id.fragment_rate_edit).text.toString(),
                view.findViewById<RatingBar>(R.id.fragment_rate_rating).rating.toInt().toString(),
                dialog
            )
        }
    }

    private fun sendRating(note: String, rating: String, dialog: Dialog) {
        // Runs before the request, so navigation does not wait for the result.
        setActivity(MainActivity::class.java)
        presenter?.setRateUser(
            rating,
            Preference.getIdTransaksi().toString(),
            note,
            Preference.getToken().toString(),
            object : RetrofitCallBack {
                override fun onSuccess(response: String) {
                    dialog.dismiss()
                }

                // Failures close the dialog just as success does, without logging or a toast.
                override fun onFailed(response: String) {
                    dialog.dismiss()
                }

                override fun onFailure(throwable: Throwable) {
                    dialog.dismiss()
                }
            }
        )
    }
}
