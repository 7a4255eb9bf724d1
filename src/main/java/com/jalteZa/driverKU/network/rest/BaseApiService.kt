/*
 * Declares the driver app's HTTP endpoints for Retrofit, which turns each method into a request on
 * a path constant from StringApiUtils, resolved against the base address the instance was built
 * with. Every method returns an unsent Call<ResponseBody>, so callers must execute or enqueue it
 * themselves, each Call only once, and parse the raw body on their own. Apart from login, each
 * method takes the session token as a per-call Authorization header. Form-encoded methods send
 * @Field values as name=value pairs, multipart methods send parts, and @Path values are put into
 * the URL.
 */
package com.jalteZa.driverKU.network.rest

import com.jalteZa.driverKU.util.StringApiUtils

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface BaseApiService {

    /**
     * Login is the only endpoint without an Authorization header, and the username argument is
     * sent under the form field no_telepon.
     */
    @FormUrlEncoded
    @POST(StringApiUtils.LOGIN)
    fun setLogin(
        @Field("no_telepon") username: String,
        @Field("password") password: String
    ): Call<ResponseBody>

    /**
     * A GET request cannot carry a form body, so reading the profile sends only the token header.
     */
    @GET(StringApiUtils.PROFILE)
    fun getProfile(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.UPDATE_REG_ID)
    fun setUpdateRegId(
        @Field("reg_id") regId: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * Coordinates travel as strings, so the caller decides their decimal format and the server
     * receives exactly the text passed.
     */
    @FormUrlEncoded
    @POST(StringApiUtils.MY_LOCATION)
    fun setMyLocation(
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.RATE_USER)
    fun setRateUser(
        @Field("rating") rating: String,
        @Field("id_transaksi") idTransaksi: String,
        @Field("catatan") note: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * The status value is forwarded unchanged as text, and no value is checked here.
     */
    @FormUrlEncoded
    @POST(StringApiUtils.TURN_ON_WORK)
    fun setTurnOnWork(
        @Field("status") status: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.UPDATE_VEHICLE)
    fun setUpdateVehicle(
        @Field("merek") brand: String,
        @Field("tipe") typeBrand: String,
        @Field("nomor_kendaraan") numberVehicle: String,
        @Field("warna") color: String,
        @Field("jenis") type: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.UPDATE_MONEY_SHOPPING)
    fun setUpdateMoneyShopping(
        @Field("uang_belanja") moneyShop: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * Unlike setUpdateProfileImage, the proof is sent as a plain string in the bukti form field,
     * not as a file part, so the caller must already have turned it into text.
     */
    @FormUrlEncoded
    @POST(StringApiUtils.VERIFICATION_TOP_UP)
    fun setVerificationTopUp(
        @Field("id_user") idUser: String,
        @Field("no_rekening") numberRekening: String,
        @Field("atas_nama") nameRekening: String,
        @Field("jumlah") total: String,
        @Field("bukti") proofImage: String,
        @Field("bank") nameBank: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.UPDATE_REKENING_BANK)
    fun setUpdateRekeningBank(
        @Field("nama_bank") nameBank: String,
        @Field("atas_nama") rekeningName: String,
        @Field("rekening_bank") numberRekening: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * Despite its set prefix, this is a GET that sends only the token header.
     */
    @GET(StringApiUtils.CEK_SALDO)
    fun setCekSaldo(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.WITH_DRAWL)
    fun setWithDrawl(
        @Field("jumlah") total: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * This is a form-encoded PUT in which all six profile fields are always sent, so an unchanged
     * value must be passed again rather than left out.
     */
    @FormUrlEncoded
    @PUT(StringApiUtils.UPDATE_PROFILE)
    fun setUpdateProfile(
        @Field("nama_depan") nameFront: String,
        @Field("nama_belakang") nameBack: String,
        @Field("no_telepon") numberTelepon: String,
        @Field("tgl_lahir") dateBirth: String,
        @Field("tempat_lahir") placeBirth: String,
        @Field("email") email: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * The new password goes into both password and password_confirmation, with the current one in
     * password_old, and no match check is made here.
     */
    @FormUrlEncoded
    @POST(StringApiUtils.CHANGE_PASSWORD)
    fun setChangePassword(
        @Field("password") password: String,
        @Field("password_confirmation") passwordConfirmation: String,
        @Field("password_old") passwordOld: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @PUT(StringApiUtils.UPDATE_EMAIL)
    fun setChangeEmail(
        @Field("email_lama") lastEmail: String,
        @Field("email_baru") newEmail: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @GET(StringApiUtils.HISTORY_TRANSACTION)
    fun getHistoryTransaction(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @Multipart
    @POST(StringApiUtils.UPDATE_PROFILE_IMAGE)
    fun setUpdateProfileImage(
        @Part image: MultipartBody.Part,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @POST(StringApiUtils.LOGOUT)
    fun setLogout(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

//AKTIVITAS -----------------------------------------------------------------

    @FormUrlEncoded
    @POST(StringApiUtils.ACCEPT_ORDER)
    fun setAcceptOrder(
        @Field("id_transaksi") idTransaksi: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * Reject, cancel, start and finish share one shape: the transaction id goes in form field
     * id_transaksi beside the token, and each is posted to a different path.
     */
    @FormUrlEncoded
    @POST(StringApiUtils.REJECT_ORDER)
    fun setRejectOrder(
        @Field("id_transaksi") idTransaksi: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.CANCEL_ORDER)
    fun setCancelOrder(
        @Field("id_transaksi") idTransaksi: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.START_ORDER)
    fun setStartOrder(
        @Field("id_transaksi") idTransaksi: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(StringApiUtils.FINISH_ORDER)
    fun setFinishOrder(
        @Field("id_transaksi") idTransaksi: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    /**
     * These PUT and POST calls take no body parameters, so Retrofit sends an empty body and the
     * token header is all that is sent beyond the path.
     */
    @PUT(StringApiUtils.SEND_MESSAGE_TO_DRIVER)
    fun setSendMessageToDriver(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @PUT(StringApiUtils.GET_FEEDBACK)
    fun setGetFeedback(
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    @POST(StringApiUtils.SYSNCRON_ACCOUNT)
    fun setSynchronyAccount(
        @Header("Authorization") token: String
    ): Call<ResponseBody>


    /**
     * Shares the "driver/order/finish" path with setFinishOrder; the receipt photo is uploaded as
     * the "foto_struk" file part, beside the id and price text parts.
     */
    @Multipart
    @POST(StringApiUtils.FINISH_ORDER_MART)
    fun setFinishOrderMart(
        @Part("id_transaksi") idTransaksi: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("harga_akhir") totalPrice: RequestBody,
        @Header("Authorization") token: String
    ): Call<ResponseBody>

    //Booking -----------------------------------------------------------------
    @PUT(StringApiUtils.STATUS_BOOKING_DRIVER)
    fun setStatusBookingDriver(
        @Path("id_transaksi") idTransaksi: String,
        @Path("status") status: String,
        @Header("Authorization") token: String
    ): Call<ResponseBody>
}
