/*
 * Shows the signed-in driver's profile and lets them edit it. Values are read from the profile
 * cached in `Preference` and drawn into the fragment's views. Each editable group opens a
 * bottom-sheet dialog built from the shared `fragment_change` layout, which is retitled and gets
 * two to four input rows shown or hidden. Each submit runs `loading()`, calls a `presenter` method
 * with the stored token and then handles a `RetrofitCallBack`. On success a block goes to
 * `setUpdateProfile` that closes the dialog and calls `reload()`, so the screen redraws from
 * `Preference`. Logout stops `LocationService`, asks the server to end the session, clears local
 * data and opens `WelcomeActivity`.
 */
package com.jalteZa.driverKU.ui.fragment

import android.content.Intent
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.siyamed.shapeimageview.CircularImageView
import com.jalteZa.driverKU.R
import com.jalteZa.driverKU.base.BaseFragment
import com.jalteZa.driverKU.base.Preference
import com.jalteZa.driverKU.network.rest.RetrofitCallBack
import com.jalteZa.driverKU.network.service.LocationService
import com.jalteZa.driverKU.ui.WebActivity
import com.jalteZa.driverKU.ui.WelcomeActivity
import com.jalteZa.driverKU.util.CommonUtil.isEmptyEt
import com.jalteZa.driverKU.util.CommonUtil.isValidEmail
import com.jalteZa.driverKU.util.CommonUtil.validateEmptyEntries
import com.jalteZa.driverKU.util.DialogUtil.bottomDialogCustom
import com.jalteZa.driverKU.util.DialogUtil.dialogQuestion
import com.jalteZa.driverKU.util.StringApiUtils

/**
 * The layout is passed to `BaseFragment`, which calls the overridden `initListener` and `loadData`
 * with the inflated view. This class supplies only the wiring and the rendering.
 */
class ProfileFragment : BaseFragment(R.layout.fragment_profile) {
    /**
     * Binds each profile row to its action. Email, password, bank account, vehicle and name open
     * in-app dialogs, while the telephone row hands off to a web page.
     */
    override fun initListener(view: View) {
        view.findViewById<LinearLayout>(R.id.fragment_profile_edit_email_layout).setOnClickListener { showDialogChangeEmail() }
        view.findViewById<LinearLayout>(R.id.fragment_profile_edit_password_layout).setOnClickListener { showDialogChangePassword() }
        view.findViewById<LinearLayout>(R.id.fragment_profile_edit_rekening_layout).setOnClickListener { showDialogChangeRekening() }
        view.findViewById<LinearLayout>(R.id.fragment_profile_edit_vehicle_layout).setOnClickListener { showDialogChangeKendaraan() }
        view.findViewById<ImageView>(R.id.fragment_profile_edit_name_image).setOnClickListener { showDialogChangeName() }
        view.findViewById<LinearLayout>(R.id.fragment_profile_feedback_layout).setOnClickListener {
            // An ACTION_VIEW intent for a store URL lets whichever installed app handles it open
            // the app's listing for feedback.
            val viewIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.jalteZa.driverKU")
            )
            startActivity(viewIntent)
        }
        view.findViewById<LinearLayout>(R.id.fragment_profile_edit_telephone_layout).setOnClickListener {
            // `dialogQuestion` runs `onOK` only after the user confirms. The phone number is
            // changed in `WebActivity` at `URL_CHANGE_PHONE`, not through a form here.
            dialogQuestion(requireContext(), "Apakah anda ingin mengganti nomer telepon?", onOK = {
                setActivity(
                    WebActivity::class.java,
                    StringApiUtils.URL_CHANGE_PHONE
                )
            })
        }

