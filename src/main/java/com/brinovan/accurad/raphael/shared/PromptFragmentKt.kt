/*
 * Shows prompt dialogs through a fragment manager, and creates nothing and returns null when no
 * manager is given.
 */
@file:JvmName("PromptFragmentKt")

package com.brinovan.accurad.raphael.shared

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brinovan.accurad.raphael.R

fun FragmentManager?.showSimplePromptFragment(tag: String? = null): SimplePromptFragment? {
    return this?.let {
        SimplePromptFragment().apply {
            show(it, tag)
        }
    }
}

/**
 * The same prompt, for callers that pass the manager as the first argument.
 */
@JvmName("showSimplePromptFragmentIn")
fun showSimplePromptFragment(fragmentManager: FragmentManager?, promptIdentifierTag: String? = null): SimplePromptFragment? =
    fragmentManager.showSimplePromptFragment(promptIdentifierTag)

fun FragmentManager?.showBgLocationPromptFragment(tag: String? = null): BgLocationPromptFragment? {
    return this?.let {
        BgLocationPromptFragment().apply {
            // The full-screen style is set before show, so the dialog is built with it rather than
            // with the default frame.
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog)
            show(it, tag)
        }
    }
}

/**
 * A separate JVM name is needed because this function and the extension above compile to the same
 * static signature.
 */
@JvmName("showBgLocationPromptFragmentIn")
fun showBgLocationPromptFragment(fragmentManager: FragmentManager?, tag: String? = null): BgLocationPromptFragment? =
    fragmentManager.showBgLocationPromptFragment(tag)
