/*
 * Collects general helpers for the app in one singleton object. They cover date parsing and
 * reformatting between fixed patterns, Indonesian day and gender names, JSON conversion,
 * form-field validation, HTML rendering, view visibility and a few blocking network lookups. Most
 * date helpers parse with one SimpleDateFormat and format with another; on a ParseException they
 * either return the input unchanged or return null, depending on the method. The only shared state
 * is a Gson instance and a main-looper Handler, both set in the init block. The Handler backs the
 * single pending callback that doDelay replaces on each call.
 */
package com.jalteZa.driverKU.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalteZa.driverKU.R

import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

object CommonUtil {

    /**
     * The Z is a quoted literal, so the pattern never reads a zone offset; the methods that use it
     * set UTC on the formatter themselves.
     */
    const val ISO_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    const val FULL_TIME = "yyyy-MM-dd HH:mm:ss"
    const val SHORT_DATE = "yyyy-MM-dd"
    const val HUMAN_DATE = "dd MMM yyyy, hh:mm aaa"
    const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd"
    /**
     * Assigned only in the init block, so it is bound to the main looper whichever thread first
     * touches the object.
     */
    private val handler: Handler
    /**
     * Holds the callback still pending from the last doDelay call, so the next call can cancel it.
     */
    private var runnable: Runnable? = null
    /**
     * Replaced in init by a builder-configured instance; property initializers and the init block
     * run in declaration order, so the init value is the one used.
     */
    private var gson: Gson? = Gson()

    /**
     * Returns the current time as FULL_TIME in the Asia/Jakarta zone, through the overload below.
     */
    fun getCurrentDate(): String {
        return getCurrentDate(FULL_TIME)
    }

    enum class GENDER(val string: String) {
        LAKI_LAKI("Laki-laki"),
        PEREMPUAN("Perempuan"),
    }

    /**
     * Null, blank or any text not containing "perempuan" after lowercasing falls to LAKI_LAKI, so
     * there is no unknown result.
     */
    fun checkGender(gender: String?): GENDER {
        return if (gender?.lowercase(Locale.getDefault())?.contains("perempuan") == true) {
            GENDER.PEREMPUAN
        } else GENDER.LAKI_LAKI
    }

    /**
     * The MD5 hex is padded to 32 characters, so both substrings are always valid. The output is
     * 32 characters longer than data: data "42" yields 16 hex chars, "42", then 16 more, which is
     * 34 characters.
     */
    fun encrypt(password: String, data: String): String {
        // Wraps the data between the two halves of an MD5 hash
        val hased = md5("$password-$data")
        val one = hased.substring(0, 16)
        val two = hased.substring(16, 32)
        return "$one$data$two"
    }

