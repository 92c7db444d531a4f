/*
 * Declares the view type number for the first style loading cell.
 */
package com.brinovan.accurad.raphael.shared

internal const val LOADING_FIRST_STYLE_ITEM_VIEW_TYPE = 98123
