/*
 * Holds a driver's config record from JSON: coordinates, uangBelanja, update time and status, each
 * taken from its @SerializedName key.
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

/**
 * Coordinates arrive as strings, so a caller must parse them before doing any distance math.
 */
class Config(
        @SerializedName("id_driver")       var idDriver      : String,
        @SerializedName("latitude")        var latitude      : String,
        @SerializedName("longitude")       var longitude     : String,
        @SerializedName("uang_belanja")    var uangBelanja   : Int,
        @SerializedName("update_at")       var updateAt      : String,
        @SerializedName("status")          var status        : String
)
