/*
 * Shows a title above a multi-line text field whose web URLs are made clickable. Text can be given
 * before the views exist: when the fragment is not resumed, title and content keep it in pending
 * fields and onResume applies them, while a resumed fragment writes straight to the views. A
 * callback set with onCreatedView runs at the end of onViewCreated, once the views are found and
 * link handling is set up. Each setter returns the fragment so calls chain.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R

class TooLongDidNotReadFragment : Fragment() {

    private lateinit var titleTextView: TextView
    private lateinit var multiLineEditText: EditText
    private var onCreatedView: ((TooLongDidNotReadFragment) -> Unit)? = null
    private var titleText: String? = null
    private var contentText: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_too_long_did_not_read, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleTextView = view.findViewById(R.id.tooLongDidNotReadTitleTextView);
        multiLineEditText = view.findViewById(R.id.tooLongDidNotReadMultiLineEditText)

        val ctx = context
        if(ctx != null) {
            multiLineEditText.setLinkTextColor(resources.getColor(R.color.sky_blue_1, ctx.theme))
        }
        multiLineEditText.setLinksClickable(true);
        multiLineEditText.setMovementMethod(LinkMovementMethod.getInstance());

        onCreatedView?.invoke(this)
    }

    override fun onResume() {
        super.onResume()

        // A null pending value leaves the view's current text in place.
        titleText?.let { titleTextView.text = it }
        contentText?.let {
            multiLineEditText.setText (it)
            // setText replaces the text and any link spans, so links are added again after each
            // set.
            Linkify.addLinks(multiLineEditText, Linkify.WEB_URLS);
        }

        // Clearing stops a later resume from writing this text over text set directly while
        // resumed.
        titleText = null
        contentText = null
    }

    fun title(text: String): TooLongDidNotReadFragment {
        // Before onViewCreated the lateinit views are not assigned and reading them throws, so
        // text waits for onResume.
        if (isResumed) {
            titleTextView.text = text
        } else {
            titleText = text
        }

        return this
    }

    fun content(text: String): TooLongDidNotReadFragment {
        if (isResumed) {
            multiLineEditText.setText(text)
            Linkify.addLinks(multiLineEditText, Linkify.WEB_URLS);
        } else {
            contentText = text
        }

        return this
    }

    fun onCreatedView(callback: (TooLongDidNotReadFragment) -> Unit): TooLongDidNotReadFragment {
        onCreatedView = callback

        return this
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            TooLongDidNotReadFragment()
    }
}
