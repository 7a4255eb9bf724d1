/*
 * Gson model of a latitude and longitude pair, both kept as strings.
 */
package com.jalteZa.driverKU.model.login

import com.google.gson.annotations.SerializedName

class Location(
    @SerializedName("latitude")
    var latitude : String,
    @SerializedName("longitude")
    var longitude : String
)
