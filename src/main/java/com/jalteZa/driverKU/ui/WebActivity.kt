/*
 * Shows one web page, named by the "url" extra, in an in-app WebView with JavaScript, DOM storage
 * and zoom enabled. loadData configures the view and loads the page. It then attaches a chrome
 * client and a view client. The chrome client grants browser permission requests only to the
 * page's own origin and hands file picking to a system chooser. The view client hides the progress
 * bar when a page finishes and stops pages with certificate errors. Chooser results return through
 * onActivityResult, which answers the pending callback matching the request code and then clears
 * it. The back key walks the WebView history before leaving the screen.
 */
package com.jalteZa.driverKU.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseActivity
import com.jalteZa.driverKU.util.StringApiUtils

open class WebActivity : BaseActivity(R.layout.activity_web_view) {

    /**
     * Single-Uri callback set by openFileChooser; it is answered once under FILECHOOSER_RESULTCODE
     * and then cleared.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null

    /**
     * Pending callback from onShowFileChooser. Each one must be answered exactly once, with a Uri
     * array or null.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Request codes that tell onActivityResult which chooser path a result belongs to.
     */
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 2888

    private fun getUrl(): String {
        // A missing extra yields null, which toString turns into the text "null", so callers
        // always get a non-null String.
        return intent.getStringExtra("url").toString()
    }

    /**
     * Matches an origin against the loaded page by scheme, host and port, ignoring case for scheme
     * and host. Uri.getPort returns -1 when no port is written, so a page without a port only
     * matches origins that also omit one, and a same-host origin on another port is rejected. A
     * page address with no host matches nothing.
     */
    private fun isPageOrigin(origin: Uri?): Boolean {
        val page = Uri.parse(getUrl())
        return origin != null && page.host != null &&
                origin.scheme.equals(page.scheme, ignoreCase = true) &&
                origin.host.equals(page.host, ignoreCase = true) &&
                origin.port == page.port
    }

    override fun loadData() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        // The change-phone page first shows a notice dialog, and its close button returns to
        // MainActivity; every other page closes to WelcomeActivity.
        if (getUrl() == StringApiUtils.URL_CHANGE_PHONE) {
            AlertDialog.Builder(this)
                .setTitle("Pemberitahuan")
                .setMessage("Jika anda mengganti nomer handphone, maka username anda akan terganti menjadi nomer handphone yang anda ganti sekarang")
                .setPositiveButton("Ya, Mengerti"){ dialogInterface, i ->
                    dialogInterface.dismiss()
                }
                .show()
        }

        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            if (getUrl() == StringApiUtils.URL_CHANGE_PHONE) {
                setActivity(MainActivity::class.java)
            } else {
                setActivity(WelcomeActivity::class.java)
            }
        }

        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).settings.allowContentAccess = true
        findViewById<WebView>(R.id.webview).settings.saveFormData = true
        findViewById<WebView>(R.id.webview).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webview).settings.builtInZoomControls = true
        // File and content access stay on for the page itself, while the two settings after them
        // stop file-scheme pages from reading other files or other origins.
        findViewById<WebView>(R.id.webview).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webview).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.webview).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webview).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webview).loadUrl(getUrl())

        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // Below Lollipop the request is neither granted nor denied. Otherwise every
                // requested resource goes to the loaded page's own origin, and any other origin is
                // refused outright.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isPageOrigin(request.origin)) {
                        request.grant(request.resources)
                    } else {
                        request.deny()
                    }
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // A chooser still waiting is answered with null first, so the page's older
                // callback is released before the new one replaces it.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }

                uploadMessage = filePathCallback

                val intent = fileChooserParams.createIntent()
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    // If no app can handle the chooser intent, the callback is dropped, and false
                    // tells the WebView that no result will come.
                    uploadMessage = null
                    this@WebActivity.setToast("Cannot Open File Chooser")
                    return false
                }

                // Returning true commits to answering uploadMessage later, in onActivityResult.
                return true
            }

            // Legacy file chooser callbacks used by older WebView versions
            @Suppress("VIRTUAL_MEMBER_HIDDEN")
            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                // Neither overload overrides a superclass method. The callback is parked in
                // mUploadMessage, and the chooser accepts any openable file type.
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE
                )
            }

            // Same flow as the overload above, for callers that pass no accept type or capture
            // hint.
            protected fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE
                )
            }
        }

        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Hides the spinner shown at the start of loadData; this runs after every finished
                // page, including later navigations inside the WebView.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                // Cancelling stops the load on any certificate error instead of proceeding to the
                // page.
                handler.cancel()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key first steps through the page history; only when there is no history left
        // does the default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // parseResult turns the chooser outcome into a Uri array, or null when cancelled, and the
        // callback is then cleared so the next chooser can start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return

                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
                uploadMessage = null
            }
        }

        // On M and later, every activity result, whatever its request code, also rechecks the
        // camera permission and asks for it with request code 111 when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = checkSelfPermission(Manifest.permission.CAMERA)
            val listPermissionsNeeded = ArrayList<String>()
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            }
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(
                    listPermissionsNeeded.toTypedArray(),
                    111
                )
            }
        } else {
            // Only before M does this branch deliver the legacy single-file result; any request
            // code other than the two choosers' shows a failure toast.
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == this.mUploadMessage) return

                var selectedImageUri: Uri? = null

                // A cancelled pick or an empty result still answers the callback, with null.
                if (data != null && resultCode == RESULT_OK) {
                    selectedImageUri = data.data
                }

                mUploadMessage!!.onReceiveValue(selectedImageUri)
                mUploadMessage = null
            } else if (requestCode != REQUEST_SELECT_FILE) {
                setToast("Failed to Upload Image")
            }
        }
    }
}
