/*
 * Has the same keys and types as Config, but profile Data binds its config to this class, so a
 * change to one class does not reach the other.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

class ConfigX(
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
