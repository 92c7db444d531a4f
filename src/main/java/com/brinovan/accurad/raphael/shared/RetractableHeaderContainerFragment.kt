/*
 * Hosts a header fragment and a body fragment in two containers of one layout, and subclasses
 * supply both fragments. After the view exists, each child is created and added under a fixed tag.
 * This is skipped if a fragment with that tag is already attached, as after recreation, and then
 * the stored reference is left unset.
 */
package com.brinovan.accurad.raphael.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brinovan.accurad.raphael.R

abstract class RetractableHeaderContainerFragment<H : Fragment, B : Fragment> : Fragment() {
    companion object {
        const val HEADER_FRAGMENT_TAG = "RetractableHeaderContainerFragment.HEADER_FRAGMENT_TAG"
        const val BODY_FRAGMENT_TAG = "RetractableHeaderContainerFragment.BODY_FRAGMENT_TAG"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_retractable_header_container, container, false)
    }

    /**
     * Assigned only when this instance creates the header itself, so check
     * isHeaderFragmentInitialized before reading it.
     */
    protected lateinit var headerFragment: H

    val isHeaderFragmentInitialized get() = this::headerFragment.isInitialized

    /**
     * Like the header, this is left unassigned when a tagged body fragment already exists.
     */
    protected lateinit var bodyFragment: B

    val isBodyFragmentInitialized get() = this::bodyFragment.isInitialized

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFragment({ createHeaderFragment() }, HEADER_FRAGMENT_TAG, R.id.retractableHeaderContainerHeaderContent) { headerFragment = it }
        setupFragment({ createBodyFragment() }, BODY_FRAGMENT_TAG, R.id.retractableHeaderContainerBodyContent) { bodyFragment = it }
    }

    // Adds the fragment only if no fragment with this tag is attached yet
    private fun <T : Fragment> setupFragment(creator: () -> T, tag: String, containerId: Int, post: (T) -> Unit): Boolean {
        if (childFragmentManager.findFragmentByTag(tag) != null) return false
        val f = creator()
        // The reference is stored before commit, which runs the transaction later, so it can be
        // read as soon as onViewCreated returns.
        post(f)
        childFragmentManager.beginTransaction().apply {
            replace(containerId, f, tag)
        }.commit()
        return true
    }

    override fun onResume() {
        super.onResume()
    }

    abstract fun createHeaderFragment(): H

    abstract fun createBodyFragment(): B
}
