/*
 * Runs the driver's home screen: a map showing the current order's route, a switch that turns work
 * status on and off, and a side drawer where a minimum balance for orders is picked. When the
 * activity is created, the location providers are checked and the map is requested. Once the map
 * is ready and a location permission is held, a stored order is drawn toward its pickup point or
 * its destination, and the route reply from GMapDirection comes back through updateRouteCallback
 * into setRoute. Flipping the switch goes through getLocationPermission, which asks for location
 * access before sendWork reports the status and starts or stops LocationService. Preference holds
 * the state shared by all these steps: work status, order, token, regId and the spinner position.
 */
package com.jalteZa.driverKU.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.Glide
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.topgo.customer.utils.maps.Directions
import com.topgo.customer.utils.maps.GMapDirection
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.util.DialogUtil
import com.jalteZa.driverKU.util.StringCodeUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Silences deprecation warnings, which here cover calls such as onActivityCreated and the
 * fragment's requestPermissions.
 */
@Suppress("DEPRECATION")
class HomeFragment :
    BaseFragment(R.layout.fragment_home),
    OnMapReadyCallback,
    LocationListener{
    /**
     * Created in draweLayout, added to the drawer as a listener and synced there.
     */
    private lateinit var toggle : ActionBarDrawerToggle
    private var locationPermissionGranted = false
    /**
     * Assigned in draweLayout. The settings button opens it, so draweLayout has to run before that
     * button is pressed.
     */
    private lateinit var drawer: DrawerLayout
    /**
     * Created in initListener. Every lastLocation read in onMapReady, the two map setup methods
     * and sendMyLocation goes through it, so initListener has to run before any of them.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * The one route line on the map. setRoute removes it before drawing a new one, and a failed
     * route request removes it, so at most one route shows at a time.
     */
    private var directionLine : Polyline? = null

    /**
     * Assigned only in onMapReady, after a location permission has been confirmed.
     */
    internal lateinit var mMap : GoogleMap

    /**
     * Shows a dialog only when neither the GPS nor the network provider is enabled. An exception
     * from either check leaves that provider counted as off. The dialog's button opens the system
     * location settings.
     */
    private fun checkGPSStatus(){
        var gpsEnabled = false
        var networkEnabled = false

        val lm : LocationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }catch (ex : Exception){}

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }catch (ex : Exception){}

        if (!gpsEnabled && !networkEnabled){
            DialogUtil.dialogMessage(
                requireContext(),
                "GPS tidak aktif, silahkan aktifkan GPS untuk mengakses menu ini"
            ){
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(myIntent)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkGPSStatus()

        // If no fragment is found under R.id.map, the nullable cast gives null, nothing is
        // requested and onMapReady never runs from here.
        val mapFragment : SupportMapFragment? = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    override fun initListener(view: View) {

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // The switch and label start from the stored status. The change listener is attached only
        // further down, so setting isChecked here sends nothing to the server.
        if(Preference.getTurnOn()){
            view.findViewById<Switch>(R.id.fragment_home_switch_work).isChecked = true
            view.findViewById<TextView>(R.id.fragment_home_active_text).text = StringCodeUtils.ORDER
        }else{
            view.findViewById<Switch>(R.id.fragment_home_switch_work).isChecked =false
            view.findViewById<TextView>(R.id.fragment_home_active_text).text = StringCodeUtils.NOT_ORDER
        }

        // A stored profile is required, because the !! throws when Preference has none. If the
        // photo fails to load, the error drawable is shown instead.
        Glide.with(requireContext())
            .load(Preference.getProfile()!!.data.driver.fotoPath)
            .error(R.drawable.facebook)
            .into(view.findViewById(R.id.fragment_home_image_driver) as CircularImageView)

        // Refresh resends both the last known location and the messaging regId.
        view.findViewById<ImageView>(R.id.fragment_home_refresh).setOnClickListener {
            sendMyLocation()
            sendRegId()
        }

        view.findViewById<ImageView>(R.id.fragment_home_settings).setOnClickListener {
            drawer.openDrawer(GravityCompat.START)
        }

        // Only a change from the stored state is sent, so putting the switch back sends nothing.
        view.findViewById<Switch>(R.id.fragment_home_switch_work).setOnCheckedChangeListener{_, isChecked ->
            if (isChecked != Preference.getTurnOn()) getLocationPermission(if(isChecked) "1" else "0", view)
        }

    }

    override fun draweLayout(view: View) {
        drawer = view.findViewById(R.id.fragment_home_drawer)
        toggle = ActionBarDrawerToggle(requireActivity(),
            drawer,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawer.addDrawerListener(toggle)
        toggle.syncState()

        // The width is computed in whole pixels, multiplying first. A 1080 px wide screen gives
        // 1080 * 8 = 8640, then / 10 = 864 px. Dividing 8 / 10 first would give 0.
        val deviceWidth = resources.displayMetrics.widthPixels
        val drawerWidth =  deviceWidth * 8 / 10

        val navigationView = view.findViewById<NavigationView>(R.id.fragment_home_nav)
        val layoutParams =
            navigationView.layoutParams
        layoutParams.width = drawerWidth
        navigationView.layoutParams = layoutParams

        // The header is the navigation view's first header view. Its warning text is always hidden
        // here.
        val header = view.findViewById<NavigationView>(R.id.fragment_home_nav).getHeaderView(0)
        header.findViewById<TextView>(R.id.right_nav_view_warning_text).visibility = View.GONE

        val saldoSpinner = header.findViewById<Spinner>(R.id.right_nav_view_spin_saldo)

        // The stored value is a spinner position, not an amount. The amount sent to the server is
        // taken from the selected item's text through getReplace.
        saldoSpinner.setSelection(Preference.getMinimumSaldoOrder())

        saldoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is stored locally before the server call, so a failed update still
                // keeps the new choice on this device.
                Preference.setMinimumSaldoOrder(position)
                sendSaldoMinimumOrder(getReplace(saldoSpinner.selectedItem.toString()))
            }
        }
    }

    /**
     * Success is only logged. A failure shows a toast, and the stored spinner position stays as
     * chosen.
     */
    private fun sendSaldoMinimumOrder(saldoMinimum: String){
        // Inside a string template, a missing token becomes the text "null", and that text is what
        // gets sent.
        presenter?.setUpdateMoneyShopping(saldoMinimum,"${Preference.getToken()}",object : RetrofitCallBack{
            override fun onSuccess(response: String) {
                setLog("sendSaldoMinimumOrder $response")
            }

            override fun onFailed(response: String) {
                setToast(response)
            }

            override fun onFailure(throwable: Throwable) {
                setToast("${throwable.message}")
            }

        })
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Without either location permission, the map is left unconfigured and mMap is not
        // assigned until a grant asks for the map again. setRoute relies on mMap being set.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return

        }

        // This callback's parameter is nullable. With null, nothing is set up and mMap stays
        // unassigned.
        if (googleMap != null) {
            mMap = googleMap

            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap.isMyLocationEnabled = true
            googleMap.uiSettings.isCompassEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = false

            // A missing order turns into the text "null" here. When an order is stored,
            // getRunToDestination picks the route: toward the destination when true, otherwise
            // toward the pickup point.
            if("${Preference.getDataOrder()}" != "null"){
                if (Preference.getRunToDestination()){
                    setMapsDestination(googleMap)
                }else{
                    setMapsPickUp(googleMap)
                }
            }

            // The location is sent whether or not an order is stored.
            sendMyLocation()
        }
    }

    /**
     * OkHttp delivers these callbacks on a background thread, so the body is read there and the
     * map is only touched inside runOnUiThread. If the fragment is detached, activity is null and
     * the result is dropped.
     */
    private val updateRouteCallback : Callback = object : Callback {
        override fun onResponse(call: Call, response: Response) {
            // string() reads and consumes the body on OkHttp's thread, so it can be read only
            // once. Only the finished text is passed to the UI thread.
            val json = response.body!!.string()
            activity?.runOnUiThread {
                setRoute(json)
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            activity?.runOnUiThread {
                // A failed request leaves no route drawn rather than an old one.
                directionLine?.remove()
            }
        }

    }

    /**
     * Marks the driver's position and the order's start point, centres the camera on the driver at
     * zoom 14.5 and requests the route between them. When lastLocation yields null or no order is
     * stored, the same request is made again, so drawing waits until both are present.
     */
    private fun setMapsPickUp(pin : GoogleMap) {
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        fusedLocationClient.lastLocation
            .addOnSuccessListener { location : Location? ->
                if (location != null && Preference.getDataOrder() != null) {

                    val pickUp = LatLng(location.latitude,location.longitude)
                    val pickUpLocationMarker = LatLng(
                        Preference.getDataOrder()!!.data.startLatitude.toDouble(),
                        Preference.getDataOrder()!!.data.startLongitude.toDouble())

                    // The driver's own position uses the pin_pickup icon, and the order's start
                    // point uses pin_destination.
                    pin.addMarker(MarkerOptions().position(pickUp)
                        .title(StringCodeUtils.MY_LOCATION)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pickup)))

                    pin.addMarker(MarkerOptions().position(pickUpLocationMarker)
                        .title(StringCodeUtils.PICK_UP_PIN)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_destination)))

                    pin.moveCamera(CameraUpdateFactory.newLatLngZoom(pickUp, 14.5f))

                    // The reply reaches setRoute on the UI thread through updateRouteCallback.
                    GMapDirection.getDirection(pickUp,pickUpLocationMarker).enqueue(updateRouteCallback)

                }else{
                    setMapsPickUp(pin)
                }
            }
    }

    /**
     * Works like setMapsPickUp but targets the order's end coordinates. Only a null location
     * causes a retry. The order must still be stored, since the !! calls throw once it has been
     * cleared.
     */
    private fun setMapsDestination(pin : GoogleMap){
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        fusedLocationClient.lastLocation
            .addOnSuccessListener { location : Location? ->
                if (location != null) {

                    val myLocation = LatLng(location.latitude,location.longitude)
                    val destination = LatLng(Preference.getDataOrder()!!.data.endLatitude.toDouble(),Preference.getDataOrder()!!.data.endLongitude.toDouble())

                    pin.addMarker(MarkerOptions().position(myLocation)
                        .title(StringCodeUtils.MY_LOCATION)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pickup)))

                    pin.addMarker(MarkerOptions().position(destination)
                        .title(StringCodeUtils.DESTINATION_PIN)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_destination)))

                    pin.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14.5f))

                    GMapDirection.getDirection(myLocation,destination).enqueue(updateRouteCallback)
                }else{
                    setMapsDestination(pin)
                }
            }
    }

    /**
     * Only the first parsed route's overview line is drawn, in blue1 at width 5. The old line is
     * removed only after parsing succeeds. A reply with zero routes therefore clears the route
     * from the map, while a parse exception leaves the old line in place.
     */
    internal fun setRoute(json : String){
        val directions = Directions(requireContext())
        try {
            val result = directions.parse(json)
            directionLine?.remove()

            if(result.size > 0){
                directionLine = mMap.addPolyline(PolylineOptions()
                    .addAll(result.first().overviewPolyLine)
                    .color(ContextCompat.getColor(requireContext(),R.color.blue1))
                    .width(5f))
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    /**
     * Shows the loading dialog, then reports the work status, where work is "1" for on and "0" for
     * off.
     */
    private fun sendWork(work : String, view : View){
        loading()
        presenter?.setTurnOnWork(work,token = "${Preference.getToken()}", object : RetrofitCallBack {
            override fun onSuccess(response: String) {
                val message = JSONObject(response)

                // getString followed by a new JSONObject accepts data and status whether they
                // arrive as nested objects or as JSON text. The result is read from data, then
                // status, then status.
                val mainData = JSONObject(message.getString("data"))
               val accStatus = JSONObject(mainData.getString("status"))

                // "1" starts LocationService and stores true. "0" stops it and stores false. Any
                // other value changes neither the service, the stored status nor the label.
                if (accStatus.getString("status") == "1"){
                    startService()
                    Preference.setTurnOn(true)
                    view.findViewById<TextView>(R.id.fragment_home_active_text).text = StringCodeUtils.ORDER

                }else if (accStatus.getString("status") == "0"){
                    stopService()
                    Preference.setTurnOn(false)
                    view.findViewById<TextView>(R.id.fragment_home_active_text).text = StringCodeUtils.NOT_ORDER

                }
                // The loading dialog is dismissed and the location sent in every successful reply,
                // whatever status came back.
                dismiss()
                sendMyLocation()
            }

            override fun onFailed(response: String) {
                dismiss()
                setToast(response)
            }

            override fun onFailure(throwable: Throwable) {
                dismiss()
                setToast("${throwable.message}")
            }

        })
    }

    /**
     * ContextCompat uses startForegroundService on Android 8.0 and newer and startService on older
     * versions.
     */
    private fun startService(){
        val serviceIntent = Intent(requireContext(),LocationService::class.java)
        ContextCompat.startForegroundService(requireContext(), serviceIntent)
    }

    private fun stopService(){
        val serviceIntent = Intent(requireContext(),LocationService::class.java)
        requireContext().stopService(serviceIntent)
    }

    /**
     * Each update shows a toast and sends the latest known location.
     */
    override fun onLocationChanged(location: Location) {
        setToast("Sedang Jalan")
        sendMyLocation()
    }

     /**
      * Does nothing without a location permission. Otherwise the last known location, which may be
      * null, is handed to MyLocationListener.
      */
     internal fun sendMyLocation(){
        if (requireContext().let {
                ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
        } != PackageManager.PERMISSION_GRANTED
            &&
            requireContext().let {
                ActivityCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            } != PackageManager.PERMISSION_GRANTED

        ) {

            return
        }
        fusedLocationClient.lastLocation.addOnSuccessListener(MyLocationListener(this))
    }

    /**
     * The token is requested again on every refresh. A failed fetch keeps the regId stored before,
     * and with none stored the text "null" is sent.
     */
    private fun sendRegId(){
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Get new FCM registration token
                    Preference.setRegId(task.result)
                }

                // The update is sent once the token fetch has ended, with the regId now
                // stored.
                setLog("RegId: ${Preference.getRegId()}")
                presenter?.setUpdateRegId(regId = "${Preference.getRegId()}", token = "${Preference.getToken()}", RegIdCallback())
            })
    }


    /**
     * The dialog shows only when all three permissions are missing. Holding any one of them, for
     * example only coarse location, lets sendWork go ahead at once. Trace: the stored status is
     * off, the driver turns the switch on with no permission, the dialog appears, and dismissing
     * it resets the switch to off. A grant then toggles it on, the listener sees true != false,
     * and this method runs again and calls sendWork with "1".
     */
    private fun getLocationPermission(work:String, view:View){
        if (requireContext().let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION)

            } != PackageManager.PERMISSION_GRANTED
            && requireContext().let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_COARSE_LOCATION)

            } != PackageManager.PERMISSION_GRANTED
            && requireContext().let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION )

            } != PackageManager.PERMISSION_GRANTED
            ) {

            AlertDialog.Builder(requireContext())
                .setTitle("Izin Lokasi")
                .setMessage("Aplikasi RodaKita akan menggunakan lokasi Anda untuk melacak posisi anda kepada pelanggan. Lokasi Anda dapat dikumpulkan meskipun Anda menutup aplikasi. Untuk mengetahui kebijakan pengelolaan data, silakan lihat Persyaratan Privasi." )
                .setPositiveButton(StringCodeUtils.YES){ _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ),
                            101
                        )
                    }else{
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ),
                            101
                        )
                    }
                }
                .setNegativeButton(StringCodeUtils.NO,CancelClickListener)
                // Until a grant arrives the switch shows the stored state again.
                .setOnDismissListener { view.findViewById<Switch>(R.id.fragment_home_switch_work).isChecked = Preference.getTurnOn() }
                .show()
        } else {
            sendWork(work,view)
            // This flag is set once the permission is held, also after a grant through the dialog.
            locationPermissionGranted = true
        }
    }

    /**
     * A grant through the location dialog turns the switch over again, which sends the work
     * status, and sets the map up.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any single grant counts, for example coarse location alone. The request code is not
        // checked.
        if (PackageManager.PERMISSION_GRANTED !in grantResults) return
        // The dismiss listener has already put the switch back to the stored state, so this toggle
        // sets it to the value the driver chose.
        requireView().findViewById<Switch>(R.id.fragment_home_switch_work).toggle()
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(this)
    }
}
