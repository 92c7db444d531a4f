package com.brinovan.accurad.raphael.shared

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard from the window of the activity's focused view. Does nothing without an
 * activity or a focused view.
 */
fun hideKeyboardFrom(activity: Activity?) {
    val focusedView = activity?.currentFocus ?: return
    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(focusedView.windowToken, 0)
}

@JvmName("hideKeyboardFromActivity")
fun Activity?.hideKeyboardFrom() = hideKeyboardFrom(this)

/**
 * Hides the soft keyboard from the given view's window, whether or not the view has the focus,
 * and takes the focus away from it.
 */
fun Context?.forceHideKeyboardFrom(view: View?) {
    view ?: return
    val manager = (this ?: view.context).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
}

/**
 * Gives the view the focus and shows the soft keyboard for it.
 */
fun View.showKeyboardFor() {
    requestFocus()
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
