/*
 * Top level of the profile reply, pairing a message with the nested profile Data.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

class Profile(
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: Data
)
