/*
 * Calls RestPresenter methods directly against the stub DriverServer and records each answer in an
 * Outcome. The call() helper passes the stored token and waits until either the success or the
 * failure field is set. The tests cover the effects each call has on server state, including the
 * driver's balance, top-ups, photo, order status and pushes. They also cover how the presenter
 * maps failures: the server's own message, a default message for other codes and transport errors,
 * the raw body for the location post, and logout with no callback for a rejected token.
 */
package com.jalteZa.driverKU

import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.presenter.RestPresenter
import com.jalteZa.driverKU.network.rest.ApiUtils
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.stub.DriverServer
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.FileUtil

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The presenter's calls that no screen makes yet, and how it maps failures. */
class RestTest : AppTest() {

    /**
     * onFailure prefixes its text, so a transport failure can never equal a message sent by the
     * server.
     */
    class Outcome : RetrofitCallBack {
        var success: String? = null
        var failed: String? = null
        override fun onSuccess(response: String) { success = response }
        override fun onFailed(response: String) { failed = response }
        override fun onFailure(throwable: Throwable) { failed = "failure: $throwable" }
    }

    /**
     * A custom getter, so every use builds a new presenter.
     */
    private val presenter get() = RestPresenter(app)

    private fun call(request: (String, RetrofitCallBack) -> Unit): Outcome {
        val outcome = Outcome()
        request(Preference.getToken().toString(), outcome)
        // Waits on either field because the tests check successes and failures with the same
        // helper.
        waitFor("the answer") { outcome.success != null || outcome.failed != null }
        return outcome
    }

    @Test
    fun unusedCallsReachTheServerAndBringItsAnswer() {
        val driver = loggedIn()
        // The starting balance of 100000 minus the 40000 withdrawal leaves 60000.
        assertTrue(call { token, back -> presenter.setCekSaldo(token, back) }.success!!.contains("\"saldo\":100000"))
        call { token, back -> presenter.setWithDrawl("40000", token, back) }
        assertEquals(60000, driver.balance)
        call { token, back -> presenter.setVerificationTopUp(driver.id, "123", "Budi", "50000", "bukti.png", "BCA", token, back) }
        assertEquals("50000", driver.topUps.single()["jumlah"])

        val photo = File(app.cacheDir, "wajah.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        call { token, back -> presenter.setUpdateProfileImage(FileUtil.fileToMultipart(photo, "foto"), token, back) }
        assertEquals("wajah.png", driver.photo)
        assertTrue(driver.photoPath.endsWith("/images/wajah.png"))

        server.newOrder("081234567890", feature = 3, id = 9)
        // A mart order can be finished only after it is accepted and started, so both steps are
        // done over HTTP first.
        listOf("accept", "start").forEach { http("POST", "driver/order/$it", "id_transaksi=9") }
        val receipt = File(app.cacheDir, "struk.jpg").apply { writeText("isi struk") }
        call { token, back -> presenter.setFinishOrderMart("9", receipt, "52000", token, back) }
        assertEquals(DriverServer.FINISHED, server.order(9).status)
        // The final cost is stored as a number, and the receipt file is then served back from the
        // images path.
        assertEquals(52000, server.order(9).data["biaya_akhir"])
        assertEquals("struk.jpg", server.order(9).receipt)
        assertEquals("isi struk", http("GET", "images/struk.jpg"))

        assertTrue(call { token, back -> presenter.setSynchronyAccount(token, back) }.success!!.contains("\"nama_depan\":\"Budi\""))
        // A rating is posted first so the feedback call has something to return.
        http("POST", "driver/rate/user", "rating=5&id_transaksi=9&catatan=ok")
        assertTrue(call { token, back -> presenter.setGetFeedback(token, back) }.success!!.contains("\"rate\":5"))
        call { token, back -> presenter.setSendMessageToDriver(token, back) }
        assertEquals(1, server.pushes.getValue("driver-reg-1").size)

        server.newOrder("081234567890", id = 12)
        // The status code is sent as its decimal string.
        call { token, back -> presenter.setStatusBookingDriver("12", DriverServer.CANCELLED.toString(), token, back) }
        assertEquals(DriverServer.CANCELLED, server.order(12).status)
    }

    @Test
    fun refusalsBringTheServersMessage() {
        val driver = loggedIn()
        // 200000 exceeds the 100000 balance. The server's refusal text is passed to onFailed, and
        // the balance is unchanged.
        assertEquals("Saldo tidak mencukupi", call { token, back -> presenter.setWithDrawl("200000", token, back) }.failed)
        assertEquals(100000, driver.balance)
    }

    @Test
    fun otherCodesAndTransportErrorsGiveTheDefaultMessage() {
        loggedIn()
        // An unknown path produces a non-success code.
        ApiUtils.BASE_URL = server.apiUrl + "nowhere/"
        assertEquals(presenter.defaultMessage, call { token, back -> presenter.setCekSaldo(token, back) }.failed)
        // Port 1 on the loopback address has nothing listening, so the request fails in transport;
        // both cases give defaultMessage.
        ApiUtils.BASE_URL = "http://127.0.0.1:1/"
        assertEquals(presenter.defaultMessage, call { token, back -> presenter.getProfile(token, back) }.failed)
    }

    @Test
    fun locationPostHandsTheRawErrorBodyOn() {
        loggedIn()
        Preference.setToken("expired")
        // The location post hands over the raw error body instead of logging out, and the stored
        // token survives.
        assertEquals("{\"message\":\"Unauthenticated\"}", call { token, back -> presenter.setMyLocation("1", "2", token, back) }.failed)
        assertEquals("expired", Preference.getToken())
    }

    @Test
    fun rejectedTokenLogsOutWithoutAnswering() {
        loggedIn()
        Preference.setToken("expired")
        val outcome = Outcome()
        // Other calls made with a rejected token never reach the callback. Instead they clear the
        // token, show a toast, stop LocationService and start WelcomeActivity.
        presenter.setCekSaldo("expired", outcome)
        waitFor("the logout") { Preference.getToken() == "" }
        assertEquals("Token tidak valid, silahkan login kembali.", ShadowToast.getTextOfLatestToast())
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertNull(outcome.success ?: outcome.failed)
    }
}
