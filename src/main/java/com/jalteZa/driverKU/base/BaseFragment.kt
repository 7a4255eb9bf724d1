/*
 * Gives fragments the same template: onCreateView inflates resId, and onViewCreated stores the
 * view in mView, creates a RestPresenter and calls setMaps, draweLayout, initListener and loadData
 * in that order, catching and logging any exception. The loading indicator, screen changes and
 * dialogs go through the host activity or require an attached context. setActivity finishes the
 * host activity after starting the next one. setUpdateProfile refreshes the stored profile and, on
 * success, runs the caller's callback only after the user confirms the message dialog.
 */
package com.jalteZa.driverKU.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.ui.fragment.LoadingFragment
import com.jalteZa.driverKU.util.DialogUtil
import com.jalteZa.driverKU.util.StringCodeUtils

open class BaseFragment(val resId : Int) : Fragment(){

    /**
     * Assigned only in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mView : View
    var presenter : RestPresenter? = null
    private val loading = LoadingFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(resId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            mView = view
            presenter = RestPresenter(requireContext())
            // setMaps is the only hook that receives savedInstanceState.
            setMaps(savedInstanceState, view)
            draweLayout(view)
            initListener(view)
            loadData(view)
        }catch (e:Exception){
            e.printStackTrace()
            setLog("BaseFragment: $e")
        }
    }

    open fun setMaps(savedInstanceState: Bundle?, view: View) {

    }

    open fun draweLayout(view: View) {

    }

    open fun initListener(view: View) {

    }

    open fun loadData(view: View) {

    }

    fun loading(){
        try {
            Preference.setLoading(StringCodeUtils.PROSES)
            loading.show(requireActivity().supportFragmentManager,"LoadingBaseFragment")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun dialogMessage(s: String, onSuccess: () -> Unit){
        AlertDialog.Builder(requireContext())
            .setTitle("Pemberitahuan")
            .setMessage(s)
            .setPositiveButton(StringCodeUtils.YES){ di,_ -> onSuccess(); di.dismiss() }.show()
    }

    fun dismiss(){
        Preference.setLoading(StringCodeUtils.FINISH)
        loading.dismiss()
    }

    fun setLog(message: String){
        Log.v("ZAM",message)
    }

    fun setToast(message: String){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show()
    }

    /**
     * Turns a formatted amount into bare digits by removing "Rp ", then every dot, then ",-"; for
     * example "Rp 15.000,-" becomes "15000". A comma that is not followed by a dash is kept.
     */
    fun getReplace(text: String): String {
        return text
            .replace("Rp ", "")
            .replace(".", "")
            .replace(",-", "")
    }

    fun setActivity(activity: Class<*>){
        startActivity(Intent(requireActivity(), activity))
        requireActivity().finish()
    }

    fun setActivity(activity: Class<*>, link : String){
        val intent = Intent(requireActivity(), activity)
        intent.putExtra("url", link)
        startActivity(intent)
        requireActivity().finish()
    }

    fun setUpdateProfile(onSuccess: () -> Unit) {
        // If presenter is null, which happens when its constructor threw in onViewCreated, the
        // call is skipped and no callback runs.
        presenter?.getProfile(Preference.getToken().toString() , object : RetrofitCallBack {
            override fun onSuccess(response: String) {
                Preference.setProfile(response)
                // On success the loading indicator stays on screen until the user presses the
                // positive button, which then calls dismiss and onSuccess.
                dialogMessage(StringCodeUtils.SUCCESS){
                    dismiss()
                    onSuccess()
                }
            }

            // onFailed and onFailure only clear the indicator; the caller's onSuccess is not
            // called.
            override fun onFailed(response: String) {
                dismiss()
            }

            override fun onFailure(throwable: Throwable) {
                dismiss()
            }

        })
    }

    fun showMessage(message: String) {
        DialogUtil.showToast(requireContext(), message, Toast.LENGTH_SHORT)
    }


}
