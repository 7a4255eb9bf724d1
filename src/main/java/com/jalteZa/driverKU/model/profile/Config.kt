/*
 * Gson binds the config object nested in a Driver onto this class, and its keys and types match
 * the ConfigX used by profile Data.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

class Config(
    @SerializedName("id_driver")
    var idDriver: String,
    @SerializedName("latitude")
    var latitude: String,
    @SerializedName("longitude")
    var longitude: String,
    @SerializedName("uang_belanja")
    var uangBelanja: Int,
    @SerializedName("update_at")
    var updateAt: String,
    @SerializedName("status")
    var status: String
)
