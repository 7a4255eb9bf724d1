/*
 * Shows the welcome screen, whose buttons open web pages for registration, password reset, terms
 * and privacy, and whose login button opens a bottom-sheet login form. Login is a chain of
 * asynchronous calls, each started only from the previous one's success callback: credentials,
 * then the Firebase messaging token, then sending the stored regId, then loading the profile and
 * opening PermissionActivity. The token, credentials, regId and profile are shared through
 * Preference, so each later request reads what an earlier step stored. A failure at any step shows
 * a toast or message dialog, calls dismiss and ends the chain.
 */
package com.jalteZa.driverKU.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.login.Login
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.util.StringApiUtils
import com.jalteZa.driverKU.util.StringCodeUtils

class WelcomeActivity : BaseActivity(R.layout.activity_welcome) {

    /**
     * Set again on every login tap, so the dismiss button's listener closes the sheet that is
     * currently shown.
     */
    private lateinit var dialog : BottomSheetDialog
    override fun initListener() {
        findViewById<TextView>(R.id.activity_welcome_text)
            .text = StringCodeUtils.TEXT_WELCOME
        findViewById<Button>(R.id.activity_welcome_login_button)
            .setOnClickListener {
                showDialogLogin()
            }
        findViewById<Button>(R.id.activity_welcome_register_button)
            .setOnClickListener {
                setActivity(WebActivity::class.java, StringApiUtils.URL_REGISTRASI)
            }
        findViewById<Button>(R.id.activity_welcome_forget_password_button)
            .setOnClickListener {
                setActivity(WebActivity::class.java, StringApiUtils.URL_FORGET_PASSWORD)
            }
        findViewById<TextView>(R.id.activity_welcome_tems_condition)
            .setOnClickListener {
                setActivity(WebActivity::class.java, "http://driverapp.example/term-condition.html")
            }
        findViewById<TextView>(R.id.activity_welcome_privacy_policy)
            .setOnClickListener {
                setActivity(WebActivity::class.java, "http://driverapp.example/privacy-policy.html")
            }
    }

    private fun showDialogLogin() {
        // Each tap builds a new sheet and view, so text typed earlier is not kept.
        dialog = BottomSheetDialog(this)
        val  view = layoutInflater.inflate(R.layout.dialog_login, null)
        val  dismiss = view.findViewById<ImageView>(R.id.dialog_login_dismiss)
        val  login = view.findViewById<Button>(R.id.dialog_login_login_Button)
        val  email = view.findViewById<TextInputEditText>(R.id.dialog_login_email_text)
        val  password = view.findViewById<TextInputEditText>(R.id.dialog_login_password_text)

        dismiss.setOnClickListener { dialog.dismiss() }
        login.setOnClickListener {
            // Only empty fields are rejected; whitespace such as " " is not equal to "" and is
            // sent as typed.
            if(email.text.toString() != "" && password.text.toString() != ""){
                login(email.text.toString(),password.text.toString())
            }else{
                setToast("Please complete the input form")
                return@setOnClickListener
            }
        }

        dialog.setContentView(view)
        dialog.show()
    }

    private fun login(email : String, password : String){
         // Started before the request; each callback branch below is expected to call dismiss.
         loading()
        presenter?.setLogin(email, password, object : RetrofitCallBack{
            override fun onSuccess(response: String) {
                val  login = Gson().fromJson(response, Login::class.java)
                // Only the exact message "Success" counts; any other value, such as "success",
                // goes to the else branch.
                if(login.message == "Success"){
                    // The stored token must be in place before sendRegId and setLoadProfile, which
                    // read it from Preference.
                    Preference.setToken(login.data.token)
                    Preference.setUsername(email)
                    Preference.setPassword(password)

                    val fcm = FirebaseMessaging.getInstance()
                    // The callback runs on both success and failure, so the regId step always
                    // follows the token fetch.
                    fcm.token.addOnCompleteListener {
                        // A failed token fetch keeps the stored regId.
                        if (it.isSuccessful) Preference.setRegId(it.result)
                        sendRegId {
                            val firebase = FirebaseMessaging.getInstance()
                            // Turned on only after the server has accepted the regId.
                            firebase.isAutoInitEnabled = true
                            setLoadProfile {
                                // Here `it` is the profile response string, not the token task of
                                // the outer lambda.
                                Preference.setProfile(it)
                                setActivity(PermissionActivity::class.java)
                            }
                            // Runs as soon as the profile request is issued, before its response
                            // arrives.
                            setLog("WelcomeActivity: login: onSuccess")
                        }
                    }
                }else{
                    dismiss()
                    dialogMessage(StringCodeUtils.FILED_DATA)
                }
            }

            override fun onFailed(response: String) {
                setLog("WelcomeActivity: login: onFailed: $response")
                // Shows the response text as given; onFailure instead shows the throwable's
                // message, which becomes "null" when the message is null.
                setToast(response)
                dismiss()
            }

            override fun onFailure(throwable: Throwable) {
                setLog("WelcomeActivity: login: onFailure: ${throwable.message}")
                setToast(throwable.message.toString())
                dismiss()
            }

        })
    }

    /**
     * Reads the regId and token from Preference at call time; a null value is sent as the text
     * "null" because of toString. The callback runs only on success.
     */
    internal fun sendRegId(onSuccess : () -> Unit) {
        presenter?.setUpdateRegId(Preference.getRegId().toString(),Preference.getToken().toString(), object : RetrofitCallBack{
            override fun onSuccess(response: String) {onSuccess()}
            override fun onFailed(response: String) {
                setToast(response)
                dismiss()
            }
            override fun onFailure(throwable: Throwable) {
                setToast(throwable.message.toString())
                dismiss()
            }
        })
    }

    internal fun setLoadProfile(onSuccess: (String) -> Unit) {
        presenter?.getProfile(Preference.getToken().toString(),object : RetrofitCallBack{
            override fun onSuccess(response: String) {
                // Called before the callback, so it runs before the next screen is opened.
                dismiss()
                onSuccess.invoke(response)
            }

            override fun onFailed(response: String) {
                setLog("WelcomeActivity: login: onFailed: $response")
                dismiss()
                // A failed response and a thrown failure show different message dialogs.
                dialogMessage(StringCodeUtils.CALL_DEVELOPMENT)
            }

            override fun onFailure(throwable: Throwable) {
                setLog("WelcomeActivity: login: onFailure: ${throwable.message}")
                dismiss()
                dialogMessage(StringCodeUtils.NOT_CONNECTION)
            }

        })
    }
}
