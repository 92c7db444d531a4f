/*
 * Concrete CollectionFragment subclass that adds nothing of its own.
 */
package com.brinovan.accurad.raphael.shared

class DefaultCollectionFragment : CollectionFragment()
