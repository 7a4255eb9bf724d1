/*
 * Runs as a started foreground service that keeps two self-rescheduling location loops going for
 * as long as the service lives. onCreate gets the fused location client and the Firestore
 * instance, then starts both loops. Each loop sleeps on a new thread, reads the last known
 * location and, from the location callback, starts its own next round, so rounds chain one after
 * another instead of firing at a fixed rate. The realtime loop overwrites a Firestore tracking
 * document for the current transaction about every 3 seconds while an order is stored, and the
 * server loop posts coordinates over REST about every 30 seconds, waiting for the reply before the
 * next round. The shared status flag, cleared in onDestroy, is read before each reschedule, so
 * both loops end after the round in progress.
 */
package com.jalteZa.driverKU.network.service

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.Nullable
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FirebaseFirestore
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.ui.SplashActivity

class LocationService : Service() {
    companion object {
        private const val TAG = "Location F Service"
        private const val INTERVAL_REALTIME_TIME = 3L
        private const val INTERVAL_SERVER_TIME = 30L
    }

    /**
     * Read by both loops before they start another round; once onDestroy sets it false, each loop
     * finishes its current round and does not restart.
     */
    var status = true
    /**
     * Set in onCreate before either loop starts, so the loop threads can use it without a null
     * check.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var db: FirebaseFirestore
    @Nullable
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(baseContext)
        db = FirebaseFirestore.getInstance()
        status = true
        // The two loops run independently: the first realtime write comes about 3 seconds after
        // creation, and the first server post about 30 seconds after.
        updateRealtimeLocation()
        updateServerLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        status = false
    }


    /**
     * Runs on every start request, but the loops are started in onCreate, so a repeated start only
     * rebuilds and reposts the notification and adds no loops.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationIntent = Intent(this, SplashActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
        // Notification channels exist only from API 26, where the builder needs a channel ID.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(
                    "location_service",
                    "Location F Service"
                )
            } else {
                // If earlier version channel ID is not used
                ""
            }
        val notification = NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Mode driver stand by sedang on")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setSmallIcon(R.drawable.logo)
            .setContentIntent(pendingIntent)
            .build()
        // ID 1 is reused on every start, so a repeated start replaces the notification instead of
        // adding a second one.
        startForeground(
            1,
            notification
        )
        // If the system kills the service, it is not recreated on its own and must be started
        // again.
        return START_NOT_STICKY
    }

    /**
     * Importance NONE keeps the notification quiet, and creating a channel whose ID already exists
     * keeps that channel, so calling this on every start command does not duplicate it.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Each call spawns one thread for one round, and the next call comes from that round's
     * location callback, so the rounds form a chain.
     */
    fun updateRealtimeLocation() {
        Log.e(TAG, "Update Realtime Location : Starting")
        object : Thread() {
            override fun run() {
                try {
                    super.run()
                    // 3 × 1000 = 3000 ms of sleep before the read, so rounds are at least that far
                    // apart plus the time the location lookup takes.
                    sleep(INTERVAL_REALTIME_TIME * 1000)
                } catch (e: Exception) {
                    Log.e(TAG, "Update Realtime Location : " + e)
                } finally {
                    // Either fine or coarse permission is enough; with neither, no listener is
                    // attached and nothing calls this method again, so the loop ends.
                    if (ActivityCompat.checkSelfPermission(
                            baseContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                        ||
                        ActivityCompat.checkSelfPermission(
                            baseContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The last known fix can be null when the provider has none cached, and
                        // only this success listener reschedules the loop.
                        fusedLocationClient.lastLocation.addOnSuccessListener(
                            OnSuccessListener<Location> { location ->
                                if (location != null) {
                                    // Coordinates are written only while an order is stored;
                                    // without one, the round only reschedules.
                                    if (Preference.getDataOrder() != null) {
                                        // Values are stored as decimal strings, so a latitude of
                                        // -6.2 becomes "-6.2".
                                        val coordinates = HashMap<String, String>()
                                        coordinates["latitude"] = location.latitude.toString()
                                        coordinates["longitude"] = location.longitude.toString()
                                        // The document ID is "P" followed by the stored
                                        // transaction ID, so transaction 42 writes tracking/P42,
                                        // and set replaces the whole document so it holds only the
                                        // latest pair.
                                        db.collection("tracking").document("P${Preference.getIdTransaksi()}")
                                            .set(coordinates)
                                            .addOnSuccessListener {
                                                Log.e(
                                                    TAG,
                                                    "Update Realtime Location : Update Success"
                                                )
                                            }
                                            .addOnFailureListener {
                                                Log.e(
                                                    TAG,
                                                    "Update Realtime Location : Update Failed"
                                                )
                                            }
                                    }
                                }
                                // Rescheduling does not wait for the Firestore write, so
                                // writes can overlap; a pass without a location reschedules too.
                                if (status) {
                                    updateRealtimeLocation()
                                } else {
                                    Log.e(TAG, "Update Realtime Location : Stopped")
                                }
                            })
                    }
                }
            }
        }.start()
    }


    /**
     * Chains rounds like the realtime loop, but the next round starts from the REST callback, so a
     * round begins only after the previous request has answered.
     */
    fun updateServerLocation() {
        Log.e(TAG, "Update Server Location : Starting")
        object : Thread() {
            override fun run() {
                try {
                    super.run()
                    // 30 × 1000 = 30000 ms of sleep before each read.
                    sleep(INTERVAL_SERVER_TIME * 1000)
                } catch (e: Exception) {
                    Log.e(TAG, "Update Server Location : " + e)
                } finally {
                    // Without either permission, no further round is scheduled and this loop
                    // stops.
                    if (ActivityCompat.checkSelfPermission(
                            baseContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                        ||
                        ActivityCompat.checkSelfPermission(
                            baseContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        fusedLocationClient.lastLocation.addOnSuccessListener(
                            OnSuccessListener<Location> { location ->
                                if (location != null) {
                                    // Sends latitude, longitude and the stored token as strings,
                                    // using a new presenter each round.
                                    RestPresenter(baseContext).setMyLocation(location.latitude.toString(), location.longitude.toString(),Preference.getToken().toString(),object :RetrofitCallBack{
                                        // Success and both failure callbacks reschedule the same
                                        // way, so server errors never end the loop; only status
                                        // does.
                                        override fun onSuccess(response: String) {
                                            Log.e(TAG, "Update Server Location : Update Success")
                                            if (status) {
                                                updateServerLocation()
                                            } else {
                                                Log.e(TAG, "Update Server Location : Stopped")
                                            }
                                        }

                                        override fun onFailure(throwable: Throwable) {
                                            Log.e(TAG, "Update Server Location : Update Failed")
                                            if (status) {
                                                updateServerLocation()
                                            } else {
                                                Log.e(TAG, "Update Server Location : Stopped")
                                            }
                                        }

                                        override fun onFailed(response: String) {
                                            Log.e(TAG, "Update Server Location : Update Failed")
                                            if (status) {
                                                updateServerLocation()
                                            } else {
                                                Log.e(TAG, "Update Server Location : Stopped")
                                            }
                                        }

                                    })
                                } else if (status) {
                                    // No location yet: the next pass tries again.
                                    updateServerLocation()
                                }
                            })
                    }
                }
            }
        }.start()
    }
}