        view.findViewById<LinearLayout>(R.id.fragment_profile_logout_layout).setOnClickListener {
            // Logout is behind a confirmation, so a stray tap cannot end the session.
            dialogQuestion(requireContext(), "Apakah anda ingin keluar dari akun ini?", onOK = {
                setLogout()
            })
        }
    }

    /**
     * Draws the header from the cached profile only, without a network call. If `getProfile()`
     * returns null, the views keep whatever text they already had.
     */
    override fun loadData(view: View) {
        val model = Preference.getProfile()
        if (model != null) {
            // First and last name are joined with one space. An empty last name leaves a trailing
            // space, for example "Budi ".
            view.findViewById<TextView>(R.id.fragment_profile_name_text).setText(model.data.driver.namaDepan + " " + model.data.driver.namaBelakang)
            view.findViewById<TextView>(R.id.fragment_profile_email_text).setText(model.data.driver.email)
            // A "0" is prefixed to the stored number, so a stored 8123456789 displays as
            // 08123456789.
            view.findViewById<TextView>(R.id.fragment_profile_number_text).setText("0" + model.data.driver.noTelepon)

            val circularImage = view.findViewById<CircularImageView>(R.id.fragment_profile_image_profile)
            // Glide loads `fotoPath` into the circular view tied to the activity's lifecycle. If
            // the load fails, the `R.drawable.facebook` drawable is shown instead.
            Glide.with(requireActivity()).load(model.data.driver.fotoPath)
                .error(R.drawable.facebook)
                .into(circularImage)
        }
    }

    /**
     * Public so that it can be called from outside the confirmation dialog. Order matters here:
     * the progress indicator goes up first, then location tracking stops before the server call.
     * The service therefore stays stopped whatever the response turns out to be.
     */
    fun setLogout() {
        loading()
        requireContext().stopService(Intent(requireContext(), LocationService::class.java))
        // "Terima kasih" is passed as the first argument of `presenter.setLogout`.
        presenter?.setLogout("Terima kasih", object : RetrofitCallBack {
            override fun onSuccess(response: String) {
                dismiss()
                // Stored data is wiped before `WelcomeActivity` starts, so the next screen finds
                // no cached profile or token.
                Preference.removeAllData()
                setActivity(WelcomeActivity::class.java)
            }

            // `onFailed` carries a server-side rejection as text and shows it as a toast.
            // `onFailure` below covers transport errors, where the throwable's message is shown
            // and may read "null".
            override fun onFailed(response: String) {
                dismiss()
                setToast(response)
            }

            override fun onFailure(throwable: Throwable) {
                dismiss()
                setToast("${throwable.message}")
            }
        })
    }

    /*
        KOMPONEN EDIT PROFILE SCREEN
     */
    //ubah nama
    private fun showDialogChangeName() {
        // Every dialog is a new instance built from `fragment_change`. Rows one and two are always
        // used, and the third and fourth rows are switched per dialog.
        val dialog = bottomDialogCustom(requireContext(), R.layout.fragment_change, true, true)
        dialog.findViewById<TextView>(R.id.fragment_change_title)!!.setText("Ubah Nama")
        dialog.findViewById<TextView>(R.id.fragment_change_title_one)!!.setText("Nama Depan")
        dialog.findViewById<TextView>(R.id.fragment_change_title_two)!!.setText("Nama Belakang")
        // Only first and last name are edited, so the third row is hidden.
        dialog.findViewById<LinearLayout>(R.id.fragment_change_layout_tree)!!.visibility = View.GONE

        //items
        val model = Preference.getProfile()
        // The inputs are prefilled with the current names so the user edits rather than retypes
        // them.
        if (model != null) {
            dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.setText(model.data.driver.namaDepan)
            dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!.setText(model.data.driver.namaBelakang)
        }

        dialog.findViewById<ImageView>(R.id.fragment_change_dismiss)!!.setOnClickListener { dialog.dismiss() }

        dialog.findViewById<Button>(R.id.fragment_change_button)!!.setOnClickListener {
            // The call goes out only when `isEmptyEt` reports neither name field empty. If either
            // is empty, the click does nothing further here.
            if (!isEmptyEt(dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!)) {
                if (!isEmptyEt(dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!)) {
                    loading()

                    // The update endpoint takes the full driver record. Phone, birth date, birth
                    // place and email are copied unchanged from the cached profile, and only the
                    // two names come from the inputs. This expects a cached profile at click time.
                    presenter?.setUpdateProfile(
                        dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!
                            .text.toString(),
                        dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!
                            .text.toString(),
                        Preference.getProfile()!!.data.driver.noTelepon, Preference.getProfile()!!.data.driver.tglLahir,
                        Preference.getProfile()!!.data.driver.tempatLahir, Preference.getProfile()!!.data.driver.email,
                        Preference.getToken().toString(), object : RetrofitCallBack {
                            // The block is handed to `setUpdateProfile`. When it runs, it closes
                            // this dialog and redraws the header from `Preference` through
                            // `reload()`.
                            override fun onSuccess(response: String) {
                                setUpdateProfile {
                                    dialog.dismiss()
                                    reload()
                                }
                            }

                            // Both error paths only call `dismiss()`. The bottom sheet stays open
                            // with the user's input so they can retry.
                            override fun onFailed(response: String) {
                                dismiss()
                            }

                            override fun onFailure(throwable: Throwable) {
                                dismiss()
                            }
                        })
                }
            }
        }
    }

    //ubah email
    private fun showDialogChangeEmail() {
        val dialog = bottomDialogCustom(requireContext(), R.layout.fragment_change, true, true)
        dialog.findViewById<TextView>(R.id.fragment_change_title)!!.setText("Ubah Email")
        dialog.findViewById<TextView>(R.id.fragment_change_title_one)!!.setText("Email Lama")
        dialog.findViewById<TextView>(R.id.fragment_change_title_two)!!.setText("Email Baru")
        dialog.findViewById<LinearLayout>(R.id.fragment_change_layout_tree)!!.visibility = View.GONE

        //items
        val model = Preference.getProfile()
        if (model != null) {
            // The current email fills the "old email" field and the "new email" field starts
            // blank. Both rows are still editable.
            dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.setText(model.data.driver.email)
        }

        dialog.findViewById<ImageView>(R.id.fragment_change_dismiss)!!.setOnClickListener { dialog.dismiss() }

        dialog.findViewById<Button>(R.id.fragment_change_button)!!.setOnClickListener {
            // Both fields must pass `isValidEmail`. On the submit path,
            // `return@setOnClickListener` skips the error message. If either check fails, control
            // falls through to "Email tidak valid !".
            if (isValidEmail(dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!)) {
                if (isValidEmail(dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!)) {
                    loading()
                    presenter?.setChangeEmail(
                        dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.text.toString(),
                        dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!.text.toString(),
                        Preference.getToken().toString(), object : RetrofitCallBack {
                            override fun onSuccess(response: String) {
                                setUpdateProfile {
                                    dialog.dismiss()
                                    reload()
                                }
                            }

                            override fun onFailed(response: String) {
                                dismiss()
                            }

                            override fun onFailure(throwable: Throwable) {
                                dismiss()
                            }
                        })
                    return@setOnClickListener
                }
            }
            showMessage("Email tidak valid !")
        }
    }

    private fun showDialogChangePassword() {
        val dialog = bottomDialogCustom(requireContext(), R.layout.fragment_change, true, true)
        dialog.findViewById<TextView>(R.id.fragment_change_title)!!.setText("Ubah Password")
        dialog.findViewById<TextView>(R.id.fragment_change_title_one)!!.setText("Password Lama")
        dialog.findViewById<TextView>(R.id.fragment_change_title_two)!!.setText("Password Baru")
        // This dialog uses three rows: old password, new password and confirmation. All three are
        // masked as they are typed.
        dialog.findViewById<TextView>(R.id.fragment_change_title_tree)!!.setText("Konfirmasi Password Baru")
        dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.transformationMethod =
            PasswordTransformationMethod()
        dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!.transformationMethod =
            PasswordTransformationMethod()
        dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!.transformationMethod =
            PasswordTransformationMethod()

        dialog.findViewById<ImageView>(R.id.fragment_change_dismiss)!!.setOnClickListener { dialog.dismiss() }
        // No field check happens before submitting. The empty check and the
        // new-versus-confirmation match are left to whatever the presenter or server does.
        dialog.findViewById<Button>(R.id.fragment_change_button)!!.setOnClickListener {
            loading()
            // The arguments go in the order new (row two), confirmation (row three), then old (row
            // one), matching the parameter order of `setChangePassword` rather than the on-screen
            // order.
            presenter?.setChangePassword(
                dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!.text.toString(),
                dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!.text.toString(),
                dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.text.toString(),
                Preference.getToken().toString(), object : RetrofitCallBack {
                    override fun onSuccess(response: String) {
                        setUpdateProfile {
                            dialog.dismiss()
                            reload()
                        }
                    }

                    override fun onFailed(response: String) {
                        dismiss()
                    }

                    override fun onFailure(throwable: Throwable) {
                        dismiss()
                    }
                })
        }
    }

    private fun showDialogChangeRekening() {
        val dialog = bottomDialogCustom(requireContext(), R.layout.fragment_change, true, true)
        dialog.findViewById<TextView>(R.id.fragment_change_title)!!.setText("Ubah Rekening")
        dialog.findViewById<TextView>(R.id.fragment_change_title_one)!!.setText("Nama Bank")
        dialog.findViewById<TextView>(R.id.fragment_change_title_two)!!.setText("Nama Pemilik")
        // Bank name, account holder and account number fill rows one to three, prefilled from the
        // cached driver record.
        dialog.findViewById<TextView>(R.id.fragment_change_title_tree)!!.setText("Nomor Rekening")

        //items
        val model = Preference.getProfile()
        if (model != null) {
            dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!
                .setText(model.data.driver.namaBank)
            dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!
                .setText(model.data.driver.atasNama)
            dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!
                .setText(model.data.driver.rekeningBank)
        }

        dialog.findViewById<ImageView>(R.id.fragment_change_dismiss)!!.setOnClickListener { dialog.dismiss() }
        // The inputs are gathered in display order so that `validateEmptyEntries` can check them
        // together. Nothing is sent unless it returns true.
        dialog.findViewById<Button>(R.id.fragment_change_button)!!.setOnClickListener {
            val list = ArrayList<View>()
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!)
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!)
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!)
            if (validateEmptyEntries(list)) {
                loading()
                // The three values go to `setUpdateRekeningBank` in the same order as the rows,
                // followed by the token.
                presenter?.setUpdateRekeningBank(
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.text.toString(),
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!.text.toString(),
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!.text.toString(),
                    Preference.getToken().toString(), object : RetrofitCallBack {
                        override fun onSuccess(response: String) {

                            setUpdateProfile {
                                dialog.dismiss()
                                reload()
                            }
                        }

                        override fun onFailed(response: String) {
                            dismiss()
                        }

                        override fun onFailure(throwable: Throwable) {
                            dismiss()
                        }
                    })
            }
        }
    }

    private fun showDialogChangeKendaraan() {
        val dialog = bottomDialogCustom(requireContext(), R.layout.fragment_change, true, true)
        dialog.findViewById<TextView>(R.id.fragment_change_title)!!.setText("Ubah data kendaraan")
        dialog.findViewById<TextView>(R.id.fragment_change_title_one)!!.setText("Nama Brand")
        dialog.findViewById<TextView>(R.id.fragment_change_title_two)!!.setText("Tipe Brand")
        dialog.findViewById<TextView>(R.id.fragment_change_title_tree)!!.setText("Nomor Plat")
        dialog.findViewById<TextView>(R.id.fragment_change_title_four)!!.setText("Warna Kendaraan")
        // Only the vehicle dialog needs a fourth input, so this is the only place
        // `fragment_change_layout_four` is made visible.
        dialog.findViewById<LinearLayout>(R.id.fragment_change_layout_four)!!.visibility =
            View.VISIBLE

        //items
        val model = Preference.getProfile()
        // Brand, type, plate number and colour are prefilled from `model.data.kendaraan`, not from
        // the driver record.
        if (model != null) {
            dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!
                .setText(model.data.kendaraan.merek)
            dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!
                .setText(model.data.kendaraan.tipe)
            dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!
                .setText(model.data.kendaraan.nomorKendaraan)
            dialog.findViewById<EditText>(R.id.fragment_change_edit_four)!!
                .setText(model.data.kendaraan.warna)
        }

        dialog.findViewById<ImageView>(R.id.fragment_change_dismiss)!!.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<Button>(R.id.fragment_change_button)!!.setOnClickListener {
            // All four vehicle fields are gathered for the same all-filled check that the bank
            // dialog uses.
            val list = ArrayList<View>()
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!)
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!)
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!)
            list.add(dialog.findViewById<EditText>(R.id.fragment_change_edit_four)!!)

            if (validateEmptyEntries(list)) {
                loading()
                // Four values come from the inputs. `jenis` is copied from the cached profile and
                // cannot be edited here, so a cached profile must exist when the user submits.
                presenter?.setUpdateVehicle(
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_one)!!.text.toString(),
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_two)!!.text.toString(),
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_tree)!!.text.toString(),
                    dialog.findViewById<EditText>(R.id.fragment_change_edit_four)!!.text.toString(),
                    Preference.getProfile()!!.data.kendaraan.jenis,
                    Preference.getToken().toString(), object : RetrofitCallBack {
                        override fun onSuccess(response: String) {

                            setUpdateProfile {
                                dialog.dismiss()
                                reload()
                            }
                        }

                        override fun onFailed(response: String) {
                            dismiss()
                        }

                        override fun onFailure(throwable: Throwable) {
                            dismiss()
                        }
                    })
            }
        }
    }

    /**
     * Re-runs `loadData` on `mView`, the root view held by `BaseFragment`. The header then shows
     * whatever `Preference` holds after `setUpdateProfile`, with no re-inflation.
     */
    fun reload() {
        loadData(mView)
    }
}
