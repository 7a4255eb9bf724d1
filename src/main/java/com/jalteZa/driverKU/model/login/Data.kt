/*
 * Holds the token and location inside a login reply's data object.
 */
package com.jalteZa.driverKU.model.login

import com.google.gson.annotations.SerializedName

class Data(
    @SerializedName("token")
    var token : String,
    @SerializedName("location")
    var location : Location
)
