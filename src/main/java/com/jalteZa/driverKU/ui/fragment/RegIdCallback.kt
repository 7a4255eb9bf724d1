/*
 * Logs every outcome of the reg id update at verbose level under the tag "ZAM": the response text
 * for onSuccess and onFailed, and the throwable's message for onFailure.
 */
package com.jalteZa.driverKU.ui.fragment

import android.util.Log

import com.jalteZa.driverKU.network.rest.RetrofitCallBack

/**
 * Logs how HomeFragment's reg id update went.
 */
class RegIdCallback : RetrofitCallBack {
    override fun onSuccess(response: String) {
        Log.v("ZAM", "RegIdCallback: onSuccess: $response")
    }

    override fun onFailed(response: String) {
        Log.v("ZAM", "RegIdCallback: onFailed: $response")
    }

    override fun onFailure(throwable: Throwable) {
        Log.v("ZAM", "RegIdCallback: onFailure: ${throwable.message}")
    }
}
