/*
 * Holds the request code for the photo selector's image capture.
 */
@file:JvmName("RequestCodesKt")

package com.brinovan.accurad.shared

const val PHOTO_SELECTOR_CAPTURE_IMAGE_REQUEST_CODE = 7654
