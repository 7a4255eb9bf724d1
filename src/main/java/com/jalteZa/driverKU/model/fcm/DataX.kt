/*
 * Holds photo fields and a customer id read by Gson; foto_ktp is Any, keeping whatever JSON shape
 * arrives.
 */
package com.jalteZa.driverKU.model.fcm

import com.google.gson.annotations.SerializedName

class  DataX (
    @SerializedName("foto_path")
    var fotoPath: String?,

    @SerializedName("foto_user")
    var fotoUser: String?,

    @SerializedName("foto_ktp")
    var fotoKtp: Any,

    @SerializedName("id_pelanggan")
    var idPelanggan: String,

)
