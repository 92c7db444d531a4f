package com.brinovan.accurad.shared

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Item de navegação de um filho.
 */
data class NavigationChildItem(
    val fragment: Fragment,
    val title: String = "",
    val leftItems: List<View> = emptyList(),
    val rightItems: List<View> = emptyList(),
    val isBarShown: Boolean = true
)
