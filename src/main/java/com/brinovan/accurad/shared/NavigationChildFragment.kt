/*
 * Shows one NavigationChildItem: the item's fragment replaces this fragment's content container,
 * and a NavigationBarFragment in the child fragment manager gets the item's title and left and
 * right views. A content call made before the fragment is resumed is stored and applied on the
 * next onResume, so an item can be set right after construction. Only the latest pending item is
 * kept.
 */
package com.brinovan.accurad.shared

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R

/**
 * Fragment de conteúdo que existe dentro de [NavigationControllerFragment].
 */
class NavigationChildFragment : Fragment() {

    /**
     * Item waiting for onResume. It is cleared once applied, so a later resume does not replace
     * the content again.
     */
    private var contentItem: NavigationChildItem? = null

    private lateinit var barContainer: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_navigation_child, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // configureContent reads this lateinit view, which is one reason configuration waits until
        // the fragment is resumed and its view exists.
        barContainer = view.findViewById(R.id.navigationChildBarContainer)
    }

    override fun onResume() {
        super.onResume()
        contentItem?.let { configureContent(it) }
        contentItem = null
    }

    fun content(item: NavigationChildItem): NavigationChildFragment {
        if (!isResumed) {
            contentItem = item
            return this
        }
        return configureContent(item)
    }

    private fun configureContent(item: NavigationChildItem): NavigationChildFragment {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.navigationChildContentContainer, item.fragment)
        transaction.commit()
        // The bar is looked up by id. If that id holds no NavigationBarFragment, the bar setup is
        // skipped, but the content replacement and the visibility change still run.
        navigationBarFragment()?.title(item.title)
            ?.left(item.leftItems)
            ?.right(item.rightItems)
            ?.reload()
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        barContainer.visibility = if (item.isBarShown) View.VISIBLE else View.GONE
        return this
    }

    private fun navigationBarFragment(): NavigationBarFragment? {
        return childFragmentManager.findFragmentById(R.id.navigationChildBarFragment) as? NavigationBarFragment
    }

    companion object {
        @JvmStatic
        fun newInstance(): NavigationChildFragment = NavigationChildFragment()
    }
}
