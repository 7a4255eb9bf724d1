/*
 * Checks the pure helpers that the screens and jobs rely on. Stored JSON parses, or comes back
 * null or empty when absent or corrupt. Phone prefixes are normalised and stripped, and prices are
 * formatted and rounded. The sealed value keeps its data between two fixed-length parts. Date
 * parsing and formatting hold their zone whatever the device's zone is. The sound player is
 * released when the context is reset, and checked items are matched against a comma-separated
 * string. inZone swaps the JVM default zone for one block and always restores it.
 */
package com.jalteZa.driverKU

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.EditText

import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.CommonUtil
import com.jalteZa.driverKU.util.DialogUtil
import com.jalteZa.driverKU.util.NumberUtil
import com.jalteZa.driverKU.util.SoundNotification

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The helpers' rules that the jobs rest on. */
class RulesTest : AppTest() {

    @Test
    fun storedProfileOrderAndChatParseOrComeBackEmpty() {
        // With nothing stored, profile and chat return wrappers whose data is null, while the
        // order itself returns null.
        assertNull(Preference.getProfile()!!.data)
        assertNull(Preference.getDataOrder())
        assertNull(Preference.getChat()!!.data)

        Preference.setProfile("{\"message\":\"Success\",\"data\":{\"driver\":{\"nama_depan\":\"Budi\"}}}")
        assertEquals("Budi", Preference.getProfile()!!.data.driver.namaDepan)
        Preference.setChat(arrayListOf(com.jalteZa.driverKU.model.chat.Data(messageChat = "halo")))
        assertEquals("halo", Preference.getChat()!!.data.single().messageChat)

        // Corrupt values are stored, and the malformed chat array is written straight into the
        // preference file after Preference is rebuilt; every getter then returns null rather than
        // throwing.
        Preference.setProfile("bukan json")
        Preference.setDataOrder("bukan json")
        Preference.init(app).build()
        app.getSharedPreferences("webe-pref", 0).edit().putString("WEBE_USER_CHAT", "[1,2").commit()
        assertNull(Preference.getProfile())
        assertNull(Preference.getDataOrder())
        assertNull(Preference.getChat())

        Preference.removeAllData()
        // After removeAllData the token reads as an empty string, not null.
        assertEquals("", Preference.getToken())
    }

    @Test
    fun phonePrefixesAndCurrencyText() {
        // A leading 0 becomes 62, and a number already starting with 62 is left as it is.
        assertEquals("62812345", NumberUtil.zeroToLocalPhoneNumber("0812345"))
        assertEquals("62812345", NumberUtil.zeroToLocalPhoneNumber("62812345"))
        val removed = ArrayList<String>()
        // The callback receives the stripped number only when a prefix was removed. Three of the
        // four calls strip one, so removed holds three entries; the bare number and the empty
        // input trigger nothing.
        assertEquals("812", NumberUtil.removePhonePrefix("0812") { removed.add(it) })
        assertEquals("812", NumberUtil.removePhonePrefix("62812") { removed.add(it) })
        assertEquals("812", NumberUtil.removePhonePrefix("+62812") { removed.add(it) })
        assertEquals("812", NumberUtil.removePhonePrefix("812") { removed.add(it) })
        assertEquals("", NumberUtil.removePhonePrefix(""))
        assertEquals(listOf("812", "812", "812"), removed)

        assertNull(NumberUtil.toIndoCurrency(null))
        assertEquals("Rp. 12,500.5", NumberUtil.toIndoCurrency(12500.5))
        // Rounds to the nearest thousand with halves going up: 12500 gives 13000, and 12499 gives
        // 12000.
        assertEquals(13000L, NumberUtil.setFormatPrice(12500))
        assertEquals(12000L, NumberUtil.setFormatPrice(12499))
    }

    @Test
    fun encryptionWrapsTheDataInItsHash() {
        val sealed = CommonUtil.encrypt("kunci", "12345")
        // The data sits at index 16, so the 37 characters are 16 + 5 data characters + 16. decrypt
        // reads those middle characters back as a Long.
        assertEquals(37, sealed.length)
        assertEquals("12345", sealed.substring(16, 21))
        assertEquals(12345L, CommonUtil.decrypt(sealed))
    }

