/*
 * Groups the driver, kendaraan and config objects found under the profile reply's data key.
 */
package com.jalteZa.driverKU.model.profile

import com.google.gson.annotations.SerializedName

class Data(
    @SerializedName("driver")
    var driver: Driver,
    @SerializedName("kendaraan")
    var kendaraan: Vehicle,
    @SerializedName("config")
    var config: ConfigX
)
