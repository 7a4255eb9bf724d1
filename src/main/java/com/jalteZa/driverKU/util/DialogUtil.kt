/*
 * Builds and shows the app's alert dialogs, pop-ups, bottom sheets, date and time pickers, toasts
 * and snackbars from one stateless object. Most builders cast the given Context to Activity,
 * AppCompatActivity or FragmentActivity, so callers must pass an activity context or get a
 * ClassCastException. Most functions create and show the dialog at once and return the Dialog or
 * the inflated View, so callers can read fields or dismiss it later. The pickers write their
 * result straight into the given TextView or EditText. Date text uses the English locale and the
 * Asia/Jakarta time zone, with month names from convertBulan.
 */
package com.jalteZa.driverKU.util

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.jalteZa.driverKU.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DialogUtil {

    /**
     * Asks a question with yes/no buttons and an optional third button, and returns the shown
     * dialog. A non-null messageString takes priority over the message resource id. The neutral
     * button appears only when onNeutral is given.
     */
    fun dialogQuestion(
            context: Context, message: Int,
            onOK: () -> Unit,
            onCancel: () -> Unit = { },
            onNeutral: (() -> Unit)? = null,
            positiveText: Int = R.string.yes,
            negativeText: Int = R.string.no,
            neutralText: Int = R.string.cancel,
            messageString: String? = null
										)
            : Dialog
	{
		val builder = AlertDialog.Builder(context, R.style.AlertDialog)

		if (messageString != null)
			builder.setMessage(messageString)
		else
			builder.setMessage(message)

		// Dismisses the dialog before running the callback, so the callback may open another
		// dialog without stacking it on this one.
		builder.setPositiveButton(positiveText) { dialogInterface: DialogInterface, i: Int ->
			dialogInterface.dismiss()
			onOK()
		}

		builder.setNegativeButton(negativeText) { dialogInterface: DialogInterface, i: Int ->
			dialogInterface.dismiss()
			onCancel()
		}

		if (onNeutral != null) {
			builder.setNeutralButton(neutralText) { dialogInterface: DialogInterface, i: Int ->
				onNeutral()
			}
		}

		val dialog = builder.create()

		// Button styling waits for the show event because getButton only returns the buttons once
		// the dialog has been shown.
		dialog.setOnShowListener {
			val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
			btnNegative.apply {
				setTextColor(ContextCompat.getColor(context, R.color.darkgrey))
				isAllCaps = false
			}

			val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
			btnPositive.apply {
				setTypeface(null, Typeface.BOLD)
				isAllCaps = false
			}
		}

		// The rounded background is set on the window before show so the first frame already uses
		// it.
		dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_16dp)
		dialog.show()

		return dialog
	}

    /**
     * Same as the resource-id overload, but the message is always the given string.
     */
    fun dialogQuestion(
            context: Context,
            message: String,
            onOK: () -> Unit,
            onCancel: () -> Unit = { },
            onNeutral: (() -> Unit)? = null,
            positiveText: Int = R.string.yes,
            negativeText: Int = R.string.no,
            neutralText: Int = R.string.cancel
					  ): Dialog
	{
		val builder = AlertDialog.Builder(context, R.style.AlertDialog)

		builder.setMessage(message)

		builder.setPositiveButton(positiveText) { dialogInterface: DialogInterface, i: Int ->
			dialogInterface.dismiss()
			onOK()
		}

		builder.setNegativeButton(negativeText) { dialogInterface: DialogInterface, i: Int ->
			dialogInterface.dismiss()
			onCancel()
		}

		if (onNeutral != null) {
			builder.setNeutralButton(neutralText) { dialogInterface: DialogInterface, i: Int ->
				onNeutral()
			}
		}

		val dialog = builder.create()

		dialog.setOnShowListener {
			val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
			btnNegative.apply {
				setTextColor(ContextCompat.getColor(context, R.color.darkgrey))
				isAllCaps = false
			}

			val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
			btnPositive.apply {
				setTypeface(null, Typeface.BOLD)
				isAllCaps = false
			}
		}

		dialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_16dp)
		dialog.show()

		return dialog
	}
	
	/**
	 * Shows a yes/no dialog that the back key and outside taps cannot close, so only the two
	 * listeners end it.
	 */
	fun dialogYesNo(context: Context, message: String, onPositiveListener: DialogInterface.OnClickListener, onNegativeListener: DialogInterface
.OnClickListener) {
		AlertDialog.Builder(context).apply {
			setMessage(message)
			setPositiveButton(StringCodeUtils.YES, onPositiveListener)
			setNegativeButton(StringCodeUtils.NO, onNegativeListener)
			setCancelable(false)
		}.create().apply {
			// Showing a dialog on a finishing activity would fail, so in that case the dialog is
			// created but never shown.
			if (!(context as Activity).isFinishing) {
				show()
			}
		}
	}

	/**
	 * Shows the dialog_message_icon layout with a message and icon, and returns its inflated view.
	 * An iconResId of 0 keeps the layout's own image. A non-null iconUrl is loaded by Glide into
	 * the same ImageView after any resource icon, so the URL image wins when both are given.
	 */
	fun dialogMessageIcon(
            context: Context, title: String,
            iconResId: Int = 0,
            cancellable: Boolean = true,
            positiveText: String = StringCodeUtils.YES,
            negativeText: String? = StringCodeUtils.NO,
            onDismiss: () -> Unit = { },
            iconUrl: String? = null,
            onPositive: () -> Unit)
            : View
	{
		val dialogView = (context as AppCompatActivity).layoutInflater.inflate(R.layout.dialog_message_icon, null).apply {
			findViewById<TextView>(R.id.tv_message).text = title
			if (iconResId != 0) {
				findViewById<ImageView>(R.id.img_icon).setImageDrawable(ContextCompat.getDrawable(context, iconResId))
			}
		}

		val builder = AlertDialog.Builder(context).apply {
			setView(dialogView)
			// The dialog is dismissed first and onPositive runs 400 ms later, on the looper of the
			// thread that clicked, which is the main thread for button clicks.
			setPositiveButton(positiveText) { dialog: DialogInterface, i: Int ->
				dialog.dismiss()
				Handler().postDelayed({
					onPositive()
				}, 400)
			}
			if (negativeText != null) {
				setNegativeButton(negativeText) { dialog: DialogInterface, i: Int ->
					dialog.dismiss()
				}
			}
			// onDismiss fires on every close, whether by either button, back or an outside tap, so
			// it also runs after the positive path.
			setOnDismissListener { onDismiss() }
			setCancelable(cancellable)
		}
		
		builder.create().apply { 
			if (iconUrl != null) {
				Glide.with(context as FragmentActivity).load(iconUrl).fitCenter().into(dialogView.findViewById<ImageView>(R.id.img_icon))
			}

			show()
		}
		
		return dialogView
	}

    /**
     * Same as the resource overload, but the icon comes from a ready Drawable; a null drawable
     * keeps the layout's image.
     */
    fun dialogMessageIcon(
            context: Context, title: String,
            drawable: Drawable? = null,
            cancellable: Boolean = true,
            positiveText: String = StringCodeUtils.YES,
            negativeText: String? = StringCodeUtils.NO,
            onDismiss: () -> Unit = { },
            iconUrl: String? = null,
            onPositive: () -> Unit)
            : View
	{
		val dialogView = (context as AppCompatActivity).layoutInflater.inflate(R.layout.dialog_message_icon, null).apply {
			findViewById<TextView>(R.id.tv_message).text = title
			if (drawable != null) {
				findViewById<ImageView>(R.id.img_icon).setImageDrawable(drawable)
			}
		}

		val builder = AlertDialog.Builder(context).apply {
			setView(dialogView)
			setPositiveButton(positiveText) { dialog: DialogInterface, which
				-> dialog.dismiss()
								Handler().postDelayed({ onPositive() }, 400)
			}
			if (negativeText != null) {
				setNegativeButton(negativeText) { dialog: DialogInterface, which
					-> dialog.dismiss()
				}
			}
			setOnDismissListener { onDismiss() }
			setCancelable(cancellable)
		}
		
		builder.create().apply {
			if (iconUrl != null) {
				Glide.with(context as FragmentActivity).load(iconUrl).fitCenter().into(dialogView.findViewById<ImageView>(R.id.img_icon))
			}

			show()
		}
		
		return dialogView
	}

	/**
	 * Shows a titled dialog around an arbitrary layout with the app logo as icon. Unlike
	 * dialogMessageIcon, onPositive runs before the dismiss and without delay.
	 */
	fun dialogCustom(context: Context, title: String, layout: Int, cancellable: Boolean, onPositive: () -> Unit): View {
		val view = (context as AppCompatActivity).layoutInflater.inflate(layout, null)

		AlertDialog.Builder(context).apply {
			setView(view)
			setTitle(title)
			setIcon(R.drawable.logo)
			setPositiveButton(StringCodeUtils.YES) { dialog: DialogInterface, i: Int ->
				onPositive()
				dialog.dismiss()
			}
			setCancelable(cancellable)
		}
		.create().apply {
			show()
		}

		return view
	}

	/**
	 * Pairs an uncreated builder with its inflated view, so the caller can add buttons, create and
	 * show the dialog, and still find views in the layout.
	 */
	data class BuilderCustom(val builder: AlertDialog.Builder, val view: View)

	/**
	 * Returns without creating or showing anything; the caller finishes the builder.
	 */
	fun dialogBuilderCustom(context: Context, layout: Int): BuilderCustom {
		val view = (context as AppCompatActivity).layoutInflater.inflate(layout, null)

		return BuilderCustom(AlertDialog.Builder(context).apply {
			setView(view)
		}, view)
	}
	
	/**
	 * Shows the layout as a full-width, content-height PopupWindow and returns it so the caller
	 * can dismiss it. The false argument makes it non-focusable.
	 */
	fun dialogPopUp(context: Context, layout: Int, gravity: Int = Gravity.BOTTOM, offsetX: Int = 0, offsetY: Int = 0): PopupWindow {
		val view = (context as AppCompatActivity).layoutInflater.inflate(layout, null)
		return PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply { 
			isOutsideTouchable = false

			// It is shown at once, positioned by gravity and offsets relative to the activity's
			// window.
			showAtLocation(context.window.decorView, gravity, offsetX, offsetY)
		}
	}

	/**
	 * Creates an AlertDialog around a layout. invisible gives a transparent window so only the
	 * layout's own background shows; otherwise the rounded background is used. With start false
	 * the dialog is returned unshown for the caller to show later.
	 */
	fun dialogCustom(context: Context, layout: Int, invisible: Boolean = true, start: Boolean = true, cancellable: Boolean = true): Dialog {
		val view = (context as AppCompatActivity).layoutInflater.inflate(layout, null)

		return AlertDialog.Builder(context).apply {
			setView(view)
		}.create().apply {
			if (invisible) window?.setBackgroundDrawableResource(android.R.color.transparent)
			else window?.setBackgroundDrawableResource(R.drawable.bg_rounded_16dp)

			if (start) show()
		}
	}

	/**
	 * Like dialogCustom but with a plain Dialog, so there is no AlertDialog frame or button area
	 * around the content.
	 */
	fun dialogCustomRaw(context: Context, layout: Int, invisible: Boolean = true, start: Boolean = true): Dialog {
		val view = (context as AppCompatActivity).layoutInflater.inflate(layout, null)

		return Dialog(context).apply {
			setContentView(view)

			if (invisible) window?.setBackgroundDrawableResource(android.R.color.transparent)
			else window?.setBackgroundDrawableResource(R.drawable.bg_rounded_16dp)

			if (start) show()
		}
	}

	/**
	 * Inflates through LayoutInflater.from, so this path does not need an AppCompatActivity, then
	 * hands off to the View overload.
	 */
	fun bottomDialogCustom(context: Context, layout: Int, expanded: Boolean = false, invisible: Boolean = false, onStart: (BottomSheetDialog) -> Unit = {}): BottomSheetDialog {
		return bottomDialogCustom(context, LayoutInflater.from(context).inflate(layout, null), expanded, invisible, onStart)
	}
	
	/**
	 * Shows a bottom sheet. invisible selects the AppBottomSheetDialogTheme style; expanded opens
	 * it fully instead of at peek height. Outside taps do not close it. onStart runs once after
	 * show with the dialog, for setup that needs it visible.
	 */
	fun bottomDialogCustom(context: Context, view: View, expanded: Boolean = false, invisible: Boolean = false, onStart: (BottomSheetDialog) -> Unit = {}): BottomSheetDialog {
		val dialog = if (invisible) {
			BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme)
		}
		else {
			BottomSheetDialog(context)
		}
		
		if (expanded) {
			dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
		}

		dialog.setContentView(view)

		view.requestLayout()

		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
		
		onStart(dialog)

		return dialog
	}
	
	/**
	 * Shows a single-button message that back cannot close. A given onPositiveListener replaces
	 * the default handler, and then onPositive is never called. Any exception during building,
	 * including a failed Activity cast, returns null; a finishing activity gets a dialog that is
	 * returned but never shown.
	 */
	fun dialogMessage(context: Context, message: String?, onPositiveListener: DialogInterface.OnClickListener? = null, answer: String = "OK", onPositive: () -> Unit = { }): Dialog? {
		try {
			return AlertDialog.Builder(context).apply {
				setMessage(message)
				if (onPositiveListener == null) {
					setPositiveButton(answer) { dialog, id ->
						onPositive()

						dialog.dismiss()
					}
				}
				else {
					setPositiveButton(answer, onPositiveListener)
				}
				setCancelable(false)
			}
					.create().apply {
						if (!(context as Activity).isFinishing) {
							show()
						}
					}
		} catch (e: Exception) {
			return null
		}
	}
	
	/**
	 * Opens a date picker at today's date and writes the chosen day into textView using format.
	 * minDate and maxDate are epoch milliseconds and are applied only when given.
	 */
	fun dialogDateFormat(context: Context, textView: TextView, format: String, minDate: Long? = null, maxDate: Long? = null, onFinish: (Calendar) -> Unit = { }) {
		val formatter = SimpleDateFormat(format, Locale.ENGLISH).apply {
			timeZone = TimeZone.getTimeZone("Asia/Jakarta")
		}

		val calendar = Calendar.getInstance()

		DatePickerDialog(context,
						 { _, year, month, dayOfMonth ->
							 val selectedCal = Calendar.getInstance()
							 selectedCal.set(year, month, dayOfMonth)
							 textView.text = formatter.format(selectedCal.time)

							 onFinish(selectedCal)
						 },
						 calendar[Calendar.YEAR],
						 calendar[Calendar.MONTH],
						 calendar[Calendar.DAY_OF_MONTH]).apply {
			if (minDate != null) datePicker.minDate = minDate
			if (maxDate != null) datePicker.maxDate = maxDate
		}.show()
	}

	/**
	 * Lists the entries of an array resource; onClick receives the tapped index in that array.
	 */
	fun dialogArray(context: Context, resId: Int, onClick: (dialog: DialogInterface, index: Int) -> Unit): Dialog {
		return AlertDialog.Builder(context)
		.setItems(resId) { dialog, i -> onClick(dialog, i) }
		.create().apply { 
			show()
		}
	}
	
	fun dialogArrayString(context: Context, items: Array<String>, onClick: (dialog: DialogInterface, index: Int) -> Unit): Dialog {
		return AlertDialog.Builder(context)
		.setItems(items) { dialog, i -> onClick(dialog, i) }
		.create().apply { 
			show()
		}
	}

	/**
	 * Shows a multi-choice list; checkedItem sets the initial ticks and must match items in
	 * length. The positive button hands its click to clickListener.
	 */
	fun dialogMultipleArray(context: Context, items: Array<String>, checkedItem: BooleanArray, multiChoiceClickListener: 
	DialogInterface.OnMultiChoiceClickListener, clickListener: DialogInterface.OnClickListener) {
		AlertDialog.Builder(context).apply {
			setMultiChoiceItems(items, checkedItem, multiChoiceClickListener)
			setPositiveButton("PILIH", clickListener)
		}.create().apply { 
			show()
		}
	}

	/**
	 * Builds the initial ticks for dialogMultipleArray from a comma-separated value. Item j is
	 * ticked when any piece contains items[j] as a substring. For items [A, B] and value "A,C" the
	 * result is [true, false]. Trailing empty pieces are dropped, so an empty value ticks nothing.
	 */
	fun isCheckedDialog(items: Array<String>, value: String): BooleanArray {
		val checkedItem = BooleanArray(items.size)
		val valueSplits = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

		for (i in valueSplits.indices) {
			for (j in items.indices) {
				if (valueSplits[i].contains(items[j])) {
					checkedItem[j] = true
				}
			}
		}

		for (i in checkedItem.indices) {
			Log.d("CheckedDialog", "isCheckedDialog: ${checkedItem[i]} ${items[i]}")
		}
		
		return checkedItem
	}
	
	/**
	 * Opens a date picker limited to today and earlier, and writes the month name followed by "
	 * dd, yyyy", for example "Maret 05, " and then the year.
	 */
	fun dialogDateAfter(context: Context, etDate: EditText) {
		val format = SimpleDateFormat(" dd, yyyy", Locale.ENGLISH)
		format.timeZone = TimeZone.getTimeZone("Asia/Jakarta")

		val calendar = Calendar.getInstance()
		
		DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
							 val c = Calendar.getInstance()
							 c.set(year, month, dayOfMonth)

							 // Date.month is 0-based, matching the indexes convertBulan expects.
							 val bulan = convertBulan(c.time.month)
							 val tgl = format.format(c.time)
							 etDate.setText(bulan + tgl)
							 // Clears any validation error left on the field from an earlier empty
							 // submit.
							 etDate.error = null
						 }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).apply {
			datePicker.maxDate = Date().time
		}.show()
	}
	
	/**
	 * Opens a 24-hour time picker at the current time and writes the choice as 12-hour text with
	 * AM or PM.
	 */
	fun dialogJam(context: Context, etWaktu: EditText) {
		val cal = Calendar.getInstance()
		val hour = cal[Calendar.HOUR_OF_DAY]
		val minute = cal[Calendar.MINUTE]

		TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
			// 24-hour picker value shown as 12-hour time with AM/PM
			var hour = hourOfDay
			// Hour 0 becomes 12 AM, 12 stays 12 PM, 13 to 23 lose 12 and become PM, and 1 to 11
			// stay AM; picking 15:07 gives "03:07 PM".
			val format = if (hour == 0) {
				hour += 12
				"AM"
			} else if (hour == 12) {
				"PM"
			} else if (hour > 12) {
				hour -= 12
				"PM"
			} else {
				"AM"
			}

			etWaktu.setText(String.format("%02d:%02d %s", if (hour == 0) 12 else hour, minute, format))
			etWaktu.error = null
		}, hour, minute, true).show()
	}
	
	/**
	 * Same as dialogDateAfter except the limit is reversed: only today and later can be picked.
	 */
	fun dialogDateBefore(context: Context, etDate: EditText) {
		val format = SimpleDateFormat(" dd, yyyy", Locale.ENGLISH)
		format.timeZone = TimeZone.getTimeZone("Asia/Jakarta")

		val calendar = Calendar.getInstance()

		DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
			val c = Calendar.getInstance()
			c.set(year, month, dayOfMonth)

			val bulan = convertBulan(c.time.month)
			val tgl = format.format(c.time)

			etDate.setText(bulan + tgl)
			etDate.error = null
		}, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).apply {
			datePicker.minDate = Date().time
		}.show()
	}

	/**
	 * Pattern used by dialogTanggal, both for what it writes into the field and as the counterpart
	 * of dates passed back in as currentDate.
	 */
	const val DEFAULT_DATE_FORMAT = "yyyy-MM-dd"

	/**
	 * Opens a date picker at currentDate when CommonUtil.stringToDate can parse it, otherwise at
	 * today, and writes the pick as yyyy-MM-dd.
	 */
	fun dialogTanggal(context: Context, etDate: EditText, currentDate: String? = null) {
		val format = SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH)
		format.timeZone = TimeZone.getTimeZone("Asia/Jakarta")

		val calendar = Calendar.getInstance()

		if (currentDate != null) {
			val date = CommonUtil.stringToDate(currentDate)
			if (date != null) calendar.time = date
		}

		DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
			val c = Calendar.getInstance(format.timeZone)
			c.set(year, month, dayOfMonth)

			etDate.setText(format.format(c.time))
		}, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
	}

    /**
     * A null context is ignored silently, so callers after a view is gone need no check.
     */
    fun showToast(context: Context?, message: String, length: Int = Toast.LENGTH_SHORT) {
        if (context != null) {
            Toast.makeText(context, message, length).show()
        }
    }

    /**
     * Builds a long snackbar on the activity's content view and returns it without showing it; the
     * caller must call show. The action button appears only when action is given, and tapping it
     * runs onClose.
     */
    fun showSnack(context: Context, message: String, action: String? = null, backgroundColorResId: Int? = null, onClose: () -> Unit = { }): Snackbar {
		val snackbar = Snackbar.make((context as Activity).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).apply { 
			if (action != null) {
				setAction(action) {
					onClose()
				}
			}
		
			if (backgroundColorResId != null) {
				view.setBackgroundColor(ContextCompat.getColor(context, backgroundColorResId))
			}
		}
		
		return snackbar
	}
	
	/**
	 * Maps a 0-based month index to its name; any value outside 0 to 11 gives an empty string.
	 */
	fun convertBulan(num: Int): String {
		return when (num) {
			0 -> "Januari"
			1 -> "Februari"
			2 -> "Maret"
			3 -> "April"
			4 -> "Mei"
			5 -> "Juni"
			6 -> "Juli"
			7 -> "Agustus"
			8 -> "September"
			9 -> "Oktober"
			10 -> "November"
			11 -> "Desember"
			else -> ""
		}
	}
}
