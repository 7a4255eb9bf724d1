/*
 * Takes the device's last known location and passes it, with the stored token, to the presenter's
 * setMyLocation. Each outcome of that request is then written to the fragment's log.
 */
package com.jalteZa.driverKU.ui.fragment

import android.location.Location

import com.google.android.gms.tasks.OnSuccessListener
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.RetrofitCallBack

/**
 * Sends the last known location that HomeFragment.sendMyLocation fetched to the server.
 */
class MyLocationListener(private val fragment: HomeFragment) : OnSuccessListener<Location> {

    override fun onSuccess(location: Location?) {
        // A null location means none is known yet, so nothing is sent.
        if (location == null) return
        // If the fragment has no presenter, the ?. call skips the request and nothing is logged.
        fragment.presenter?.setMyLocation(
            location.latitude.toString(),
            location.longitude.toString(),
            Preference.getToken().toString(),
            object : RetrofitCallBack {
                override fun onSuccess(response: String) {
                    fragment.setLog("MyLocationListener: onSuccess: $response")
                }

                override fun onFailed(response: String) {
                    fragment.setLog("MyLocationListener: onFailed: $response")
                }

                override fun onFailure(throwable: Throwable) {
                    fragment.setLog("MyLocationListener: onFailure: ${throwable.message}")
                }
            })
    }
}
