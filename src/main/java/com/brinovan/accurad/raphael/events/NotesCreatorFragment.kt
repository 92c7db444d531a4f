/*
 * Hosts a multiline notes editor and reports, through two optional callbacks, whether its text is
 * empty. Text given through content() before the view exists waits in contentText until the next
 * onResume, which applies it and attaches a fresh watcher that re-checks emptiness on every
 * change. Setters return the fragment so calls can be chained. The loading view calls do nothing
 * until the view exists. Focus and the keyboard are taken on resume and released on pause.
 */
package com.brinovan.accurad.raphael.events

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.hideKeyboardFrom
import com.brinovan.accurad.raphael.shared.showKeyboardFor
import com.brinovan.accurad.raphael.shared.spannableString

import kotlin.jvm.JvmStatic

class NotesCreatorFragment : Fragment() {

    companion object {

        @JvmStatic
        fun newInstance() = NotesCreatorFragment()
    }

    private lateinit var loadingView: ProgressBar
    private lateinit var editText: EditText
    /**
     * Text handed to content() while the editor did not exist yet; the next onResume consumes it
     * and clears it.
     */
    private var contentText: String? = null
    /**
     * Kept so that onResume can detach the previous watcher before adding a new one.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * Each callback slot holds one function, and calling its setter again replaces it; nothing
     * fires while a slot is null.
     */
    private var onThereIsSomethingToBeSaved: ((NotesCreatorFragment) -> Unit)? = null
    private var onNothingToBeSaved: ((NotesCreatorFragment) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_notes_creator, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editText = view.findViewById(R.id.notesCreatorMultilineEditText)
        loadingView = view.findViewById(R.id.notesCreatorLoadingView)
        editText.hint = spannableString(view.context,
                getString(R.string.write_your_notes_here), R.font.regular_italic)
    }

    override fun onResume() {
        super.onResume()

        // Without pending text, the editor's current text decides whether there is something to save.
        handleIfContentTextCanBeSaved((contentText ?: editText.text).isEmpty())

        // Pending text is written once and then cleared, so a later resume works with whatever the
        // editor already holds.
        contentText?.let { editText.setText(it) }
        contentText = null

        // Without this removal, each resume would stack another listener, and the callbacks would
        // fire once per attached watcher.
        textWatcher?.let { editText.removeTextChangedListener(it) }
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: deleting the last character leaves an empty sequence, so
                // onNothingToBeSaved runs; typing one character into an empty editor makes
                // onThereIsSomethingToBeSaved run.
                handleIfContentTextCanBeSaved(s?.isEmpty())
            }
        }.also { editText.addTextChangedListener(it) }

        // Paired with onPause, which clears the focus and hides the keyboard again.
        editText.requestFocus()
        editText.showKeyboardFor()
    }

    override fun onPause() {
        super.onPause()
        editText.clearFocus()
        hideKeyboardFrom(activity)
    }

    /**
     * @param text to be set as the content
     * @return this fragment for chain calls
     */
    fun content(text: String): NotesCreatorFragment {
        // Before the view exists the text cannot be shown, so it is held for onResume.
        when {
            isEditTextInitialized() -> editText.setText(text)
            else -> contentText = text
        }
        return this
    }

    /**
     * Before the view exists this returns an empty string, even if content() has stored pending
     * text.
     */
    fun contentText(): String = when {
        isEditTextInitialized() -> editText.text.toString()
        else -> ""
    }

    fun onThereIsSomethingToBeSaved(callback: (NotesCreatorFragment) -> Unit)
            : NotesCreatorFragment {
        this.onThereIsSomethingToBeSaved = callback
        return this
    }

    fun onNothingToBeSaved(callback: (NotesCreatorFragment) -> Unit)
            : NotesCreatorFragment {
        this.onNothingToBeSaved = callback
        return this
    }

    fun showLoadingView(): NotesCreatorFragment {

        // Before onViewCreated this does nothing, and the requested visibility is not remembered
        // for later.
        when {
            isLoadingViewInitialized() -> loadingView.visibility = View.VISIBLE
        }

        return this
    }

    fun hideLoadingView(): NotesCreatorFragment {

        when {
            isLoadingViewInitialized() -> loadingView.visibility = View.GONE
        }

        return this
    }

    /**
     * @return flag that tells if the loading view is initialized or not
     */
    private fun isLoadingViewInitialized(): Boolean = ::loadingView.isInitialized

    /**
     * @return flag that tells if the edit text is initialized or not
     */
    private fun isEditTextInitialized(): Boolean = ::editText.isInitialized

    /**
     * @param contentTextIsEmpty whether the content text is empty, null when there is no text
     * @return this fragment for chain calls
     */
    private fun handleIfContentTextCanBeSaved(contentTextIsEmpty: Boolean?): NotesCreatorFragment {

        when {
            // Null and true both lead to onNothingToBeSaved; only an explicit false reports that
            // there is content.
            null == contentTextIsEmpty || contentTextIsEmpty ->
                onNothingToBeSaved?.invoke(this)
            else ->
                onThereIsSomethingToBeSaved?.invoke(this)
        }

        return this
    }
}
