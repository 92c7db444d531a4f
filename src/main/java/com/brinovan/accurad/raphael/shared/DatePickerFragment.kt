/*
 * Shows the platform date dialog opened on a chosen date, with nothing later than the present
 * moment selectable. show() builds the fragment, stores the date and listener in its fields and
 * then shows it. onCreateDialog reads those fields when the framework creates the dialog, so they
 * must be set before show. The picked date goes straight to the listener.
 */
package com.brinovan.accurad.raphael.shared

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date

/**
 * The framework rebuilds a shown picker with the no-argument constructor, without its host, date
 * or listener; it then opens on today in the current activity.
 */
class DatePickerFragment(val hostActivity: Activity? = null) : DialogFragment() {

    private var defaultDate: Date = Date()
    private var onDateSetListener: DatePickerDialog.OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        c.time = defaultDate
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Calendar months are zero-based, as DatePickerDialog expects, so month passes through
        // unchanged.
        val dialog = DatePickerDialog(hostActivity ?: requireActivity(), android.R.style.Theme_Material_Dialog_Alert, onDateSetListener, year, month, day)
        // Caps selection at the moment the dialog is built.
        dialog.datePicker.maxDate = Date().time
        return dialog
    }

    companion object {
        private const val fragmentTag = "DatePickerFragment"

        fun show(
            activity: Activity,
            fragmentManager: FragmentManager,
            defaultDate: Date,
            dateSetListener: DatePickerDialog.OnDateSetListener?
        ) {
            val datePickerFragment = DatePickerFragment(activity)
            datePickerFragment.defaultDate = defaultDate
            datePickerFragment.onDateSetListener = dateSetListener
            datePickerFragment.show(fragmentManager, fragmentTag)
        }
    }

}
