/*
 * Top level of the login reply, pairing a message with the nested Data object.
 */
package com.jalteZa.driverKU.model.login

import com.google.gson.annotations.SerializedName

class Login(
    @SerializedName("message")
    var message : String,
    @SerializedName("data")
    var data : Data
)
