/*
 * Shows a material dialog asking for age, phone and gender, checks the input on OK and stores it
 * through DataManager. showDialog builds the dialog and then binds the custom view's fields,
 * filling the gender spinner from the adapter. The private properties read those fields fresh on
 * each access. A valid submission also writes the preference flag that isShown reads, and every
 * dismissal notifies the listener.
 */
package com.zenvovel.ads.data

import android.content.Context
import android.content.ContextWrapper
import android.util.Patterns
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.annotation.Keep
import com.zenvovel.ads.R
import com.zenvovel.ads.extensions.lazyListOf
import com.zenvovel.ads.extensions.toast
import com.zenvovel.ads.models.Gender
import com.zenvovel.ads.storage.preferences.AppPreferences
import com.zenvovel.materialdialogs.MaterialDialog

/**
 * A dialog that requests data from the user.
 */
@Keep
class DataRequestDialog(context: Context) : ContextWrapper(context) {

    private val genderItems by lazyListOf(
        GenderItem(Gender.MALE, getString(R.string.zenvovel_male)),
        GenderItem(Gender.FEMALE, getString(R.string.zenvovel_female)),
    )

    /**
     * The spinner shows each item through GenderItem.toString, so the user sees the localized
     * label.
     */
    private val genderAdapter by lazy {
        ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            genderItems
        ).apply {
            setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        }
    }

    private var editAge: EditText? = null
    private var editPhone: EditText? = null
    private var spinnerGender: Spinner? = null

    var listener: Listener? = null

    /* Properties */

    private val age get() = editAge?.text?.toString()?.toIntOrNull() ?: -1

    /**
     * This is null while the spinner is unbound or when its selection is not a GenderItem.
     */
    private val gender get() = genderItem?.gender

    private val genderItem
        get() = spinnerGender?.selectedItem as? GenderItem

    private val phone get() = editPhone?.text?.toString()

    /* Actions */

    fun show() {
        // Failures while showing the dialog are ignored
        try {
            showDialog()
        } catch (e: Throwable) {
        }
    }

    /* Helpers */

    private fun showDialog() {
        val builder = MaterialDialog.Builder(this).apply {
            // With auto-dismiss off, a button press leaves the dialog open, so onPositive can keep
            // it showing after a failed check.
            autoDismiss(false)
            customView(R.layout.zenvovel_dialog_data_request, true)
            // This fires on every dismissal: Cancel, a valid OK, or the early dismiss below.
            dismissListener { listener?.onDataRequestFinished() }
            negativeText(R.string.zenvovel_cancel)
            positiveText(R.string.zenvovel_ok)
            onNegative { d, _ -> this@DataRequestDialog.onNegative(d) }
            onPositive { d, _ -> this@DataRequestDialog.onPositive(d) }
        }

        builder.show().apply {
            // Without a custom view the fields would stay null, so the dialog is dismissed at once
            // and showDialog returns.
            val view = customView ?: run {
                dismiss()
                return
            }

            editAge = view.findViewById(R.id.editAge)
            editPhone = view.findViewById(R.id.editPhone)

            spinnerGender = view.findViewById<Spinner?>(R.id.spinnerGender)?.apply {
                adapter = genderAdapter
            }
        }
    }

    private fun onNegative(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    private fun onPositive(dialog: MaterialDialog) {
        val age = age
        val gender = gender
        val phone = phone

        // The checks run in order (phone, then age, then gender) and only the first failure shows
        // a toast, leaving the dialog open.
        if ((phone == null) || !Patterns.PHONE.matcher(phone).matches()) {
            toast(R.string.zenvovel_invalid_phone)
            return
        }

        // Empty or non-numeric age text becomes -1, so both "" and "0" fail here.
        if (age <= 0) {
            toast(R.string.zenvovel_invalid_age)
            return
        }

        if (gender == null) {
            toast(R.string.zenvovel_invalid_gender)
            return
        }

        with (DataManager) {
            setAge(this@DataRequestDialog, age)
            setGender(this@DataRequestDialog, gender)
            setPhoneNumber(this@DataRequestDialog, phone)
        }

        // The flag is set only after the data is saved, so cancelling keeps isShown false.
        AppPreferences.edit(this) { putBoolean(KEY_PREFERENCE, true) }
        dialog.dismiss()
    }

    /* Listener */

    @Keep
    interface Listener {
        fun onDataRequestFinished()
    }

    /* Gender Item */

    private class GenderItem(
        val gender: Gender,
        private val label: String
    ) {
        /**
         * ArrayAdapter renders items through toString.
         */
        override fun toString() = label
    }

    /* Companion */

    companion object {

        /* Constants */

        private const val KEY_PREFERENCE = "dataRequestShown"

        @JvmStatic
        fun isShown(context: Context) =
            AppPreferences.get(context).getBoolean(KEY_PREFERENCE, false)
    }

}
