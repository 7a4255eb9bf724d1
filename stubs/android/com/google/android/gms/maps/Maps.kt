// Stand-in for Google Maps, which needs Google Play services: no map is drawn, the map fragment
// shows a plain area, and the map keeps the markers, camera and lines it is given.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { setBackgroundColor(Color.rgb(232, 228, 216)) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class UiSettings {
    var isCompassEnabled = true
    var isMyLocationButtonEnabled = true
}

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class GoogleMap {
    var mapType = MAP_TYPE_NORMAL
    /**
     * A plain field here; the real GoogleMap's setMyLocationEnabled throws SecurityException
     * without location permission.
     */
    var isMyLocationEnabled = false
    val uiSettings = UiSettings()
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    var camera: CameraUpdate? = null
        private set

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(polylines, options).also { polylines.add(it) }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}
