@file:JvmName("NavigationControllerFragmentKt")

package com.brinovan.accurad.shared

import androidx.fragment.app.Fragment

/**
 * Null unless the direct parent is a NavigationControllerFragment.
 */
fun Fragment.navigationController(): NavigationControllerFragment? {
    return parentFragment as? NavigationControllerFragment
}

/**
 * The controller of the given fragment, for callers that pass it as the argument.
 */
@JvmName("navigationControllerOf")
fun navigationController(fragment: Fragment?): NavigationControllerFragment? = fragment?.navigationController()
