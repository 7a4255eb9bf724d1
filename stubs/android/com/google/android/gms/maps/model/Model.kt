// Stand-in for the model classes of Google Maps (see the map stand-in in com.google.android.gms.maps).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Values are kept as given; the real LatLng clamps latitude to -90..90 and wraps longitude into
 * -180..180.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class BitmapDescriptor(val resourceId: Int, val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)

    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(0, image)
}

class MarkerOptions {
    var position: LatLng? = null
    var title: String? = null
    var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}

class Marker(options: MarkerOptions) {
    val position = options.position
    val title = options.title
    val icon = options.icon
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var color = 0
    var width = 10f

    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
}

class Polyline(private val lines: MutableList<Polyline>, options: PolylineOptions) {
    val points: List<LatLng> = ArrayList(options.points)
    val color = options.color

    fun remove() {
        lines.remove(this)
    }
}
