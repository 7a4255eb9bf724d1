/*
 * Wraps the driver app's server calls behind RestInterface. Apart from setLogout and sendChatFcm,
 * each method builds a Retrofit call through ApiUtils.getBase(), enqueues it, and reports back
 * through the caller's RetrofitCallBack. Success passes on the raw response text, and failure
 * passes a message string. Successful bodies are never parsed here, so JSON decoding is the
 * caller's job. Non-2xx replies and transport errors go through the private setFailedCallback. It
 * turns a 400 into the server's own message, and on a 401 it clears stored data, stops
 * LocationService and restarts at WelcomeActivity. setMyLocation bypasses that helper, and
 * sendChatFcm uses OkHttp directly with plain lambdas.
 */
package com.jalteZa.driverKU.network.presenter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.model.ErrorResponse
import com.jalteZa.driverKU.model.chat.Chat
import com.jalteZa.driverKU.network.rest.ApiUtils
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.network.rest.RetrofitClient
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.FileUtil

import java.io.File
import java.io.IOException

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the Context only for the 401 handling in setFailedCallback (Toast, stopService,
 * startActivity). The class holds no per-request state, so one instance can serve any number of
 * overlapping calls.
 */
class RestPresenter(val context: Context) : RestInterface {
    /**
     * Fallback text passed to onFailed for transport errors, responses with no body or an
     * unreadable one, and status codes other than 400 and 401.
     */
    val defaultMessage = "Mohon maaf, telah terjadi kesalahan !"

