/*
 * Shows the driver's current order, read from Preference, in a dialog and moves it through pickup,
 * delivery, finish or cancel. initListener fills the views from the stored order and wires the
 * buttons; the accept button runs setStartOrder or setFinishOrder depending on the persisted
 * run-to-destination flag, so one button serves both stages. Each REST action calls loading(),
 * sends the transaction id and token through RestPresenter, and calls dismis() in every callback
 * branch. Successful start, finish or cancel rewrites the order flags in Preference, so reopening
 * the dialog picks up the right stage.
 */
package com.jalteZa.driverKU.ui.fragment.order.order

import android.Manifest.permission.CALL_PHONE
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.firebase.firestore.FirebaseFirestore
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseDialogFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.fcm.DetailPesanan
import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.chat.ChatActivity
import com.jalteZa.driverKU.ui.fragment.order.RateFragment
import com.jalteZa.driverKU.util.NumberUtil
import com.jalteZa.driverKU.util.StringCodeUtils
import java.text.NumberFormat
import java.util.Locale

class OrderFragment : BaseDialogFragment(R.layout.fragment_order) {
    /**
     * Assigned only at the end of initListener; deleteData reads it, which works because button
     * clicks can only run after initListener has returned.
     */
    private lateinit var db: FirebaseFirestore
    /**
     * Created once per fragment instance and shown after setFinishOrder completes with any server
     * response.
     */
    private val rating = RateFragment()

    override fun initListener(view: View, dialog: Dialog) {
        // initListener expects a stored order: this block is skipped when none exists, but the
        // food check at the end dereferences the order with !! and so requires one.
        Preference.getDataOrder()?.let {
            Glide.with(requireActivity())
                .load(it.data.customer.data.fotoPath.toString())
                .error(R.drawable.facebook)
                .into(view.findViewById<CircularImageView>(R.id.fragment_order_image_customer))
            view.findViewById<TextView>(R.id.fragment_order_id_order_text).text = "ID " + it.data.detail.idTransaksi
            view.findViewById<TextView>(R.id.fragment_order_name_feature_text).text = it.data.fitur.fitur
            view.findViewById<TextView>(R.id.fragment_order_name_user_text).text = it.data.customer.namaDepan + " " + it.data.customer.namaBelakang
            view.findViewById<TextView>(R.id.fragment_order_address_pick_up_text).text = it.data.alamatAsal
            view.findViewById<TextView>(R.id.fragment_order_address_destination_text).text = it.data.alamatTujuan
            // Labels default to the pickup stage; the run-to-destination check below overrides
            // them when delivery has already started.
            view.findViewById<TextView>(R.id.fragment_order_accept_button).text = StringCodeUtils.BETWEEN
            view.findViewById<TextView>(R.id.fragment_order_proses_text).text = StringCodeUtils.PICK_UP
            // pakaiMpay equal to 1 puts the fare in the wallet row and hides the cash row; any
            // other value fills the cash row and hides the wallet row. The amount goes through
            // money, so 25000 shows as "25,000".
            if (it.data.pakaiMpay.toInt() == 1) { view.findViewById<TextView>(R.id.fragment_order_my_wallet_text).text = money(it.data.biayaAkhir);view.findViewById<RelativeLayout>(R.id.fragment_order_layout_cash).visibility = View.GONE } else { view.findViewById<TextView>(R.id.fragment_order_cash_text).text = money(it.data.biayaAkhir);view.findViewById<RelativeLayout>(R.id.fragment_order_layout_payment).visibility = View.GONE }
            // Feature ids 1, 2 and 3 pick the motorcycle, car and food icons; any other id keeps
            // the image from the layout.
            if (it.data.fitur.id == 1) view.findViewById<CircularImageView>(R.id.fragment_order_image).setImageResource(R.drawable.ic_nav_motorcycle)
            if (it.data.fitur.id == 2) view.findViewById<CircularImageView>(R.id.fragment_order_image).setImageResource(R.drawable.ic_nav_car)
            if (it.data.fitur.id == 3) view.findViewById<CircularImageView>(R.id.fragment_order_image).setImageResource(R.drawable.ic_nav_food)
        }

        // The flag is persisted, so reopening the dialog after setStartOrder succeeded restores
        // the delivery labels and the finish background.
        if (Preference.getRunToDestination()) {
            view.findViewById<TextView>(R.id.fragment_order_proses_text).text = StringCodeUtils.DELIVER
            view.findViewById<TextView>(R.id.fragment_order_accept_button).text = StringCodeUtils.DONE
            view.findViewById<TextView>(R.id.fragment_order_accept_button).setBackgroundResource(R.drawable.bg_finish)
        }
        // true selects the pickup coordinates and address, false the destination.
        view.findViewById<TextView>(R.id.fragment_order_pick_up_open_maps).setOnClickListener { setOpenMaps(true) }
        view.findViewById<TextView>(R.id.fragment_order_destination_open_maps).setOnClickListener { setOpenMaps(false) }
        view.findViewById<ImageView>(R.id.fragment_order_call).setOnClickListener {

            // The phone number is read from Preference at click time, not captured when the views
            // were filled.
            setCall(Preference.getDataOrder()?.data?.customer?.noTelepon.toString())

        }
        view.findViewById<ImageView>(R.id.fragment_order_message).setOnClickListener { setActivity(ChatActivity::class.java) }
        view.findViewById<TextView>(R.id.fragment_order_refuse_button).setOnClickListener { setCancelOrder(dialog) }
        // The flag is read on each click, so the same button starts the trip first and finishes
        // the order once delivery has begun.
        view.findViewById<TextView>(R.id.fragment_order_accept_button).setOnClickListener { if (Preference.getRunToDestination()) setFinishOrder(dialog) else setStartOrder(view, dialog) }

        db = FirebaseFirestore.getInstance()
        // Only food orders (feature 3) show the ordered items list
        if (Preference.getDataOrder()!!.data.fitur.id == 3) loadRecycler(view) else view.findViewById<LinearLayout>(R.id.fragment_order_list).visibility = View.GONE
    }

