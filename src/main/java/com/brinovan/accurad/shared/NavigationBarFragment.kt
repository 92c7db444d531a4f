package com.brinovan.accurad.shared

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.brinovan.accurad.R

/**
 * The bar above a navigation child: a title between the left and the right items. The setters
 * keep the values; reload puts them into the views (again when the views are created).
 */
class NavigationBarFragment : Fragment() {

    private var titleText = ""
    private var leftItems: List<View> = emptyList()
    private var rightItems: List<View> = emptyList()

    private var titleTextView: TextView? = null
    private var leftItemsContainer: LinearLayout? = null
    private var rightItemsContainer: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_navigation_bar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTextView = view.findViewById(R.id.navigationBarTitleTextView)
        leftItemsContainer = view.findViewById(R.id.navigationBarLeftItemsContainer)
        rightItemsContainer = view.findViewById(R.id.navigationBarRightItemsContainer)
        reload()
    }

    override fun onDestroyView() {
        titleTextView = null
        leftItemsContainer = null
        rightItemsContainer = null
        super.onDestroyView()
    }

    fun title(text: String): NavigationBarFragment {
        titleText = text
        return this
    }

    fun left(items: List<View>): NavigationBarFragment {
        leftItems = items
        return this
    }

    fun right(items: List<View>): NavigationBarFragment {
        rightItems = items
        return this
    }

    fun reload(): NavigationBarFragment {
        titleTextView?.text = titleText
        leftItemsContainer?.fill(leftItems)
        rightItemsContainer?.fill(rightItems)
        return this
    }

    private fun LinearLayout.fill(items: List<View>) {
        removeAllViews()
        items.forEach { item ->
            // A view can have one parent only: an item shown by an earlier bar moves here.
            (item.parent as? ViewGroup)?.removeView(item)
            addView(item)
        }
    }
}

/**
 * A text button for a navigation bar.
 */
fun Context.createNavigationBarButton(@StringRes textResource: Int): Button =
    Button(this).apply {
        setText(textResource)
        isAllCaps = false
    }

/**
 * The bar's back button: "Back" unless another text is given.
 */
fun Context.createNavigationBarBackButton(@StringRes textResource: Int = R.string.back): Button =
    createNavigationBarButton(textResource)

@JvmName("createNavigationBarBackButtonIn")
fun createNavigationBarBackButton(context: Context, @StringRes textResource: Int = R.string.back): Button =
    context.createNavigationBarBackButton(textResource)
