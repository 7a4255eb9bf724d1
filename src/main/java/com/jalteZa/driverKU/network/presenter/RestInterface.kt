package com.jalteZa.driverKU.network.presenter

import com.jalteZa.driverKU.model.chat.Chat
import com.jalteZa.driverKU.network.rest.RetrofitCallBack

import java.io.File

import okhttp3.MultipartBody

/**
 * Each call takes the token explicitly and nothing here stores it, so callers must pass it every
 * time. Apart from sendChatFcm, every call reports its result through a RetrofitCallBack. Numbers
 * such as totalPrice, total, rating and idTransaksi are passed as String, so any formatting or
 * checking happens before the call. setFinishOrderMart takes a raw File for the receipt and
 * builds its part, while setUpdateProfileImage takes a ready MultipartBody.Part, so the caller
 * builds that part.
 * setVerificationTopUp passes the proof image as a String rather than a file. sendChatFcm has no
 * token and uses two plain callbacks that carry no data, so a failure gives the caller no reason.
 */
interface RestInterface {
    //login
    fun setLogin(username: String, password: String, retrofitCallBack: RetrofitCallBack)
    // get profile me
    fun getProfile(token: String, retrofitCallBack: RetrofitCallBack)
    // send current location
    fun setMyLocation(latitude: String, longitude: String, token: String, retrofitCallBack: RetrofitCallBack)
    //set on/off
    fun setTurnOnWork(status: String, token: String, retrofitCallBack: RetrofitCallBack)
    //status booking driver
    fun setStatusBookingDriver(idTransaksi: String, status: String, token: String, retrofitCallBack: RetrofitCallBack)
    //accept booking
    fun setAcceptOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack)
    //reject booking
    fun setRejectOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack)
    //send message to driver
    fun setSendMessageToDriver(token: String, retrofitCallBack: RetrofitCallBack)
    //cancel booking
    fun setCancelOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack)
    //start booking
    fun setStartOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack)
    //finish booking
    fun setFinishOrder(idTransaksi: String, token: String, retrofitCallBack: RetrofitCallBack)
    //finish booking mart
    fun setFinishOrderMart(idTransaksi: String, receipt: File, totalPrice: String, token: String, retrofitCallBack: RetrofitCallBack)
    //get feedback
    fun setGetFeedback(token: String, retrofitCallBack: RetrofitCallBack)
    //rate user
    fun setRateUser(rating: String, idTransaksi: String, note: String, token: String, retrofitCallBack: RetrofitCallBack)
    //get transaction history
    fun getHistoryTransaction(token: String, retrofitCallBack: RetrofitCallBack)
    //set account synchrony
    fun setSynchronyAccount(token: String, retrofitCallBack: RetrofitCallBack)
    //get saldo driver
    fun setCekSaldo(token: String, retrofitCallBack: RetrofitCallBack)
    //withdrawal
    fun setWithDrawl(total: String, token: String, retrofitCallBack: RetrofitCallBack)
    //edit profile
    fun setUpdateProfile(nameFront: String, nameBack: String, numberTelepon: String, dateBirth: String, placeBirth: String, email: String, token: String, retrofitCallBack: RetrofitCallBack)
    //change password
    fun setChangePassword(password: String, passwordConfirmation: String, passwordOld: String, token: String, retrofitCallBack: RetrofitCallBack)
    //change email
    fun setChangeEmail(lastEmail: String, newEmail: String, token: String, retrofitCallBack: RetrofitCallBack)
    //change rekening bank
    fun setUpdateRekeningBank(nameBank: String, rekeningName: String, numberRekening: String, token: String, retrofitCallBack: RetrofitCallBack)
    //logout
    fun setLogout(token: String, retrofitCallBack: RetrofitCallBack)
    //send data chat
    fun sendChatFcm(data: Chat, onSuccess: () -> Unit, onFailed: () -> Unit)
    //change data vehicle
    fun setUpdateVehicle(brand: String, typeBrand: String, numberVehicle: String, color: String, type: String, token: String, retrofitCallBack: RetrofitCallBack)
    //verification top up
    fun setVerificationTopUp(idUser: String, numberRekening: String, nameRekening: String, total: String, proofImage: String, nameBank: String, token: String, retrofitCallBack: RetrofitCallBack)
    //update shopping money
    fun setUpdateMoneyShopping(moneyShop: String, token: String, retrofitCallBack: RetrofitCallBack)
    //update reg id
    fun setUpdateRegId(regId: String, token: String, retrofitCallBack: RetrofitCallBack)
    //set update photo
    fun setUpdateProfileImage(image: MultipartBody.Part, token: String, retrofitCallBack: RetrofitCallBack)
}
