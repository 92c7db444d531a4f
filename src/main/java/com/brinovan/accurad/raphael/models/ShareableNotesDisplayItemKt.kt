/*
 * Declares the notes cell view-type constant, 9006, one above the photos cell's 9005.
 */
@file:JvmName("ShareableNotesDisplayItemKt")

package com.brinovan.accurad.raphael.models

const val SHAREABLE_NOTES_CELL_ITEM_VIEW_TYPE = 9006
