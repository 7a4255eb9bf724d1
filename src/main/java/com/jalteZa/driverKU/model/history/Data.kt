/*
 * Gson model that holds the history list under the JSON key "data".
 */
package com.jalteZa.driverKU.model.history

import com.google.gson.annotations.SerializedName

class Data(
    @SerializedName("data")
    var data: List<DataHistory>
)
