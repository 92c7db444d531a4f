/*
 * Keeps a stack of NavigationChildFragment screens in the child fragment manager. root replaces
 * the container without a back stack entry, push adds a screen on top with slide animations and a
 * back stack entry, and pop and popToRoot remove those entries. A back-pressed callback on the
 * activity pops one entry at a time. Its enabled state is recomputed on resume, turned off on
 * pause and gated by the two back-press flags. A root set before resume is deferred to onResume,
 * while a push before resume is dropped.
 */
package com.brinovan.accurad.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R

/**
 * Fragment base que gerencia a pilha de navegação (root + push/pop).
 */
open class NavigationControllerFragment : Fragment() {

    private var rootChild: NavigationChildItem? = null
    private var backPressCallback: OnBackPressedCallback? = null
    /**
     * Blocks only the pop inside the callback. The callback stays enabled and still consumes the
     * back press.
     */
    private var canBackPress: Boolean = true
    /**
     * Persistent switch combined with stack depth in onResume and configurePushed, so a disable
     * survives pause and resume.
     */
    private var backPressIsEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts disabled, so back presses reach the activity until something has been pushed.
        val callback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                if (canBackPress && childFragmentManager.backStackEntryCount != 0) {
                    // The count is read before the pop takes effect. With 2 entries the callback
                    // stays enabled. With 1 entry it turns off, so the next back press, on the
                    // bare root, goes to the activity.
                    isEnabled = childFragmentManager.backStackEntryCount > 1
                    pop()
                }
            }
        }
        backPressCallback = callback
        // Bound to this fragment's lifecycle, so the dispatcher uses the callback only while the
        // fragment is started and removes it on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_navigation_controller, container, false)

    override fun onResume() {
        super.onResume()
        // The root adds no back stack entry, so a count of 0 means only the root is showing and
        // there is nothing to pop.
        backPressCallback?.isEnabled =
            backPressIsEnabled && childFragmentManager.backStackEntryCount > 0
        rootChild?.let { configureRoot(it) }
        rootChild = null
    }

    override fun onPause() {
        backPressCallback?.isEnabled = false
        super.onPause()
    }

    fun root(child: NavigationChildItem): NavigationControllerFragment {
        if (!isResumed) {
            rootChild = child
            return this
        }
        return configureRoot(child)
    }

    fun push(child: NavigationChildItem): NavigationControllerFragment {
        // Nothing is stored here, unlike root, so the item is lost.
        if (!isResumed) return this
        return configurePushed(child)
    }

    fun pop(): NavigationControllerFragment {
        // popBackStack is asynchronous. The entry count drops only after the manager runs the
        // pending operation.
        childFragmentManager.popBackStack()
        return this
    }

    fun canBackPress(value: Boolean): NavigationControllerFragment {
        canBackPress = value
        return this
    }

    fun popToRoot(): NavigationControllerFragment {
        while (childFragmentManager.backStackEntryCount > 0) {
            // The immediate variant updates the count on each pass, so the loop ends once only the
            // root remains.
            childFragmentManager.popBackStackImmediate()
        }
        backPressCallback?.isEnabled = false
        return this
    }

    fun disableBackPress(): NavigationControllerFragment {
        backPressIsEnabled = false
        backPressCallback?.isEnabled = false
        return this
    }

    fun enableBackPress(): NavigationControllerFragment {
        backPressIsEnabled = true
        backPressCallback?.isEnabled = true
        return this
    }

    /**
     * Reports the callback's current state, not backPressIsEnabled. Returns false before onCreate
     * creates the callback.
     */
    fun isBackPressEnabled(): Boolean = backPressCallback?.isEnabled ?: false

    private fun configureRoot(child: NavigationChildItem): NavigationControllerFragment {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(
            R.id.navigationControllerContentContainer,
            NavigationChildFragment.newInstance().content(child)
        )
        transaction.commit()
        return this
    }

    private fun configurePushed(child: NavigationChildItem): NavigationControllerFragment {
        // The pushed entry makes the stack non-empty, so the callback is enabled unless back press
        // was disabled.
        backPressCallback?.isEnabled = backPressIsEnabled
        val transaction = childFragmentManager.beginTransaction()
        // Sets the enter, exit, popEnter and popExit animations in that order.
        transaction.setCustomAnimations(
            R.anim.slide_to_left,
            R.anim.slide_to_right,
            R.anim.slide_to_left,
            R.anim.slide_to_right
        )
        transaction.add(
            R.id.navigationControllerContentContainer,
            NavigationChildFragment.newInstance().content(child)
        )
        // Each push adds exactly one entry, so each pop removes the latest pushed screen.
        transaction.addToBackStack(null)
        transaction.commit()
        return this
    }

    companion object {
        @JvmStatic
        fun newInstance(): NavigationControllerFragment = NavigationControllerFragment()
    }
}
