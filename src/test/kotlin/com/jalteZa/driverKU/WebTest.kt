/*
 * Opens WebActivity with a url extra and checks the loading state, the dialog, where the close
 * button leads and what the back key does. Robolectric's WebView loads nothing, so each test
 * drives page finish and history by hand through the WebView shadow.
 */
package com.jalteZa.driverKU

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar

import com.jalteZa.driverKU.ui.MainActivity
import com.jalteZa.driverKU.ui.WebActivity
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.StringApiUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WebTest : AppTest() {

    /**
     * WebActivity takes its page from the "url" extra, so every test starts it through this
     * intent.
     */
    private fun web(url: String) = Robolectric.buildActivity(WebActivity::class.java,
        Intent(app, WebActivity::class.java).putExtra("url", url)).setup().get()

    @Test
    fun loadsThePageAndHidesTheProgressWhenItFinishes() {
        val activity = web(StringApiUtils.URL_REGISTRASI)
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals(StringApiUtils.URL_REGISTRASI, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.findViewById<ProgressBar>(R.id.progress_bar).visibility)
        // No page really loads, so the end of loading is signalled by calling the client's
        // onPageFinished directly.
        shadowOf(webView).webViewClient.onPageFinished(webView, StringApiUtils.URL_REGISTRASI)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_bar).visibility)
        // The registration page shows no dialog, unlike the change-phone page.
        assertNull(ShadowDialog.getLatestDialog())

        activity.findViewById<ImageView>(R.id.btn_close).performClick()
        // Closing the registration page leads back to the welcome screen.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun changePhonePageGivesNoticeAndClosesToTheMainScreen() {
        val activity = web(StringApiUtils.URL_CHANGE_PHONE)
        assertNotNull(ShadowDialog.getLatestDialog())
        activity.findViewById<ImageView>(R.id.btn_close).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun backGoesThroughThePageHistoryFirst() {
        val activity = web(StringApiUtils.URL_REGISTRASI)
        val webView = activity.findViewById<WebView>(R.id.webview)
        // With history reported, back must call goBack exactly once and keep the activity open
        // instead of finishing it.
        shadowOf(webView).setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
    }
}
