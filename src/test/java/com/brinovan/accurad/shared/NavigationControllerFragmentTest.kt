/*
 * Drives a NavigationControllerFragment, hosted in a bare AppCompatActivity, through a root, a
 * push and a system back press. After each step it checks the child back stack, whether back
 * handling is on, and the title and left items of the pushed child's navigation bar. The root adds
 * no back-stack entry, the push adds one, and back removes it again.
 */
package com.brinovan.accurad.shared

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationControllerFragmentTest {

    /**
     * Runs the queued main-looper tasks; the test calls this after each navigation step so posted
     * fragment work is done before anything is asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pushedChildShowsItsBarAndBackPopsItToTheRoot() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val controller = NavigationControllerFragment.newInstance()
        // commitNow attaches the controller at once, so it is added to the activity before root is
        // called on it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, controller).commitNow()
        controller.root(NavigationChildItem(Fragment(), "Settings"))
        idle()
        // With only a root there is nothing to go back to, so back handling is expected to stay
        // off.
        assertFalse(controller.isBackPressEnabled())

        val detail = Fragment()
        val backButton = activity.createNavigationBarBackButton()
        controller.push(NavigationChildItem(detail, "About", leftItems = listOf(backButton)))
        idle()

        assertEquals(1, controller.childFragmentManager.backStackEntryCount)
        assertTrue(controller.isBackPressEnabled())
        // The bar views are found in the view of the pushed fragment's parent, and the controller
        // is reached through that parent, not through the pushed fragment itself.
        val childView = detail.requireParentFragment().requireView()
        assertEquals("About", childView.findViewById<TextView>(R.id.navigationBarTitleTextView).text.toString())
        assertSame(backButton, childView.findViewById<LinearLayout>(R.id.navigationBarLeftItemsContainer).getChildAt(0))
        assertEquals("Back", backButton.text.toString())
        assertSame(controller, detail.requireParentFragment().navigationController())

        // Goes through the activity's dispatcher, as a system back press would; the asserts below
        // expect this to pop the pushed child and turn back handling off again.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        assertEquals(0, controller.childFragmentManager.backStackEntryCount)
        assertFalse(detail.isAdded)
        assertFalse(controller.isBackPressEnabled())
    }
}
