// Stand-in for the fused location provider of Google Play services: the last known location is
// the device's own, from Android's LocationManager (GPS, else network).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(private val context: Context) {
    @Suppress("MissingPermission")
    val lastLocation: Task<Location>
        get() {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // This returns an already completed task, where Play services may complete it later.
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
        }
}

interface LocationListener {
    fun onLocationChanged(location: Location)
}
