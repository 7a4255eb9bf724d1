package com.topgo.customer.utils.maps

import android.content.Context

import com.google.android.gms.maps.model.LatLng

import org.json.JSONObject

/**
 * Reads the routes of a Directions API answer; each route's overview line comes encoded in the
 * polyline format (routes[].overview_polyline.points).
 */
class Directions(val context: Context) {

    class Route(val overviewPolyLine: List<LatLng>)

    fun parse(json: String): List<Route> {
        /**
         * An answer without a "routes" array throws JSONException; an empty array gives an empty
         * list.
         */
        val routes = JSONObject(json).getJSONArray("routes")
        return (0 until routes.length()).map {
            Route(decodePolyline(routes.getJSONObject(it).getJSONObject("overview_polyline").getString("points")))
        }
    }

    /**
     * Each coordinate is the difference to the one before, in 1e-5 degrees, written in 5-bit
     * chunks (low chunk first, 0x20 marking that another follows) offset by 63, with the sign in
     * the lowest bit.
     */
    private fun decodePolyline(encoded: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        fun next(): Int {
            var result = 0
            var shift = 0
            var chunk: Int
            do {
                // A string that ends in the middle of a number runs past its end and throws.
                chunk = encoded[index++].code - 63
                result = result or ((chunk and 0x1f) shl shift)
                shift += 5
            } while (chunk >= 0x20)
            // Sign from the lowest bit: 4 decodes to 2, and 3 decodes to (3 shr 1).inv() = -2.
            return if (result and 1 != 0) (result shr 1).inv() else result shr 1
        }
        while (index < encoded.length) {
            // Latitude and longitude alternate and add to running totals, so the two calls must
            // stay in this order.
            lat += next()
            lng += next()
            // The totals are in 1e-5 degrees, so 3850000 gives 38.5.
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }
}
