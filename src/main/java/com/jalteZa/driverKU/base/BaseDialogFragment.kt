/*
 * Bottom-sheet version of the same template: setupDialog inflates resId, installs the view as the
 * dialog content, creates a RestPresenter and then runs initListener and loadData, logging any
 * exception instead of letting it propagate. loading shows a LoadingFragment on the host
 * activity's fragment manager, and dismis removes it. Each of these two also writes the loading
 * state to Preference. setUpdateProfile requests the profile with the stored token, saves the
 * response string to Preference on success, and calls dismis whether the request succeeds, is
 * rejected or fails.
 */
package com.jalteZa.driverKU.base

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.ui.fragment.LoadingFragment
import com.jalteZa.driverKU.util.StringCodeUtils

open class BaseDialogFragment(val resId: Int) : BottomSheetDialogFragment() {
    var presenter: RestPresenter? = null
    private val loading = LoadingFragment()

    override fun setupDialog(dialog: Dialog, style: Int) {
        // Inflated with a null root, so layout params declared on the root element of resId are
        // not applied.
        val view = LayoutInflater.from(context).inflate(resId, null)
        dialog.setContentView(view)

        try {
            // Unlike BaseFragment, there is no init or setMaps step; only initListener and
            // loadData run, and both receive the inflated view.
            presenter = RestPresenter(requireContext())
            initListener(view, dialog)
            loadData(view)
        }catch (e:Exception){
            e.printStackTrace()
            setLog("BaseDialogFragment: $e")
        }
    }


    fun loading(){
        try {
            Preference.setLoading(StringCodeUtils.PROSES)
            loading.show(requireActivity().supportFragmentManager,"LoadingBaseDialogFragment")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns true for any non-empty string, including one made only of spaces.
     */
    fun cekString(text: String): Boolean {
        return text.isNotEmpty()
    }

    fun dialogMessage(s: String){
        AlertDialog.Builder(requireContext())
            .setTitle("Pemberitahuan")
            .setMessage(s)
            .setPositiveButton(StringCodeUtils.YES){ di,_ -> di.dismiss() }.show()
    }

    fun dismis(){
        Preference.setLoading(StringCodeUtils.FINISH)
        loading.dismiss()
    }

    fun setLog(message: String){
        Log.v("ZAM",message)
    }

    fun setToast(message: String){
        try {
            Toast.makeText(context,message,Toast.LENGTH_LONG).show()
        }catch (e:NullPointerException){
            e.printStackTrace()
        }
    }


    open fun initListener(view: View, dialog: Dialog) {

    }

    open fun loadData(view: View) {

    }

    fun setActivity(activity: Class<*>){
        startActivity(Intent(requireActivity(), activity))
        requireActivity().finish()
    }

    fun setUpdateProfile() {
        // With no context, for example once the fragment is detached, no request is sent and
        // nothing is called back.
        context?.let {
            // Uses a fresh RestPresenter for this call instead of the presenter field.
            RestPresenter(it).getProfile(Preference.getToken().toString(), object : RetrofitCallBack {
                override fun onSuccess(response: String) {
                    Preference.setProfile(response)
                    dialogMessage(StringCodeUtils.SUCCESS)
                    dismis()
                }

                override fun onFailed(response: String) {
                    dismis()
                }

                override fun onFailure(throwable: Throwable) {
                    dismis()
                }

            })
        }
    }


}