    /**
     * Shows the system chooser with the subject and text as plain-text extras.
     */
    fun generalShare(context: Context, title: String, description: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, description)
        context.startActivity(Intent.createChooser(intent, "Bagikan Kepada"))
    }

    /**
     * Drops the first 16 and last 16 characters and parses the rest; for the 34-character example
     * above, substring(16) leaves 18 characters and the second substring keeps the first 2, giving
     * 42. The hash halves are not compared, and input that is shorter than 32 characters or not
     * numeric throws.
     */
    fun decrypt(data: String): Long {
        val stripped = data.substring(16).substring(0, data.length - 32)
        return stripped.toLong()
    }

    private fun md5(input:String): String {
        val md = MessageDigest.getInstance("MD5")
        // The signum 1 keeps the digest positive, and padStart restores leading zeros that
        // toString(16) drops.
        return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
    }

    fun getDateNowString(): String {
        val sdfd = SimpleDateFormat(SHORT_DATE, Locale.getDefault())
        return sdfd.format(Date())
    }



    fun formatDateMountDay(string: String, eDate: String, eDay: String) {
        val sdfi = SimpleDateFormat(FULL_TIME, Locale.getDefault())
        val sdfd = SimpleDateFormat(SHORT_DATE, Locale.getDefault())
        val myDate: Date = try {
            sdfi.parse(string)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
        val targetMonth =  DialogUtil.convertBulan(myDate.month)
        val date = sdfd.format(myDate.time)
        val day = convertHari(myDate.day)
    }

    fun setImage(context: Context, url: String, imageView: ImageView) {
        val drawable = CircularProgressDrawable(context)
        drawable.strokeWidth = 5f
        drawable.centerRadius = 30f
        drawable.start()
    }

    /**
     * Parsing uses the default locale and zone. A string that does not fit formatAsal comes back
     * unchanged rather than as an error.
     */
    fun generalFormatDate(dateAsal: String, formatAsal: String, formatTujuan: String): String {
        val sdfi = SimpleDateFormat(formatAsal)
        val sdfd = SimpleDateFormat(formatTujuan)
        val myDate: Date = try {
            sdfi.parse(dateAsal)
        } catch (e: ParseException) {
            e.printStackTrace()
            return dateAsal
        }

        return sdfd.format(myDate)
    }

    fun formatDate(string: String, toFormate: String): String {
        // A single H accepts both one- and two-digit hours in the input.
        val sdfi = SimpleDateFormat("yyyy-MM-dd H:mm:ss")
        val sdfd = SimpleDateFormat(toFormate)
        val myDate: Date = try {
            sdfi.parse(string)
        } catch (e: ParseException) {
            e.printStackTrace()
            return string
        }
        return sdfd.format(myDate)
    }

    /**
     * Returns null instead of throwing when the text is not in SHORT_DATE form.
     */
    fun stringToDate(tanggal: String): Date? {
        var sdf: Date? = null
        try {
            sdf = SimpleDateFormat(SHORT_DATE, Locale.getDefault()).parse(tanggal)
        } catch (_: ParseException) {
        }
        return sdf
    }

    /**
     * The input is read as UTC. The output uses the device's default zone and locale, with a long
     * date and a short time. Null means the text could not be parsed, and the failure is logged.
     */
    fun fromISOtoHumanDate(dateString: String): String? {
        var result: String?
        try {
            val df = SimpleDateFormat(ISO_TIME, Locale.getDefault())
            df.timeZone = TimeZone.getTimeZone("UTC")
            val format = DateFormat.getDateTimeInstance(
                DateFormat.LONG,
                DateFormat.SHORT
            ).format(df.parse(dateString.replace(".000000", "")))
            result = format
        } catch (e: ParseException) {
            Log.e("CommonUtil", "error-"+e.message)
            result = null
        }
        return result
    }
    /**
     * Same output as fromISOtoHumanDate, but reads FULL_TIME in the default zone and returns null
     * without logging.
     */
    fun toHumanDate(dateString: String): String? {
        var result: String?
        try {
            val df = SimpleDateFormat(FULL_TIME, Locale.getDefault())
            val format = DateFormat.getDateTimeInstance(
                DateFormat.LONG,
                DateFormat.SHORT
            ).format(df.parse(dateString))
            result = format
        } catch (e: ParseException) {
            result = null
        }
        return result
    }

    /**
     * Converts a date-time string to day/month/year; on a parse failure the original string is
     * returned.
     */
    fun stringToDateSlash(tanggal: String): String {
        val sdfi = SimpleDateFormat("yyyy-MM-dd H:mm:ss")
        var sdf: Date? = null
        try {
            sdf = sdfi.parse(tanggal)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val target = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

        return sdf?.let { target.format(it) } ?: tanggal
    }

    /**
     * Same as stringToDateSlash, but the input is a date with no time.
     */
    fun stringToDateSlash2(tanggal: String): String {
        val sdfi = SimpleDateFormat(SHORT_DATE)
        var sdf: Date? = null
        try {
            sdf = sdfi.parse(tanggal)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val target = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

        return sdf?.let { target.format(it) } ?: tanggal
    }

    fun stringFullToDate(tanggal: String): Date? {
        val sdfi = SimpleDateFormat(FULL_TIME, Locale.getDefault())
        var sdf: Date? = null
        try {
            sdf = sdfi.parse(tanggal)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sdf
    }
    /**
     * Like fromISOtoHumanDate's parsing step: strips the microsecond fraction, reads as UTC and
     * returns null on failure.
     */
    fun stringISOToDate(tanggal: String): Date? {
        val sdfi = SimpleDateFormat(ISO_TIME, Locale.getDefault())
        sdfi.timeZone = TimeZone.getTimeZone("UTC")
        var sdf: Date? = null
        try {
            sdf = sdfi.parse(tanggal.replace(".000000", ""))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return sdf
    }

    fun dateToString(date: Date): String {
        return SimpleDateFormat(SHORT_DATE).format(date)
    }

    fun getHariFromDate(tanggal: Date): String{
        // Formatting with the English locale guarantees the names match the branches below,
        // whatever the device language.
        val hari = SimpleDateFormat("EEEE", Locale.ENGLISH).format(tanggal)
        return when(hari){
            "Monday"-> "SENIN"
            "Tuesday" -> "SELASA"
            "Wednesday" -> "RABU"
            "Thursday" -> "KAMIS"
            "Friday" -> "JUMAT"
            "Saturday" -> "SABTU"
            "Sunday" -> "MINGGU"
            else ->hari
        }
    }

    /**
     * Both the calendar and the formatter get the Jakarta zone; the formatter's zone is what
     * decides the printed time. The formatter uses the default locale.
     */
    fun getCurrentDate(fmt: String): String {
        val cal = Calendar.getInstance()
        val tz = TimeZone.getTimeZone("Asia/Jakarta")
        cal.timeZone = tz
        val sdf = SimpleDateFormat(fmt)
        sdf.timeZone = tz
        return sdf.format(cal.time)
    }

    /**
     * Uses 0 for Sunday through 6 for Saturday, the numbering of Date.getDay. Any other number
     * gives an empty string.
     */
    fun convertHari(num: Int): String {
        var day = ""
        when (num) {
            1 -> day = "SENIN"
            2 -> day = "SELASA"
            3 -> day = "RABU"
            4 -> day = "KAMIS"
            5 -> day = "JUMAT"
            6 -> day = "SABTU"
            0 -> day = "MINGGU"
        }
        return day
    }

    /**
     * Same numbering as convertHari but in title case.
     */
    fun convertTanggalToHari(num: Int): String {
        // get day
        return when (num) {
            0 -> "Minggu"
            1 -> "Senin"
            2 -> "Selasa"
            3 -> "Rabu"
            4 -> "Kamis"
            5 -> "Jumat"
            6 -> "Sabtu"
            else -> ""
        }
    }

    /**
     * Pairs keys and values by index, so value must be at least as long as parameter; extra values
     * are ignored and a repeated key keeps the later value.
     */
    fun convertStringToJson(parameter: Array<String>, value: Array<String>): JSONObject {
        val jsonObject = JSONObject()

        for (i in parameter.indices) {
            try {
                jsonObject.put(parameter[i], value[i])
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return jsonObject
    }

    /**
     * Every field must be an EditText or the cast throws. All empty fields are flagged rather than
     * stopping at the first, and an empty list returns true.
     */
    fun validateEmptyEntries(fields: ArrayList<View>): Boolean {
        var noEmpty = true
        for (i in fields.indices) {
            if ((fields[i] as EditText).text.toString().isEmpty()) {
                (fields[i] as EditText).error = "Please fill out this field"
                noEmpty = false
            }
        }
        return noEmpty
    }

    fun verifyPermission(activity: Context, permissionCode: String): Boolean {
        val permissionCheck =
            ContextCompat.checkSelfPermission(
                activity, permissionCode
            )

        return permissionCheck == PackageManager.PERMISSION_GRANTED
    }

    fun toJson(obj: Any): String {
        return gson!!.toJson(obj)
    }


    /**
     * Uses the init-configured Gson, so Date fields are read and written with the pattern set
     * there.
     */
    fun <T : Any?> fromJson(json: String, classOfT: Class<T>): T {
        return gson!!.fromJson(json, classOfT)
    }

    /**
     * A parse failure propagates to the caller. A negative hour moves the time back, and the day
     * rolls over as needed.
     */
    fun addHour(format: String, time: String, hour: Int): Calendar {
        val dateStringFormat = SimpleDateFormat(format, Locale.US)
        val cal = Calendar.getInstance()
        cal.time = dateStringFormat.parse(time)
        cal.add(Calendar.HOUR, hour)
        return cal
    }

    /**
     * Starts from the default locale's currency pattern and swaps in a Rupiah symbol, a dot for
     * grouping and a comma for decimals.
     */
    fun getFormattedPriceIndonesia(price: Double?): String {
        val format: NumberFormat = DecimalFormat.getCurrencyInstance()
        val idSymbols = DecimalFormatSymbols()
        idSymbols.setCurrencySymbol("Rp. ")
        idSymbols.setMonetaryDecimalSeparator(',')
        idSymbols.setGroupingSeparator('.')
        (format as DecimalFormat).decimalFormatSymbols = idSymbols

        return format.format(price)
    }

    /**
     * Returns every day from the first date to the second, both included; two days apart gives
     * three dates. An unparsable input, or a start after the end, gives an empty list.
     */
    fun getDates(dateString1: String, dateString2: String): List<Date> {
        val dates = ArrayList<Date>()
        val df1 = SimpleDateFormat(SHORT_DATE)

        var date1: Date? = null
        var date2: Date? = null

        try {
            date1 = df1.parse(dateString1)
            date2 = df1.parse(dateString2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (date1 == null || date2 == null) return dates

        val cal1 = Calendar.getInstance()
        cal1.time = date1

        val cal2 = Calendar.getInstance()
        cal2.time = date2

        while (!cal1.after(cal2)) {
            dates.add(cal1.time)
            cal1.add(Calendar.DATE, 1)
        }
        return dates
    }
    fun toCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }


    /**
     * Returns true when the trimmed text is too short, that is when the check fails, and sets the
     * error in that case.
     */
    fun isLessThen(editText: EditText, min: Int = 6): Boolean {
        val context = editText.context
        return if (editText.text.trim().length < min) {
            editText.error = context.getString(R.string.formatted_please_cant_less_than, min)
            true
        } else {
            false
        }
    }

    fun isLessThen(editText: TextInputLayout, min: Int = 6): Boolean {
        val context = editText.context
        // A layout without an inner EditText counts as length 0 and therefore fails the check.
        val value = editText.editText?.text?.trim()?.length ?: 0
        return if (value < min) {
            editText.error = context.getString(R.string.formatted_please_cant_less_than, min)
            true
        } else {
            false
        }
    }

    /**
     * Returns true when the trimmed text is empty, and scrolls any given scroll view to the
     * field's bottom edge. Otherwise the trimmed text goes to onNotEmpty before false is returned.
     */
    fun isEmptyEt(
        editText: EditText,
        scrollView: ScrollView? = null,
        nestedScrollView: NestedScrollView? = null,
        onNotEmpty: (String) -> Unit = {}
    ): Boolean {
        val context = editText.context
        return if (editText.text.trim().isEmpty()) {
            editText.error = context.getString(R.string.please_fill_in)
            scrollView?.smoothScrollTo(0, editText.bottom)
            nestedScrollView?.smoothScrollTo(0, editText.bottom)
            true
        } else {
            onNotEmpty(editText.text.trim().toString())
            false
        }
    }

    /**
     * Polarity differs from the isEmpty checks: true here means the input is valid.
     */
    fun isValidEmail(editText: EditText): Boolean {
        val context = editText.context
        return if (!Patterns.EMAIL_ADDRESS.matcher(editText.text.trim()).matches()) {
            editText.error = context.getString(R.string.please_valid_email)
            false
        } else {
            true
        }
    }

    /**
     * Compares trimmed text and returns true on a match. The error goes on textInputLayout when
     * one is given, otherwise on the first field.
     */
    fun isEqualEtValue(
        editText: EditText,
        editText2: EditText,
        customMessage: String? = null,
        textInputLayout: TextInputLayout? = null
    ): Boolean {
        val message = customMessage ?: editText.context.getString(R.string.not_equal)
        return if ((editText.text.trim().toString() != editText2.text.trim().toString())) {
            if (textInputLayout == null) {
                editText.error = message
            } else {
                textInputLayout.error = message
            }
            false
        } else {
            true
        }
    }

    fun isEmptyTextInput(
        editText: TextInputLayout,
        scrollView: ScrollView? = null,
        nestedScrollView: NestedScrollView? = null,
        onNotEmpty: (String) -> Unit = {}
    ): Boolean {
        val context = editText.context
        // Focus moves to the layout on every call, even when the field turns out to be filled.
        editText.requestFocus()
        // Without an inner EditText there is nothing to validate
        val input = editText.editText ?: return false
        return if (input.text.trim().isEmpty()) {
            editText.error = context.getString(R.string.please_fill_in)
            scrollView?.smoothScrollTo(0, editText.bottom)
            nestedScrollView?.smoothScrollTo(0, editText.bottom)
            true
        } else {
            onNotEmpty(input.text.trim().toString())
            false
        }
    }

    fun textViewHTML(textView: TextView, htmlText: String) {
        // FROM_HTML_MODE_COMPACT needs API 24; older versions fall back to the one-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            textView.text = Html.fromHtml(htmlText)
        }
    }
    fun textToHTML(htmlText: String, colorCode: String? = null): Spanned {
        // With a colour, the text is wrapped in a paragraph carrying an inline colour style; with
        // null it passes through as is.
        val html = colorCode?.let {
            "<p style=\"color:$it\";>$htmlText</p>"
        } ?: htmlText
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    fun htmlToSpanned(htmlText: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(htmlText)
        }
    }

    /**
     * Opens a connection and reads on the calling thread, so it must run off the main thread on
     * Android. The result is null if the stream cannot be read or decoded as an image.
     */
    fun getFacebookProfilePicture(userID: String): Bitmap? {
        var url: URL? = null
        try {
            url = URL("https://graph.facebook.com/$userID/picture?type=large")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeStream(url!!.openConnection().getInputStream())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun toggleVisibility(view: View) {
        // INVISIBLE is treated like VISIBLE here and becomes GONE.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
        } else view.visibility = View.GONE
    }
    fun checkEmptyView(itemCount: Int, emptyView: View) {
        if (itemCount == 0) emptyView.visibility = View.VISIBLE
        else emptyView.visibility = View.GONE
    }


    /**
     * Walks each character: a single quote gets a backslash before it, newlines are dropped, and a
     * backslash is doubled. For example it's becomes it\'s.
     */
    fun doubleEscapeTeX(s: String): String {
        val len = s.length
        var v = ""
        for (i in 0 until len) {
            if (s[i] == '\'') v += "\\"
            if (s[i] != '\n') v += s[i]
            if (s[i] == '\\') v += "\\"
        }
        return v
    }

    /**
     * Replaces only the first match, so subject a-b-c with - and + gives a+b-c. An empty target
     * matches at index 0 and simply prepends replaceWith.
     */
    fun replaceChar(subject: CharSequence, targetText: String, replaceWith: String): CharSequence {
        if (!subject.contains(targetText)) return subject
        return subject.replaceRange(
            subject.indexOf(targetText),
            subject.indexOf(targetText) + targetText.length,
            replaceWith
        )
    }

    /**
     * Cancels any callback still pending from an earlier call, so rapid calls run only the last
     * onInvoke, once, delay milliseconds after that call.
     */
    fun doDelay(delay: Long = 1000, onInvoke: () -> Unit) {
        runnable?.let { handler.removeCallbacks(it) }
        runnable = Runnable { onInvoke() }
        handler.postDelayed(runnable!!, delay)
    }

    /**
     * Reading responseCode sends the request. HttpURLConnection follows same-protocol redirects,
     * so connection.url then holds the final address. If anything fails before a connection
     * exists, including a null or malformed url, the original url or an empty string is returned.
     */
    fun getRedirectUrl(url: String?): String {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.responseCode
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val redirectedUrl = connection?.url?.toString() ?: url.orEmpty()
        connection?.disconnect()
        return redirectedUrl
    }

    init {
        val gsonBuilder = GsonBuilder()
        gson =
            gsonBuilder.setExclusionStrategies()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create()
        handler = Handler(Looper.getMainLooper())
    }
}
