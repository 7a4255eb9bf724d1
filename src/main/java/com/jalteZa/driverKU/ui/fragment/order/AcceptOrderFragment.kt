/*
 * Shows an incoming order in a dialog, using the order stored in Preference, and lets the driver
 * accept or refuse it within 30 seconds. The dialog is filled with the customer photo and name,
 * the service, the minimum price, the distance and both addresses, and a notification sound
 * starts. Accepting calls setAcceptOrder. Refusing, or letting the countdown finish while
 * Preference.getAcceptOrder() is false, calls setRejectOrder. Each outcome updates the accept flag
 * and the stored order in Preference, and most of them then open MainActivity.
 */
package com.jalteZa.driverKU.ui.fragment.order

import android.app.Dialog
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.bumptech.glide.Glide
import com.github.siyamed.shapeimageview.CircularImageView
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseDialogFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.util.SoundNotification

import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class AcceptOrderFragment : BaseDialogFragment(R.layout.fragment_accept_order) {

    /**
     * Apart from building the timer, everything here runs only when Preference.getDataOrder()
     * returns an order; without one, no field is filled, no listener is set and no countdown
     * starts.
     */
    override fun initListener(view: View, dialog: Dialog) {

        // Counts down 30 seconds on the refuse button; the order is rejected if not accepted in time
        val timer = object : CountDownTimer(30000, 1000) {
            // With 29000 ms left, toHours gives 0, so minutes is 0, and seconds is 29 minus 0,
            // which gives "Tolak (00:29)".
            override fun onTick(millisUntilFinished: Long) {
                val minutes = TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                )
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
                view.findViewById<TextView>(R.id.fragment_accept_order_refuse_button).text = "Tolak (" + String.format("%02d:%02d", minutes,seconds) + ")"
            }

            // Rejects only when the accept flag is still false, so an order accepted in the
            // meantime is left alone.
            override fun onFinish() {
                if (!Preference.getAcceptOrder()) {
                    setRejectOrder(dialog)
                }
            }
        }

        Preference.getDataOrder()?.apply {
            // Loads the customer photo from its stored path and shows the facebook drawable if the
            // load fails.
            Glide
                .with(requireActivity())
                .load(this.data.customer.data.fotoPath.toString())
                .error(R.drawable.facebook)
                .into(view.findViewById<CircularImageView>(R.id.fragment_accept_order_image_customer))
            view.findViewById<TextView>(R.id.fragment_accept_order_id_order_text).text =
                "ID " + this.data.detail.idTransaksi
            view.findViewById<TextView>(R.id.fragment_accept_order_name_feature_text).text =
                this.data.fitur.fitur
            view.findViewById<TextView>(R.id.fragment_accept_order_name_user_text).text =
                this.data.customer.namaDepan + " " + this.data.customer.namaBelakang
            // A biayaMinimum of 15000 is shown as "Rp 15,000".
            view.findViewById<TextView>(R.id.fragment_accept_order_total_text).text =
                "Rp " + money(this.data.fitur.biayaMinimum)
            view.findViewById<TextView>(R.id.fragment_accept_order_distance_text).text =
                this.data.jarak
            view.findViewById<TextView>(R.id.fragment_accept_order_address_pick_up_text).text =
                this.data.alamatAsal
            view.findViewById<TextView>(R.id.fragment_accept_order_address_destination_text).text =
                this.data.alamatTujuan
            // fitur.id values 1, 2 and 3 choose the motorcycle, car and food icons.
            if (this.data.fitur.id == 1) {
                view.findViewById<CircularImageView>(R.id.fragment_accept_order_image)
                    .setImageResource(R.drawable.ic_nav_motorcycle)
            }
            if (this.data.fitur.id == 2) {
                view.findViewById<CircularImageView>(R.id.fragment_accept_order_image)
                    .setImageResource(R.drawable.ic_nav_car)
            }
            if (this.data.fitur.id == 3) {
                view.findViewById<CircularImageView>(R.id.fragment_accept_order_image)
                    .setImageResource(R.drawable.ic_nav_food)
            }
            view.findViewById<TextView>(R.id.fragment_accept_order_accept_button)
                .setOnClickListener {
                    // The timer is cancelled before the request, so onFinish cannot send a reject
                    // after the driver has already answered.
                    timer.cancel()
                    setAcceptOrder(this.data.detail.idTransaksi.toString(), dialog)
                }
            view.findViewById<TextView>(R.id.fragment_accept_order_refuse_button)
                .setOnClickListener {
                    timer.cancel()
                    setRejectOrder(dialog)
                }
            if (Preference.getDataOrder().toString() != "null") {
                // Any sound already playing is stopped before the context is set and playback
                // starts again.
                SoundNotification.StopSound()
                SoundNotification.setContext(requireActivity())
                SoundNotification.StartSound()
            }
            timer.start()
            // The countdown ends with the sheet, so a closed sheet rejects nothing.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) timer.cancel() })
            // Touching outside the dialog does not close it, so the driver must answer or wait for
            // the countdown.
            dialog.setCanceledOnTouchOutside(false)
        }
    }


    /**
     * On success, the loading indicator and the dialog close, the sound stops, the accept flag
     * becomes true, the chat data is cleared and MainActivity opens. onFailed is treated as the
     * customer cancelling: the stored order is removed, the flag is reset and a message is shown.
     * onFailure only reports the error and leaves the dialog open, with the timer already
     * cancelled.
     */
    internal fun setAcceptOrder(idTransaksi: String, dialog: Dialog) {
        loading()
        presenter?.setAcceptOrder(
            idTransaksi,
            Preference.getToken().toString(),
            object : RetrofitCallBack {
                override fun onSuccess(response: String) {
                    dismis()
                    dialog.dismiss()
                    SoundNotification.StopSound()
                    // This flag is what the countdown's onFinish checks before rejecting.
                    Preference.setAcceptOrder(true)
                    Preference.removeChat()
                    setActivity(MainActivity::class.java)
                }

                override fun onFailed(response: String) {
                    setLog("AcceptOrderFragment: setAcceptOrder: onFailed: $response")
                    setToast(response)
                    SoundNotification.StopSound()
                    Preference.setAcceptOrder(false)
                    Preference.removeDataOrder()
                    dialogMessage("Maaf, customer tidak jadi memesan, trimakasih :)")
                    dismis()
                    dialog.dismiss()
                    setActivity(MainActivity::class.java)
                }

                override fun onFailure(throwable: Throwable) {
                    dismis()
                    setLog("AcceptOrderFragment: setAcceptOrder: onFailure: ${throwable.message}")
                    setToast(throwable.message.toString())
                }
            }
        )
    }

    /**
     * Uses the transaction id from Preference.getIdTransaksi() rather than the one in the stored
     * order. Only onSuccess removes the stored order. onFailed resets the flag and closes the
     * dialog but keeps the order, and onFailure only reports the error.
     */
    internal fun setRejectOrder(dialog: Dialog) {
        loading()
        presenter?.setRejectOrder(
            Preference.getIdTransaksi().toString(),
            Preference.getToken().toString(),
            object : RetrofitCallBack {
                override fun onSuccess(response: String) {
                    SoundNotification.StopSound()
                    setActivity(MainActivity::class.java)
                    Preference.removeDataOrder()
                    Preference.setAcceptOrder(false)
                    dialog.dismiss()
                    dismis()
                }

                override fun onFailed(response: String) {
                    setLog("AcceptOrderFragment: setRejectOrder: onFailed: $response")
                    setToast(response)
                    dismis()
                    Preference.setAcceptOrder(false)
                    dialog.dismiss()
                }

                override fun onFailure(throwable: Throwable) {
                    dismis()
                    setLog("AcceptOrderFragment: setRejectOrder: onFailure: ${throwable.message}")
                    setToast(throwable.message.toString())
                }
            }
        )
    }

    /**
     * Formats with US grouping in the same way as the history list, for example 1500000 becomes
     * "1,500,000".
     */
    private fun money(money: Int): String {
        val formatter: NumberFormat = NumberFormat.getInstance(Locale.US)
        return formatter.format(money)
    }

}
