/*
 * Adds presence checks for an event header's photos and notes; the JvmName annotation fixes the
 * class name Java callers see.
 */
@file:JvmName("EventDetailTopMostHeaderDisplayItemKt")

package com.brinovan.accurad.raphael.models

fun EventDetailTopMostHeaderDisplayItem.hasPhotos(): Boolean {
    return this.photos.isNotEmpty()
}

/**
 * Notes count as present whenever their content text has any character, even whitespace alone.
 */
fun EventDetailTopMostHeaderDisplayItem.hasNotes(): Boolean {
    return this.notes.contentText.isNotEmpty()
}
