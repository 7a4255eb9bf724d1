package com.topgo.customer.utils.maps

import com.google.android.gms.maps.model.LatLng
import com.jalteZa.driverKU.util.StringApiUtils

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asks the directions endpoint for the driving route between two points; the caller enqueues the
 * returned call.
 */
object GMapDirection {
    private const val API_KEY = "YOUR_API_KEY"

    fun getDirection(from: LatLng, to: LatLng): Call {
        // Coordinates are written by Double.toString, so -6.9 and 107.6 give "-6.9,107.6".
        val url = StringApiUtils.URL_MAPS +
                StringApiUtils.ORIGIN + from.latitude + "," + from.longitude +
                StringApiUtils.DESTINATION + to.latitude + "," + to.longitude +
                StringApiUtils.MODE + StringApiUtils.MODE_DRIVING +
                StringApiUtils.KEY + API_KEY
        // A new client per call; nothing is sent until the caller enqueues or executes the call.
        return OkHttpClient().newCall(Request.Builder().url(url).build())
    }
}
