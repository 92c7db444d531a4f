/*
 * Passes each text change to the callback as a triple of this watcher's id, the new text and the
 * given subtitle view, so one callback can serve several fields. The before and after hooks do
 * nothing.
 */
package com.brinovan.accurad.raphael.settings

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class CharCountTextWatcher(
	private val onInputCharCountChanged: ((Triple<String, CharSequence, TextView>) -> Unit)?,
	private val id: String,
	private val subtitleTextView: TextView
) : TextWatcher {

	override fun beforeTextChanged(input: CharSequence?, start: Int, count: Int, after: Int) {
	}

	override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
		// A null input skips the call, and a null callback makes the invoke a no-op.
		if (input == null) return
		onInputCharCountChanged?.invoke(Triple(this.id, input, this.subtitleTextView))
	}

	override fun afterTextChanged(input: Editable?) {
	}

}
