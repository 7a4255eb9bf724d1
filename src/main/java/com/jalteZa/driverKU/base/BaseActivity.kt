/*
 * Gives activities a shared setup template: onCreate sets the layout from resId, creates a
 * RestPresenter, then calls init, initListener and loadData in that order, so subclasses override
 * those hooks instead of onCreate. Any exception from the presenter or the hooks is caught and
 * logged, and the activity stays open in whatever state it reached. loading and dismiss pair one
 * LoadingFragment with a loading flag in Preference, and setActivity moves to another screen by
 * finishing this one.
 */
package com.jalteZa.driverKU.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.ui.fragment.LoadingFragment
import com.jalteZa.driverKU.util.StringCodeUtils

open class BaseActivity (val resId : Int) : AppCompatActivity(){
    var presenter : RestPresenter? = null
    private val loading = LoadingFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(resId)

        try {
            // The hooks run after this inside the same try, so if the presenter constructor
            // throws, none of them runs.
            presenter = RestPresenter(this)
            init()
            initListener()
            loadData()

        }catch (e : Exception){
            e.printStackTrace()
            setLog("BaseActivity: $e")
        }
    }

    fun dialogMessage(s: String){
        AlertDialog.Builder(this)
            .setTitle("Pemberitahuan")
            .setMessage(s)
            .setPositiveButton(StringCodeUtils.YES){ di,_ -> di.dismiss() }.show()
    }


    open fun initListener() {

    }

    open fun init() {

    }

    open fun loadData() {

    }

    fun loading(){
        try {
            // The flag is set to PROSES before the fragment is shown; if show throws, the
            // exception is swallowed and only dismiss sets the flag to FINISH.
            Preference.setLoading(StringCodeUtils.PROSES)
            loading.show(supportFragmentManager,"LoadingBaseActivity")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun dismiss(){
        Preference.setLoading(StringCodeUtils.FINISH)
        loading.dismiss()
    }

    fun setLog(message: String){
        Log.v("ZAM",message)
    }

    fun setToast(message: String){
        Toast.makeText(this,message, Toast.LENGTH_LONG).show()
    }

    fun setActivity(activity: Class<*>){
        // Assigns the activity's own intent property, so getIntent on this finishing activity
        // returns the new Intent.
        intent = Intent(this, activity)
        startActivity(intent)
        finish()
    }

    fun setActivity(activity: Class<*>, link : String){
        intent = Intent(this, activity)
        intent.putExtra("url", link)
        startActivity(intent)
        finish()
    }

}
