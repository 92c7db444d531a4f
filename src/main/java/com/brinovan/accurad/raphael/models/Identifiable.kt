package com.brinovan.accurad.raphael.models

/**
 * Represents an object that has a unique ID.
 */
interface Identifiable {
	/**
	 * The unique ID for the implementing object.
	 */
	val id: String
}
