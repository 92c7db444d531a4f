package com.brinovan.accurad.raphael.shared

// TODO: Auslagern der ViewTypes in eine Sealed Class?
const val VERTICAL_SPACING_ITEM_VIEW_TYPE = 9001