    @Test
    fun dateHelpers() {
        assertEquals("25/12/2026", CommonUtil.stringToDateSlash("2026-12-25 9:30:00"))
        assertEquals("25-12-2026", CommonUtil.generalFormatDate("2026-12-25", "yyyy-MM-dd", "dd-MM-yyyy"))
        // The single-digit hour in the input comes out padded to two digits.
        assertEquals("09:30", CommonUtil.formatDate("2026-12-25 9:30:00", "HH:mm"))
        // Unparseable text yields null here, but the slash formatters later return the input
        // unchanged, and getDates returns an empty list.
        assertNull(CommonUtil.stringToDate("kemarin"))
        val christmas = CommonUtil.stringToDate("2026-12-25")
        assertNotNull(christmas)
        assertEquals("JUMAT", CommonUtil.getHariFromDate(christmas!!))
        // Calendar.FRIDAY is 6, so index 5 is Friday; index 7 is outside the range and gives an
        // empty string.
        assertEquals("JUMAT", CommonUtil.convertHari(Calendar.FRIDAY - 1))
        assertEquals("", CommonUtil.convertHari(7))

        assertEquals("kemarin", CommonUtil.stringToDateSlash("kemarin"))
        assertEquals("kemarin", CommonUtil.stringToDateSlash2("kemarin"))
        assertEquals(emptyList<Date>(), CommonUtil.getDates("kemarin", "2026-12-25"))
    }

    /** Run with the device in another zone than the one the helper reads or writes. */
    private fun inZone(zone: String, check: () -> Unit) {
        val device = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        // The finally block restores the zone even when the check fails, so later tests see the
        // device zone again.
        try { check() } finally { TimeZone.setDefault(device) }
    }

    @Test
    fun datesKeepTheirZoneWhateverTheDevicesZone() {
        inZone("UTC") {
            val jakarta = SimpleDateFormat("yyyy-MM-dd HH").apply { timeZone = TimeZone.getTimeZone("Asia/Jakarta") }
            // Hour precision keeps the two readings, taken moments apart, equal; the helper has to
            // use Jakarta time while the device runs in UTC.
            assertEquals(jakarta.format(Date()), CommonUtil.getCurrentDate("yyyy-MM-dd HH"))
        }
        inZone("Asia/Jakarta") {
            // 02:30 UTC plus Jakarta's seven hours gives 9:30.
            assertTrue(CommonUtil.fromISOtoHumanDate("2026-12-25T02:30:00Z")!!.contains("9:30"))
        }
        // Far east and far west of Jakarta, one of the two crosses midnight at any hour.
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // By the POSIX sign rule, Etc/GMT+12 is UTC−12, while Kiritimati is UTC+14.
        listOf("Pacific/Kiritimati", "Etc/GMT+12").forEach { zone ->
            inZone(zone) {
                val field = EditText(activity)
                DialogUtil.dialogTanggal(activity, field, "2026-12-25")
                // Confirming the date dialog without changing anything must write back the same
                // day it was opened with.
                dialog().press()
                assertEquals("2026-12-25", field.text.toString())
            }
        }
    }

    @Test
    fun soundAndTextColourHelpers() {
        val player = SoundNotification::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        SoundNotification.setContext(app)
        SoundNotification.StartSound()
        val ringing = player.get(SoundNotification) as MediaPlayer
        // Calling setContext again releases the player that was ringing, which leaves it in the
        // END state.
        SoundNotification.setContext(app)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).state)

        // Given a white background, the helper picks black text.
        assertEquals(Color.BLACK, NumberUtil.getTextContrastColor(Color.WHITE, Color.BLACK))
    }

    @Test
    fun checkedItemsAndMonthNames() {
        // "A" is checked as well as "AB", so an item counts as checked when the stored string
        // contains it, not only when it matches a whole entry.
        assertArrayEquals(booleanArrayOf(true, true, false), DialogUtil.isCheckedDialog(arrayOf("A", "AB", "C"), "AB,"))
        assertArrayEquals(booleanArrayOf(false, false), DialogUtil.isCheckedDialog(arrayOf("A", "B"), ""))
        assertEquals("Januari", DialogUtil.convertBulan(0))
        assertEquals("Desember", DialogUtil.convertBulan(11))
        // Months are indexed 0 to 11; 12 gives an empty string.
        assertEquals("", DialogUtil.convertBulan(12))
    }
}
