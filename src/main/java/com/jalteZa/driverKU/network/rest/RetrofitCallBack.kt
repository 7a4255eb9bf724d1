/*
 * Callback with separate outcomes for a success body, a failure body, or an error.
 */
package com.jalteZa.driverKU.network.rest

interface RetrofitCallBack {
    fun onSuccess(response: String)
    fun onFailed(response: String)
    fun onFailure(throwable: Throwable)
}