    /**
     * Sends a push message through the OkHttp call returned by RetrofitClient.getFcm. OkHttp runs
     * both callbacks on its own worker thread, not the main thread, so onSuccess and onFailed must
     * not touch views directly.
     */
    override fun sendChatFcm(data: Chat, onSuccess: () -> Unit, onFailed: () -> Unit) {
        RetrofitClient.getFcm(data).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                // Only I/O problems such as a lost connection or a timeout reach this branch, and
                // the exception is dropped without being logged.
                onFailed()
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // The response is closed unread, and its status code is not checked.
                response.close()
                onSuccess()
            }
        })
    }

    /**
     * The credentials go out with no bearer argument, unlike every later Retrofit call here. The
     * caller gets the server's reply text as is, so any token in it must be extracted by the
     * caller.
     */
    override fun setLogin(username: String, password: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setLogin(username, password)
            .enqueue(object : Callback<ResponseBody> {
                // A transport failure carries only t, so setFailedCallback skips its response
                // branch and reports defaultMessage. A 401 logout cannot start from here.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The try covers three throw points: body()!! on a successful reply that has
                    // no body (for example a 204), string() failing while reading, and the Gson
                    // parse inside setFailedCallback. Each of these ends as
                    // onFailed(defaultMessage).
                    try {
                        when {
                            // string() reads the whole body into memory and closes it, so the body
                            // can be consumed once only.
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            // The two branches cover every case because isSuccessful is true only
                            // for codes 200 to 299. For example, a 404 or a 500 lands here.
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        // The exception is swallowed without logging, so the caller cannot tell a
                        // parse failure from a read failure.
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    // Logout is handled locally: the token is handed straight back without a server call.
    override fun setLogout(token: String, retrofitCallBack: RetrofitCallBack) {
        retrofitCallBack.onSuccess(token)
    }

    /**
     * The token is wrapped as a string, so a token abc becomes "Bearer abc" before being handed to
     * the API method. The three password strings are sent unchanged, and nothing here checks that
     * the confirmation matches.
     */
    override fun setChangePassword(
        password: String,
        passwordConfirmation: String,
        passwordOld: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase()
            .setChangePassword(password, passwordConfirmation, passwordOld, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            // A 400 reply surfaces the message from the server's ErrorResponse
                            // instead of defaultMessage, so a rejected change shows the server's
                            // own reason.
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Both the old and the new address are forwarded without any format check here, so validation
     * depends on the server's 400 reply.
     */
    override fun setChangeEmail(
        lastEmail: String,
        newEmail: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase().setChangeEmail(lastEmail, newEmail, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Only the token is sent. The history arrives as one raw string for the caller to decode.
     */
    override fun getHistoryTransaction(token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .getHistoryTransaction("Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * First of the order-state calls, which all take a transaction id and token and share the same
     * response handling. This class does not track an order's state, so calling start before
     * accept is not blocked here, and any sequencing rule shows up only as the server's error
     * reply.
     */
    override fun setAcceptOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setAcceptOrder(idTransaksi, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                // Connection errors never lead to the 401 logout, because only a received response
                // carries a status code.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Same shape as setAcceptOrder, and only the API method called differs. Whether the order was
     * accepted first is not checked locally.
     */
    override fun setStartOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setStartOrder(idTransaksi, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Plain finish with only the transaction id. setFinishOrderMart is the variant that also
     * uploads a receipt and a total price.
     */
    override fun setFinishOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setFinishOrder(idTransaksi, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * The receipt file is sent as the "foto_struk" part. Its existence and size are not checked
     * here, so a missing file fails either while the request is built or in onFailure.
     */
    override fun setFinishOrderMart(
        idTransaksi: String,
        receipt: File,
        totalPrice: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        // Each text field becomes its own multipart body through toRequestBody, which encodes the
        // string as UTF-8 and sets no content type. The three bodies must be given in the order
        // the API method declares them.
        ApiUtils.getBase()
            .setFinishOrderMart(idTransaksi.toRequestBody(), FileUtil.fileToMultipart(receipt, "foto_struk"),
                totalPrice.toRequestBody(), "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Same shape as setAcceptOrder; the transaction id and token are the only inputs.
     */
    override fun setCancelOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setCancelOrder(idTransaksi, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Same shape as setCancelOrder. If the token has expired, a 401 here ends the session like any
     * other call.
     */
    override fun setRejectOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setRejectOrder(idTransaksi, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * As with every call routed through setFailedCallback, a 401 here logs the driver out without
     * calling retrofitCallBack. A screen waiting on the profile therefore gets neither onSuccess
     * nor onFailed.
     */
    override fun getProfile(token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .getProfile("Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * All six profile fields are forwarded as given. dateBirth stays a plain string with no date
     * parsing or formatting here, so its format is whatever the caller supplies.
     */
    override fun setUpdateProfile(
        nameFront: String,
        nameBack: String,
        numberTelepon: String,
        dateBirth: String,
        placeBirth: String,
        email: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        // The arguments are positional, so their order must match the API method's parameter
        // order. Swapping two strings such as nameFront and nameBack would compile and silently
        // store them in the wrong fields.
        ApiUtils.getBase()
            .setUpdateProfile(
                nameFront,
                nameBack,
                numberTelepon,
                dateBirth,
                placeBirth,
                email,
                "Bearer $token"
            )
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * The caller builds the MultipartBody.Part, including its part name and media type. Unlike
     * setFinishOrderMart, no FileUtil conversion happens here.
     */
    override fun setUpdateProfileImage(
        image: MultipartBody.Part,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase()
            .setUpdateProfileImage(image, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Balance query carrying only the token. The balance reaches the caller as raw text.
     */
    override fun setCekSaldo(token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setCekSaldo("Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * status is passed through as text. Its allowed values are not checked here, so an unknown
     * value is caught only by the server's error reply.
     */
    override fun setStatusBookingDriver(idTransaksi: String, status: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setStatusBookingDriver(idTransaksi, status, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * The bank fields are forwarded unchanged. numberRekening stays a String, so leading zeros in
     * an account number survive, for example "0012" rather than 12.
     */
    override fun setUpdateRekeningBank(
        nameBank: String,
        rekeningName: String,
        numberRekening: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase()
            .setUpdateRekeningBank(nameBank, rekeningName, numberRekening, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Five vehicle fields plus the token go out positionally. brand and typeBrand are both
     * Strings, so swapping them here would compile and store each in the other's place.
     */
    override fun setUpdateVehicle(
        brand: String,
        typeBrand: String,
        numberVehicle: String,
        color: String,
        type: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase()
            .setUpdateVehicle(brand, typeBrand, numberVehicle, color, type, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * status is sent as a String, so the caller must use exactly the encoding the server expects.
     * No conversion or check happens here.
     */
    override fun setTurnOnWork(status: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setTurnOnWork(status, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Latitude and longitude travel as Strings, so their precision is whatever the caller
     * formatted.
     */
    override fun setMyLocation(
        latitude: String,
        longitude: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase()
            .setMyLocation(latitude, longitude, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            // Unlike every other Retrofit call here, errors bypass
                            // setFailedCallback. The raw error body text goes to onFailed, and a
                            // 401 does not log the driver out. A missing error body makes the !!
                            // throw into the catch below, which yields defaultMessage.
                            !response.isSuccessful -> retrofitCallBack.onFailed(response.errorBody()!!.string())
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * proofImage is a String rather than a multipart part, so the proof must already be in string
     * form before this call. All seven values are sent positionally.
     */
    override fun setVerificationTopUp(
        idUser: String,
        numberRekening: String,
        nameRekening: String,
        total: String,
        proofImage: String,
        nameBank: String,
        token: String,
        retrofitCallBack: RetrofitCallBack
    ) {
        ApiUtils.getBase()
            .setVerificationTopUp(
                idUser,
                numberRekening,
                nameRekening,
                total,
                proofImage,
                nameBank,
                "Bearer $token"
            )
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * total is sent exactly as the caller wrote it. Amount limits and balance checks are left to
     * the server's reply.
     */
    override fun setWithDrawl(total: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setWithDrawl(total, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Same pattern with a single amount field, moneyShop, passed as a String.
     */
    override fun setUpdateMoneyShopping(moneyShop: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setUpdateMoneyShopping(moneyShop, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Only the token is sent, and the reply text is passed on unparsed.
     */
    override fun setGetFeedback(token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setGetFeedback("Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * No message text is passed in; the call carries only the token.
     */
    override fun setSendMessageToDriver(token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setSendMessageToDriver("Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Only the token is sent. Any account data the server returns arrives as the raw success
     * string.
     */
    override fun setSynchronyAccount(token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setSynchronyAccount("Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Sends the device registration id together with the token. Like the other calls, it reports
     * the raw reply.
     */
    override fun setUpdateRegId(regId: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setUpdateRegId(regId, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * rating is a String, so its scale and format are not checked here. note is forwarded as free
     * text.
     */
    override fun setRateUser(rating: String, idTransaksi: String, note: String, token: String, retrofitCallBack: RetrofitCallBack) {
        ApiUtils.getBase()
            .setRateUser(rating, idTransaksi, note, "Bearer $token")
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    setFailedCallback(retrofitCallBack, t = t)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        when {
                            response.isSuccessful -> retrofitCallBack.onSuccess(response.body()!!.string())
                            !response.isSuccessful -> setFailedCallback(retrofitCallBack, response)
                        }
                    } catch (e: Exception) {
                        retrofitCallBack.onFailed(defaultMessage)
                    }
                }
            })
    }

    /**
     * Maps a failure onto the callback, and either argument may be set. For example, a 400 with a
     * JSON ErrorResponse gives onFailed(data.message), and a 500 gives onFailed(defaultMessage). A
     * 401 logs the driver out without calling retrofitCallBack at all.
     */
    private fun setFailedCallback(retrofitCallBack: RetrofitCallBack, response: Response<ResponseBody>? = null, t: Throwable? = null) {
        if (response != null) {
            // The error body is parsed before the status is looked at. A missing or non-JSON error
            // body therefore throws here, and the calling onResponse's catch reports
            // defaultMessage, even for a 401.
            val data = Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java)

            // Writes the parsed error and the status code to Logcat under the tags data and code.
            Log.e("data", data.toString())
            Log.e("code", response.code().toString())
            if (response.code() == 401){
                // An invalid token ends the session and returns to the welcome screen.
                Toast.makeText(context, "Token tidak valid, silahkan login kembali.", Toast.LENGTH_SHORT).show()
                // The order is: stop LocationService, clear all Preference data, then open
                // WelcomeActivity. retrofitCallBack is never notified on this path.
                context.stopService(Intent(context, LocationService::class.java))
                Preference.removeAllData()
                val intent = Intent(context, WelcomeActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot
                // return to screens that still expect a session. NEW_TASK is also required
                // whenever context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else if (response.code() == 400){
                // Only a 400 passes the server's own message to the caller. Every other non-401
                // status collapses into defaultMessage.
                retrofitCallBack.onFailed(data.message)
            } else {
                retrofitCallBack.onFailed(defaultMessage)
            }
        }

        // This check is separate from the response branch. Callers in this class pass either
        // response or t and never both, so each failure is reported at most once. The Throwable's
        // details are discarded.
        if (t != null)
            retrofitCallBack.onFailed(defaultMessage)
    }
}
