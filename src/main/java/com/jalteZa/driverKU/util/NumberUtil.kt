/*
 * Number, text and date helpers: grouped decimals, currency and suffixed text, rounding, dp/px
 * conversion, Indonesian phone prefixes, readable text colors, rounding prices to thousands, and
 * timestamps as Indonesian dates. Each method is stateless, and each formatter is created per call
 * with the default locale unless one is given.
 */
package com.jalteZa.driverKU.util

import android.content.res.Resources
import android.graphics.Color
import android.util.Log

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToLong

object NumberUtil {

    const val NUMBER_FORMAT = "#,###.##"

    /**
     * Groups thousands and keeps at most two decimals, so 1234.5f gives 1,234.5 in an English
     * locale; null gives -.
     */
    fun toFormattedNumber(number: Float?): String {
        return if (number == null) {
            "-"
        } else {
            DecimalFormat(NUMBER_FORMAT).format(number)
                .ifEmpty { "-" }

        }
    }

    fun toFormattedNumberSuf(number: Float?, suffix: String): String {
        return if (number == null) {
            "-"
        } else {
            "${
                DecimalFormat(NUMBER_FORMAT).format(number)
                    .ifEmpty { "-" }
            } $suffix"
        }
    }

    fun setSuffix(string: String?, suffix: String?) = String.format("%s %s", string, suffix)

    /**
     * Null gives null rather than -; 1500.0 gives Rp. 1,500 in an English locale.
     */
    fun toIndoCurrency(bills: Double?): String? {
        return if (bills == null) {
            null
        } else {
            "Rp. ${
                DecimalFormat(
                    NUMBER_FORMAT
                ).format(bills)
            }"
        }
    }

    /**
     * Returns the first index matching by equals, or -1.
     */
    fun <V> getListIndex(list: Array<V>, item: V): Int {
        var index = 0
        for (number in list) {
            if (number == item) {
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Uses system density and truncates: at 2.75, 10 dp gives 27 px.
     */
    fun dpToPx(dp: Int): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        return (dp * displayMetrics.density).toInt()
    }

    fun pxToDp(px: Int): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        return (px / displayMetrics.density).toInt()
    }

    /**
     * Rounds up by default, so 1.231 gives 1.24; a null roundingMode throws at the !!.
     */
    fun round(
        number: Double?,
        roundingMode: RoundingMode? = RoundingMode.CEILING
    ): String {
        return DecimalFormat(
            "#.##"
        ).apply {
            this.roundingMode = roundingMode!!
        }.format(number)
    }

    /**
     * Turns 08123 into 628123 and returns other input unchanged; empty input throws at number[0].
     */
    fun zeroToLocalPhoneNumber(number: String): String {
        val newPhone = StringBuilder(number)

        return if (number[0].toString() == "0") {
            newPhone.deleteCharAt(0)
            "62$newPhone"
        } else {
            newPhone.toString()
        }
    }

    /**
     * Strips a leading 0, 62 or +62, in that order, and calls onRemove only when something was
     * stripped; +62812 gives 812.
     */
    fun removePhonePrefix(number: String, onRemove: (String) -> Unit = {}): String {
        val cutNumberPhone = StringBuilder(number)

        if (number.getOrNull(0).toString() == "0") {
            cutNumberPhone.deleteCharAt(0)
            onRemove(cutNumberPhone.toString())
        } else if (number.getOrNull(0).toString() == "6" &&
            number.getOrNull(1).toString() == "2"
        ) {
            cutNumberPhone.delete(0, 2)
            onRemove(cutNumberPhone.toString())
        } else if (
            number.getOrNull(0).toString() == "+" &&
            number.getOrNull(1).toString() == "6" &&
            number.getOrNull(2).toString() == "2"
        ) {
            cutNumberPhone.delete(0, 3)
            onRemove(cutNumberPhone.toString())
        }

        return cutNumberPhone.toString()
    }

    fun getTextContrastColor(
        @ColorInt backgroundColor: Int,
        @ColorInt foregroundColor: Int = Color.WHITE
    ): Int {
        val mFContrast = ColorUtils.calculateContrast(foregroundColor, backgroundColor)
        Log.d("ContrastCheck", mFContrast.toString())
        // When the contrast ratio against the foreground is below 1.5, a dark grey is used instead
        // of the foreground.
        if (mFContrast < 1.5) {
            return Color.parseColor("#555555")
        }
        return foregroundColor
    }

    /**
     * Rounds to the nearest thousand with halves going up: 12499 gives 12000, 12500 gives 13000,
     * and -1500 gives -1000.
     */
    fun setFormatPrice(price: Long): Long {
        return (price.toDouble().div(1000.0)).roundToLong() * 1000
    }

    /**
     * Z is a quoted literal, so parsing uses the default time zone; a failed parse returns an
     * empty string.
     */
    fun getIndonesianDateFormat(src: String): String {
        val str: Date? = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .run {
                try {
                    parse(src)
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
            }

        if (str != null) {
            return SimpleDateFormat("dd MMMM yyyy", Locale.forLanguageTag("in-ID")).format(str)
        }
        return ""
    }

}
