package com.brinovan.accurad.raphael.models

// view type for the alarm detail cell item
const val ALARM_DETAIL_CELL_ITEM_VIEW_TYPE = 9004