    /**
     * With CALL_PHONE denied, a dialog asks first and "yes" requests the permission with request
     * code 200; this method places no call in that branch, so the driver taps again once it is
     * granted.
     */
    private fun setCall(phone: String) {
        if (ContextCompat.checkSelfPermission(requireContext(), CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
            AlertDialog.Builder(requireContext()).setTitle("Pemberitahuan")
                .setMessage(StringCodeUtils.PERMISSION_CALL)
                .setPositiveButton(StringCodeUtils.YES) { _, _ ->
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(CALL_PHONE),
                        200
                    )
                }
                .setNegativeButton(StringCodeUtils.NO) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }else{
            // ACTION_CALL dials straight away without the dialer's confirmation, which is why the
            // permission check above is needed.
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
        }
    }

    /**
     * The tracking document is deleted before the request is sent, so it is gone whatever the
     * server answers. onSuccess and onFailed run the same cleanup: clear the order, reset the
     * three flags, stop LocationService, close the dialog and show the rating. Only onFailure,
     * where no response arrived, leaves the state untouched so the driver can tap again.
     */
    private fun setFinishOrder(dialog: Dialog) {
        deleteData()
        loading()
        RestPresenter(requireContext()).setFinishOrder(Preference.getIdTransaksi().toString(), Preference.getToken().toString(), object : RetrofitCallBack {
            override fun onSuccess(response: String) {
                dismis()
                Preference.removeDataOrder()
                Preference.setAcceptOrder(false)
                Preference.setRunToDestination(false)
                Preference.setTurnOn(false)
                stopService()
                dialog.dismiss()
                // The rating is shown through the activity's fragment manager because this dialog
                // has just been dismissed.
                rating.show(requireActivity().supportFragmentManager, "RateFragment")
            }

            override fun onFailed(response: String) {
                setLog("OrderFragment: setFinishOrder: onFailed: " + response)
                setToast(response)
                dismis()
                Preference.removeDataOrder()
                Preference.setAcceptOrder(false)
                Preference.setRunToDestination(false)
                Preference.setTurnOn(false)
                stopService()
                dialog.dismiss()
                rating.show(requireActivity().supportFragmentManager, "RateFragment")
            }

            override fun onFailure(throwable: Throwable) {
                dismis()
                setLog("OrderFragment: setFinishOrder: onFailure: " + throwable.message)
                setToast(throwable.message.toString())
            }
        })
    }

    private fun stopService() {
        requireContext().stopService(Intent(requireContext(), LocationService::class.java))
    }

    /**
     * The document id is "P" followed by the transaction id, so id 57 gives "P57". With no id
     * stored, nothing is deleted. Both listeners are empty, so the outcome of the delete is
     * ignored.
     */
    private fun deleteData() {
        Preference.getIdTransaksi()?.let {
            db.collection("tracking")
                .document("P$it")
                .delete()
                .addOnSuccessListener {}
                .addOnFailureListener {}
        }
    }

    /**
     * On success the run-to-destination flag is persisted before the labels switch to delivery, so
     * a later reopen shows the same stage; then MainActivity is opened and the dialog closed.
     */
    private fun setStartOrder(view: View, dialog: Dialog) {
        loading()
        RestPresenter(requireContext()).setStartOrder(Preference.getDataOrder()!!.data.detail.idTransaksi.toString(), Preference.getToken().toString(), object : RetrofitCallBack {
            override fun onSuccess(response: String) {
                dismis()
                Preference.setRunToDestination(true)
                view.findViewById<TextView>(R.id.fragment_order_proses_text).text = StringCodeUtils.DELIVER
                view.findViewById<TextView>(R.id.fragment_order_accept_button).text = StringCodeUtils.DONE
                view.findViewById<TextView>(R.id.fragment_order_accept_button).setBackgroundResource(R.drawable.bg_finish)
                setActivity(MainActivity::class.java)
                dialog.dismiss()
            }

            override fun onFailed(response: String) {
                dismis()
                // Only this exact server message is treated as the customer having cancelled:
                // local order state is cleared and the dialog closed. Any other failed response
                // just logs and toasts and keeps the order. The toast below is shown in both
                // cases.
                if (response == "Transaksi tidak dapat dimulai, karena anda tidak menerima pesanan ini") {
                    dialogMessage("Maaf orderan telah dibatalkan oleh konsumen")
                    Preference.removeDataOrder()
                    Preference.setAcceptOrder(false)
                    Preference.setRunToDestination(false)
                    Preference.setTurnOn(false)
                    dialog.dismiss()
                }
                setLog("OrderFragment: setStartOrder: onFailed: " + response)
                setToast(response)
            }

            override fun onFailure(throwable: Throwable) {
                dismis()
                setLog("OrderFragment: setStartOrder: onFailure: " + throwable.message)
                setToast(throwable.message.toString())
            }
        })
    }

