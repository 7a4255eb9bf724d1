package com.jalteZa.driverKU.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.util.StringCodeUtils

/**
 * The "please wait" dialog of the base screens; it shows the text stored by Preference.setLoading.
 */
class LoadingFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back and outside taps can't close it; only dismiss ends the wait.
        isCancelable = false
        val view = inflater.inflate(R.layout.fragment_loading, container, false)
        // Read once when the view is built; a later setLoading does not change a dialog that is
        // already showing.
        view.findViewById<TextView>(R.id.fragment_loading_text).text = Preference.getLoading()
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Shown at once, so that showing it while it is already up fails in the caller's hands.
        showNow(manager, tag)
    }

    override fun onStart() {
        super.onStart()
        // The wait may already be over when the dialog comes up.
        if (Preference.getLoading() == StringCodeUtils.FINISH) dismiss()
    }

    override fun dismiss() {
        // A dialog that is not showing has nothing to close.
        if (isAdded) dismissAllowingStateLoss()
    }
}
