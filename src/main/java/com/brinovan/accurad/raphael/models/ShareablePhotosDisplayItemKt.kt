/*
 * Declares the photos cell view-type constant, 9005, one below the notes cell's 9006.
 */
@file:JvmName("ShareablePhotosDisplayItemKt")

package com.brinovan.accurad.raphael.models

const val SHAREABLE_PHOTOS_CELL_ITEM_VIEW_TYPE = 9005