    /**
     * Success clears the order and flags like setFinishOrder does, but it neither deletes the
     * tracking document nor stops LocationService, and it opens MainActivity instead of the
     * rating. Failures keep the order so the driver can retry.
     */
    private fun setCancelOrder(dialog: Dialog) {
        loading()
        RestPresenter(requireContext()).setCancelOrder(Preference.getDataOrder()!!.data.detail.idTransaksi.toString(), Preference.getToken().toString(), object : RetrofitCallBack {
            override fun onSuccess(response: String) {
                dismis()
                Preference.removeDataOrder()
                Preference.setAcceptOrder(false)
                Preference.setRunToDestination(false)
                Preference.setTurnOn(false)
                setActivity(MainActivity::class.java)
                dialog.dismiss()
            }

            override fun onFailed(response: String) {
                dismis()
                setLog("OrderFragment: setCancelOrder: onFailed: " + response)
                setToast(response)
            }

            override fun onFailure(throwable: Throwable) {
                dismis()
                setLog("OrderFragment: setCancelOrder: onFailure: " + throwable.message)
                setToast(throwable.message.toString())
            }
        })
    }

    /**
     * Builds a query of the form "loc:lat,lng (address)", e.g. loc:-6.2,106.8 followed by the
     * address in brackets. The package is set on the intent, so only that maps app may handle it;
     * ActivityNotFoundException means it is not installed and a message is shown instead. The
     * order is read from Preference again for each field.
     */
    private fun setOpenMaps(openMaps: Boolean) {
        if (openMaps) {
            val maps = "http://maps.google.com/maps?q=" + "loc:" + Preference.getDataOrder()!!.data.startLatitude + "," + Preference.getDataOrder()!!.data.startLongitude + " (" + Preference.getDataOrder()!!.data.alamatAsal + ")"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(maps))
            intent.setPackage("com.google.android.apps.maps")
            try { startActivity(intent) } catch (e: ActivityNotFoundException) { dialogMessage("Silahkan install aplikasi google maps terlebih dahulu ya :)") }
        } else {
            val maps = "http://maps.google.com/maps?q=" + "loc:" + Preference.getDataOrder()!!.data.endLatitude + "," + Preference.getDataOrder()!!.data.endLongitude + " (" + Preference.getDataOrder()!!.data.alamatTujuan + ")"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(maps))
            intent.setPackage("com.google.android.apps.maps")
            try { startActivity(intent) } catch (e: ActivityNotFoundException) { dialogMessage("Silahkan install aplikasi google maps terlebih dahulu ya :)") }

        }
    }

    /**
     * Only called for feature 3. The items are copied into a new list for the adapter, and their
     * totalHarga values are summed, so 15000 and 8000 give 23000 before currency formatting. An
     * empty list shows a total of 0.0. harga and detailMfood.hargaAkhir are shown as they are, not
     * derived from the items.
     */
    private fun loadRecycler(view: View) {
        val adapter = FoodAdapter()
        val info: ArrayList<DetailPesanan> = ArrayList()
        Preference.getDataOrder()?.let {
            info.addAll(it.data.detailPesanan)
            adapter.setAdapterData(info)
            view.findViewById<RecyclerView>(R.id.fragment_order_recycler_food).adapter = adapter

            var totalHarga = 0.0
            for (i in info) {
                totalHarga += i.totalHarga.toDouble()
            }
            view.findViewById<TextView>(R.id.fragment_order_total_price).text = NumberUtil.toIndoCurrency(totalHarga)
            view.findViewById<TextView>(R.id.fragment_order_ongkos).text = NumberUtil.toIndoCurrency(it.data.harga.toDouble())
            view.findViewById<TextView>(R.id.fragment_order_estimate_price).text = NumberUtil.toIndoCurrency(it.data.detailMfood.hargaAkhir.toDouble())

        }

    }

    /**
     * Uses US grouping with commas, so 1500000 becomes "1,500,000"; no currency symbol is added
     * here.
     */
    private fun money(money: Int): String {
        return NumberFormat.getInstance(Locale.US).format(money)
    }

}
